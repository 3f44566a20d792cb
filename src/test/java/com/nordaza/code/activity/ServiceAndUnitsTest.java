/*
 * Robolectric tests of the service screen and two unit lists. Each service row opens WebActivity
 * with its title and the URL WebViewPage gives for that row's index. Units not on the device show
 * "(未下载)"; fetch clicks the first row, accepts the download dialog and waits. The tests then check
 * that the unit opens its sentences (point-read) or loads its exercises (practice).
 */
package com.nordaza.code.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.nordaza.code.AppRun;
import com.nordaza.code.activity.practice.PracticeUnitActivity;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.activity.study.PointReadSentenceActivity;
import com.nordaza.code.activity.study.PointReadUnitActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.net.WebViewPage;
import com.nordaza.xbzgz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceAndUnitsTest {

    @Test
    public void theServiceRowsOpenTheirPagesInWebActivity() throws Exception {
        Activity service = AppRun.start(new Intent(AppRun.app(), ServiceActivity.class));
        int[] rows = {R.id.service_about, R.id.service_policy, R.id.service_problem, R.id.service_guide};
        String[] titles = {"关于我们", "政策说明", "常见问题", "新手指南"};
        for (int i = 0; i < rows.length; i++) {
            service.findViewById(rows[i]).performClick();
            Intent page = shadowOf(service).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            Activity web = AppRun.start(page);
            assertTrue(AppRun.texts(web).contains(titles[i]));
            WebView view = (WebView) web.findViewById(R.id.web_activity_webview);
            // Row i maps to getWebUrl(i), so rows must stay in WebViewPage's index order.
            assertEquals(WebViewPage.getInstance().getWebUrl(i), shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void aPointReadUnitIsFetchedThenOpensItsSentences() throws Exception {
        MainRun.login("1");
        Activity units = AppRun.start(new Intent(AppRun.app(), PointReadUnitActivity.class));
        // Both units start without content on the device.
        assertTrue(AppRun.texts(units).containsAll(Arrays.asList("点读", "Unit 1 Hello  (未下载)", "Unit 2 Colours  (未下载)")));
        fetch(units);
        // After the fetch only Unit 1 loses its "(未下载)" suffix; texts 1 to 3 are the title and the
        // two rows.
        assertEquals(Arrays.asList("点读", "Unit 1 Hello", "Unit 2 Colours  (未下载)"), AppRun.texts(units).subList(1, 4));
        clickRow(units);
        // Waits up to 1 s for the started screen.
        Activity sentences = AppRun.next(units, 1000);
        assertEquals(PointReadSentenceActivity.class, sentences.getClass());
        assertTrue(AppRun.texts(sentences).containsAll(Arrays.asList("Unit 1 Hello", "Hello!", "Nice to meet you.")));
    }

    @Test
    public void aPracticeUnitIsFetchedThenLoaded() throws Exception {
        MainRun.login("1");
        Activity units = AppRun.start(new Intent(AppRun.app(), PracticeUnitActivity.class));
        AppRun.settle(1000);
        assertTrue(AppRun.texts(units).containsAll(Arrays.asList("练习", "Unit 1 练习  (未下载)")));
        fetch(units);
        assertTrue(AppRun.texts(units).contains("Unit 1 练习"));
        clickRow(units);
        // A fetched unit now loads at once and reports 2 exercises in a toast.
        assertEquals("已加载练习 2", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello!", ((PracticeUnitActivity) units).practiceModel.getPracticeSentenceXMLs().get(0).text);
        // The fetched exercises sit in a directory named by curriculum id, book 1 and unit 301
        // under the book path.
        assertTrue(new File(KutingshuoLibrary.getInstance().getBookPath() + "curriculum_" + DebugConfig.curriculumId + "_book_1_exercise_unit_301").isDirectory());
    }

    /** Clicks the first unit, which is not on the device, and accepts the download. */
    private static void fetch(Activity units) {
        clickRow(units);
        AppRun.settle(1000);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message begins with the not-downloaded notice; the positive button starts
        // the download, given 1.5 s.
        assertTrue(String.valueOf(shadowOf(ask).getMessage()).startsWith("内容未下载哦!"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(1500);
    }

    /**
     * Clicks row 0 with the view the adapter builds for it, as a tap on the list would.
     */
    private static void clickRow(Activity units) {
        ListView list = (ListView) units.findViewById(R.id.base_unit_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }
}
