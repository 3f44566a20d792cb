/*
 * Robolectric tests for LocationHelper and PushTokenHelper against AppRun's ApiServer. A place is
 * fed as "type,province,city,district" through the stub.location system property. A fix is
 * expected to be stored in preferences, posted to user/userstat, stop the client and call back
 * once, and only types 61, 66 and 161 count as fixes. The push tests expect a token to be
 * registered at most once per five seconds, saved in Token, posted once to umeng/index, and shown
 * or logged by the message handlers. setUp resets PushTokenHelper's static state and the logged-in
 * user, whose id decides which server record a post lands under.
 */
package com.nordaza.code.thirdparty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.nordaza.code.AppRun;
import com.nordaza.code.activity.school.JoinClassActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbzgz.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndLocationTest {
    private ApiServer server;
    private Application app;
    /**
     * Counts onLocated calls; the tests compare it with the number of accepted places, so a
     * rejected type must not call back.
     */
    private int located;
    private final LocationHelper.LocationCallback callback = new LocationHelper.LocationCallback() {
        @Override
        public void onLocated() {
            located++;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        app = AppRun.app();
        // Static fields outlive a single test in the JVM, so the times, the flag and the last
        // token are zeroed. A last attempt "at 0" is what puts the first registerPush call below
        // inside the five-second window.
        ReflectionHelpers.setStaticField(PushTokenHelper.class, "lastRegisterTime", 0L);
        ReflectionHelpers.setStaticField(PushTokenHelper.class, "lastUploadTime", 0L);
        ReflectionHelpers.setStaticField(PushTokenHelper.class, "registered", false);
        ReflectionHelpers.setStaticField(PushTokenHelper.class, "lastToken", null);
        // Clears the saved token, so a later match can only come from a new registration.
        Token.getInstance().putUmengDeToken("");
        // Server records are keyed "path:id", so user 6001 makes posts land under
        // user/userstat:6001 and umeng/index:6001.
        login("6001");
        LocationHelper.getInstance();
    }

    @After
    public void tearDown() {
        // Keeps one test's place from feeding a later locate.
        System.clearProperty("stub.location");
    }

    private static boolean started() {
        // Reads the started field of the static client by reflection; locateAt polls it to see the
        // client stop after a fix.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(LocationHelper.class, "client"), "started");
    }

    /** Locates at "type,province,city,district"; for a fix, waits until user/userstat has answered. */
    private boolean locateAt(String place) {
        System.setProperty("stub.location", place);
        LocationHelper.locate(callback);
        AppRun.settle(200);
        // The stored city decides success: "61,P,City61,D" is a fix only if MEAMAP_MESSAGE_CITY
        // becomes "City61". Giving each type its own city keeps an earlier fix's value from
        // matching.
        boolean fix = place.split(",")[2].equals(PreferencesUtil.getPreferences("MEAMAP_MESSAGE_CITY", ""));
        // A rejected place returns after the single 200 ms settle. A fix keeps settling in 100 ms
        // steps while started() is true, bounded by a 10 s wall-clock deadline.
        for (long end = System.currentTimeMillis() + 10000; fix && started() && System.currentTimeMillis() < end; ) {
            AppRun.settle(100);
        }
        return fix;
    }

    @Test
    public void aFixIsStoredSentStopsAndCallsBack() {
        assertTrue(locateAt("161,ZJ,HZ,XH"));
        assertEquals("ZJXH", PreferencesUtil.getPreferences("MEAMAP_MESSAGE_PROVINCE", "")
                + PreferencesUtil.getPreferences("MEAMAP_MESSAGE_DISTRICT", ""));
        // The server keeps the last user/userstat parameters under the memberId it received, so
        // this record shows what the fix sent; the district arrives as county.
        JsonObject sent = server.state().getAsJsonObject("records").getAsJsonObject("user/userstat:6001");
        assertEquals("ZJHZXH", sent.get("province").getAsString() + sent.get("city").getAsString() + sent.get("county").getAsString());
        assertFalse(started());
        assertEquals(1, located);
    }

    @Test
    public void onlyTypes61And66And161AreFixes() {
        // Types 62, 67, 167 and 505 must be rejected, so located ends at 3, one callback per
        // accepted fix.
        int[] types = {61, 62, 66, 67, 161, 167, 505};
        String accepted = "";
        for (int t : types) {
            if (locateAt(t + ",P,City" + t + ",D")) {
                accepted += t + " ";
            }
        }
        assertEquals("61 66 161 ", accepted);
        assertEquals(3, located);
    }

    private static void login(String id) {
        Token.getInstance().userMsgModel = new UserMsgModel();
        Token.getInstance().userMsgModel.id = id;
    }

    private static void wait(int seconds) {
        // Advances the main looper's clock without real waiting; this is how the tests step across
        // the five-second window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The token posted under id, waiting up to 5 s for one (1 s when none is expected). */
    private String posted(String id, boolean expected) {
        String t = null;
        // The loop makes 50 or 10 rounds of settle(100) and reads the token from the last
        // umeng/index parameters stored for that id.
        for (int n = 0; n < (expected ? 50 : 10) && t == null; n++) {
            AppRun.settle(100);
            JsonObject o = server.state().getAsJsonObject("records").getAsJsonObject("umeng/index:" + id);
            t = o == null ? null : o.get("token").getAsString();
        }
        return t;
    }

    @Test
    public void resumeRegistersAndPostsEachTokenOnceOutsideTheFiveSecondWindow() throws Exception {
        PushTokenHelper.registerPush(app); // less than 5 s after the last attempt (at 0): no registration
        assertEquals("", PushAgent.getInstance(app).getRegistrationId());
        // Six seconds move past the window, so setting up JoinClassActivity through resume
        // registers, saves the id in Token and posts it under 6001.
        wait(6);
        ActivityController<JoinClassActivity> c = Robolectric.buildActivity(JoinClassActivity.class).setup();
        String token = PushAgent.getInstance(app).getRegistrationId();
        assertEquals(token, Token.getInstance().getUmengDeToken());
        assertEquals(token, posted("6001", true));

        // Makes T2 the next registration id, read from the preferences file push_agent_stub.
        app.getSharedPreferences("push_agent_stub", Context.MODE_PRIVATE).edit().putString("token", "T2").commit();
        login("6002"); // posts from here on are recorded under this id
        // Only 2 s after the last registration, resume must not post. Four more seconds make 6,
        // and the next resume posts T2 under 6002.
        wait(2);
        c.pause().resume();
        assertNull(posted("6002", false));
        wait(4);
        c.pause().resume();
        assertEquals("T2", posted("6002", true));
        // Six seconds later T2 comes back again, and a token already posted is not posted twice,
        // so nothing appears under 6003.
        login("6003");
        wait(6);
        c.pause().resume();
        assertNull(posted("6003", false));
    }

    @Test
    public void handlersRegisteredAtStartShowAndLogMessages() {
        UMessage msg = new UMessage();
        msg.title = "t";
        msg.text = "x";
        msg.ticker = "tick";
        msg.extra = Collections.singletonMap("unit", "3");
        // Delivery is expected to produce one notification with the notification_view layout, the
        // message's ticker, the app icon and auto-cancel set.
        PushAgent.getInstance(app).deliverMessage(msg, false);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(R.layout.notification_view, n.contentView.getLayoutId());
        assertEquals("tick", n.tickerText.toString());
        assertEquals(R.mipmap.icon, n.icon);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The debuggable flag is set before the click; the click handler is then expected to log
        // each extra as "custom key:<key> value:<value>" under the tag CustomMessageClickHandler.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PushAgent.getInstance(app).clickNotification(msg);
        assertEquals("custom key:unit value:3", ShadowLog.getLogsForTag("CustomMessageClickHandler").get(0).msg);
    }
}
