/*
 * Drives the launch screen through its routes with Robolectric. Each test prepares a user state
 * through SignIn, launches the app with AppRun, and asserts which activity is started next and
 * what it carries. Later tests run the book chooser and the intro pages directly, checking saved
 * preferences, the server's user record and toasts.
 */
package com.nordaza.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.nordaza.code.activity.guide.GuideActivity;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.activity.user.ImproveUserInfoActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.activity.user.NewRegisterActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbzgz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher's routes (by first start, login state, server book, network), choosing a book, the intro pages. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Runs before and after every test, so each test starts signed out with the server running and
     * leaves nothing behind for the next.
     */
    @Before
    @After
    public void signOut() throws Exception {
        AppRun.server();
        SignIn.signOut();
    }

    /**
     * Returns the intent that the launched first screen starts within five seconds.
     */
    private static Intent route() throws Exception {
        return SignIn.next(AppRun.launch(), 5000);
    }

    /**
     * The defaults make a missing extra fail: CHOOSE_BOOK must be present and true, and
     * EXTRA_CAN_GO_BACK must be present and false.
     */
    private static void assertChooseBookAtStart(Intent i) {
        assertEquals(ChooseBookActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("CHOOSE_BOOK", false));
        assertFalse(i.getBooleanExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, true));
    }

    @Test
    public void aFreshInstallShowsTheIntroPagesOnceThenLogin() throws Exception {
        Token.getInstance().isFirstLoad = true;
        Activity splash = AppRun.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(GuideActivity.class.getName(), SignIn.nextName(splash));
        // The flag is read with default true, so only an explicit false written by the first
        // launch passes; the second launch then goes straight to login.
        assertFalse(PreferencesUtil.getPreferences("IS_FIRST_LOAD", true));
        assertEquals(LoginActivity.class.getName(), SignIn.nextName(AppRun.launch()));
    }

    @Test
    public void aBookOnTheServerIsSavedWithItsUnitsAndMainOpens() throws Exception {
        UserMsgModel u = SignIn.signedIn("Sam", "13800000001", "2");
        assertEquals(CActivityGroup.class.getName(), SignIn.nextName(AppRun.launch()));
        // The book preferences are keyed by the user id, and the unit list key carries the book
        // id, here 2.
        assertEquals("2 三年级下册", SignIn.prefs("USER_CHOOSE_BOOK" + u.id, "USER_CHOOSE_BOOK_NAME"));
        assertTrue(SignIn.pref("BOOK_UNIT_LIST2").contains("Unit 1 My Family"));
    }

    @Test
    public void withoutABookOnTheServerItOpensChooseBook() throws Exception {
        SignIn.signedIn("Sam", "13800000002", null);
        assertChooseBookAtStart(route());
    }

    @Test
    public void aUserWithoutNicknameCompletesTheProfileFirst() throws Exception {
        SignIn.signedIn(null, null, "1");
        Intent i = route();
        assertEquals(ImproveUserInfoActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getBooleanExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, true));
    }

    @Test
    public void offlineTheSavedChoiceDecides() throws Exception {
        UserMsgModel u = SignIn.signedIn("Sam", "13800000003", "1");
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reaches the offline route; with no saved choice, that route sends
        // the user to pick a book.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertChooseBookAtStart(route());
        // Writing a saved choice for the same user id is enough for the next offline launch to
        // open the main screen.
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK" + u.id, "1");
        assertEquals(CActivityGroup.class.getName(), SignIn.nextName(AppRun.launch()));
    }

    @Test
    public void aLaunchLinkOpensItsPageInsteadOfTheRoute() throws Exception {
        SignIn.signedIn("Sam", "13800000004", "1");
        Activity splash = AppRun.start(new Intent(AppRun.app(), SplashActivity.class)
                .setData(Uri.parse("shareexampleapp://web?url=http://page.example/a&title=T")));
        Intent i = SignIn.next(splash, 5000);
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://page.example/a", i.getStringExtra("web_url"));
        // No second activity within a second shows that the link replaces the normal route rather
        // than running alongside it.
        assertNull(SignIn.next(splash, 1000));
    }

    @Test
    public void itWaitsForThePermissionAnswer() throws Exception {
        Token.getInstance().isFirstLoad = false;
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first thing started is the permission request, and nothing follows for three seconds
        // while the answer is pending.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, SignIn.next(splash, 1000).getAction());
        assertNull(SignIn.next(splash, 3000));
        assertEquals(2048, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Even empty permission and result arrays let the route continue, as long as the request
        // code matches.
        splash.onRequestPermissionsResult(2048, new String[0], new int[0]);
        assertEquals(LoginActivity.class.getName(), SignIn.nextName(splash));
    }

    @Test
    public void preloadStudyBookSavesTheBookOrToastsBusy() throws Exception {
        UserMsgModel u = SignIn.signedIn("Sam", "13800000005", "1");
        SplashActivity.preloadStudyBook();
        assertEquals("1", SignIn.pref("USER_CHOOSE_BOOK" + u.id));
        assertTrue(SignIn.pref("BOOK_UNIT_LIST1").contains("Unit 2 Colours"));
        // An id the server does not know makes the preload show a busy toast instead of saving.
        u.id = "999999";
        SplashActivity.preloadStudyBook();
        AppRun.settle(1500);
        assertEquals("服务器忙稍候再试，", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        SignIn.signedIn("Sam", "13800000006", null);
        SplashActivity.preloadStudyBook();
        AppRun.settle(1500);
        // Exactly one more toast must appear for a user signed in with no book id.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    private static ListView books(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.choose_book_list);
        // The book list is filled asynchronously, so this polls up to 30 times at 100 ms each for
        // an adapter.
        for (int i = 0; i < 30 && list.getAdapter() == null; i++) AppRun.settle(100);
        return list;
    }

    @Test
    public void aPickAtStartIsSentSavedAndOpensMain() throws Exception {
        UserMsgModel u = SignIn.signedIn("Sam", "13800000020", null);
        Activity choose = AppRun.start(new Intent(AppRun.app(), ChooseBookActivity.class)
                .putExtra("CHOOSE_BOOK", true).putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false));
        // Opened with going back disabled, the chooser must keep running after a back press.
        choose.onBackPressed();
        assertFalse(choose.isFinishing());
        ListView list = books(choose);
        assertEquals("一年级上册", list.getAdapter().getItem(0));
        // Row 1 corresponds to book id 2 in the saved values, the server record and the unit list
        // key checked below.
        shadowOf(list).performItemClick(1);
        assertEquals(CActivityGroup.class.getName(), SignIn.nextName(choose));
        assertEquals("2 三年级下册 book_2.png 三年级 1", SignIn.prefs("USER_CHOOSE_BOOK" + u.id,
                "USER_CHOOSE_BOOK_NAME", "USER_CHOOSE_BOOK_NAME_IMG", "USER_CHOOSE_BOOK_NAME_GRADE", "CHOOSE_BOOK_TYPE"));
        assertEquals("2", SignIn.serverUser(u.id).get("bookId").getAsString());
        assertTrue(SignIn.pref("BOOK_UNIT_LIST2").contains("Unit 1 My Family"));
    }

    @Test
    public void fromTheStudyTabAPickIsReturned() throws Exception {
        UserMsgModel u = SignIn.signedIn("Sam", "13800000021", null);
        Activity choose = AppRun.start(new Intent(AppRun.app(), ChooseBookActivity.class));
        shadowOf(books(choose)).performItemClick(0);
        // Opened without extras, the chooser returns its pick as a result and finishes; the loop
        // waits up to three seconds for that.
        for (int i = 0; i < 30 && !choose.isFinishing(); i++) AppRun.settle(100);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("1", SignIn.prefs("USER_CHOOSE_BOOK" + u.id));
    }

    @Test
    public void theGuidesThirdPageHidesThePanelAndOpensRegisterOrLogin() throws Exception {
        Activity guide = AppRun.start(new Intent(AppRun.app(), GuideActivity.class));
        View panel = guide.findViewById(R.id.rl_guide_relativelayout);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_viewpager);
        // Index 2 is the third page, which must hide the panel; moving back to index 1 shows it
        // again.
        pager.setCurrentItem(2);
        AppRun.settle(100);
        assertEquals(View.GONE, panel.getVisibility());
        SignIn.click(guide, R.id.btn_guide_register);
        assertEquals(NewRegisterActivity.class.getName(), SignIn.nextName(guide));
        // The register button also finishes the guide, and the later clicks still run on the
        // finishing activity.
        assertTrue(guide.isFinishing());
        SignIn.click(guide, R.id.btn_guide_login);
        assertEquals(LoginActivity.class.getName(), SignIn.nextName(guide));
        SignIn.click(guide, R.id.btn_guide_direct_login);
        assertEquals(LoginActivity.class.getName(), SignIn.nextName(guide));
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
