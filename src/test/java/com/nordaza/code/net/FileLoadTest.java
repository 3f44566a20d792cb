/*
 * Drives NetLoading's file transfers and FileLoadInfo's zip flows against the local API server and
 * a second loopback server. The Robolectric main looper is pumped by AppRun.settle. Before each
 * test the session is cleared, a bare activity is built, and work happens inside the library's
 * download directory. Downloads are judged by the percent dialog, the callback code and the file
 * left on disk. The zip flows end in the unit list, a started reader activity, or a broadcast
 * carrying the zip path. confirmDownload and waitFor poll the looper until a dialog or condition
 * appears, and fail after ten seconds.
 */
package com.nordaza.code.net;

import static com.nordaza.code.net.NetTestSupport.ok;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordaza.code.AppRun;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.activity.study.PointReadSentenceActivity;
import com.nordaza.code.activity.study.PointReadUnitActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.QiNiuLoadFileModel;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.model.entity.DataArray;
import com.nordaza.xbzgz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stub.server.ApiServer;

/** Downloads with the percent dialog, the upload, and the three zip flows of FileLoadInfo. */
@RunWith(RobolectricTestRunner.class)
public class FileLoadTest {
    private final NetLoading net = NetLoading.getInstance();
    private ApiServer server;
    private Activity act;
    private String dir;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.app();
        // Drops the session singleton so no user from an earlier test carries over.
        NetTestSupport.restartToken();
        act = NetTestSupport.activity();
        // Paths below are built by appending names straight onto this string.
        dir = KutingshuoLibrary.getInstance().getDownloadDir();
    }

    @Test
    public void downloadShowsPercentAndLandsTheFile() {
        // a zip, and a reply under 100 bytes
        for (String url : new String[]{server.baseUrl() + "file/music/1.zip", server.baseUrl() + "book/askfortoken"}) {
            // Naming the file by the URL's hash code gives each URL in the loop its own file; the
            // name may be negative.
            String path = dir + url.hashCode();
            NetTestSupport.Cb cb = new NetTestSupport.Cb();
            net.downLoadFile(act, url, path, cb);
            // downLoadFile shows the percent dialog before any byte arrives, so it is already the
            // latest dialog here.
            Dialog percent = ShadowDialog.getLatestDialog();
            assertTrue(percent.isShowing());
            assertEquals(200, cb.await().code);
            assertEquals(path, cb.body);
            // Even the short reply must end at 100% with the bar full and the dialog closed.
            assertEquals("100%", text(percent, R.id.dialog_loading_percnet_txt));
            assertEquals(100, ((ProgressBar) percent.findViewById(R.id.percnet_progress_bar)).getProgress());
            assertFalse(percent.isShowing());
            assertTrue(new File(path).length() > 0);
        }
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // Holds the slow server after 8192 of its 40000 bytes. That is 20.48 percent, which the
        // dialog is expected to show as 20%.
        NetTestSupport.slowGate = new CountDownLatch(1);
        String path = dir + "slow.bin";
        NetTestSupport.Cb cb = new NetTestSupport.Cb();
        try {
            net.downLoadFile(act, NetTestSupport.oddServer() + "slow", path, cb);
            Dialog percent = ShadowDialog.getLatestDialog();
            waitFor(() -> "20%".equals(text(percent, R.id.dialog_loading_percnet_txt)));
            percent.findViewById(R.id.dialog_loading_percnet_cancel).performClick();
            assertFalse(percent.isShowing());
        } finally {
            // Opening the gate in finally lets the server thread finish its reply even when an
            // assertion above fails, since slowGate is static.
            NetTestSupport.slowGate.countDown();
        }
        AppRun.settle(1000);
        // After cancel, no callback may fire and the partial file must be gone.
        assertEquals(0, cb.calls);
        assertFalse(new File(path).exists());
    }

    @Test
    public void failedStartClosesThePercentDialogAndUploadSendsTheFile() throws Exception {
        NetTestSupport.Cb failed = new NetTestSupport.Cb();
        // A null URL fails at once: the callback sees 500, and the percent dialog is already
        // closed.
        net.downLoadFile(act, (String) null, dir + "x.zip", failed);
        assertEquals(500, failed.code);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Fetches an upload token from the API server and puts it in the upload URL below, after
        // the request manager is reset.
        String token = ok(QiNiuLoadFileModel.class, cb -> net.getUploadToken(act, "", cb)).data.token;
        KutingshuoLibrary.getInstance().resetRequestManager();
        File file = new File(dir, "up.txt");
        Files.write(file.toPath(), "hello upload".getBytes());
        // A fresh key per run keeps this upload apart from earlier uploads held by the server.
        String key = "up" + System.nanoTime();
        NetTestSupport.Cb up = NetTestSupport.call(cb -> net.upLoadFile(act,
                server.baseUrl() + "qiniu/upload?token=" + token + "&key=" + key, file.getPath(), cb));
        assertEquals(up.body, 200, up.code);
        assertArrayEquals("hello upload".getBytes(), server.uploaded(key));
    }

    @Test
    public void unitZipIsUnzippedAndHandedToTheUnitList() throws Exception {
        NetTestSupport.signUp(act, "u" + System.nanoTime(), "pw");
        // Choosing book 1 as a signed-up user fills the saved unit list on a later looper turn,
        // hence the wait.
        ok(DataArray.class, cb -> net.studyChooseBook(act, "1", cb));
        NetBookModel.getChooseBook();
        waitFor(() -> !NetUnitModel.getSavedUnits("1").isEmpty());
        Activity units = AppRun.start(new Intent(act, PointReadUnitActivity.class));
        ListView list = (ListView) units.findViewById(R.id.base_unit_listview);
        // Until its zip is unpacked, the first row carries a suffix; after the download the row
        // must read the bare unit name.
        assertEquals("Unit 1 Hello  (未下载)", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        confirmDownload();
        waitFor(() -> "Unit 1 Hello".equals(list.getAdapter().getItem(0)));
        // The unpacked folder joins the curriculum, book and unit ids, e.g.
        // curriculum_<id>_book_1_unit_101.
        assertTrue(new File(dir + "curriculum_" + DebugConfig.curriculumId + "_book_1_unit_101/map.xml").exists());
    }

    @Test
    public void readBookZipOpensTheBookThroughTheBroadcast() throws Exception {
        NetTestSupport.signUp(act, "u" + System.nanoTime(), "pw");
        Activity read = AppRun.start(new Intent(act, ReadActivity.class));
        ReadBook book = new ReadBook();
        book.id = "501";
        book.unitId = "601";
        book.name = "The Little Red Hen";
        // Unit 601 and book 501 produce the folder name checked below. The flow ends with the
        // reader starting the sentence screen, carrying that folder as an extra.
        FileLoadInfo.downLoadUtilZipRead((FragmentActivity) read, "601", "501", book.name, book);
        confirmDownload();
        waitFor(() -> shadowOf(read).peekNextStartedActivity() != null);
        String folder = shadowOf(read).getNextStartedActivity().getStringExtra(PointReadSentenceActivity.EXTRA_FOLDER);
        assertEquals("curriculum_" + DebugConfig.curriculumId + "_book_501_unit_601", folder);
        assertTrue(new File(dir + folder + "/map.xml").exists());
    }

    @Test
    public void musicZipIsUnzippedAndItsPathBroadcast() {
        final String[] got = new String[1];
        // Registered on the application context to catch the music broadcast and keep its zip
        // path.
        act.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent.getStringExtra(BroadcastConstants.EXTRA_ZIP_PATH);
            }
        }, new IntentFilter(BroadcastConstants.ACTION_MUSIC_ZIP));
        // App id 256 and book id 1 give the zip name appid_256_bookid_1.zip and the folder it
        // unpacks to.
        FileLoadInfo.downLoadUtilZipMusic(act, "256", "1");
        waitFor(() -> got[0] != null);
        assertEquals(dir + "appid_256_bookid_1.zip", got[0]);
        assertTrue(new File(dir + "appid_256_bookid_1/1.lrc").exists());
        // The unpacked map is read back and must list two music entries.
        assertEquals(2, UnitXML.getMusicXmlData("appid_256_bookid_1/map.xml").size());
    }

    /**
     * Waits for an alert whose message holds the expected text, then presses its positive button
     * to start the download.
     */
    private void confirmDownload() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("内容未下载哦!"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Pumps the main looper in 50 ms steps for up to ten seconds. The final assertion makes a
     * timeout fail the test.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppRun.settle(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
