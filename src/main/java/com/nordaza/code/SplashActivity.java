/*
 * Each resume starts a thread that, on the first resume only, either asks for missing permissions
 * or calls initApp, which initializes the library on a worker thread, waits, and posts MSG_NEXT. A
 * main-thread Handler turns that message into routeAfterSplash, which may pass the launch link on
 * and then chooses the next screen from login state, the first-load flag, network availability,
 * profile fields and the chosen book, saved locally or fetched from the server. Every branch that
 * starts another screen also finishes this one. preloadStudyBook is a separate static helper that
 * fetches and caches the chosen book.
 */
package com.nordaza.code;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nordaza.code.activity.BaseSplashActivity;
import com.nordaza.code.activity.guide.GuideActivity;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.activity.user.ImproveUserInfoActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.base.UrlSchemeHandler;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.GradleValue;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.MemoryInfo;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PermissionsChecker;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbzgz.R;

/**
 * Splash screen that runs initialization, waits 2 seconds, then routes to the intro pages, login,
 * profile completion, book choice or the main group, or passes a launch link to UrlSchemeHandler.
 */
public class SplashActivity extends BaseSplashActivity
        implements View.OnClickListener {
    // 启动 Intent 携带的数据 URI
    private String dataUri = "";

    protected UrlSchemeHandler urlSchemeHandler = new UrlSchemeHandler();

    /**
     * 跳转指定界面
     */
    private final int MSG_NEXT = 100;

    /**
     * 初始化失败
     */
    private final int MSG_INIT_FAILED = 101;

    /**
     * 权限监测对象
     */
    private PermissionsChecker permissionsChecker = null;
    /**
     * 首次进入
     */
    private boolean firstResume = true;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**设置使用哪个布局**/
        setContentLayout(R.layout.act_splash);
        // getDataString returns null when the launch intent has no data URI.
        dataUri = getIntent().getDataString();
        GradleValue.getInstance().setGrVaule(this.getApplicationContext());
        permissionsChecker = new PermissionsChecker(this);
    }

    /**
     * initApp runs once the request returns, whatever grantResults holds, since the results are
     * not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionsChecker.REQUEST_CODE:
                initApp();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on a new thread on every resume, but initApp runs only on the first resume:
        // directly up to API 22, and above that either directly or after the permission request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (firstResume) {
                        initApp();
                    }
                } else {
                    if (firstResume) {
                        if (permissionsChecker.lacksPermissions()) {
                            permissionsChecker.getPermissionInit();
                        } else {
                            // 全部权限都已获取
                            initApp();
                        }
                    }
                }
                // Set after the first pass, so later resumes start nothing.
                firstResume = false;
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {

    }

    /**
     * 跳转消息
     **/
    private Handler handler = new Handler() {
        // The handler is built while the activity is constructed on the main thread, so this runs
        // on the main thread; only MSG_NEXT leads to any action.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXT:
                    routeAfterSplash();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The 2000 ms sleep happens on the worker thread, so the main thread stays free, and MSG_NEXT
     * arrives about 2000 ms after initLibrary returns. Interruption posts MSG_INIT_FAILED in place
     * of MSG_NEXT, and any other exception is only printed, so neither of those paths posts
     * MSG_NEXT.
     */
    private synchronized void initApp() {
        /**初始化软件**/
        new Thread() {
            public synchronized void run() {
                try {
                    // Defaults to true when the preference was never saved; it is set before
                    // MemoryInfo and initLibrary run.
                    KutingshuoLibrary.getInstance().memoryCanUsed = PreferencesUtil.getPreferences("PMEMORY_CAN_USED", true);
                    MemoryInfo.getMemortCanUsed(SplashActivity.this);
                    KutingshuoLibrary.getInstance().initLibrary();

                    // 界面显示2S后跳转到下一个页面
                    sleep(2000L);
                    // 发送跳转消息
                    handler.sendMessage(Message.obtain(null, MSG_NEXT));
                } catch (InterruptedException e) {
                    Message msg = new Message();
                    msg.what = MSG_INIT_FAILED;
                    msg.obj = "initialization failure";
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 切换到下一个Activity
     */
    private void routeAfterSplash() {
        boolean linkHandled = false;
        if (!CheckUtil.isEmpty(dataUri)) {
            if (dataUri.indexOf("shareexampleapp://") >= 0) {
                linkHandled = urlSchemeHandler.handleUrl(this, dataUri);
            }
        }
        // A user who is not logged in goes to the intro pages on the first start and to login on
        // later ones, whatever the link handler returned. A logged-in user whose link was handled
        // gets no further routing here, and this activity is not finished.
        if (!Token.getInstance().isUserLogin()) {
            // The flag is cleared in memory and in preferences before navigating, so the next
            // start reads false and goes to login.
            boolean firstLoad = Token.getInstance().isFirstLoad;
            Token.getInstance().isFirstLoad = false;
            PreferencesUtil.putPreferences("IS_FIRST_LOAD", false);
            startActivity(new Intent(SplashActivity.this, firstLoad ? GuideActivity.class : LoginActivity.class));
            finish();
        } else {
            if (!linkHandled) {
                routeByLoginState();
            }
        }
    }

    /**
     * Both branches need a non-empty mobile and nickname; if either is empty the user goes to
     * profile completion, with the current values and back navigation turned off. Offline, the
     * locally saved book id decides the next screen; online, the server is asked for the current
     * study book.
     */
    public void routeByLoginState() {
        if (!BaseActivity.isNetworkAvailable(this)) {
            if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile())
                    && !CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())) {
                openBookOrMain();
            } else {
                Intent intent = new Intent(SplashActivity.this, ImproveUserInfoActivity.class);
                intent.putExtra("USER_PHONE_LOGIN", Token.getInstance().userMsgModel.getMobile());
                intent.putExtra("USER_NICKNAME", Token.getInstance().userMsgModel.getNickname());
                intent.putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false);
                startActivity(intent);
                finish();
            }
        } else {
            if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile())
                    && !CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())) {
                NetLoading.getInstance().studyBook(this, new NetRequest.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int httpCode, String result, boolean isCache) {
                        // On 200, a missing model, a failed CheckCode, or missing data or id leads
                        // to choosing a book; otherwise the book is cached and its unit list
                        // requested before the main group opens. A non-200 status falls back to
                        // the saved book id, as the offline path does.
                        if (httpCode == 200) {
                            NetBookModel.SNetBookModel netBookModel =
                                    ModelParser.parseModel(result, NetBookModel.SNetBookModel.class);
                            if (CheckUtil.isEmpty(netBookModel) || !netBookModel.CheckCode()
                                    || CheckUtil.isEmpty(netBookModel.data) || CheckUtil.isEmpty(netBookModel.data.id)) {
                                openChooseBook();
                            } else {
                                NetBookModel.saveChooseBookMsg(netBookModel.data);
                                NetBookModel.getUnitList(netBookModel.data.id);
                                openMainGroup();
                            }
                        } else {
                            openBookOrMain();
                        }
                    }
                });
            } else {
                Intent intent = new Intent(SplashActivity.this, ImproveUserInfoActivity.class);
                intent.putExtra("USER_PHONE_LOGIN", Token.getInstance().userMsgModel.getMobile());
                intent.putExtra("USER_NICKNAME", Token.getInstance().userMsgModel.getNickname());
                intent.putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false);
                startActivity(intent);
                finish();
            }
        }
    }

    private void openChooseBook() {
        Intent intent = new Intent(this, ChooseBookActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false);
        intent.putExtra("CHOOSE_BOOK", true);
        startActivity(intent);
        finish();
    }

    private void openMainGroup() {
        startActivity(new Intent(this, CActivityGroup.class));
        finish();
    }

    private void openBookOrMain() {
        // The key is the prefix plus the user id; for id 42 it reads "USER_CHOOSE_BOOK42", and an
        // empty value means no book has been chosen.
        String chooseBookId = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id, "");
        if (CheckUtil.isEmpty(chooseBookId)) {
            openChooseBook();
        } else {
            openMainGroup();
        }

    }

    /**
     * Static and tied to the application context, so it finishes no screen. The body is parsed
     * before the status is checked; the book and its unit list are cached only when the status is
     * 200, the model and its data are present and CheckCodeMsg passes, and any other result shows
     * a server-busy toast.
     */
    public static void preloadStudyBook() {
        NetLoading.getInstance().studyBook(KutingshuoLibrary.getInstance().appContext, new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int httpCode, String result, boolean isCache) {
                NetBookModel.SNetBookModel model = ModelParser.parseModel(result, NetBookModel.SNetBookModel.class);
                if (httpCode == 200 && !CheckUtil.isEmpty(model) && model.CheckCodeMsg() && !CheckUtil.isEmpty(model.data)) {
                    NetBookModel.saveChooseBookMsg(model.data);
                    NetBookModel.getUnitList(model.data.id);
                } else {
                    ToastUtil.toast("服务器忙稍候再试，");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
