/*
 * Plays a list of SongItem tracks through one MediaPlayer and reports its state by broadcast. A
 * client binds, which creates the player, gets the service from LocalBinder.getService, supplies
 * the list with setPlayback or setPlaylist, and calls playAt. playAt resets the player and
 * prepares the chosen path asynchronously, and onPrepared starts playback at pendingSeek. The
 * handler turns three message codes into broadcasts of the current index, the duration and a
 * progress report repeated every 500 ms while playing is true.
 */
package com.nordaza.code.activity.music;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nordaza.code.activity.music.model.SongItem;
import com.nordaza.code.util.CheckUtil;

import java.util.List;

/**
 * 音乐播放service
 */
public class UnitMusicService extends Service {

    private MediaPlayer player;
    /**
     * Gates the progress loop and completion handling; it is set on prepare and resume and cleared
     * on stop, pause and completion.
     */
    private boolean playing = false;

    private List<SongItem> playlist = null;

    private Binder binder = new LocalBinder();
    private int currentIndex = 0;
    /**
     * Static, so the start position outlives any one instance; setPlayback, setPendingSeek and
     * seekToSecond write it, and onPrepared applies it and resets it to 0.
     */
    private static long pendingSeek = 0l;
    private long seekMillis = 0L;

    /**
     * 更新进度的Msg标识
     */
    private final int MSG_UPDATE_PROGRESS = 1;
    /**
     * 当前歌曲的Msg标识
     */
    private final int MSG_CURRENT_MUSIC = 2;
    /**
     * 当前歌曲时长
     */
    private final int MSG_DURATION = 3;
    private UnitMusicService serviceRef = null;
    /**
     * 标识播放模式
     */
    private int playMode = 0;

    /**
     * 播放状态 0-停止 1-播放 2-暂停
     */
    private int playState = 0;
    /**
     * 标识是否找到下一首进行播放
     */
    private boolean foundNext = false;

    /**
     * Created with no Looper argument, so it binds to the thread that builds the service and each
     * broadcast runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    broadcastProgress();
                    break;

                case MSG_CURRENT_MUSIC:
                    broadcastCurrentMusic();
                    break;

                case MSG_DURATION:
                    broadcastDuration();
                    break;
            }
        }

        ;

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a fresh MediaPlayer, which playAt and the control methods then use.
        prepareMediaPlayer();
        return binder;
    }

    @TargetApi(11)
    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void prepareMediaPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Runs when prepareAsync finishes: playback starts, jumps to pendingSeek, reports the
        // now-known duration, clears pendingSeek so the next track starts at 0, and starts the
        // progress loop.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
                player.seekTo((int) pendingSeek);
                handler.sendEmptyMessage(MSG_DURATION);
                // 用完清掉
                pendingSeek = 0;

                // 状态改为播放
                playState = 1;
                playing = true;
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playing) {
                    playing = false;
                    pendingSeek = 0;
                    // At completion isPlaying() is already false, so this stop() changes nothing.
                    stop();

                    // Mode 0 calls start() on the completed player, which replays the track from
                    // the beginning; modes other than 0 and 1 leave playback ended.
                    switch (playMode) {
                        case 0:
                            // 单曲循环
                            if (!CheckUtil.isEmpty(player)) {
                                // 改为播放
                                playState = 1;
                                playing = true;
                                handler.sendEmptyMessage(MSG_CURRENT_MUSIC);
                                player.start();
                                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                            }
                            break;
                        case 1:
                            // 下一首循环
                            playNext();
                            break;
                    }
                }
            }
        });

        /**
         * 设置播放器的错误监听
         */
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Releases the failed player and builds a new one in the player field; returning false
            // tells MediaPlayer the error was not handled, which also fires its completion
            // callback.
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                //把播放器还原到idle状态
                mediaPlayer.release();
                prepareMediaPlayer();

                return false;
            }
        });

    }

    /**
     * 判断是否有下一首,有则播放下一首,否则播放第一首
     */
    private void playNext() {
        // 这里判断有木有下一首
        if (!CheckUtil.isEmpty(player) && !CheckUtil.isEmpty(playlist)) {
            // Example: with 4 songs, currentIndex 1 and song 2 unplayable, the forward scan picks
            // 3. From the last index, or when nothing after the current song is playable, the
            // search restarts at 0. If no song qualifies, currentIndex is unchanged and that song
            // is played again.
            foundNext = false;
            // 播放下一首，如果当前不是最后一首，直接请求下一首
            if ((currentIndex + 1) < playlist.size()) {
                // 看看后面还有没有一首可以下载的
                for (int i = currentIndex + 1; i < playlist.size(); i++) {
                    SongItem song = playlist.get(i);
                    if (song.isPlayable()) {
                        // 找到有下载的数据再播放
                        currentIndex = i;
                        foundNext = true;
                        break;
                    }
                }

                // 如果后面没有一首可以下载的，从头找起来
                if (!foundNext) {
                    for (int i = 0; i < currentIndex; i++) {
                        SongItem song = playlist.get(i);
                        if (song.isPlayable()) {
                            // 找到有下载的数据再播放
                            currentIndex = i;
                            break;
                        }
                    }
                }

            } else {
                // 直接播放第一首
                for (int i = 0; i < playlist.size(); i++) {
                    SongItem song = playlist.get(i);
                    if (song.isPlayable()) {
                        // 找到有下载的数据再播放
                        currentIndex = i;
                        break;
                    }
                }
            }
            // 播放下一首广播
            handler.sendEmptyMessage(MSG_CURRENT_MUSIC);
            playAt(currentIndex);
        }
    }

    /**
     * 设置当前播放信息
     */
    public void setPlayback(List<SongItem> playlist, int currentIndex, long pendingSeek, int playMode) {
        // Only stores state and starts nothing; this.pendingSeek writes the static field shared by
        // all instances.
        this.playlist = playlist;
        this.currentIndex = currentIndex;
        this.pendingSeek = pendingSeek;
        // 设置播放模块
        this.playMode = playMode;
    }

    /**
     * 接收playlist
     */
    public void setPlaylist(List<SongItem> playlist) {
        this.playlist = playlist;
    }

    /**
     * 根据位置,播放课件
     */
    public void playAt(int index) {
        // The index is stored before the range check, so an out-of-range value is kept while
        // nothing is played.
        this.currentIndex = index;
        if (!CheckUtil.isEmpty(playlist) && (this.currentIndex < playlist.size())) {
            // 重置播放器
            player.reset();
            updateCurrentIndex(this.currentIndex);
            try {
                // A failure here, including a bad index passed to get, is printed and leaves the
                // player reset without preparing.
                player.setDataSource(playlist.get(currentIndex).getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // 预加载，通知setOnPreparedListener
            player.prepareAsync();
        }
    }

    private void updateCurrentIndex(int index) {
        this.currentIndex = index;
        handler.sendEmptyMessage(MSG_CURRENT_MUSIC);
    }

    /**
     * 停止播放歌曲
     */
    public void stop() {
        // Acts only while audio is actually playing, so a paused player stays paused and playState
        // stays 2.
        if (!CheckUtil.isEmpty(player) && player.isPlaying()) {
            player.stop();
            this.playing = false;
            playState = 0;
        }
    }

    /**
     * 暂停播放歌曲
     */
    public void pause() {
        if (!CheckUtil.isEmpty(player) && player.isPlaying()) {
            player.pause();
            playing = false;
            playState = 2;
        }
    }

    /**
     * 恢复暂停歌曲
     */
    public void resume() {
        // Sends a progress message because the loop in broadcastProgress stops rescheduling once
        // playing is false.
        player.start();
        playState = 1;
        playing = true;
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * 指定播放的位置
     */
    public void seekTo(int millis) {
        // Unlike seekToSecond, this leaves pendingSeek untouched.
        player.seekTo(millis);
    }

    public void setPlayMode(int mode) {
        this.playMode = mode;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * Removing queued messages before rescheduling keeps a single 500 ms loop even when onPrepared
     * or resume also sent one; both extras are long millisecond values.
     */
    private void broadcastProgress() {
        if (player == null) {
            return;
        }
        if (playing) {
            long duration = player.getDuration();
            long currentDuration = player.getCurrentPosition();
            Intent intent = new Intent();
            intent.setAction("action_update_progress");
            intent.putExtra("action_update_progress", currentDuration);
            intent.putExtra("action_update_duration", duration);
            sendBroadcast(intent);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
        }
    }

    /**
     * Sent once per prepared track. Here the duration extra is an int, while broadcastProgress
     * puts a long under the same key, so receivers must read each with the matching type.
     */
    private void broadcastDuration() {
        if (player == null) {
            return;
        }

        int duration = player.getDuration();
        int currentDuration = player.getCurrentPosition();
        Intent intent = new Intent();
        intent.setAction("action_update_duration");
        intent.putExtra("action_update_duration", duration);
        intent.putExtra("update_current_duration", currentDuration);
        sendBroadcast(intent);
    }

    private void broadcastCurrentMusic() {
        Intent intent = new Intent();
        intent.setAction("action_update_current_music");
        intent.putExtra("action_update_current_music", currentIndex);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Nulling player makes later broadcastProgress and broadcastDuration calls return early.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * 内部类，继承自Binder
     */
    class LocalBinder extends Binder implements IBinder {

        /**
         * Returns the running service instance directly, so callers in the same process can call
         * its methods.
         */
        public UnitMusicService getService() {
            return UnitMusicService.this;
        }

    }

    /**
     * 广播当前状态
     */
    public void broadcastState() {
        broadcastCurrentMusic();
        broadcastDuration();
    }

    /**
     * 设置播放到N秒的位置
     */
    public void seekToSecond(int second) {
        // Example: second 90 gives 90000 ms, and that value also goes into pendingSeek so the next
        // prepared track starts there. second*1000 is computed in int, so inputs above 2147483
        // overflow.
        if (null != player) {
            seekMillis = second * 1000;
            player.seekTo((int) seekMillis);
            pendingSeek = seekMillis;
        }
    }

    public long getPendingSeek() {
        return pendingSeek;
    }

    public void setPendingSeek(long pendingSeek) {
        this.pendingSeek = pendingSeek;
    }

    public List<SongItem> getPlaylist() {
        return playlist;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        // Changes only the flag, which the progress loop and completion handling read.
        this.playing = playing;
    }
}
