/*
 * Unit tests of the music code outside the player screen. They cover LyricParser timing,
 * TimeFormat, UnitMusicService queue and progress behaviour on Robolectric's shadow MediaPlayer,
 * LrcView drawing, and SongRepository reading a MediaStore query. The service tests build the
 * service, bind it, register audio with ShadowMediaPlayer, call setPlayback and playAt, and then
 * advance the main looper clock. The LrcView tests render into a bitmap in native graphics mode
 * and count painted pixels by row. Media answers the MediaStore authority with one fixed row for
 * the repository test.
 */
package com.nordaza.code.activity.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.nordaza.code.activity.music.lyric.LrcView;
import com.nordaza.code.activity.music.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {

    @Test
    public void parsesLrcIntoTimedLinesInOrder() throws Exception {
        File f = File.createTempFile("song", ".lrc");
        // The leading BOM and the [ti:] tag are dropped. One line with two time tags becomes two
        // entries. "[00:01.5]" reads as 1500 ms and "[01:02.345]" as 62345 ms. The untagged line
        // is skipped and " Plain " is trimmed.
        Files.write(f.toPath(), "\uFEFF[ti:Song]\n[00:10.00][00:01.5]Twice\n[01:02.345]Late\nno tag\n[00:05] Plain \n".getBytes("UTF-8"));
        LyricParser parser = new LyricParser();
        parser.parse(f.getPath());
        List<String> got = new ArrayList<String>();
        for (LrcLine l : parser.getLines()) got.add(l.getTime() + " " + l.getContent());
        // The entries come back sorted by time, not in file order.
        assertEquals(Arrays.asList("1500 Twice", "5000 Plain", "10000 Twice", "62345 Late"), got);
    }

    @Test
    public void formatsMinutesAndSeconds() {
        // 999 ms is truncated to zero seconds rather than rounded.
        assertEquals("00:00", TimeFormat.format(999));
        assertEquals("03:35", TimeFormat.format(215000));
        // 3661000 ms stays as 61 minutes, because minutes are not carried over into hours.
        assertEquals("61:01", TimeFormat.format(3661000));
    }

    @Test
    public void listModeSkipsUntickedTracksAndWraps() {
        UnitMusicService service = Robolectric.buildService(UnitMusicService.class).create().get();
        service.onBind(new Intent());
        List<SongItem> list = new ArrayList<SongItem>();
        for (int i = 0; i < 4; i++) {
            SongItem song = new SongItem();
            song.setMusicPath("/m/" + i + ".mp3");
            song.setSelected(i == 0 || i == 3);
            // Each song is registered as 1000 ms long with no prepare delay, so 1100 ms of looper
            // time is enough to finish one track.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            list.add(song);
        }
        // With the last argument 1, the queue advances through ticked songs only. Songs 0 and 3
        // are ticked here.
        service.setPlayback(list, 0, 0, 1);
        service.playAt(0);
        // After song 0 completes, songs 1 and 2 are skipped. After song 3 completes, playback
        // wraps back to song 0.
        assertEquals(DataSource.toDataSource("/m/3.mp3"), sourceAfter(service, 1100));
        assertEquals(DataSource.toDataSource("/m/0.mp3"), sourceAfter(service, 1100));
    }

    @Test
    public void aTrackThatWillNotPlayDoesNotCrash() {
        UnitMusicService service = Robolectric.buildService(UnitMusicService.class).create().get();
        service.onBind(new Intent());
        SongItem song = new SongItem();
        song.setMusicPath("/m/gone.mp3");
        // The shadow player throws IOException when this path is set as the data source. The test
        // passes as long as playAt returns without throwing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getPath()), new java.io.IOException("gone"));
        service.setPlayback(Arrays.asList(song), 0, 0, 0);
        service.playAt(0);
    }

    @Test
    public void switchingTracksKeepsOneProgressLoop() {
        UnitMusicService service = Robolectric.buildService(UnitMusicService.class).create().get();
        service.onBind(new Intent());
        List<SongItem> list = new ArrayList<SongItem>();
        for (int i = 0; i < 2; i++) {
            SongItem song = new SongItem();
            song.setMusicPath("/p/" + i + ".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            list.add(song);
        }
        service.setPlayback(list, 0, 0, 0);
        service.playAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.playAt(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Broadcasts sent before this point, including any from track 0's loop, are cleared so
        // that only ticks from the next two seconds are counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int ticks = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("action_update_progress".equals(i.getAction())) ticks++;
        }
        // Exactly four progress broadcasts arrive in two seconds. A loop left running from the
        // first track would add its own ticks to these.
        assertEquals(4, ticks);
    }

    static DataSource sourceAfter(UnitMusicService service, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The service's MediaPlayer is read from its private "player" field to see which file it
        // currently holds.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "player")).getDataSource();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lrcViewDrawsTheLinesAndFollowsTheIndex() {
        LrcView view = new LrcView(RuntimeEnvironment.getApplication());
        layout(view);
        view.setLrcLines(Arrays.asList(new LrcLine(0, "one"), new LrcLine(3000, "two"), new LrcLine(6000, "three")));
        layout(view);
        View lines = view.getChildAt(0);
        // The child holding the lines is 200 px taller than the two gaps between three lines. So
        // each line's height is (child height − 200) / 2, and the first baseline sits 100 px from
        // the top.
        float lineHeight = (lines.getHeight() - 200) / 2f;
        assertEquals(1, view.findLineIndex(4000));
        assertEquals(2, view.findLineIndex(9000));
        view.setIndex(2);
        assertEquals((int) (2 * lineHeight), view.getScrollY());
        // Nothing is painted until setLrcState(1), even though lines and index are set.
        assertEquals(0, inked(lines, 0, lines.getHeight()));
        view.setLrcState(1);
        for (int k = 0; k < 3; k++) {
            int base = (int) (100 + k * lineHeight);
            // For line k, the half line above baseline 100 + k·lineHeight must hold ink.
            assertTrue(inked(lines, base - (int) lineHeight / 2, base) > 0);
        }
        // Ten pixels below the last baseline, down to the bottom, stays blank.
        assertEquals(0, inked(lines, (int) (100 + 2 * lineHeight) + 10, lines.getHeight()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lrcViewWithoutLinesNeitherCrashesNorDraws() {
        LrcView view = new LrcView(RuntimeEnvironment.getApplication());
        view.setLrcState(1);
        // A null list must be accepted before layout, with the drawing state already on.
        view.setLrcLines(null);
        layout(view);
        assertEquals(0, inked(view, 0, 200));
        view.setLrcLines(Arrays.asList(new LrcLine(0, "one")));
        layout(view);
        view.clearLrcLines();
        // After clearing the lines the child is asked to lay out again, so the next layout pass
        // draws with the empty list.
        view.getChildAt(0).requestLayout();
        layout(view);
        assertEquals(0, inked(view, 0, 200));
    }

    static void layout(View v) {
        // Both axes are EXACTLY, so the view ends up 300 × 200 whatever its content asks for.
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 300, 200);
    }

    /** Pixels the view paints between rows from and to. */
    static int inked(View v, int from, int to) {
        // The view is drawn onto a new transparent ARGB_8888 bitmap, so any pixel that is not 0
        // was painted by the view.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        int n = 0;
        // The row range is clamped to [0, height), so callers may pass a start above the top or an
        // end past the bottom.
        for (int y = Math.max(0, from); y < Math.min(to, v.getHeight()); y++)
            for (int x = 0; x < v.getWidth(); x++) if (bitmap.getPixel(x, y) != 0) n++;
        return n;
    }

    /** The device's MediaStore with one song. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The column names are those SongRepository reads from MediaStore. Every query returns
            // this single row, whatever the URI, projection or selection.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "_data", "album", "artist", "duration", "_size"});
            c.addRow(new Object[]{5, "Song", "/sdcard/Music/song.mp3", "Album", "Artist", 215000, 1024});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void songRepositoryListsTheDeviceAudio() {
        // The provider is registered under MediaStore.AUTHORITY, so the app's content resolver
        // sends its audio query here.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        SongRepository repo = SongRepository.getInstance(RuntimeEnvironment.getApplication().getContentResolver());
        SongInfo song = repo.getSongs().get(0);
        assertEquals(5, song.getId());
        assertEquals("Song", song.getTitle());
        assertEquals("/sdcard/Music/song.mp3", song.getPath());
        // The song URI is the external audio content URI with the id 5 appended.
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "5"), repo.getSongUri(5));
    }
}
