package com.nordaza.code.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordaza.code.AppRun;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbzgz.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void theReportShowsTodaysScoresAndReloadsWhenItsTabIsSelected() throws Exception {
        String id = MainRun.login("1");
        // Two lessons of unit 101 with 80 and 100 form one row: "第1课  80\n第2课  100" with the
        // comment "非常棒!".
        upload(id, "101", "1", 80);
        upload(id, "101", "2", 100);
        Activity report = start();
        List<String> texts = AppRun.texts(report);
        assertTrue(texts.containsAll(Arrays.asList("报告", "Unit 1 Hello", "第1课  80\n第2课  100", "非常棒!")));
        // A second unit with 50 adds a row; the broadcast with page 0 reloads, giving 2 rows, and
        // "还要多练习哦!" appears.
        upload(id, "102", "1", 50);
        report.sendBroadcast(new Intent(ReportActivity.ACTION_CHANGE_PAGE).putExtra(ReportActivity.ACTION_CHANGE_PAGE, 0));
        AppRun.settle(1000);
        assertEquals(2, adapter(report).getCount());
        assertTrue(AppRun.texts(report).contains("还要多练习哦!"));
    }

    @Test
    public void withNoScoresOrOfflineItShowsTheNoScoreLayout() throws Exception {
        MainRun.login(null);
        Activity report = start();
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_noscore_layout).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.report_listview_layout).getVisibility());
        MainRun.offline();
        report = start();
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_noscore_layout).getVisibility());
        // Offline, the no-score layout stays, and a dialog asks the user to connect.
        assertEquals("当前无网络,请连接网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void groupsAreFlattenedIntoRowsAndALaterListReachesTheList() throws Exception {
        // The first reply is one empty group, for the start; the second, for onRefresh, has groups
        // of 3 and 1 rows.
        final Deque<String> replies = new ArrayDeque<String>(Arrays.asList(
                "{code:200,data:[{list:[]}]}",
                "{code:200,data:[{list:[" + row("a") + "," + row("b") + "," + row("c") + "]},{list:[" + row("d") + "]}]}"));
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", ex -> {
            // Each request takes the next reply, so the test expects exactly two requests.
            byte[] body = replies.poll().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fixed.start();
        try {
            AppRun.app();
            System.setProperty("api.base", "http://127.0.0.1:" + fixed.getAddress().getPort() + "/");
            // Id "7" is set both in Token and in USER_ID_LOGIN, giving a logged-in user without
            // registering.
            Token.getInstance().userMsgModel = new UserMsgModel();
            Token.getInstance().userMsgModel.id = "7";
            PreferencesUtil.putPreferences("USER_ID_LOGIN", "7");
            ReportActivity report = (ReportActivity) start();
            assertEquals(View.VISIBLE, report.findViewById(R.id.report_noscore_layout).getVisibility());
            assertEquals(0, adapter(report).getCount());
            report.onRefresh();
            AppRun.settle(1000);
            assertEquals(View.VISIBLE, report.findViewById(R.id.report_listview_layout).getVisibility());
            // The groups of 3 and 1 are flattened into 4 rows, a to d in reply order.
            assertEquals(4, adapter(report).getCount());
            for (int i = 0; i < 4; i++) {
                ReportList r = (ReportList) adapter(report).getItem(i);
                String n = "abcd".substring(i, i + 1);
                assertEquals(Arrays.asList("id" + n, n, "t" + n, "c" + n, "第1课"),
                        Arrays.asList(r.id, r.name, r.syncTime, r.comment, r.courseList.get(0).name));
            }
        } finally {
            fixed.stop(0);
            AppRun.server();
        }
    }

    /**
     * A row whose id, name, syncTime and comment are "id" + n, n, "t" + n and "c" + n, with one
     * lesson "第1课" scored 90.
     */
    private static String row(String n) {
        return "{id:id" + n + ",name:" + n + ",syncTime:t" + n + ",comment:c" + n + ",courseList:[{name:第1课,score:90}]}";
    }

    /**
     * Waits 1 s so the screen's first request can answer.
     */
    private static Activity start() throws Exception {
        Activity report = AppRun.start(new Intent(AppRun.app(), ReportActivity.class));
        AppRun.settle(1000);
        return report;
    }

    private static ListAdapter adapter(Activity report) {
        return ((ListView) report.findViewById(R.id.report_listview)).getAdapter();
    }

    /**
     * One score for book 1 and curriculum 1, timestamped now. Waits up to 100 × 50 ms for the
     * upload's callback.
     */
    private static void upload(String id, String unitId, String courseId, int score) {
        NewCourseModel s = new NewCourseModel();
        s.studentId = id;
        s.bookId = "1";
        s.unitId = unitId;
        s.courseId = courseId;
        s.curriculumId = "1";
        s.score = score;
        s.createTime = System.currentTimeMillis();
        final boolean[] done = {false};
        NetLoading.getInstance().studyUploadSentenceScore(AppRun.app(), Arrays.asList(s), MainRun.callback(r -> done[0] = true));
        for (int i = 0; i < 100 && !done[0]; i++) {
            AppRun.settle(50);
        }
    }
}
