/*
 * Hosts three child activities (study, report, service) as tabs in a TabHost that runs on this
 * group's local activity manager, with a custom bottom bar of image and text pairs that shows
 * which tab is selected. Bar clicks and broadcasts carrying ACTION_CHANGE_PAGE both go through
 * switchTab, which restyles the bar, changes the current tab and, for the report tab, sends
 * ReportActivity its own change-page broadcast. onCreate also registers for push, resets a report
 * preference, may start a location lookup and tints the system bars. When doubleBackExit is set,
 * Back ends the process only on a second press within two seconds.
 */
package com.nordaza.code;

import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.nordaza.code.thirdparty.LocationHelper;
import com.nordaza.code.thirdparty.PushTokenHelper;
import com.nordaza.code.activity.ReportActivity;
import com.nordaza.code.activity.ServiceActivity;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.UpdateModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PermissionsChecker;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbzgz.R;
import com.umeng.update.UmengUpdateAgent;

public class CActivityGroup extends ActivityGroup implements View.OnClickListener {

    public static final String TAG = "CActivityGroup";

    /**
     * Extra key put as true on every tab intent, next to a "CActivityGroup" flag set to true.
     */
    public static final String IS_OPEN_SERVICE = "isOpenService";
    public static final String GROUP_PAGE_NUM = "GroupPageNum";

    /**
     * These indices follow the order in which initTabs adds the tabs, so switchTab hands them
     * straight to setCurrentTab; TAB_EXIT has no tab, and switchTab finishes the group for it
     * instead.
     */
    public static final int TAB_STUDY = 0;
    public static final int TAB_REPORT = 1;
    public static final int TAB_SERVICE = 2;
    public static final int TAB_EXIT = 3;

    /**
     * Serves as the broadcast action and also as the int extra key that holds the target tab
     * index.
     */
    public static final String ACTION_CHANGE_PAGE = "action_change_page";

    private ImageView studyImg = null; // 学习的主button
    private ImageView reportImg = null; // 报告的主button
    private ImageView serviceImg = null; // 服务的主button

    private TextView studyText = null; // 学习的主button
    private TextView reportText = null; // 报告的主button
    private TextView serviceText = null; // 服务的主button

    private TabHost tabHost = null;

    private PermissionsChecker permissionsChecker = null;

    protected View contentView = null;

    /**
     * Reads the index from the extra and falls back to 0 (TAB_STUDY) when the extra is missing;
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver changePageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int pageNum = intent.getIntExtra(ACTION_CHANGE_PAGE, 0);
            switchTab(pageNum);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.main_group_activity);
        /**首先需要显式调用注册方法**/
        PushTokenHelper.registerPush(this);

        PreferencesUtil.putPreferences("REPORT_RESET", 0);

        // Registered before initTabs, but a receiver registered this way gets its broadcasts on
        // the main thread, so onReceive cannot run before onCreate returns and the bar views
        // exist.
        registerChangePageReceiver();

        initTabs();

        // The key is the logged-in user id plus "school"; for user id "42" it reads "42school",
        // and with no stored id it reads "school". The location lookup starts only when the flag
        // is 0 or was never saved.
        Integer isSchool = PreferencesUtil.getPreferences(PreferencesUtil.getPreferences("USER_ID_LOGIN", "") + "school", 0);
        if (isSchool == 0) {
            LocationHelper.getInstance();
            LocationHelper.locate();
        }

        initStatusBar();
    }

    /**
     * The translucent status flag is applied only from KitKat on, while the tint manager is set up
     * on every version and colors both the status and navigation bars with top_bg_color.
     */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.top_bg_color);
        tintManager.setNavigationBarTintResource(R.color.top_bg_color);
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS and keeps the other window flags; the caller
     * checks for KitKat first because this flag exists from API 19.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setStatusBarTranslucent(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Inflates with no parent and scales the whole view tree by Library.screenScale before it
     * becomes the content, so it must run before initTabs looks up the bar views.
     */
    protected void setContentLayout(int layoutId) {
        contentView = View.inflate(CActivityGroup.this, layoutId, null);
        RelayoutViewTool.relayoutViewWithScale(contentView, Library.screenScale);

        setContentView(contentView);
    }

    /**
     * Asks the server for version info; on HTTP 200 it parses an UpdateModel, and only a
     * need_update of exactly 1 starts the update agent. Other status codes do nothing.
     */
    private void checkUpdate() {
        NetLoading.getInstance().checkVersion(this, new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                if (code == 200) {
                    UpdateModel model = ModelParser.parseModel(result, UpdateModel.class);
                    if (model.need_update == 1) {
                        // 如果需要下载更新--走这一条就行
                        UmengUpdateAgent.update(CActivityGroup.this);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerChangePageReceiver in onCreate.
        unregisterReceiver(changePageReceiver);
    }

    /**
     * TabHost.setup with the local activity manager must come before any addTab that uses an
     * intent as content. Tabs get empty indicators because the custom bar stands in for them, and
     * the study icon starts highlighted to match setCurrentTab(TAB_STUDY).
     */
    private void initTabs() {
        tabHost = (TabHost) this.findViewById(R.id.tabhost);
        tabHost.setup(this.getLocalActivityManager());

        //Study Tab
        findViewById(R.id.group_bar_study_layout).setOnClickListener(this);
        studyImg = (ImageView) findViewById(R.id.group_bar_study_img);
        studyText = (TextView) findViewById(R.id.group_bar_study_text);

        //Report Tab
        findViewById(R.id.group_bar_report_layout).setOnClickListener(this);
        reportImg = (ImageView) findViewById(R.id.group_bar_report_img);
        reportText = (TextView) findViewById(R.id.group_bar_report_text);

        //Service Tab
        findViewById(R.id.group_bar_service_layout).setOnClickListener(this);
        serviceImg = (ImageView) findViewById(R.id.group_bar_service_img);
        serviceText = (TextView) findViewById(R.id.group_bar_service_text);

        studyImg.setImageResource(R.mipmap.icon_study_select);
        studyText.setTextColor(getResources().getColor(R.color.main_default_color));

        Intent intent = new Intent(CActivityGroup.this, StudyActivity.class);
        intent.putExtra("CActivityGroup", true);
        intent.putExtra(IS_OPEN_SERVICE, true);
        tabHost.addTab(tabHost.newTabSpec("StudyActivity").setIndicator("",
                null).setContent(intent));

        Intent reportIntent = new Intent(CActivityGroup.this, ReportActivity.class);
        reportIntent.putExtra("CActivityGroup", true);
        reportIntent.putExtra(IS_OPEN_SERVICE, true);
        tabHost.addTab(tabHost.newTabSpec("ReportActivity").setIndicator("",
                null).setContent(reportIntent));

        Intent serviceIntent = new Intent(CActivityGroup.this, ServiceActivity.class);
        serviceIntent.putExtra("CActivityGroup", true);
        serviceIntent.putExtra(IS_OPEN_SERVICE, true);
        tabHost.addTab(tabHost.newTabSpec("ServiceActivity").setIndicator("",
                null).setContent(serviceIntent));

        tabHost.setCurrentTab(TAB_STUDY);
        tabHost.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public void onClick(View v) {
        // The three bar layouts get this listener in initTabs; any other id is ignored.
        switch (v.getId()) {
            case R.id.group_bar_study_layout:
                switchTab(TAB_STUDY);
                break;
            case R.id.group_bar_report_layout:
                switchTab(TAB_REPORT);
                break;
            case R.id.group_bar_service_layout:
                switchTab(TAB_SERVICE);
                break;
            default:
                break;
        }
    }

    /**
     * Puts all three bar items in their unselected look, so switchTab only has to highlight one.
     */
    private void resetTabIcons() {
        studyImg.setImageResource(R.mipmap.icon_study_no_select);
        studyText.setTextColor(getResources().getColor(R.color.normal_font_color));

        reportImg.setImageResource(R.mipmap.icon_report_no_select);
        reportText.setTextColor(getResources().getColor(R.color.normal_font_color));

        serviceImg.setImageResource(R.mipmap.icon_service_no_select);
        serviceText.setTextColor(getResources().getColor(R.color.normal_font_color));
    }

    /**
     * Example: index 1 resets the bar, highlights report, selects tab 1 and sends the refresh
     * broadcast. TAB_EXIT returns before setCurrentTab. Any other value skips the restyle and
     * still goes to setCurrentTab unchanged.
     */
    protected void switchTab(int index) {
        switch (index) {
            //切换到学习界面
            case TAB_STUDY:
                resetTabIcons();
                studyImg.setImageResource(R.mipmap.icon_study_select);
                studyText.setTextColor(getResources().getColor(R.color.main_default_color));
                break;
            //切换到报告界面
            case TAB_REPORT:
                resetTabIcons();
                reportImg.setImageResource(R.mipmap.icon_report_select);
                reportText.setTextColor(getResources().getColor(R.color.main_default_color));
                break;
            //切换到服务界面
            case TAB_SERVICE:
                resetTabIcons();
                serviceImg.setImageResource(R.mipmap.icon_service_select);
                serviceText.setTextColor(getResources().getColor(R.color.main_default_color));
                break;
            //退出
            case TAB_EXIT:
                finish();
                return;
        }

        tabHost.setCurrentTab(index);

        //tab1切换后刷新界面
        if (index == TAB_REPORT) {
            // Sent on every switch to the report tab, reselection included, with 0 under
            // ReportActivity's key.
            Intent intent = new Intent(ReportActivity.ACTION_CHANGE_PAGE);
            intent.putExtra(ReportActivity.ACTION_CHANGE_PAGE, 0);
            sendBroadcast(intent);
        }
    }

    private void registerChangePageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE_PAGE);
        registerReceiver(changePageReceiver, filter);
    }

    /**
     * Starts at 0, so the first Back press is always more than 2000 ms after it and shows the
     * toast.
     */
    private long lastBackPressTime = 0L;

    /**
     * When false, one Back press only finishes this activity and does not end the process.
     */
    public boolean doubleBackExit = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Only the first down event of Back is handled; auto-repeats from a held key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            //两次返回退出程序
            if (doubleBackExit) {
                // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500
                // ms is 1500 ≤ 2000 apart and exits; a press at 13000 ms instead would show the
                // toast again and store 13000.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtil.toast(getResources().getString(R.string.exit_info));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    // Ends the whole process, not just this group and its child tabs.
                    System.exit(0);
                }
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
