/*
 * Exercises the shared helpers of BaseActivity and BaseSplashActivity through small host
 * activities from LinksTest. It covers text cleanup, duration and progress text, mode and
 * user-type flags, popups, the progress dialog, and the message, network, purchase and download
 * dialogs. It also covers result intents, user-message replies, tab switching by broadcast, bitmap
 * loading, the recorder and service starts. Splash helpers are called by reflection through call()
 * and must show the same dialog as the BaseActivity version. Alert dialogs are read back with
 * dialogText and layout-based ones with layoutDialogText.
 */
package com.nordaza.code.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordaza.code.AppRun;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.BaseSplashActivity;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbzgz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BaseHelpersTest {

    /**
     * setupActivity takes the host through create, start and resume, so its views exist when
     * helpers run.
     */
    private static BaseActivity host() {
        return Robolectric.setupActivity(LinksTest.Host.class);
    }

    private static BaseSplashActivity splash() {
        return Robolectric.setupActivity(LinksTest.Splash.class);
    }

    /**
     * Joins the positive button, title and message with "|"; with no title, the two bars are
     * adjacent, as in 知道了||m1.
     */
    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "|" + shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    private static String layoutDialogText() {
        // For dialogs built from a layout, the text is read from their dialog_msg_text view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_text)).getText().toString();
    }

    /**
     * Each argument is passed as a String parameter, so only methods whose parameters are all
     * Strings can be reached this way.
     */
    private static Object call(BaseSplashActivity s, String name, String... args) {
        ClassParameter<?>[] p = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            p[i] = ClassParameter.from(String.class, args[i]);
        }
        return ReflectionHelpers.callInstanceMethod(BaseSplashActivity.class, s, name, p);
    }

    private static void network(Context c, int type) {
        // A negative type leaves no active network; any other value becomes a connected network of
        // that ConnectivityManager type.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void textRulesModesAndUserTypes() {
        // These cases pin the rules. Apostrophes and a colon between digits stay. Other colons,
        // commas, question marks, brackets, slashes and dots go, even the dot inside 3.5. The
        // spaces left behind are collapsed and trimmed, so "Go ." becomes "Go".
        assertEquals("It's 10:30 OK", BaseActivity.removeSymbols("It's 10:30, OK?"));
        assertEquals("Hi 35", BaseActivity.removeSymbols("Hi. 3.5"));
        assertEquals("Wait 5 five ten", BaseActivity.removeSymbols("Wait: 5 (five) / ten"));
        assertEquals("Go", BaseActivity.removeSymbols("Go ."));
        // Eight spaces become one but nine become two, so the result depends on run length and is
        // not a full collapse.
        assertEquals("a b|a  b", BaseActivity.collapseSpaces("a        b|a         b"));

        BaseActivity host = host();
        BaseSplashActivity splash = splash();
        // Milliseconds are floored to whole seconds and shown unpadded as minutes:seconds: 65999
        // gives 1:5, and 3723000 gives 62:3 because minutes never roll into hours.
        assertEquals("1:5 10:0 62:3", host.formatDuration(65999) + " " + host.formatDuration(600000) + " " + splash.formatDuration(3723000));
        String progress = "";
        for (int v = 0; v < 5; v++) {
            progress += host.getProgressText(v) + " ";
        }
        // 0 shows no dots, 1 to 3 show that many, and 4 starts over at one dot.
        assertEquals("正在评分 正在评分. 正在评分.. 正在评分... 正在评分. ", progress);

        String modes = "";
        for (int m : new int[]{0, 7, 1, 13, 2, 4, 41, 3, 6, 5}) {
            BaseActivity.setMode(m);
            host.userType = m;
            modes += m + ":" + (BaseActivity.isModeBasic() ? "b" : "") + (BaseActivity.isModeListen() ? "l" : "") + (BaseActivity.isModePractice() ? "p" : "")
                    + (BaseActivity.isModeExam() ? "e" : "") + (host.isUserTypeBasic() ? "B" : "") + (host.isUserTypePractice() ? "P" : "")
                    + (host.isUserTypeExam() ? "E" : "") + " ";
        }
        // Each value sets both the static mode and the host's userType. 0 and 7 are basic, 1 and
        // 13 listen, 2, 4 and 41 practice, 3 and 6 exam, and 5 is none. Listen modes count as the
        // basic user type. Being static, getMode then returns the last value set, 5.
        assertEquals("0:bB 7:bB 1:lB 13:lB 2:pP 4:pP 41:pP 3:eE 6:eE 5: " + 5, modes + host.getMode());
    }

    @Test
    public void popupsAndProgress() {
        BaseActivity host = host();
        host.showPopup("p1", host.getWindow().getDecorView(), 0);
        assertTrue(host.isPopupShowing() && "p1".equals(host.popupMessageView.getText().toString()));
        host.dismissPopup();
        assertFalse(host.isPopupShowing());

        // The popup is still up after 1000 of settle time and gone after 1500 more, so its delayed
        // dismissal falls between the two.
        host.showPopupAndDismissLater(host, "p2", host.getWindow().getDecorView());
        AppRun.settle(1000);
        assertTrue(host.isPopupShowing() && "p2".equals(host.popupMessageView.getText().toString()));
        AppRun.settle(1500);
        assertFalse(host.isPopupShowing());

        // The array lets the anonymous callback record whether onSuccess or onFailure ran.
        final boolean[] result = new boolean[2];
        host.startProgress("s", true, new BaseActivity.ProgressCallback() {
            public boolean isRetryable() { return false; }
            public boolean onSuccess() { return result[0] = true; }
            public boolean onFailure() { return result[1] = true; }
            public boolean isCancelled() { return false; }
        });
        AppRun.settle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("s", ((TextView) d.findViewById(R.id.dialog_loading_txt)).getText().toString());
        // After 300 the dialog shows the given text and only onSuccess has run.
        assertTrue(d.isShowing() && result[0] && !result[1]);
    }

    @Test
    public void messageNetworkPurchaseAndDownloadDialogs() {
        Application app = AppRun.app();
        BaseActivity host = host();
        BaseSplashActivity splash = splash();
        // All three variants, from an activity, the Reader host and a context, show the same
        // dialog with a 知道了 button and no title.
        BaseActivity.showKnownMessage(host, "m1");
        assertEquals("知道了||m1", dialogText());
        BaseActivity.showKnownMessageFragment(Robolectric.setupActivity(LinksTest.Reader.class), "m2");
        assertEquals("知道了||m2", dialogText());
        BaseActivity.showKnownMessageContext(host, "m3");
        assertEquals("知道了||m3", dialogText());

        // With the default connected network, both checks pass and show nothing.
        assertTrue(host.checkNetworkOrShowDialog() && (Boolean) call(splash, "checkNetworkAndWarn"));
        network(app, -1);
        assertFalse(host.checkNetworkOrShowDialog());
        assertEquals("请打开网络连接", layoutDialogText());
        // Clearing the latest dialog proves the next text comes from the splash check's own
        // dialog.
        ShadowDialog.reset();
        assertFalse((Boolean) call(splash, "checkNetworkAndWarn"));
        assertEquals("请打开网络连接", layoutDialogText());

        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME", "EN");
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME_GRADE", "G3");
        // The message joins the book name and grade preferences, so EN and G3 read as ENG3.
        host.showBuyDialog();
        // Captured before the splash version shows its dialog, which then becomes the latest.
        String buy = dialogText();
        call(splash, "showPurchaseDialog");
        assertEquals("取消购买|购买提示|花费Y12.0购买ENG3吗？", buy);
        assertEquals(buy, dialogText());
        // The negative button of the splash purchase dialog shows the 购买 toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle(0);
        assertEquals("购买", ShadowToast.getTextOfLatestToast());

        // On mobile data, a fixed confirmation title and text replace the given ones; on Wi-Fi,
        // the given title T and content C are shown.
        String[] expected = {"下载|网络确认|当前用的是流量是否确认下载", "下载|T|C"};
        for (int i = 0; i < 2; i++) {
            network(app, i == 0 ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI);
            host.showDownloadDialog("T", "C");
            assertEquals(expected[i], dialogText());
            call(splash, "showDownloadDialog", "T", "C");
            assertEquals(expected[i], dialogText());
        }
        // This is the last dialog shown, the splash one on Wi-Fi.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(0);
        assertEquals("删除课本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsUserMessagesAndPageBroadcast() throws Exception {
        AppRun.server();
        BaseActivity host = host();
        // Both setters put their value under INTENT_RESULT_BACK with the given result code.
        host.setResultBool(1100, true);
        assertEquals("1100 true", shadowOf(host).getResultCode() + " " + shadowOf(host).getResultIntent().getBooleanExtra("INTENT_RESULT_BACK", false));
        host.setResultString(1101, "ok");
        assertEquals("1101 ok", shadowOf(host).getResultCode() + " " + shadowOf(host).getResultIntent().getStringExtra("INTENT_RESULT_BACK"));

        String user = "{\"code\":200,\"data\":{\"id\":\"9001\"}}";
        // A non-200 reply leaves the host open. A 200 reply with data.id stores the id in the
        // token and in USER_ID_LOGIN, opens CActivityGroup and finishes.
        host.onUserMsgReceived("{\"code\":401}");
        assertFalse(host.isFinishing());
        host.onUserMsgReceived(user);
        assertEquals("9001 9001", Token.getInstance().userMsgModel.id + " " + PreferencesUtil.getPreferences("USER_ID_LOGIN", ""));
        assertEquals(CActivityGroup.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());

        BaseSplashActivity splash = splash();
        // Using 9002 shows the splash handler overwrites the preference instead of keeping the
        // host's 9001.
        call(splash, "handleUserMsgResponse", user.replace("9001", "9002"));
        assertEquals("9002", PreferencesUtil.getPreferences("USER_ID_LOGIN", ""));
        assertEquals(CActivityGroup.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The tab activity must already exist, since its TabHost is what reacts to the broadcast.
        TabHost tabs = (TabHost) Robolectric.setupActivity(CActivityGroup.class).findViewById(R.id.tabhost);
        BaseActivity other = host();
        // Going to 2 and then 1 makes each broadcast a real change of tab, and settle(200) gives
        // it time to arrive.
        for (int tab : new int[]{2, 1}) {
            other.sendPageChangeBroadcast(tab);
            AppRun.settle(200);
            assertEquals(tab, tabs.getCurrentTab());
        }
    }

    @Test
    public void imagesRecorderAndServiceStarts() throws Exception {
        Application app = AppRun.app();
        BaseActivity host = host();
        // A 4x3 PNG is written into the library's data path, and loadBackground takes a file name
        // relative to that path.
        String path = KutingshuoLibrary.getInstance().getDataPath() + "bg.png";
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        host.loadBackground("bg.png");
        assertEquals(4, BaseActivity.getBackground().getIntrinsicWidth());
        // A missing file gives null rather than an exception.
        assertNull(host.loadDrawable(true, path + ".missing"));
        // ARGB_8888 is used only when requested and memoryCanUsed is true; in every other case the
        // bitmap is ARGB_4444.
        assertEquals(Bitmap.Config.ARGB_8888, BaseActivity.decodeBitmap(true, path).getConfig());
        assertEquals(Bitmap.Config.ARGB_4444, BaseActivity.decodeBitmap(false, path).getConfig());
        KutingshuoLibrary.getInstance().memoryCanUsed = false;
        assertEquals(Bitmap.Config.ARGB_4444, BaseActivity.decodeBitmap(true, path).getConfig());

        host.initRecorder();
        Object recorder = ReflectionHelpers.getField(host, "recorder");
        // A second call keeps the first recorder instead of building another.
        host.initRecorder();
        assertTrue(recorder != null && recorder == ReflectionHelpers.getField(host, "recorder"));

        host.startKtsServiceA();
        host.startKtsServiceB();
        // Variant A sends action 1000 and B sends 1004, both with index -1; the default 0 means a
        // missing extra fails, and they are read in start order.
        for (int action : new int[]{1000, 1004}) {
            Intent s = shadowOf(app).getNextStartedService();
            assertEquals(ServiceKTS.class.getName() + " " + action + " -1", s.getComponent().getClassName() + " "
                    + s.getIntExtra(BroadcastConstants.EXTRA_SERVICE_ACTION, 0) + " " + s.getIntExtra(BroadcastConstants.EXTRA_SERVICE_INDEX, 0));
        }
    }
}
