/*
 * Runs a music player page for a book's audio tracks. It reads a playlist from a map.xml file
 * under the storage path, restores the user's last saved track and position, and binds a playback
 * service that it hands the list to. Buttons, a playlist popup, a seek bar and a scrollable lyric
 * list send commands to the service. The service reports back through broadcasts, which
 * ProgressReceiver turns into time text, seek bar position, lyric highlight and the current track.
 * Index, lyric line, durations and mode are shared by the views, the receivers and onPause, which
 * saves them as a record for the next visit; when map.xml is missing the page offers a download,
 * and MusicBroadcast reloads the list when the zip broadcast arrives.
 */
package com.nordaza.code.activity.music;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordaza.code.activity.alarm.DeskClockMainActivity;
import com.nordaza.code.activity.music.model.LrcLine;
import com.nordaza.code.activity.music.model.LyricParser;
import com.nordaza.code.activity.music.model.SongItem;
import com.nordaza.code.activity.music.playlist.LyricAdapter;
import com.nordaza.code.activity.music.playlist.PlaylistAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.UserUnitMusicDB;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.widget.ConfirmDialog;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbzgz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲播放页面
 *
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Playlist read from map.xml. It is null until loadMusicList succeeds, and most methods return
     * early while it is empty. prepareMusicPaths makes its item paths absolute, and its selected,
     * current and playState flags drive the popup list.
     */
    private List<SongItem> musicList = null;
    /**
     * Static, loaded in onCreate for the logged-in user. restoreLastPosition reads only its first
     * entry.
     */
    private static List<UserUnitMusicDB> musicRecords = null;
    private SeekBar progressSeekBar;
    /**
     * Index into musicList of the track shown. It is set from the saved record, by skipTrack and
     * by the service's current-music broadcast.
     */
    private int currentIndex = 0;
    /**
     * Index into lyricLines of the highlighted line. onPause saves it as the record's position,
     * and loadLyricsFor uses it as the first highlight.
     */
    private int currentLyricIndex = 0;
    /**
     * Static, so the mode outlives this object. toggleRepeatMode flips it between 0 and 1 and
     * passes it to the service.
     */
    private static int playMode = 0; // 0:单曲模式, 1:列表模式
    /**
     * Read from the launch intent in onResume. onServiceConnected checks it so an alarm launch can
     * start playback as soon as the service connects.
     */
    private static boolean alarmTriggered = false;
    private TextView currentTimeText;
    private TextView durationText;
    private static String userId = "";
    private ProgressReceiver progressReceiver = new ProgressReceiver();
    /**
     * Null until onServiceConnected runs. Binding is asynchronous, so every use checks it first.
     */
    private UnitMusicService musicService = null;
    /**
     * Set as soon as bindService is called, not when the connection arrives. onDestroy reads it.
     */
    private boolean serviceBound = false;
    private XListView lyricListView = null; // 歌词展示
    private LinearLayout titleLayout = null;
    private LinearLayout backLayout = null;
    private LinearLayout contentLayout = null;
    private TextView titleText = null;

    private ImageView modeImage = null;
    private ImageView previousImage = null;
    private ImageView startStopImage = null;
    private ImageView nextImage = null;
    private ImageView alarmImage = null;
    private ImageView shareImage = null;
    /**
     * Index before the latest skipTrack. It is compared afterwards to decide whether the lyrics
     * must be reloaded.
     */
    private int lastPlayedIndex = 0;

    private LyricParser lyricParser = new LyricParser();
    private LyricAdapter lyricAdapter = null;
    /**
     * Lines of the current track's lyrics, replaced by each loadLyricsFor call. The lyric touch
     * listener and findLyricIndex index into it directly.
     */
    private List<LrcLine> lyricLines = new ArrayList<LrcLine>();
    private LrcLine currentLyricLine = null;

    /**
     * Set to null by the back key and by exitPlayer. toggleMusicListPopup builds a new popup when
     * it finds it null.
     */
    public PopupWindow playlistPopup = null;
    /**
     * 播放列表的ListView
     */
    private ListView popupListView = null;
    /**
     * 播放列表中的全选
     */
    private TextView selectAllText = null;
    /**
     * 播放列表中的关闭按钮
     */
    private ImageView dismissImage = null;

    /**
     * 播放列表中全选状态的标识符
     */
    private boolean allSelected = true;

    /**
     * Total track length in milliseconds. It is formatted by TimeFormat and divided by 1000 to
     * give the seek bar maximum, so the seek bar works in seconds.
     */
    private long duration = 0;
    /**
     * Playback position in milliseconds. ProgressReceiver updates it and onPause saves it.
     */
    private long currentDuration = 0;
    private int scrollPosition = 0;
    /**
     * Adapter position of the top lyric row, captured on each touch move and then used as the
     * index of the lyric line to seek to.
     */
    private int firstVisiblePosition = 0; // 用于记录第一个可见Item的索引

    private static DetailActivity instance = null;
    private View playlistPopupView = null;
    private PlaylistAdapter musicListAdapter = null;

    /* 音乐广播接收者 */
    private MusicBroadcast musicBroadcast = new MusicBroadcast();
    /**
     * Static key combined with bookId to build the book folder name
     * "appid_<appId>_bookid_<bookId>".
     */
    private static String appId = DebugConfig.getInstance().appId;
    private String currentMusicId = "";
    private static String bookId = "";
    /**
     * Relative path of the playlist file, passed to UnitXML. mapXmlFullPath is the same path
     * prefixed with the storage root and is used for the existence check.
     */
    private static String mapXmlPath = "";
    private static String mapXmlFullPath = "";
    private static String resourceDir = "";

    private int startPosition = 0;

    private RelativeLayout lrcListLayout = null;
    private String currentTimeString = "";

    /**
     * 定义Activity生命周期中绑定和解绑所需服务时需要的连接类
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            /* 首先将绑定过来的数据转化为一个实现类，之后用其来实现数据的值传递效果 */
            UnitMusicService.LocalBinder localBinder = (UnitMusicService.LocalBinder) service;
            // The binder is a local one, so the service object is taken from it and called
            // directly.
            musicService = localBinder.getService();
            // Connection callbacks run on the main thread, after initPlayback has returned, so the
            // list handed over below already carries the absolute paths added by
            // prepareMusicPaths.
            if (CheckUtil.isEmpty(musicList) || CheckUtil.isEmpty(musicService)) {
                return;
            }

            musicService.setPlayback(musicList, currentIndex, currentDuration, playMode);
            // The service is handed the playlist without being set playing. Playback starts from a
            // button, a list tap or the alarm flag, which onResume has read before this connects.
            musicService.setPlaying(false);
            // Only when the page was opened by the alarm and the service is not playing (1).
            // togglePlayPause then acts on whatever state the service reports for currentIndex.
            if (alarmTriggered && musicService.getPlayState() != 1) {
                togglePlayPause(currentIndex);
            }
        }
    };

    /**
     * 绑定播放服务
     */
    private void bindMusicService() {
        // BIND_AUTO_CREATE creates the service if it is not running. The binding lasts until
        // onDestroy unbinds, and each initPlayback call binds again.
        Intent intent = new Intent(this, UnitMusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Returns the object held in the static instance field, creating one with the plain
     * constructor the first time.
     */
    public static DetailActivity getInstance() {

        if (instance == null) {
            instance = new DetailActivity();
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are added before the content view is set, so the page can show and stay lit
        // over the lock screen.
        setWindowFlags();
        setContentView(R.layout.detail_layout);
        countUpBook(DetailActivity.this, "3");
        // Receivers are registered before the list loads, so a download started from the dialog in
        // loadMusicList can reach MusicBroadcast. onDestroy unregisters both.
        registerReceivers();
        initViews();
        // Views and the popup list must exist before loadMusicList runs, because restoring
        // playback fills popupListView and the progress texts.
        initPopupWindow();

        userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        // userId and musicRecords are read before loadMusicList because restoreLastPosition
        // compares against them.
        musicRecords = UserUnitMusicDB.selectMode(userId);
        bookId = String.valueOf(NetBookModel.getBookId());
        // For example, appId "A" and bookId 7 give "appid_A_bookid_7/map.xml", which is then
        // prefixed with the storage root.
        mapXmlPath = "appid_" + appId + "_bookid_" + bookId + "/map.xml";
        mapXmlFullPath = KutingshuoLibrary.getInstance().getSdcardPath() + mapXmlPath;

        // Either restores playback from map.xml or, when the file is missing, asks to download the
        // book's zip.
        loadMusicList(mapXmlFullPath);

    }

    /**
     * 分享音乐
     */
    private void shareMusic() {
        // The shown track's id is shared. Sharing needs a network connection and a non-empty id.
        if (!CheckUtil.isEmpty(musicList)) {
            // currentMusicId is refreshed from the shown track even if sharing then stops because
            // there is no network.
            currentMusicId = musicList.get(currentIndex).getId();
        }
        if (!isNetworkAvailable(this)) {
            return;
        }
        if (CheckUtil.isEmpty(currentMusicId)) {
            return;
        }
        fetchShareData(this, "2", currentMusicId);
    }

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    protected void initData() {

    }

    private void setWindowFlags() {
        // Shows the page over the lock screen, dismisses the keyguard, turns the screen on and
        // keeps it on while this window is visible.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * 加载播放列表配置文件，文件不存在时提示下载资源
     *
     * @param mapFilePath map.xml的完整路径
     */
    private void loadMusicList(String mapFilePath) {

        // mapFilePath is used only for the existence check; the list is read from the relative
        // mapXmlPath field. An empty result leaves the page without playback and without a service
        // binding.
        File file = new File(mapFilePath);
        if (file.exists()) {
            musicList = UnitXML.getMusicXmlData(mapXmlPath);
            if (CheckUtil.isEmpty(musicList)) {
                return;
            }
            restoreLastPosition();
        } else {
            String message = "";
            // The prompt differs only by Wi-Fi state; both offer the same download.
            if (NetworkUtils.isWifiConnected(this)) {
                message = "下载课本资源才能播放哦!";
            } else {
                message = "未连接WIFI，是否下载!";
            }
            /* 资源不存在时，提示下载zip包 */
            ConfirmDialog.getInstance().show(this, message, "", null, "下载", "取消", new ConfirmDialog.DialogCallback() {

                @Override
                public void clickOk(String data) {
                    // Starts the zip download for this appId and bookId. The page stays open, so
                    // MusicBroadcast can load the list when the zip broadcast arrives.
                    FileLoadInfo.downLoadUtilZipMusic(DetailActivity.this, appId, bookId);
                }

                @Override
                public void clickCancel() {
                    /* 直接退出，当前画面不显示 */
                    DetailActivity.this.finish();
                }
            });
        }
    }

    /**
     * 恢复上一次播放的位置
     */
    private void restoreLastPosition() {

        // Chooses where playback starts: the saved track and progress when a record matches,
        // otherwise item 0 with zero progress and mode 0.
        if (CheckUtil.isEmpty(musicList)) {
            return;
        }
        if (CheckUtil.isEmpty(musicRecords)) {
            initPlayback(0, 0, 0, 0, 0);
            return;
        }
        // Only the first record is used. It is restored only when user, unit and book all match an
        // item. If nothing matches, playback starts as with no record.
        for (int i = 0; i < musicList.size(); i++) {
            /* 保存有历史匹配记录时，则需要进行播放记录的恢复 */
            if (!((userId.compareTo(musicRecords.get(0).getUserid()) == 0)
                    && (musicList.get(i).getUnitId().compareTo(musicRecords.get(0).getUnitid()) == 0) && (musicList.get(i).getBookId().compareTo(musicRecords.get(0).getBookid()) == 0))) {
                continue;
            }

            // The user comparison is the same for every i, so a record for another user never
            // matches. Example: a record for unit 3 of book 9, and items with units 1, 2, 3 of
            // book 9: i=2 matches, so playback starts on item 2 with the saved lyric line, lengths
            // and mode.
            initPlayback(i, musicRecords.get(0).getPositon(), musicRecords.get(0).getDuration(),
                    // 总时长
                    musicRecords.get(0).getCurrentDuration(), // 当前播放进度
                    musicRecords.get(0).getMusicmode()); // 当前播放模式
            return;
        }
        // No item matched the record, so playback starts as if there were no record.
        initPlayback(0, 0, 0, 0, 0);
    }

    /**
     * 参数初始化
     *
     */
    private void initPlayback(int currentIndex, int lyricIndex, long duration, long currentDuration, int playMode) {

        // The restored values are stored first, because setupMusicListAdapter and
        // updateProgressViews read them from the fields.
        this.currentIndex = currentIndex;
        this.currentDuration = currentDuration;
        this.currentLyricIndex = lyricIndex;
        DetailActivity.playMode = playMode;
        this.duration = duration;
        bindMusicService();

        /* 首先需要为文件加上对应的路径 */
        prepareMusicPaths();

        setupMusicListAdapter();

        // Shows the restored progress, length, title and mode before any broadcast from the
        // service arrives.
        updateProgressViews();

    }

    /**
     * Builds the popup adapter. Tapping a row goes to playMusicAt; tapping a row's select mark
     * toggles whether that track is selected.
     */
    private void setupMusicListAdapter() {
        if (CheckUtil.isEmpty(musicList)) {
            return;
        }
        musicListAdapter = new PlaylistAdapter(DetailActivity.this, new PlaylistAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // Bounds check before reading the id; playMusicAt checks the position again
                // itself.
                if (musicList.size() > position) {
                    currentMusicId = musicList.get(position).getId();
                }

                playMusicAt(position);
            }

            @Override
            public void onSelectClick(int position) {
                if (CheckUtil.isEmpty(musicList)) {
                } else {
                    // Toggles one item. The updated list is pushed to the service with
                    // setPlaylist so it sees the new selection.
                    if (musicList.get(position).isSelected()) {
                        musicList.get(position).setSelected(false);
                    } else {
                        musicList.get(position).setSelected(true);
                    }

                }
                musicListAdapter.setItems(musicList);
                musicListAdapter.notifyDataSetChanged();
                updateAllSelectedState();

                if (CheckUtil.isEmpty(musicService)) {
                } else {
                    musicService.setPlaylist(musicList);
                }
            }
        });
        // The restored track is marked current with state 2, the paused state in playMusicAt's
        // terms. Tapping it in the list therefore goes through playMusicAt's state-2 branch, which
        // stops the service and plays the track again.
        musicList.get(currentIndex).setCurrent(true);
        musicList.get(currentIndex).setPlayState(2);
        musicListAdapter.setItems(musicList);
        popupListView.setAdapter(musicListAdapter);

        // Needs popupListView to already have the adapter set just above.
        scrollToCurrentItem();

        // Loads the restored track's lyrics and highlights currentLyricIndex, which initPlayback
        // has just set.
        loadLyricsFor(currentIndex);

    }

    private void scrollToCurrentItem() {
        int pixel = 0;
        View child = popupListView.getChildAt(0);
        if (child != null) {
            pixel = child.getTop();
        }
        // Puts the item three rows above the current one at the top, so the current track shows as
        // the fourth row. Example: currentIndex 7 puts item 4 at the top. Indexes 0 to 3 leave the
        // list where it is.
        if ((currentIndex - 3) > 0) {
            popupListView.setSelectionFromTop(currentIndex - 3, pixel);
        }
    }

    /**
     * 更新全部选择的状态
     */
    private void updateAllSelectedState() {
        // allSelected is true exactly when every item is selected.
        if (CheckUtil.isEmpty(musicList)) {
        } else {
            // Starts as true and is cleared by any unselected item, so an empty loop leaves it
            // true.
            allSelected = true;
            for (int i = 0; i < musicList.size(); i++) {
                if (!musicList.get(i).isSelected()) {
                    allSelected = false;
                }
            }
            updateSelectAllIcon();
        }
    }

    /**
     * 为musicList内的数据元素添加路径
     *
     */
    private void prepareMusicPaths() {
        // Example: storage root R, appId A, bookId 7 give "R" + "appid_A_bookid_7/". Each item's
        // path from map.xml is appended to this prefix, so the method expects the relative values
        // the parser returned.
        resourceDir = KutingshuoLibrary.getInstance().getSdcardPath() + "appid_" + appId + "_bookid_" + bookId + "/";
        if (CheckUtil.isEmpty(musicList)) {
            return;
        }
        for (int i = 0; i < musicList.size(); i++) {
            // Every track starts selected, matching allSelected = true below.
            musicList.get(i).setSelected(true);
            musicList.get(i).setMusicPath(resourceDir + musicList.get(i).getMusicPath());
            musicList.get(i).setLyricPath(resourceDir + musicList.get(i).getLyricPath());
            musicList.get(i).setImagePath(resourceDir + musicList.get(i).getImagePath());
        }
        allSelected = true;
    }

    private void initViews() {

        titleLayout = (LinearLayout) findViewById(R.id.music_title_layout);
        titleText = (TextView) findViewById(R.id.music_title_tv);
        titleLayout.setOnClickListener(this);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set first
        // to its natural size.
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_music_list_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, drawable, null);

        backLayout = (LinearLayout) findViewById(R.id.music_back_layout);
        backLayout.setOnClickListener(this);

        shareImage = (ImageView) findViewById(R.id.music_share_iv);
        shareImage.setOnClickListener(this);

        lyricListView = (XListView) findViewById(R.id.lyricshow);
        // The lyric list is only scrolled, never pulled to refresh.
        lyricListView.setRefreshEnabled(false);
        lrcListLayout = (RelativeLayout) findViewById(R.id.lrclistview_layout);

        /* 歌词区添加一些头和尾部处理显示 */
        View headOrFootView = LayoutInflater.from(this).inflate(R.layout.music_head_or_foot_view, null);
        // The same layout is inflated twice, because one view cannot be both header and footer.
        lyricListView.addHeaderView(headOrFootView, null, true);
        lyricListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.music_head_or_foot_view, null), null, true);

        // 歌词盒子触摸滚动事件处理
        final int headerCount = lyricListView.getHeaderViewsCount();
        lyricListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only drag moves are handled. Every path returns false, so the list still scrolls
                // itself.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    return false;
                }
                firstVisiblePosition = lyricListView.getFirstVisiblePosition();
                /* 需要滑动歌词区，更改整个内容语句排列 */
                if (firstVisiblePosition + headerCount > lyricLines.size()) {
                    return false;
                }

                if (!CheckUtil.isEmpty(lyricAdapter)) {
                    lyricAdapter.setCurrentLine(firstVisiblePosition); // 同时更新数据
                    lyricAdapter.notifyDataSetChanged();
                }
                /* 音乐服务不为空时，更新播放状态 */
                if (!CheckUtil.isEmpty(musicService)) {
                    // When playing (1) or paused (2) the service seeks at once. When stopped (0)
                    // the time is stored as a pending seek for the next start.
                    if (musicService.getPlayState() == 1 || musicService.getPlayState() == 2) { // 播放状态，进行更改播放进度
                        musicService.seekTo((int) lyricLines.get(firstVisiblePosition).getTime());
                    } else if (musicService.getPlayState() == 0) { // 停止状态，保留下一次播放需要跳转的进度
                        musicService.setPendingSeek((int) lyricLines.get(firstVisiblePosition).getTime());
                    }
                }

                /* 歌词时间更新，播放时间--更新 */
                currentTimeString = TimeFormat.format((int) lyricLines.get(firstVisiblePosition).getTime());
                currentTimeText.setText(currentTimeString);

                /* 同时更新播放进度 */
                progressSeekBar.setProgress((int) (lyricLines.get(firstVisiblePosition).getTime()) / 1000);

                return false;
            }
        });

        modeImage = (ImageView) findViewById(R.id.music_mode_iv);
        previousImage = (ImageView) findViewById(R.id.music_previous_iv);
        startStopImage = (ImageView) findViewById(R.id.music_start_stop_iv);
        nextImage = (ImageView) findViewById(R.id.music_next_iv);
        alarmImage = (ImageView) findViewById(R.id.music_alarmclock_iv);

        modeImage.setOnClickListener(this);
        previousImage.setOnClickListener(this);
        startStopImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        alarmImage.setOnClickListener(this);
        durationText = (TextView) findViewById(R.id.tvDuration);
        currentTimeText = (TextView) findViewById(R.id.music_current_time);
        progressSeekBar = (SeekBar) findViewById(R.id.pbDuration);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from ProgressReceiver also fire this callback with fromUser
                // false. They are ignored here, so the bar does not seek the service again.
                if (!fromUser) { // 只处理手动拖动
                    return;
                }

                /* 同步通知音乐播放服务进行进度改变 */
                if (!CheckUtil.isEmpty(musicService)) {
                    // The progress value is in seconds, matching the max set from duration / 1000.
                    musicService.seekToSecond(progress);
                }

                if (CheckUtil.isEmpty(Long.valueOf(duration))) {
                    return;
                }

                if (CheckUtil.isEmpty(lyricAdapter)) {
                    return;
                }

                int currentSeekTime = progressSeekBar.getProgress();
                // At progress 0 the time text is left as it was.
                if (progress != 0) {
                    currentTimeString = TimeFormat.format(currentSeekTime * 1000);
                    currentTimeText.setText(currentTimeString);
                }

                /* 音乐进度变动时，同步更新歌词进度 */
                int lyricIndex = findLyricIndex(currentSeekTime * 1000, duration);
                lyricAdapter.setCurrentLine(lyricIndex);
                lyricAdapter.notifyDataSetChanged();
                scrollLyricTo(lyricIndex);
            }
        });

        // Both branches return false, so the seek bar keeps its own touch handling.
        progressSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return false;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Moves the lyric list back to firstVisiblePosition, keeping the first child's current top
     * offset.
     */
    private void scrollLyricsToSavedPosition() {
        int pixel = 0;
        View child = lyricListView.getChildAt(0);
        if (child != null) {
            pixel = child.getTop();
        }

        lyricListView.setSelectionFromTop(firstVisiblePosition, pixel);
    }

    private void updateProgressViews() {

        // The (int) cast applies before the division; 245000 ms gives a maximum of 245 seconds.
        currentTimeText.setText(TimeFormat.format(currentDuration));
        durationText.setText(TimeFormat.format(duration));
        progressSeekBar.setMax((int) duration / 1000);
        progressSeekBar.setProgress((int) currentDuration / 1000);
        // Callers pass a currentIndex that is valid for a non-empty list, so this lookup stays in
        // range.
        titleText.setText(musicList.get(currentIndex).getTitle());

        // Mode 0 shows the single-track icon; any other value shows the list icon.
        if (playMode == 0) {
            modeImage.setImageResource(R.mipmap.icon_music_one_mode);
        } else {
            modeImage.setImageResource(R.mipmap.icon_music_mode);
        }
        updateSelectAllIcon();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The extra is read from the launching intent on every resume, so it stays set for as long
        // as that intent is current. If the service is already playing, nothing is restarted. A
        // service that has not connected yet starts in onServiceConnected.
        alarmTriggered = getIntent().getBooleanExtra("intent.extra.alarm", false);
        if (alarmTriggered) {
            if (CheckUtil.isEmpty(musicService)) {
            } else {
                if (musicService.getPlayState() == 1) {
                    return;
                }

                musicService.playAt(currentIndex);
            }
        }

    }

    private void registerReceivers() {
        // Replaces the object created at the field's declaration. onDestroy unregisters this same
        // field.
        progressReceiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        // The service's broadcasts carry their values in extras keyed with these same action
        // strings.
        filter.addAction("action_update_progress");
        filter.addAction("action_update_duration");
        filter.addAction("action_update_current_music");
        registerReceiver(progressReceiver, filter);

        IntentFilter musicFilter = new IntentFilter();
        musicFilter.addAction(BroadcastConstants.ACTION_MUSIC_ZIP);
        registerReceiver(musicBroadcast, musicFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the shown track's state as the user's record so the next restoreLastPosition can
        // resume it.
        if (CheckUtil.isEmpty(musicList)) {
            return;
        }

        if (currentIndex >= musicList.size()) {
            return;
        }
        UserUnitMusicDB music = new UserUnitMusicDB();
        // The user id is read again from preferences rather than taken from the static userId.
        String currentUserId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        music.setUserid(currentUserId);
        music.setUnitid(musicList.get(currentIndex).getUnitId());
        music.setMusicmode(playMode);
        music.setDuration(duration);
        music.setCurrentDuration(currentDuration);
        music.setBookid(musicList.get(currentIndex).getBookId());
        music.setPositon(currentLyricIndex);

        // When the table holds no rows it is initialized before the first save. Otherwise the
        // user's record is saved or replaced by user id.
        if (CheckUtil.isEmpty(UserUnitMusicDB.selectAll())) {
            /* 这里需要初始化数据库 */
            UserUnitMusicDB.initTable();
            UserUnitMusicDB.save(music);
        } else {
            UserUnitMusicDB.saveOrReplace(music, currentUserId);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(progressReceiver);
        unregisterReceiver(musicBroadcast);
        // Unbinds whenever bindService was called, even if the connection callback has not come yet.
        if (serviceBound) {
            unbindService(serviceConnection);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back stops playback only while playing (1). playlistPopup is nulled so
        // toggleMusicListPopup builds a fresh one if it is used again. Returning true consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            /* 音乐在播放，需要停止音乐播放 */
            if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 1) {
                musicService.stop();
            }

            if (!CheckUtil.isEmpty(playlistPopup) && playlistPopup.isShowing()) {
                playlistPopup.dismiss();
            }
            playlistPopup = null;
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * @des 初始化PopupWindow
     */
    public void initPopupWindow() {
        // Builds the popup and its list. Each call creates a new popupListView, so an adapter set
        // earlier stays on the old list.
        playlistPopupView = LayoutInflater.from(DetailActivity.this).inflate(R.layout.music_list_popupwindow_layout, null);
        playlistPopup = new PopupWindow(playlistPopupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        playlistPopup.setOutsideTouchable(true);
        playlistPopup.setFocusable(true);
        // A background is set so that outside touches dismiss the popup; older platforms ignore
        // setOutsideTouchable without one.
        playlistPopup.setBackgroundDrawable(new BitmapDrawable());
        playlistPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming that toggleMusicListPopup applies when it shows the popup.
                setWindowAlpha((float) 1.0);
            }
        });

        popupListView = (ListView) playlistPopupView.findViewById(R.id.music_list_listview);
        selectAllText = (TextView) playlistPopupView.findViewById(R.id.music_list_all_selected_tv);

        /* 添加点击全选事件 */
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips every item. The list is pushed to the service with setPlaylist so it
                // follows the new selection.
                if (allSelected) { // 全选状态
                    // allSelected is flipped together with the items, so the icon and the service
                    // see the same state.
                    selectAllMusic(false);
                    allSelected = false;
                } else {
                    selectAllMusic(true);
                    allSelected = true;
                }

                // The adapter is null if no playlist has been loaded yet.
                if (!CheckUtil.isEmpty(musicListAdapter)) {
                    musicListAdapter.setItems(musicList);
                    musicListAdapter.notifyDataSetChanged();
                }
                updateSelectAllIcon();
                if (CheckUtil.isEmpty(musicService)) {
                } else {
                    musicService.setPlaylist(musicList);
                }
            }
        });

        dismissImage = (ImageView) playlistPopupView.findViewById(R.id.music_pupwindow_dismiss_iv);
        dismissImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckUtil.isEmpty(playlistPopup)) {
                } else {
                    if (playlistPopup.isShowing()) {
                        playlistPopup.dismiss();
                    }
                }
            }
        });
        /* 设置播放列表的出入的方式 */
        playlistPopup.setAnimationStyle(R.style.Music_Animation);
    }

    /**
     * 设置播放列表出现时的背景色
     *
     * @param alpha
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, which dims the page behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void updateSelectAllIcon() {

        if (CheckUtil.isEmpty(musicList)) {
            return;
        }

        Drawable drawable;
        if (allSelected) {
            drawable = getResources().getDrawable(R.mipmap.icon_music_list_select);

        } else {
            drawable = getResources().getDrawable(R.mipmap.icon_music_noselect);
        }

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        selectAllText.setCompoundDrawables(drawable, null, null, null);

    }

    private void selectAllMusic(boolean isSelected) {
        if (CheckUtil.isEmpty(musicList)) {
            return;
        }
        // The emptiness check repeats the one above; either one returns before the loop.
        if (CheckUtil.isEmpty(musicList)) {
            return;
        }

        // Changes only the selected flag; the current and play state flags are left as they are.
        for (int index = 0; index < musicList.size(); index++) {
            musicList.get(index).setSelected(isSelected);
        }

    }

    /**
     * 播放
     *
     * @param position
     */
    private void playMusicAt(int position) {
        if (CheckUtil.isEmpty(musicList)) {
            return;
        }

        if (position >= musicList.size()) {
            return;
        }

        // A tap on another track switches to it. currentIndex is not changed here;
        // ProgressReceiver sets it when the service's current-music broadcast arrives.
        if (!musicList.get(position).isCurrent()) { // 不是当前歌曲，则从头播放
            titleText.setText(musicList.get(position).getTitle());
            startStopImage.setImageResource(R.mipmap.icon_music_pause); // 更改播放按钮状态
            /* 更改显示的歌词 */
            loadLyricsFor(position);

            clearPlayingStates();

            /* 更新播放按钮状态 */
            musicList.get(position).setCurrent(true);
            musicList.get(position).setPlayState(1);

            musicListAdapter.setItems(musicList);
            musicListAdapter.notifyDataSetChanged();

            /* 播放选中的歌曲 */
            if (!CheckUtil.isEmpty(musicService)) {
                musicService.stop();
                // Clears any pending seek from a lyric drag, so the new track starts at 0.
                musicService.setPendingSeek(0);
                musicService.playAt(position);// 播放当前选中的歌曲
            }

        } else if (musicList.get(position).getPlayState() == 0) { // 停止状态--点击播放按钮，恢复播放
            // State 0 here means the current track is stopped; the service resumes it.
            musicList.get(position).setPlayState(1);
            musicListAdapter.setItems(musicList);
            musicListAdapter.notifyDataSetChanged();
            if (!CheckUtil.isEmpty(musicService)) {
                musicService.resume();
            }

            startStopImage.setImageResource(R.mipmap.icon_music_pause);

        } else if (musicList.get(position).getPlayState() == 1) { // 播放状态--点击播放按钮，关闭播放列表
            if (CheckUtil.isEmpty(playlistPopup)) {
            } else {
                if (playlistPopup.isShowing()) {
                    playlistPopup.dismiss();
                }
            }

        } else if (musicList.get(position).getPlayState() == 2) { // 暂停状态--点击播放按钮，重新播放该歌曲
            // State 2 replays the track with stop and playAt, without clearing a pending seek.
            startStopImage.setImageResource(R.mipmap.icon_music_pause);
            clearPlayingStates();
            musicList.get(position).setCurrent(true);
            musicList.get(position).setPlayState(1);
            musicListAdapter.setItems(musicList);
            musicListAdapter.notifyDataSetChanged();

            if (!CheckUtil.isEmpty(musicService)) {
                musicService.stop();
                musicService.playAt(position);
            }
        }
    }

    /**
     * 清理播放状态
     */
    private void clearPlayingStates() {
        // Clears only the current flag; play states stay until the caller sets one.
        if (CheckUtil.isEmpty(musicList)) {
            return;
        }

        for (int index = 0; index < musicList.size(); index++) {
            musicList.get(index).setCurrent(false);
        }
    }

    private void loadLyricsFor(int position) {
        // Bounds and emptiness are checked before the path lookup, so a bad position loads
        // nothing.
        if (CheckUtil.isEmpty(musicList) || position < 0 || position >= musicList.size()) {
            return;
        }
        File file = new File(musicList.get(position).getLyricPath());
        if (file.exists()) {
            lyricParser.parse(musicList.get(position).getLyricPath());
            lyricLines = lyricParser.getLines();
            if (!CheckUtil.isEmpty(lyricLines)) {

                // One adapter is created and reused. Later calls swap its lines and refresh it.
                if (CheckUtil.isEmpty(lyricAdapter)) {
                    lyricAdapter = new LyricAdapter(DetailActivity.this);
                    lyricAdapter.setLines(lyricLines);
                    // The highlight comes from the currentLyricIndex field; callers that switch
                    // tracks reset it beforehand where needed.
                    lyricAdapter.setCurrentLine(currentLyricIndex);
                    lyricListView.setAdapter(lyricAdapter);
                } else {
                    lyricAdapter.setLines(lyricLines);
                    lyricAdapter.setCurrentLine(currentLyricIndex);
                    lyricAdapter.notifyDataSetChanged();
                }
                scrollLyricTo(currentLyricIndex);

            } else {
                Log.i("info", "歌词解析失败");
            }
        } else {
            // A missing file empties lyricLines, so the touch listener and findLyricIndex see no
            // lines.
            lyricLines = new ArrayList<LrcLine>();
            Log.i("info", "歌词文件不存在");
        }
        // A track without lyrics shows none, not the previous track's.
        if (CheckUtil.isEmpty(lyricLines) && !CheckUtil.isEmpty(lyricAdapter)) {
            lyricAdapter.setLines(lyricLines);
            lyricAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_back_layout:
                exitPlayer();
                break;
            case R.id.music_title_layout:
                toggleMusicListPopup();
                break;
            case R.id.music_share_iv: // 音乐分享
                shareMusic();
                break;
            case R.id.music_mode_iv:
                toggleRepeatMode();
                break;
            case R.id.music_previous_iv:
            /* 上一首 */
                skipTrack(0);
                break;
            case R.id.music_start_stop_iv:
            /* 播放 */
                togglePlayPause(currentIndex);
                break;
            case R.id.music_next_iv:
            /* 下一首 */
                skipTrack(1);
                break;
            case R.id.music_alarmclock_iv:
            /* 闹钟 */
                if (!CheckUtil.isEmpty(musicService)) {
                    if (musicService.getPlayState() == 1) { // 播放状态时
                        musicService.pause(); // 暂停播放
                    }
                }

                Intent intent = new Intent(this, DeskClockMainActivity.class);
                startActivityForResult(intent, 123);

                break;
        }
    }

    /**
     * 歌曲播放切换(上一首，下一首)
     *
     * @param nextOrPrevious 0--表示上一首，1--表示下一首
     */
    private void skipTrack(int nextOrPrevious) {
        // Switches to the previous (0) or next (1) track, wrapping at both ends.
        if (CheckUtil.isEmpty(musicList)) {
            return;
        }
        // Setting the service state to 0 steers togglePlayPause into its stopped branch (stop,
        // then playAt) when getPlayState then reports 0. The pending seek is cleared so the track
        // starts at 0.
        if (!CheckUtil.isEmpty(musicService)) { // 首先使其停止播放,重置播放起始时间
            musicService.setPlayState(0);
            musicService.setPendingSeek(0);
        }
        lastPlayedIndex = currentIndex;
        switch (nextOrPrevious) {
            case 0: // 上一首
                if ((currentIndex - 1) < 0) {
                /* 此时播放的应该是当前播放的列表中最后一首歌曲 */
                    currentIndex = musicList.size() - 1;
                    togglePlayPause(currentIndex);
                } else {
                    currentIndex--;
                    togglePlayPause(currentIndex);
                }
                break;
            case 1: // 下一首
                // Plays the next index before incrementing. Example with 5 tracks: index 4 wraps
                // to 0.
                if ((currentIndex + 1) < musicList.size()) {
                    togglePlayPause(currentIndex + 1);
                    currentIndex++;
                } else {
                    /* 此时播放的应是当前播放列表中的第一首歌曲 */
                    togglePlayPause(0);
                    currentIndex = 0;
                }
                break;
        }
        /* 更改图标(切换歌曲，图标始终变为暂停图案) */
        startStopImage.setImageResource(R.mipmap.icon_music_pause);

        // With a one-track list both directions land on the same index, so the lyrics are not
        // reloaded.
        if (lastPlayedIndex != currentIndex) { /* 如果是从上一首或者下一首切换索引变更了 */
            loadLyricsFor(currentIndex); // 加载切换后的歌曲歌词
        }

        if (CheckUtil.isEmpty(musicList)) {
            return;
        }
        if (currentIndex >= musicList.size()) {
            return;
        }

        // List flags are updated after the switch, so the new track is marked current and playing
        // (1).
        clearPlayingStates();
        musicList.get(currentIndex).setCurrent(true);
        musicList.get(currentIndex).setPlayState(1);
        titleText.setText(musicList.get(currentIndex).getTitle());


    }

    /**
     * 更改播放模式
     */
    private void toggleRepeatMode() {
        // Only 0 and 1 are toggled. Any other value is left unchanged but still sent to the
        // service.
        if (playMode == 0) {
            playMode = 1;
            modeImage.setImageResource(R.mipmap.icon_music_mode);
        } else if (playMode == 1) {
            playMode = 0; // 更改播放模式
            modeImage.setImageResource(R.mipmap.icon_music_one_mode);
        }
        if (!CheckUtil.isEmpty(musicService)) {
            musicService.setPlayMode(playMode); // 更改服务的播放模式
        }
    }

    /**
     * 显示/关闭播放列表项
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void toggleMusicListPopup() {
        // Shows the popup, or closes it when it is already showing.
        if (playlistPopup != null && playlistPopup.isShowing()) { // 列表已展示时，点击需要将列表关闭
            playlistPopup.dismiss();
        } else { // 之前没有展示列表，点击时需要展示
            // The popup is null after the back key or exitPlayer, so it is built again here.
            if (CheckUtil.isEmpty(playlistPopup)) {
                initPopupWindow();
            }

            /* 设置弹出MusicList项的背景色 */
            setWindowAlpha(150 / 255f);
            /* 弹出MusicList项水平居中 */
            playlistPopup.showAsDropDown(findViewById(R.id.music_title_layout), 0, 0, Gravity.CENTER_HORIZONTAL);
            /* 更新UI变化 */
            if (!CheckUtil.isEmpty(musicListAdapter)) {
                musicListAdapter.setItems(musicList);
                musicListAdapter.notifyDataSetChanged();
            }

            // Keeps the current track near the top of the list each time the popup opens.
            scrollToCurrentItem();
        }
    }

    /**
     * 退出播放
     */
    private void exitPlayer() {
        // Closes the popup, stops playback if it is playing, and finishes the page, as the back
        // key does.
        if (!CheckUtil.isEmpty(playlistPopup)) {
            if (playlistPopup.isShowing()) {
                playlistPopup.dismiss();
            }
        }
        playlistPopup = null;

        /* 音乐在播放，需要停止音乐播放 */
        if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 1) {
            musicService.stop();
        }
        finish();
    }


    /**
     * Last state chosen by togglePlayPause, starting at -1. It is copied to the list item even
     * when the switch matched no case.
     */
    int playState = -1;

    /**
     * 播放/暂停
     */
    private void togglePlayPause(int index) {

        /* 首先唱歌服务不为空 */
        if (!CheckUtil.isEmpty(musicService)) {
            /* 依据当前的播放情况作出不同的处理 */
            switch (musicService.getPlayState()) {
                // Service states: 0 stopped, 1 playing, 2 paused. Stopped plays index, playing
                // pauses, paused resumes, and each case updates the button icon.
                case 0: // 停止状态时需要进行播放
                    musicService.stop(); // 首先停止已经播放的歌曲
                    musicService.playAt(index); // 播放当前选中的歌曲
                    startStopImage.setImageResource(R.mipmap.icon_music_pause); // 更改播放按钮状态
                    playState = 1;

                    break;
                case 1:
                    musicService.pause();// 暂停播放
                    startStopImage.setImageResource(R.mipmap.icon_music_play); // 更改播放按钮状态
                    playState = 0;
                    break;
                case 2:
                    musicService.resume(); // 恢复播放
                    startStopImage.setImageResource(R.mipmap.icon_music_pause);
                    playState = 1;
                    break;
                default:
                    break;
            }
            // The item receives the value chosen above; an unknown service state leaves the value
            // from the previous call.
            musicList.get(index).setPlayState(playState);
        }

    }

    /**
     * Runs on every progress broadcast, but the adapter is refreshed and scrolled only when the
     * line index changes.
     */
    private void updateLyricHighlight(long currentDuration, long totalDuration) {
        int lyricIndex = findLyricIndex(currentDuration, totalDuration);
        if (currentLyricIndex == lyricIndex) { // 当前滚动到的位置没有改变
            return;
        } else {
            // currentLyricIndex is set before scrollLyricTo, so that call takes its equal-index
            // branch and scrolls to the line itself.
            currentLyricIndex = lyricIndex;
            if (!CheckUtil.isEmpty(lyricAdapter)) {
                lyricAdapter.setCurrentLine(lyricIndex);
                lyricAdapter.notifyDataSetChanged();
            }
            scrollLyricTo(currentLyricIndex);
        }

    }

    /**
     * 歌词同步跳转
     *
     * @param pos
     */
    private void scrollLyricTo(int pos) {
        int pixel = 0;
        View child = lyricListView.getChildAt(0);
        if (child != null) {
            pixel = child.getTop();
        }
        // When pos equals currentLyricIndex, the list scrolls to pos at the first child's current
        // offset. Otherwise the index is stored and the list scrolls to pos - 1; pos 0 then causes
        // no scroll.
        if (pos == currentLyricIndex) {
            lyricListView.setSelectionFromTop(pos, pixel);
        } else {
            currentLyricIndex = pos;
            if (pos >= 1) {
                lyricListView.setSelectionFromTop(pos - 1, pixel); // 定位到合适的位置
            }
        }
    }

    /**
     * Returns the last line whose time is at or before currentDuration. Example with times 0,
     * 5000, 12000 and 7000 of 60000: i=1 matches, so 1 is returned. An empty list returns 0.
     */
    public int findLyricIndex(long currentDuration, long totalDuration) {
        int lyricId = 0;
        if (currentDuration >= totalDuration) {
            return 0;
        }
        for (int i = 0; i < lyricLines.size(); i++) {
            if (i < lyricLines.size() - 1) {
                if (currentDuration < lyricLines.get(i).getTime() && i == 0) {
                    lyricId = i;
                }
                if (currentDuration >= lyricLines.get(i).getTime() && currentDuration < lyricLines.get(i + 1).getTime()) {
                    lyricId = i;
                }
            }
            // Covers positions after the last line's start, which have no following line to
            // compare with.
            if (i == lyricLines.size() - 1 && currentDuration >= lyricLines.get(i).getTime()) {
                lyricId = i;
            }
        }
        return lyricId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 123 is the clock page started from the alarm button. Playback resumes only if the
            // service is paused (2).
            case 123:
                if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 2) {
                    musicService.resume(); // 恢复播放进度
                }
                break;
            default:
                break;
        }

    }

    /**
     * Applies the service's progress, length and track broadcasts to the views.
     */
    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_update_progress".equals(action)) {
                // Both values are long extras that default to the current field values when
                // missing.
                currentDuration = intent.getLongExtra("action_update_progress", currentDuration);
                duration = intent.getLongExtra("action_update_duration", duration);
                // A position of 0 leaves the time text and seek bar as they are, but the lyric
                // highlight is still updated.
                if (currentDuration > 0) {
                    currentTimeText.setText(TimeFormat.format(currentDuration));
                    progressSeekBar.setProgress((int) (currentDuration / 1000));
                }
                // 歌词同步在这里
                updateLyricHighlight(currentDuration, duration);
            } else if ("action_update_current_music".equals(action)) { // 播放到下一首时需要更改索引值,歌词高亮开头
                int index = intent.getIntExtra("action_update_current_music", 0);
                if (CheckUtil.isEmpty(musicList)) {
                    return;
                }
                // An index outside the list is ignored, so currentIndex stays valid for the
                // lookups below.
                if (index < 0 || index >= musicList.size()) {
                    return;
                }
                currentIndex = index;
                // Reset before loadLyricsFor, so the new track's lyrics open with the first line
                // highlighted.
                currentLyricIndex = 0;
                /* 加载新的歌曲和对应的歌词 */
                loadLyricsFor(currentIndex);

                clearPlayingStates();
                musicList.get(currentIndex).setCurrent(true);
                musicList.get(currentIndex).setPlayState(1);
                titleText.setText(musicList.get(currentIndex).getTitle());
                /* 通知选中的位置(用户已经显示列表，需要更新内容) */
                if (!CheckUtil.isEmpty(musicListAdapter) && !CheckUtil.isEmpty(playlistPopup) && playlistPopup.isShowing()) {
                    musicListAdapter.setItems(musicList);
                    musicListAdapter.notifyDataSetChanged();
                }
            } else if ("action_update_duration".equals(action)) { // 更新当前歌曲的总时长
                // These are read as int extras defaulting to 0, and the position uses the key
                // "update_current_duration".
                duration = intent.getIntExtra("action_update_duration", 0);
                currentDuration = intent.getIntExtra("update_current_duration", 0);
                durationText.setText(TimeFormat.format(duration));
                currentTimeText.setText(TimeFormat.format(currentDuration));

                // The seek bar maximum is in seconds: 180000 ms gives 180.
                progressSeekBar.setMax((int) (duration / 1000));
            }
        }
    }

    /**
     * Reloads the playlist after a book zip has been handled, using the zip's path to find its
     * map.xml.
     */
    public class MusicBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo(BroadcastConstants.ACTION_MUSIC_ZIP) == 0) {
                String downloadFilePath = intent.getStringExtra(BroadcastConstants.EXTRA_ZIP_PATH);
                // The map path is the zip path up to ".zip" plus "/map.xml": ".../book.zip"
                // becomes ".../book/map.xml".
                String mapFilePath = downloadFilePath.substring(0, downloadFilePath.indexOf(".zip")) + "/map.xml";

                loadMusicList(mapFilePath);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
