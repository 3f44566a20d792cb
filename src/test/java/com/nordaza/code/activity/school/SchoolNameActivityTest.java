/*
 * Drives SchoolNameActivity against the stub API server. setUp signs in user id 5001. open()
 * launches the screen with region extras and polls until the school list has an adapter. Each test
 * then acts on the UI and checks both the screen and the requests the server recorded. The first
 * test follows a school pick through the confirm dialog, JoinClassActivity and back, replaying
 * results 1102 and then 1100 in that order. The second covers an area with no schools, the
 * missing-school call dialog and both ways of going back.
 */
package com.nordaza.code.activity.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.AppRun;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.widget.listviewutils.BladeView;
import com.nordaza.code.widget.listviewutils.PinnedHeaderListView;
import com.nordaza.xbzgz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolNameActivityTest {
    /**
     * Same server instance that record() reads recorded requests from.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.app();
        // The id 5001 must match the suffix record() appends to paths, and putUserMsg is called
        // only after the id is set so the stored user carries it.
        Token.getInstance().userMsgModel = new UserMsgModel();
        Token.getInstance().userMsgModel.id = "5001";
        Token.getInstance().userMsgModel.putUserMsg();
    }

    /**
     * areaId is sent both as areaId and as countyid, so the value chosen here decides which
     * schools the stub returns: 1101 gives three, 9999 gives none.
     */
    private SchoolNameActivity open(String areaId) throws Exception {
        Intent i = new Intent(AppRun.app(), SchoolNameActivity.class).putExtra("city", "北京市").putExtra("county", "海淀区")
                .putExtra("areaId", areaId).putExtra("type", "1").putExtra("provinceid", "11").putExtra("cityid", "11").putExtra("countyid", areaId);
        SchoolNameActivity a = (SchoolNameActivity) AppRun.start(i);
        // The list is filled asynchronously, so a set adapter marks the load as done; after 100
        // rounds of settle(100) the activity is returned anyway and the assertions fail instead.
        for (int n = 0; n < 100 && ((PinnedHeaderListView) a.findViewById(R.id.mListView)).getAdapter() == null; n++) {
            AppRun.settle(100);
        }
        return a;
    }

    /**
     * Requests are keyed by API path, a colon and the user id, e.g. "user/areamodify:5001"; a path
     * never called gives null and the caller's get throws.
     */
    private JsonObject record(String path) {
        return server.state().getAsJsonObject("records").getAsJsonObject(path + ":5001");
    }

    /**
     * Clicks the given button of the newest dialog, then calls settle(0) so the effects of the
     * click can be checked straight after.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        AppRun.settle(0);
    }

    @Test
    public void pickSchoolJoinClassAndReturn1100() throws Exception {
        SchoolNameActivity a = open("1101");
        PinnedHeaderListView list = (PinnedHeaderListView) a.findViewById(R.id.mListView);
        // The first three strings belong to the surrounding screen; after them, letter headers and
        // school names alternate, giving sections B, H and Y for the stub's schools.
        assertEquals("[修改地区, 孩子的学校, 没有我的学校?, B, 北京市第一小学, H, 海淀实验小学, Y, 育英学校]", AppRun.texts(a).toString());
        // The pinned header is read from the list's headerView field by reflection and shows B,
        // the first section, before any scroll.
        assertEquals("B", ((TextView) ReflectionHelpers.getField(list, "headerView")).getText().toString());
        BladeView blade = (BladeView) a.findViewById(R.id.mLetterListView);
        for (String letter : new String[]{"Y", "C"}) { // C has no school: the list stays at Y
            // The blade is split into 27 equal bands, "#" and then A to Z, and the 0.5 aims at a
            // band's middle; Y has index 25, so y = height * 25.5 / 27.
            float y = blade.getHeight() * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) / 27;
            blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
            blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
            assertEquals(2, list.getSelectedItemPosition());
        }

        // Position 1 is the Haidian school; the dialog message joins the city, county and school
        // name from the intent and the list.
        list.performItemClick(null, 1, 1);
        assertEquals("北京市海淀区海淀实验小学", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE); // "OK,提交"
        ShadowActivity.IntentForResult next = null;
        // The next screen opens only after the server replies, so it is polled; if nothing starts
        // within 100 rounds, next stays null and the following line throws.
        for (int n = 0; n < 100 && (next = shadowOf(a).getNextStartedActivityForResult()) == null; n++) {
            AppRun.settle(100);
        }
        // Request code 1102 and school id 7002 link the join screen to the school that was picked.
        assertEquals(1102, next.requestCode);
        assertEquals("7002", next.intent.getStringExtra("schoolid"));
        // The recorded area change carries the same county that was passed to open().
        assertEquals("1101", record("user/areamodify").get("countyId").getAsString());

        // Robolectric does not launch started activities by itself, so the captured intent is
        // started by hand.
        JoinClassActivity join = (JoinClassActivity) AppRun.start(next.intent);
        ((EditText) join.findViewById(R.id.join_class_no_et)).setText("C42");
        ((EditText) join.findViewById(R.id.join_class_year_et)).setText("2020");
        // Submitting sends user/joinfalseclass, and the screen finishes only after the reply,
        // which the loop waits for.
        join.findViewById(R.id.join_class_submit_btn).performClick();
        for (int n = 0; n < 100 && !join.isFinishing(); n++) {
            AppRun.settle(100);
        }
        JsonObject sent = record("user/joinfalseclass");
        assertEquals("7002 C42 2020", sent.get("schoolId").getAsString() + " " + sent.get("classNo").getAsString() + " " + sent.get("year").getAsString());
        assertEquals(1102, shadowOf(join).getResultCode());

        // receiveResult passes the join screen's code and intent into the school screen's
        // onActivityResult, and that is what makes it finish.
        shadowOf(a).receiveResult(next.intent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        assertTrue(a.isFinishing());
        // A completed join goes up as 1100 with INTENT_RESULT_BACK true; the default false means a
        // missing extra fails.
        assertEquals(1100 + " true", shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getBooleanExtra("INTENT_RESULT_BACK", false));
    }

    @Test
    public void noSchoolsOffersOnlyOtherBackReturns1100FalseAndMissingSchoolDials() throws Exception {
        SchoolNameActivity a = open("9999");
        // With no schools, items 3 and 4 form the only section: letter Q with the single entry 其它.
        assertEquals("[Q, 其它]", AppRun.texts(a).subList(3, 5).toString());
        // The right title-bar button opens the missing-school dialog, whose positive button places
        // the call.
        a.findViewById(R.id.titlebar_right).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE); // "拨打电话"
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getData());

        // Leaving without a pick returns 1100 with INTENT_RESULT_BACK false; the default true
        // means a missing extra fails.
        a.findViewById(R.id.titlebar_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1100 + " false", shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getBooleanExtra("INTENT_RESULT_BACK", true));

        // A second screen covers the hardware back key, which must give the same result as the
        // title-bar button.
        SchoolNameActivity b = open("9999");
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        assertEquals(1100 + " false", shadowOf(b).getResultCode() + " " + shadowOf(b).getResultIntent().getBooleanExtra("INTENT_RESULT_BACK", true));
    }
}
