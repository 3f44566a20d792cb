/*
 * Robolectric tests of StudyActivity, the study home. Each test logs in through MainRun, usually
 * with book 1, and starts the screen, then waits 1 s for its requests. The tests cover the book
 * name, counts, banner and update check; the cards that open other screens; reloading counts after
 * a book change or a pull-down; a missing book or a failing request; the offline defaults; and the
 * formatting of counts in units of ten thousand.
 */
package com.nordaza.code.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.AppRun;
import com.nordaza.code.activity.banner.BannerWebActivity;
import com.nordaza.code.activity.banner.ImageCycleView;
import com.nordaza.code.activity.homework.AnswerSheetActivity;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.activity.study.PointReadUnitActivity;
import com.nordaza.code.activity.study.TextReadUnitActivity;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.widget.scrollview.PullToRefreshLayout;
import com.nordaza.xbzgz.R;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StudyHomeTest {

    @Test
    public void studyHomeShowsTheBookBannerAndCountsAndChecksForAnUpdate() throws Exception {
        MainRun.login("1");
        // Read before start, so the check below proves exactly one update offer.
        int offered = UmengUpdateAgent.getOfferCount();
        StudyActivity study = start();
        assertSame(study, StudyActivity.getInstance());
        assertTrue(AppRun.texts(study).containsAll(Arrays.asList("学习", "切换课本", "0.1万人学", "0.1万人阅", "0.1万人听")));
        assertEquals("一年级上册", text(study, R.id.study_center_listen_name));
        assertEquals(offered + 1, UmengUpdateAgent.getOfferCount());

        ImageCycleView cycle = (ImageCycleView) study.findViewById(R.id.study_banner_cycleview);
        ViewPager pager = (ViewPager) cycle.getChildAt(0);
        // Two banner pages. After 4 s of main-looper time the pager has moved on to item 1.
        assertEquals(2, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        ImageView page = (ImageView) pager.getChildAt(0);
        assertNotNull(page.getDrawable());
        // Tapping a page stops the auto-scroll and opens BannerWebActivity for a result; getting
        // RESULT_OK back starts it again.
        page.performClick();
        assertFalse(cycle.getIsScorll());
        Intent web = shadowOf(study).getNextStartedActivityForResult().intent;
        assertEquals(BannerWebActivity.class.getName(), web.getComponent().getClassName());
        WebView view = (WebView) AppRun.start(web).findViewById(R.id.web_activity_webview);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/all/banner-1.html"));
        shadowOf(study).receiveResult(web, Activity.RESULT_OK, null);
        assertTrue(cycle.getIsScorll());
    }

    @Test
    public void theCardsOpenTheirScreens() throws Exception {
        MainRun.login("1");
        StudyActivity study = start();
        assertEquals(PointReadUnitActivity.class, click(study, R.id.study_center_book_ly));
        // With CHOOSE_BOOK_TYPE "1" the book card opens TextReadUnitActivity instead of
        // PointReadUnitActivity.
        PreferencesUtil.putPreferences("CHOOSE_BOOK_TYPE", "1");
        assertEquals(TextReadUnitActivity.class, click(study, R.id.study_center_book_ly));
        assertEquals(ReadActivity.class, click(study, R.id.study_center_readbook_lis_ly));
        study.findViewById(R.id.study_center_listen_ly).performClick();
        Intent listen = shadowOf(study).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), listen.getComponent().getClassName());
        // Default true, so the assertion passes only if the intent carries the extra as false.
        assertFalse(listen.getBooleanExtra("intent.extra.alarm", true));
        assertEquals(AnswerSheetActivity.class, click(study, R.id.study_center_homework_ly));
        assertNotNull(AppRun.start(new Intent(study, AnswerSheetActivity.class)));
    }

    @Test
    public void changingTheBookAndPullingDownReloadTheCounts() throws Exception {
        MainRun.login("1");
        StudyActivity study = start();
        // A stale count; after the ChooseBook result (request code 1000) it is replaced by the
        // server's "0.1万".
        PreferencesUtil.putPreferences("count_book_sum", "9.9万");
        study.findViewById(R.id.titlebar_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(study).getNextStartedActivityForResult();
        Intent choose = started.intent;
        assertEquals(ChooseBookActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
        shadowOf(study).receiveResult(choose, Activity.RESULT_OK, null);
        AppRun.settle(1000);
        assertEquals("0.1万人学", text(study, R.id.study_center_book_count));

        PreferencesUtil.putPreferences("count_listen_sum", "9.9万");
        PullToRefreshLayout refresh = (PullToRefreshLayout) study.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to 400 pulls the content down. It is released at 400, so it sits lower
        // while refreshing and returns to 0 once the counts reload.
        refresh.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        assertTrue(refresh.getChildAt(0).getTranslationY() > 0);
        AppRun.settle(1000);
        assertEquals("0.1万人听", text(study, R.id.study_center_listen_count));
        assertEquals(0f, refresh.getChildAt(0).getTranslationY(), 0f);
    }

    @Test
    public void withNoBookOnTheServerItOpensChooseBook() throws Exception {
        // No book is chosen, so the screen opens ChooseBook with CHOOSE_BOOK true and finishes
        // itself.
        MainRun.login(null);
        StudyActivity study = start();
        Intent choose = shadowOf(study).getNextStartedActivity();
        assertEquals(ChooseBookActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra("CHOOSE_BOOK", false));
        assertTrue(study.isFinishing());
    }

    @Test
    public void whenTheBookRequestFailsTheChosenBookStays() throws Exception {
        MainRun.login("1");
        // Loopback port 1 is used so the book request fails; the book saved at login stays shown
        // and no screen is started.
        System.setProperty("api.base", "http://127.0.0.1:1/");
        try {
            StudyActivity study = start();
            assertNull(shadowOf(study).getNextStartedActivity());
            assertFalse(study.isFinishing());
            assertEquals("一年级上册", text(study, R.id.study_center_book_name));
        } finally {
            AppRun.server();
        }
    }

    @Test
    public void offlineItShowsTheDefaultBannerAndTheKeptCounts() throws Exception {
        MainRun.login("1");
        // Offline, the saved book count is shown and the listen count reads "0人听".
        PreferencesUtil.putPreferences("count_book_sum", "1.2万");
        MainRun.offline();
        StudyActivity study = start();
        assertEquals("1.2万人学", text(study, R.id.study_center_book_count));
        assertEquals("0人听", text(study, R.id.study_center_listen_count));
        ViewPager pager = (ViewPager) ((ViewGroup) study.findViewById(R.id.study_banner_cycleview)).getChildAt(0);
        // One default page, with the no-network icon as its background; tapping it starts nothing.
        assertEquals(1, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        assertEquals(R.mipmap.icon_banner_no_network, shadowOf(page.getBackground()).getCreatedFromResId());
        page.performClick();
        assertEquals(null, shadowOf(study).getNextStartedActivity());
    }

    @Test
    public void countsAreShownInTenThousands() throws Exception {
        // Built directly, not started, just to call the formatter.
        StudyActivity study = new StudyActivity();
        // Traces: "12345" gives "1.2万" and "987654" gives "98.7万"; "0" and "999" both give "0.1万";
        // null and "" give "0.0万".
        String[][] cases = {{null, "0.0万"}, {"", "0.0万"}, {"0", "0.1万"}, {"999", "0.1万"},
                {"5678", "0.5万"}, {"12345", "1.2万"}, {"987654", "98.7万"}};
        for (String[] c : cases) {
            // c[0] doubles as the failure message, and c[1] is the expected text.
            assertEquals(c[0], c[1], study.formatInTenThousands(c[0]));
        }
    }

    private static StudyActivity start() throws Exception {
        StudyActivity study = (StudyActivity) AppRun.start(new Intent(AppRun.app(), StudyActivity.class));
        AppRun.settle(1000);
        return study;
    }

    /**
     * Clicks the view and answers the class of the next started activity.
     */
    private static Class<?> click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
