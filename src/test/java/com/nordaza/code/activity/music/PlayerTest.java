/*
 * Drives the listening player, DetailActivity, end to end against the local test server from
 * AppRun.server(), using book 1, which has two 9-second tracks with a lyric line every 3 s. setUp
 * signs in user 1001, selects book 1, resets the app's static database helper, and binds the
 * activity to a UnitMusicService instance that the tests hold directly. It also registers both
 * track files with ShadowMediaPlayer. Each test usually calls unpackBook, then open, then clicks
 * controls. play or AppRun.settle advances the main looper between steps. Asserts read the visible
 * texts, the highlighted lyric row, the service's play state and its MediaPlayer. saveRecord
 * stores a last-position record that open restores.
 */
package com.nordaza.code.activity.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.nordaza.code.AppRun;
import com.nordaza.code.activity.alarm.Alarm;
import com.nordaza.code.activity.alarm.AlarmAlertService;
import com.nordaza.code.activity.alarm.AlarmStateManager;
import com.nordaza.code.activity.music.model.LrcLine;
import com.nordaza.code.activity.shareandlogin.ShareAndLoginHelper;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.UserUnitMusicDB;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ZipUtil;
import com.nordaza.xbzgz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;



/** The listening player on book 1 of the server stand-in (songs 1 and 2, 9 s each, lyric lines every 3 s). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Names both the zip file and the unpacked folder under the library's sdcard path, so dir()
     * and unpackBook agree on where the tracks live.
     */
    static final String BOOK = "appid_256_bookid_1";
    Application app;
    UnitMusicService service;
    ActivityController<DetailActivity> ctl;
    DetailActivity player;

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        app = AppRun.app();
        UserMsgModel user = new UserMsgModel();
        user.id = "1001";
        user.putUserMsg();
        Token.getInstance().userMsgModel = user;
        // The key is built from the user id set above, and "1" picks book 1 as this user's chosen
        // book.
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK1001", "1");
        // sharing is a static flag, so it is reset here in case an earlier test left it set.
        ShareAndLoginHelper.sharing = false;
        // the app's database helper is a static singleton: drop the one of an earlier test
        Class<?> helper = Class.forName("com.nordaza.code.model.BookDB.BookDBHelper");
        SQLiteOpenHelper db = ReflectionHelpers.getStaticField(helper, "helper");
        // The old helper is closed before the field is cleared, so the next access opens a fresh
        // database for this test.
        if (db != null) db.close();
        ReflectionHelpers.setStaticField(helper, "helper", null);
        // the host's part: the bound service, and the audio the shadow MediaPlayer knows
        service = Robolectric.buildService(UnitMusicService.class).create().get();
        // bindService from the activity receives this service's binder, so the test reads the same
        // playlist, play state and player that the screen drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UnitMusicService.class),
                service.onBind(new Intent()));
        for (String id : new String[]{"1", "2"}) {
            // Each track is registered as 9000 ms with no prepare delay. This is the length behind
            // the "00:09" duration and the completion timings below.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir() + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(9000, 0));
        }
    }

    static String dir() {
        return KutingshuoLibrary.getInstance().getSdcardPath() + BOOK + "/";
    }

    /** Unpacks the stand-in's music zip of book 1 where the player reads it. */
    static void unpackBook() throws Exception {
        File zip = new File(KutingshuoLibrary.getInstance().getSdcardPath() + BOOK + ".zip");
        // The zip is fetched from the test server's file/music/1.zip and written next to the book
        // folder. The unzip then fills dir() with the tracks and .lrc files.
        Files.copy(new URL(AppRun.server().baseUrl() + "file/music/1.zip").openStream(), zip.toPath());
        ZipUtil.unzip(zip, new File(dir()));
    }

    /** Opens the player the way the study home's listening card does. */
    DetailActivity open(boolean alarm) {
        // The boolean is passed as the "intent.extra.alarm" extra.
        return open(new Intent(app, DetailActivity.class).putExtra("intent.extra.alarm", alarm));
    }

    DetailActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume. The controller is kept so
        // tests can pause, stop and destroy it later.
        ctl = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // The 500 ms settle lets the player finish loading the book and binding before any assert.
        AppRun.settle(500);
        return player = ctl.get();
    }

    String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    void click(int id) {
        player.findViewById(id).performClick();
        // The short settle lets posted UI updates run after the click.
        AppRun.settle(50);
    }

    static void play(long ms) {
        // Advancing the main looper clock also advances the shadow MediaPlayer, so tracks
        // progress, complete and post their progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    android.widget.ListAdapter lyricRows() {
        // The lyric ListView wraps its adapter with header and footer views, so the wrapped
        // adapter is unwrapped to count and index only the lyric lines.
        return ((HeaderViewListAdapter) ((ListView) player.findViewById(R.id.lyricshow)).getAdapter()).getWrappedAdapter();
    }

    /** The highlighted lyric line. */
    int line() {
        ListView list = (ListView) player.findViewById(R.id.lyricshow);
        android.widget.ListAdapter a = lyricRows();
        // The highlighted row is recognised only by this colour, so a row is "current" when its
        // text colour equals it.
        int playing = app.getResources().getColor(R.color.music_playing_text_color);
        for (int i = 0; i < a.getCount(); i++) {
            // Each row view is built fresh with no convertView, so recycled views cannot report a
            // stale colour. If no row matches, the result is -1.
            if (((TextView) a.getView(i, null, list)).getCurrentTextColor() == playing) return i;
        }
        return -1;
    }

    static int serverCount(String path) throws Exception {
        // The \A delimiter makes next() return the whole body in one token.
        String json = new Scanner(new URL(AppRun.server().baseUrl() + path).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The regex pulls the digits from a "count":"N" pair quoted as a string. For example, a
        // body containing "count":"7" gives 7.
        return Integer.parseInt(json.replaceAll(".*\"count\":\"(\\d+)\".*", "$1"));
    }

    @Test
    public void opensTheBookFromTheListeningCard() throws Exception {
        unpackBook();
        open(false);
        // Without a saved record the first track is shown, with its first lyric line highlighted.
        assertEquals("Hello Song", text(R.id.music_title_tv));
        assertEquals(0, line());
        ListView lyrics = (ListView) player.findViewById(R.id.lyricshow);
        // Three lyric lines at 0, 3 and 6 s within 9 s, plus a header and a footer, give five
        // child views. The header and the footer are distinct views.
        assertEquals(5, lyrics.getChildCount());
        assertNotSame(lyrics.getChildAt(0), lyrics.getChildAt(4));
        assertEquals(dir() + "1.mp3", service.getPlaylist().get(0).getPath());
        // Opening the player raises the stored listen counter by at least one.
        assertTrue(Integer.parseInt(PreferencesUtil.getPreferences("count_listen_sum", "0")) >= 1);
    }

    @Test
    public void restoresTheLastPositionOfThisBookOnly() throws Exception {
        unpackBook();
        // This record belongs to book 2, so it must not move book 1's player off its first track.
        saveRecord("201", "2");
        open(false);
        assertEquals("Hello Song", text(R.id.music_title_tv));
        ctl.pause().stop().destroy();
        saveRecord("102", "1");
        open(false);
        assertEquals("Colour Song", text(R.id.music_title_tv));
        assertEquals("00:03", text(R.id.music_current_time));
        assertEquals("00:09", text(R.id.tvDuration));
        assertEquals(1, line());
    }

    @Test
    public void aTrackWithoutLyricsFollowsProgressAndShowsNone() throws Exception {
        unpackBook();
        new File(dir() + "1.lrc").delete();
        saveRecord("101", "1");
        open(false);
        // The progress broadcast is sent by hand with 4000 ms of 9000, which checks that the time
        // label follows broadcasts even with no lyrics.
        app.sendBroadcast(new Intent("action_update_progress").putExtra("action_update_progress", 4000L).putExtra("action_update_duration", 9000L));
        AppRun.settle(50);
        assertEquals("00:04", text(R.id.music_current_time));
        click(R.id.music_next_iv);
        click(R.id.music_previous_iv);
        // After moving to the next track and back, the first track still has no lyric rows, rather
        // than keeping the other track's lines.
        assertEquals(0, lyricRows().getCount());
    }

    static void saveRecord(String unit, String book) {
        // The record is for user 1001 with mode 1, a 9000 ms track, 3000 ms played and playlist
        // position 1. saveOrReplace overwrites any earlier record of this user.
        UserUnitMusicDB m = new UserUnitMusicDB();
        m.setUserid("1001");
        m.setUnitid(unit);
        m.setBookid(book);
        m.setMusicmode(1);
        m.setDuration(9000);
        m.setCurrentDuration(3000);
        m.setPositon(1);
        UserUnitMusicDB.saveOrReplace(m, "1001");
    }

    @Test
    public void downloadsTheBookAudioOrCloses() throws Exception {
        // No book is unpacked here, so the player opens with a dialog asking whether to download
        // the audio.
        open(false);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the download closes the player.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle(50);
        assertTrue(player.isFinishing());
        ctl.pause().stop().destroy();
        open(false);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the download fetches and unpacks the book, which takes up to the 2000 ms
        // settled here. After that, the first track is shown and can be started.
        AppRun.settle(2000);
        assertEquals("Hello Song", text(R.id.music_title_tv));
        click(R.id.music_start_stop_iv);
        // State 1 is what the service reports while playing. The later asserts show 2 after a
        // pause and 0 after leaving the player.
        assertEquals(1, service.getPlayState());
    }

    @Test
    public void playsPausesSkipsAndSavesThePosition() throws Exception {
        unpackBook();
        open(false);
        click(R.id.music_start_stop_iv);
        play(3500);
        assertEquals(1, service.getPlayState());
        assertEquals("00:03", text(R.id.music_current_time));
        assertEquals(1, line());
        click(R.id.music_start_stop_iv);
        assertEquals(2, service.getPlayState());
        click(R.id.music_next_iv);
        assertEquals("Colour Song", text(R.id.music_title_tv));
        // next from the last track: the first track's lyrics come with the tap
        player.findViewById(R.id.music_next_iv).performClick();
        assertEquals("Hello, hello, how are you?", ((LrcLine) lyricRows().getItem(0)).getContent());
        AppRun.settle(50);
        assertEquals("Hello Song", text(R.id.music_title_tv));
        click(R.id.music_previous_iv);
        assertEquals("Colour Song", text(R.id.music_title_tv));
        click(R.id.music_mode_iv);
        play(4000);
        // Pausing the activity saves the position record read below.
        ctl.pause();
        UserUnitMusicDB saved = UserUnitMusicDB.selectMode("1001").get(0);
        assertEquals("102", saved.getUnitid());
        assertEquals(1, saved.getMusicmode());
        // The saved record holds the second track (unit 102, position 1) and the mode chosen by
        // the mode button.
        assertEquals(1, saved.getPositon());
        // The back key stops playback, which puts the service in state 0, and then finishes the
        // player.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, service.getPlayState());
        assertTrue(player.isFinishing());
    }

    @Test
    public void playlistPopupPlaysTicksAndCloses() throws Exception {
        unpackBook();
        open(false);
        click(R.id.music_title_layout);
        assertTrue(player.playlistPopup.isShowing());
        // The window is dimmed while the playlist popup is open. Dismissing it restores alpha to
        // exactly 1.
        assertTrue(player.getWindow().getAttributes().alpha < 1);
        View popup = player.playlistPopup.getContentView();
        ListView rows = (ListView) popup.findViewById(R.id.music_list_listview);
        // The settle lets the popup's list lay out its rows before they are fetched with
        // getChildAt.
        AppRun.settle(50);
        rows.getChildAt(1).findViewById(R.id.music_titles_layout).performClick();
        play(100);
        assertEquals("Colour Song", text(R.id.music_title_tv));
        assertEquals(1, service.getPlayState());
        // The select icon unticks track 1 in the service's own playlist. The "all selected"
        // control then ticks every track again.
        rows.getChildAt(0).findViewById(R.id.music_select_iv).performClick();
        assertFalse(service.getPlaylist().get(0).isPlayable());
        popup.findViewById(R.id.music_list_all_selected_tv).performClick();
        assertTrue(service.getPlaylist().get(0).isPlayable() && service.getPlaylist().get(1).isPlayable());
        popup.findViewById(R.id.music_pupwindow_dismiss_iv).performClick();
        assertFalse(player.playlistPopup.isShowing());
        assertEquals(1f, player.getWindow().getAttributes().alpha, 0);
        click(R.id.music_back_layout);
        assertEquals(0, service.getPlayState());
        assertTrue(player.isFinishing());
    }

    @Test
    public void lyricAndSeekBarDragsSeekAndPickTheLine() throws Exception {
        unpackBook();
        // lyrics longer than the screen, a line every 3 s
        StringBuilder lrc = new StringBuilder();
        // Twenty lines at 0, 3, … 57 s make the list longer than the screen. The registered audio
        // is still only 9 s long.
        for (int i = 0; i < 20; i++) lrc.append(String.format("[00:%02d.00]line %d\n", i * 3, i));
        Files.write(new File(dir() + "1.lrc").toPath(), lrc.toString().getBytes("UTF-8"));
        open(false);
        ListView lyrics = (ListView) player.findViewById(R.id.lyricshow);
        lyrics.setSelection(2);
        AppRun.settle(50);
        lyrics.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertEquals("00:06", text(R.id.music_current_time));
        click(R.id.music_start_stop_iv);
        play(100);
        // Playback starts from the dragged time, so 100 ms later the position is about 6100,
        // within 50 ms.
        assertEquals(6100, mediaPlayer().getCurrentPosition(), 50);
        click(R.id.music_start_stop_iv);
        SeekBar bar = (SeekBar) player.findViewById(R.id.pbDuration);
        bar.setProgress(3);
        // The listener is called with fromUser true, which is the branch that seeks. Progress 3
        // seeks to 3000 ms, so the bar counts whole seconds.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        AppRun.settle(50);
        assertEquals(3000, mediaPlayer().getCurrentPosition());
        assertEquals("00:03", text(R.id.music_current_time));
        assertEquals(1, line());
        lyrics.setSelection(0);
        AppRun.settle(50);
        lyrics.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        AppRun.settle(50);
        assertEquals(0, mediaPlayer().getCurrentPosition());
        assertEquals(0, bar.getProgress());
        // the line for a time: the last one started, and the first again at the end
        assertEquals(0, player.findLyricIndex(2999, 9000));
        assertEquals(1, player.findLyricIndex(3000, 9000));
        assertEquals(2, player.findLyricIndex(8000, 9000));
        assertEquals(0, player.findLyricIndex(9000, 9000));
    }

    android.media.MediaPlayer mediaPlayer() {
        // Reads the service's private MediaPlayer, the one the screen controls.
        return ReflectionHelpers.getField(service, "player");
    }

    @Test
    public void completionRepeatsTheTrackOrPlaysTheNextTicked() throws Exception {
        unpackBook();
        open(false);
        click(R.id.music_start_stop_iv);
        // 10 s is past the 9 s track, yet the first track is still shown and still playing. So in
        // the starting mode, completion repeats the track.
        play(10000);
        assertEquals("Hello Song", text(R.id.music_title_tv));
        assertTrue(mediaPlayer().isPlaying());
        click(R.id.music_mode_iv);
        // After the mode button, the first track, about 1 s into its repeat, ends within these 9
        // s, and playback moves to the next track.
        play(9000);
        assertEquals("Colour Song", text(R.id.music_title_tv));
        click(R.id.music_title_layout);
        AppRun.settle(50);
        ((ListView) player.playlistPopup.getContentView().findViewById(R.id.music_list_listview))
                .getChildAt(0).findViewById(R.id.music_select_iv).performClick();
        // With track 1 unticked, the end of track 2 finds no other ticked track. It plays track 2
        // again and keeps its data source.
        play(9500);
        assertEquals("Colour Song", text(R.id.music_title_tv));
        assertEquals(DataSource.toDataSource(dir() + "2.mp3"), shadowOf(mediaPlayer()).getDataSource());
    }

    @Test
    public void sharesTheShownTrack() throws Exception {
        unpackBook();
        open(false);
        click(R.id.music_next_iv);
        assertEquals("Colour Song", text(R.id.music_title_tv));
        // The count is read before and after with count=0. The assert relies on these reads
        // leaving the counter as it is, so the only change is the share of track 2.
        int before = serverCount("share/countup?type=2&relateId=2&count=0");
        click(R.id.music_share_iv);
        AppRun.settle(1500);
        assertEquals(before + 1, serverCount("share/countup?type=2&relateId=2&count=0"));
        // The helper clears its static sharing flag once the share finishes.
        assertFalse(ShareAndLoginHelper.sharing);
    }

    @Test
    public void alarmButtonOpensTheAlarmListAndResumes() throws Exception {
        unpackBook();
        open(false);
        click(R.id.music_start_stop_iv);
        play(100);
        // Opening the alarm list pauses playback (state 2) and starts the clock screen for result
        // with request code 123.
        click(R.id.music_alarmclock_iv);
        assertEquals(2, service.getPlayState());
        ShadowActivity.IntentForResult next = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(123, next.requestCode);
        Activity clock = AppRun.start(next.intent);
        TimePicker picker = (TimePicker) clock.findViewById(R.id.desk_clock_time_picker);
        picker.setHour(7);
        picker.setMinute(30);
        ((CheckBox) clock.findViewById(R.id.desk_clock_repeat_cb)).setChecked(true);
        clock.findViewById(R.id.desk_clock_add_btn).performClick();
        AppRun.settle(50);
        ListView list = (ListView) clock.findViewById(R.id.desk_clock_list);
        // A repeating 7:30 alarm is listed as "07:30  闹钟  每天", checked and scheduled with
        // AlarmManager.
        assertEquals("07:30  闹钟  每天", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(list.isItemChecked(0));
        assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
        // Clicking the checked row switches the alarm off, which removes the scheduled alarm.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        clock.finish();
        // Returning the clock's result to the player resumes playback, back to state 1.
        shadowOf(player).receiveResult(next.intent, shadowOf(clock).getResultCode(), null);
        assertEquals(1, service.getPlayState());
    }

    AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void firedAlarmRingsAndOpensThePlayerThatPlays() throws Exception {
        unpackBook();
        ContentValues v = new ContentValues();
        v.put("hour", 7);
        v.put("minutes", 30);
        // 0x7f sets all seven day bits, so the alarm repeats every day and stays enabled after it
        // fires.
        v.put("daysofweek", 0x7f);
        v.put("enabled", 1);
        app.getContentResolver().insert(Alarm.AlarmColumns.CONTENT_URI, v);
        AlarmStateManager.setNextAlert(app);
        // Sending the scheduled PendingIntent fires the alarm the way AlarmManager would.
        shadowOf(alarms()).getNextScheduledAlarm().operation.send();
        AppRun.settle(50);
        assertEquals(AlarmAlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Because the alarm repeats, a next ring is scheduled again right after firing.
        assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent is opened as the player's starting intent. The player
        // then starts the first track without a tap.
        open(shadowOf(n.contentIntent).getSavedIntent());
        play(100);
        assertEquals("Hello Song", text(R.id.music_title_tv));
        assertEquals(1, service.getPlayState());
    }
}
