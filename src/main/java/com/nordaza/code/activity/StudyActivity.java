/*
 * Drives the study home screen. It builds a title bar above the study-center layout, fills a
 * scrolling banner, shows usage counts and the chosen book's name, and sends taps on each tile to
 * the matching screen. Banner data and counts arrive through NetLoading callbacks. Counts are
 * formatted, written to preferences and then read back for display, so the offline path and failed
 * requests show the last cached figures. The chosen book is checked again on every resume, a
 * static field exposes the live screen, and back must be pressed twice within two seconds to end
 * the process.
 */
package com.nordaza.code.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.banner.BannerWebActivity;
import com.nordaza.code.activity.banner.ImageCycleView;
import com.nordaza.code.activity.homework.AnswerSheetActivity;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.activity.practice.PracticeUnitActivity;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.activity.study.PointReadUnitActivity;
import com.nordaza.code.activity.study.TextReadUnitActivity;
import com.nordaza.code.autoupdate.AutoUpdateManager;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.CountUpModel;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.ProgressDialog2;
import com.nordaza.code.widget.scrollview.PullToRefreshLayout;
import com.nordaza.xbzgz.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StudyActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request code for the banner web page; onActivityResult matches it to restart the banner's
     * auto-scroll, which the click handler stopped before launching.
     */
    public static final int REQUEST_BANNER = 0;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so
     * destroying an older screen does not wipe a newer screen's reference.
     */
    public static StudyActivity instance = null;
    /**
     * True only while server banners are displayed. showDefaultBanner sets it false, and the click
     * listener ignores taps while it is false, so the placeholder slide opens nothing. Being
     * static, it is shared by every instance.
     */
    public static boolean bannerLoaded = false;

    // 数量
    private TextView bookCountText = null;
    private TextView readBookCountText = null;
    private TextView listenCountText = null;
    private TextView practiceCountText = null;

    // 课本名称
    private TextView bookNameText = null;
    private TextView readBookNameText = null;
    private TextView listenNameText = null;
    private TextView practiceNameText = null;

    private LinearLayout bookLayout = null;
    private LinearLayout readBookLayout = null;
    private LinearLayout listenLayout = null;
    private LinearLayout practiceLayout = null;
    /**
     * Holds the book name read from preferences; the default text is used when none has been
     * saved.
     */
    private String chosenBookName = "";

    // banner
    private ImageCycleView bannerImage = null;

    public ProgressDialog2 dialog = null;
    public PullToRefreshLayout refreshLayout = null;

    /**
     * Set only when the user pulls to refresh, so the banner callback in refreshData knows it must
     * close the pull animation. It is cleared right after refreshFinished so the animation is
     * ended once.
     */
    private boolean refreshing = false;


    /** The study screen that is alive, or null when none is. */
    public static StudyActivity getInstance() {
        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // The screen is built in code: the title bar, scaled by the screen factor, goes on top of
        // the inflated study-center layout inside a vertical LinearLayout that fills its parent.
        View titleBarActivity = LayoutInflater.from( this ).inflate( R.layout.titlebar_activity,null );
        RelayoutViewTool.relayoutViewWithScale( titleBarActivity, Library.screenScale );
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(-1,-1);
        titleBarParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        LinearLayout parentLayout = new LinearLayout( this );
        parentLayout.setOrientation( LinearLayout.VERTICAL );
        parentLayout.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
        parentLayout.setBackgroundColor( getResources().getColor( R.color.layout_background ) );
        // setFitsSystemWindows is only called on API 14 and above.
        if (Build.VERSION.SDK_INT >= 14) {
            parentLayout.setFitsSystemWindows( true );
        }
        parentLayout.setClipToPadding( true );
        parentLayout.addView( titleBarActivity );
        View v = LayoutInflater.from( this ).inflate( R.layout.home_study_center,null );
        parentLayout.addView( v );
        // The banner is looked up in the tree before it is attached and scaled by its own factor,
        // so its size is fixed before setContentView lays it out.
        bannerImage = (ImageCycleView) parentLayout.findViewById(R.id.study_banner_cycleview);
        RelayoutViewTool.relayoutViewWithScale( bannerImage, Library.bannerScale );
        setContentView(parentLayout);

        bannerImage = (ImageCycleView) findViewById(R.id.study_banner_cycleview);

        // initBanner must run after bannerImage is found, because both banner paths call setData
        // on it.
        initBanner();

        // 刷新
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // A pull runs refreshData, which reloads the banner and the counts; the pull animation
        // ends when the banner request answers.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.PullToRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                refreshing = true;
                refreshData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                ToastUtil.toast("上拉加载更多");
                // This screen has no paging, so load-more is finished at once after the toast.
                refreshLayout.loadMoreFinished(0);
            }
        });

        // 初始化布局
        bookLayout = (LinearLayout) findViewById(R.id.study_center_book_ly);
        readBookLayout = (LinearLayout) findViewById(R.id.study_center_readbook_lis_ly);
        listenLayout = (LinearLayout) findViewById(R.id.study_center_listen_ly);
        practiceLayout = (LinearLayout) findViewById(R.id.study_center_practice_ly);

        // The practice tile is hidden, but the update methods still fill in its count and name
        // views.
        practiceLayout.setVisibility(View.GONE);

        bookLayout.setOnClickListener(this);
        readBookLayout.setOnClickListener(this);
        listenLayout.setOnClickListener(this);
        findViewById(R.id.study_center_homework_ly).setOnClickListener(this);

        // 数量显示
        bookCountText = (TextView) findViewById(R.id.study_center_book_count);
        readBookCountText = (TextView) findViewById(R.id.study_center_readbook_lis_count);
        listenCountText = (TextView) findViewById(R.id.study_center_listen_count);
        practiceCountText = (TextView) findViewById(R.id.study_center_practice_count);

        // 课本名称显示
        bookNameText = (TextView) findViewById(R.id.study_center_book_name);
        readBookNameText = (TextView) findViewById(R.id.study_center_readbook_lis_name);
        listenNameText = (TextView) findViewById(R.id.study_center_listen_name);
        practiceNameText = (TextView) findViewById(R.id.study_center_practice_name);

        chosenBookName = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME", "没有选择课本");

        checkNetworkOrShowDialog();

        // When CheckUtil finds the stored name empty, NetBookModel is asked to fetch the chosen
        // book.
        if (CheckUtil.isEmpty(chosenBookName)) {
            NetBookModel.getChooseBook();
        }

        AutoUpdateManager.getInstance().checkUpdate(this);

        // Counts load once at creation; later updates come from a pull refresh or a return from
        // book selection.
        refreshCounts();
    }


    /**
     * 更新数量统计
     */
    private void refreshCounts() {
        // Offline, the counts shown are the formatted values cached in preferences by earlier
        // successful requests, or 0 if none was stored; the practice label is not touched here.
        // Online, two independent requests run, and each callback writes its own cache keys and
        // labels, so they may finish in either order.
        if (!isNetworkAvailable(this)) {
            bookLayout.setVisibility(View.VISIBLE);
            bookCountText.setText(PreferencesUtil.getPreferences("count_book_sum", "0") + "人学");
            readBookCountText.setText(PreferencesUtil.getPreferences("count_readbook_sum", "0") + "人阅");
            listenCountText.setText(PreferencesUtil.getPreferences("count_listen_sum", "0") + "人听");
        } else {

            // 统计数量
            NetLoading.getInstance().queryCount(this, NetBookModel.getBookId(), new NetRequest.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String responseData, boolean isCacheData) {
                    updateBookCounts(statusCode, responseData);
                }
            });

            // 获取阅读量
            NetLoading.getInstance().readCount(this, String.valueOf(NetBookModel.getBookId()), new NetRequest.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String responseData, boolean isCacheData) {
                    updateReadBookCount(statusCode, responseData);
                }
            });


        }
    }


    /**
     * 刷新下拉加载数据
     */
    private void refreshData() {
        // Offline there is nothing to fetch, so an active pull is simply closed.
        if (!isNetworkAvailable(this)) {
            if (refreshing && !CheckUtil.isEmpty(refreshLayout)) {
                refreshLayout.refreshFinished(0);
                refreshing = false;
            }
        } else {
            // 获取Banner
            NetLoading.getInstance().getBannerData(StudyActivity.this, new NetRequest.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String responseData, boolean isCacheData) {
                    if (statusCode == 200) {
                        // A parse failure, a failing code check or empty data falls back to the
                        // placeholder banner.
                        BannerEntity bannerEntity = ModelParser.parseModel(responseData, BannerEntity.class);
                        if (CheckUtil.isEmpty(bannerEntity) || !bannerEntity.CheckCode() || CheckUtil.isEmpty(bannerEntity.data)) {
                            showDefaultBanner();
                        } else {
                            // The existing list object is reused: it is cleared and refilled with
                            // the new items before being passed again to the banner view.
                            if (!CheckUtil.isEmpty(bannerList)) {
                                bannerList.clear();
                                bannerList.addAll(bannerEntity.data);
                            } else {
                                bannerList = new ArrayList<>();
                                bannerList.addAll(bannerEntity.data);
                            }

                            bannerImage.setData(bannerList, bannerClickListener);
                            bannerLoaded = true;
                        }

                        // Only the banner answer closes the pull; the count requests below update
                        // their labels on their own.
                        if (refreshing && !CheckUtil.isEmpty(refreshLayout)) {
                            refreshLayout.refreshFinished(0);
                            refreshing = false;
                        }
                    } else {
                        if (refreshing && !CheckUtil.isEmpty(refreshLayout)) {
                            refreshLayout.refreshFinished(0);
                            refreshing = false;
                        }
                    }
                }
            });

            // 统计数量
            NetLoading.getInstance().queryCount(this, NetBookModel.getBookId(), new NetRequest.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String responseData, boolean isCacheData) {
                    updateBookCounts(statusCode, responseData);
                }
            });

            // 获取阅读量
            NetLoading.getInstance().readCount(this, String.valueOf(NetBookModel.getBookId()), new NetRequest.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String responseData, boolean isCacheData) {
                    updateReadBookCount(statusCode, responseData);
                }
            });
        }
    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        // A fresh list is created first so that showDefaultBanner and loadBanner both have a list
        // to work with.
        bannerList = new ArrayList<>();
        if (!isNetworkAvailable(this)) {
            showDefaultBanner();
        } else {
            loadBanner();
        }
    }

    /**
     * 加载获取Banner数据
     */
    private void loadBanner() {
        NetLoading.getInstance().getBannerData(StudyActivity.this, new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int statusCode, String responseData, boolean isCacheData) {
                if (statusCode == 200) {
                    BannerEntity bannerEntity = ModelParser.parseModel(responseData, BannerEntity.class);
                    if (CheckUtil.isEmpty(bannerEntity) || !bannerEntity.CheckCode() || CheckUtil.isEmpty(bannerEntity.data)) {
                        showDefaultBanner();
                    } else {
                        // Unlike refreshData, this replaces the list reference with the parsed
                        // data.
                        bannerList = bannerEntity.data;
                        bannerImage.setData(bannerList, bannerClickListener);
                        bannerLoaded = true;
                    }
                } else {
                    // Any status other than 200 shows the placeholder.
                    showDefaultBanner();
                }
            }
        });
    }

    /**
     * 显示banner默认图片
     */
    private void showDefaultBanner() {
        // Makes sure a list exists, then replaces its contents with a single blank BannerEntity so
        // the cycle view still has one slide to show.
        if (CheckUtil.isEmpty(bannerList)) {
            bannerList = new ArrayList<>();
        }
        bannerLoaded = false;
        bannerList.clear();
        BannerEntity bannerEntity = new BannerEntity();
        bannerList.add(bannerEntity);
        bannerImage.setData(bannerList, bannerClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the screen is not visible; onResume starts it again.
        bannerImage.stopScroll();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Debug state is reset and a marker is recorded each time the screen resumes.
        DebugConfig.reset();
        DebugConfig.record("256");

        // loadChosenBook runs on each resume so a book changed elsewhere shows up; any exception
        // it throws is printed and ignored so resuming carries on.
        try {
            loadChosenBook();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scrolling restarts only when the view reports it is not already scrolling, so it is not
        // started twice.
        if (!CheckUtil.isEmpty(bannerImage) && !bannerImage.getIsScorll()) {
            bannerImage.startScroll();
        }
    }


    private ImageCycleView.ImageCycleListener bannerClickListener = new ImageCycleView.ImageCycleListener() {
        @Override
        public void onItemClick(BannerEntity bannerInfo, int position, View imageView) {
            if (bannerLoaded) {
                // A tap opens the web page only when real banners are loaded and this entry has a
                // location. Scrolling stops first and is restarted in onActivityResult.
                if (!CheckUtil.isEmpty(bannerInfo.getLocation())) {
                    bannerImage.stopScroll();
                    Intent intent = new Intent(StudyActivity.this, BannerWebActivity.class);
                    intent.putExtra("banner_share_info", bannerInfo);
                    startActivityForResult(intent, REQUEST_BANNER);
                }
            }
        }

        @Override
        public void loadImage(String imageURL, ImageView imageView) {
            // Entries with no image URL show the local no-network picture; the others are loaded
            // by Universal Image Loader.
            if (CheckUtil.isEmpty(imageURL)) {
                imageView.setBackgroundResource(R.mipmap.icon_banner_no_network);
            } else {
                ImageLoader.getInstance().displayImage(imageURL, imageView);
            }
        }

    };

    private List<BannerEntity> bannerList = null;

    /**
     * 将人数转换为以“万”为单位的文本
     */
    public String formatInTenThousands(String str) {
        // Converts a count string to units of ten thousand with one decimal. It drops the last
        // three digits and puts a point before the final remaining digit, which truncates rather
        // than rounds. For example, "123456" keeps "123" and becomes "12.3万", "12345" becomes
        // "1.2万", and "5678" uses its first digit to give "0.5万". Any string of three or fewer
        // characters gives "0.1万", and one CheckUtil reports empty gives "0.0万".
        if (!CheckUtil.isEmpty(str)) {
            switch (str.length()) {
                case 0:
                case 1:
                case 2:
                case 3:
                    str = "0.1万";
                    break;
                case 4:
                    str = "0." + str.substring(0, 1) + "万";
                    break;
                default:
                    // thousands is the string without its last three digits; it is then split into
                    // all but its final digit and that final digit, which becomes the single
                    // decimal.
                    String thousands = str.substring(0, str.length() - 3);
                    String wholePart = thousands.substring(0, thousands.length() - 1);
                    String decimalDigit = thousands.substring(thousands.length() - 1);
                    str = wholePart + "." + decimalDigit + "万";
                    break;
            }
        } else {
            str = "0.0万";
        }
        return str;
    }


    /**
     * 更新课本数据
     */
    private void updateBookCounts(int statusCode, String data) {
        // On a 200 answer with usable data, each entry's sum is formatted and cached by its type:
        // "1" for the book count, "3" for listening and "2" for practice. Other types are ignored.
        if (statusCode == 200) {
            CountUpModel countUpModel = ModelParser.parseModel(data, CountUpModel.class);
            if (CheckUtil.isEmpty(countUpModel) || !countUpModel.CheckCode() || CheckUtil.isEmpty(countUpModel.data) || CheckUtil.isEmpty(countUpModel.data.countAll)) {
            } else {
                for (int i = 0; i < countUpModel.data.countAll.size(); i++) {
                    if (countUpModel.data.countAll.get(i).getType().compareTo("1") == 0) {
                        PreferencesUtil.putPreferences("count_book_sum", formatInTenThousands(countUpModel.data.countAll.get(i).getSum()));
                    } else if (countUpModel.data.countAll.get(i).getType().compareTo("3") == 0) {
                        PreferencesUtil.putPreferences("count_listen_sum", formatInTenThousands(countUpModel.data.countAll.get(i).getSum()));
                    } else if (countUpModel.data.countAll.get(i).getType().compareTo("2") == 0) {
                        PreferencesUtil.putPreferences("count_practice_sum", formatInTenThousands(countUpModel.data.countAll.get(i).getSum()));
                    }
                }
            }
        }
        // The labels are always set from preferences after any write above, so a failed or empty
        // answer still shows the last cached value or 0.
        String bookCount = PreferencesUtil.getPreferences("count_book_sum", "0");
        String listenCount = PreferencesUtil.getPreferences("count_listen_sum", "0");
        String practiceCount = PreferencesUtil.getPreferences("count_practice_sum", "0");
        bookCountText.setText(bookCount + "人学");
        listenCountText.setText(listenCount + "人听");
        practiceCountText.setText(practiceCount + "人练");
    }

    /**
     * 更新阅读量的数据
     */
    private void updateReadBookCount(int statusCode, String data) {
        // Same pattern as updateBookCounts: a usable 200 answer updates the cached read count, and
        // the label is then set from the cache.
        if (statusCode == 200) {
            CountUpModel.CountUpModelChild countUpModelChild = ModelParser.parseModel(data, CountUpModel.CountUpModelChild.class);
            if (CheckUtil.isEmpty(countUpModelChild) || !countUpModelChild.CheckCode() || CheckUtil.isEmpty(countUpModelChild.data)) {
            } else {
                PreferencesUtil.putPreferences("count_readbook_sum", formatInTenThousands(countUpModelChild.data.countAll));
            }
        }
        String readBookCount = PreferencesUtil.getPreferences("count_readbook_sum", "0");
        readBookCountText.setText(readBookCount + "人阅");
    }


    /**
     * Shows the locally stored book name on all four labels at once, then, when online, asks the
     * server for the current study book.
     */
    private void loadChosenBook() {
        // 读取本地数据
        chosenBookName = PreferencesUtil.getPreferences(
                "USER_CHOOSE_BOOK_NAME", "没有选择课本");
        bookNameText.setText(chosenBookName);
        readBookNameText.setText(chosenBookName);
        listenNameText.setText(chosenBookName);
        practiceNameText.setText(chosenBookName);

        if (!isNetworkAvailable(this)) {
        } else {
            try {
                NetLoading.getInstance().studyBook(
                        StudyActivity.this,
                        new NetRequest.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception e,
                                                       int statusCode, String responseData,
                                                       boolean isCacheData) {
                                NetBookModel.SNetBookModel snetBookModel =
                                        ModelParser.parseModel(responseData,
                                                NetBookModel.SNetBookModel.class);
                                // If the server answers with no usable book, the user is sent to
                                // choose one, and this screen closes so it does not come back on
                                // back-press. A failed request keeps the book already chosen.
                                if (statusCode == 200
                                        && !CheckUtil.isEmpty(snetBookModel)
                                        && snetBookModel.CheckCode()
                                        && !CheckUtil.isEmpty(snetBookModel.data)
                                        && !CheckUtil.isEmpty(snetBookModel.data)
                                        && !CheckUtil.isEmpty(snetBookModel.data.id)) {
                                    // A usable answer is saved, its unit list is requested by book
                                    // id, and the name is read back from preferences for the
                                    // visible labels.
                                    NetBookModel
                                            .saveChooseBookMsg(snetBookModel.data);
                                    NetBookModel.getUnitList(snetBookModel.data.id);
                                    chosenBookName = PreferencesUtil.getPreferences(
                                            "USER_CHOOSE_BOOK_NAME", "没有选择课本");
                                    bookNameText.setText(chosenBookName);
                                    readBookNameText.setText(chosenBookName);
                                    listenNameText.setText(chosenBookName);
                                } else if (statusCode == 200) {
                                    Intent intent = new Intent(
                                            StudyActivity.this,
                                            ChooseBookActivity.class);
                                    intent.putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false);
                                    intent.putExtra("CHOOSE_BOOK", true);
                                    startActivity(intent);
                                    finish();
                                    finish();
                                }
                            }
                        }
                );
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.study_center_book_ly:
                String bookType = PreferencesUtil.getPreferences(
                        "CHOOSE_BOOK_TYPE", "0");
                // The stored book type picks the unit screen: "0" opens PointReadUnitActivity and
                // any other value opens TextReadUnitActivity. With nothing stored, the default "0"
                // applies.
                if (bookType.compareTo("0") == 0) {
                    startActivity(new Intent(StudyActivity.this,
                            PointReadUnitActivity.class));
                } else {
                    startActivity(new Intent(StudyActivity.this,
                            TextReadUnitActivity.class));
                }
                break;
            case R.id.study_center_readbook_lis_ly:
                startActivity(new Intent(StudyActivity.this, ReadActivity.class));
                break;
            case R.id.study_center_practice_ly:
                startActivity(new Intent(StudyActivity.this, PracticeUnitActivity.class));
                break;
            case R.id.study_center_listen_ly:
                Intent intent = new Intent(StudyActivity.this, DetailActivity.class);
                // The listening screen is opened with this extra set to false.
                intent.putExtra("intent.extra.alarm", false);
                startActivity(intent);
                break;
            case R.id.study_center_homework_ly:
                startActivity(new Intent(StudyActivity.this, AnswerSheetActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    protected void initTitleBar() {
        // 标题
        setTitleText(getString(R.string.group_study));

        // 切换课本
        setRightButton(getString(R.string.group_study_changebook),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 切换课本目录
                        Intent intent = new Intent(StudyActivity.this,
                                ChooseBookActivity.class);
                        // Started for a result so that onActivityResult can refresh the counts for
                        // the new book.
                        startActivityForResult(intent, CODE_1000);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the banner page restarts the auto-scroll that the click handler
        // stopped.
        if (requestCode == StudyActivity.REQUEST_BANNER) {
            bannerImage.startScroll();
        }

        // Counts are reloaded on any return from book selection, whatever the result code.
        if (requestCode == CODE_1000) {
            refreshCounts();
        }
    }

    /**
     * 返回提示
     */
    public boolean confirmExit = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled here; repeats and other keys go to the
        // superclass.
        boolean onKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (confirmExit) {
                // With confirmExit set, the first back press shows a hint and records the time,
                // and a second press within 2000 ms finishes the screen and ends the process. For
                // example, presses 1500 ms apart exit, while presses 2500 ms apart just show the
                // hint again.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtil.toast(getResources().getString(
                            R.string.exit_info));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            } else {
                // With confirmExit cleared, back closes only this screen.
                finish();
            }
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    /**
     * Time in milliseconds of the last back press that showed the hint; starting at 0 means the
     * first press always shows it.
     */
    private long lastBackPressTime = 0;
}
