/*
 * Sends HTTP requests, downloads and uploads through the request manager that KutingshuoLibrary
 * holds, and turns each HttpCallback event into one NetRequestCallback call with a status code:
 * 200 with the body on a result, 500 on an error and 300 on a network failure. request() can show
 * a spinner dialog, and downLoadFile() and upLoadFile() can show a percent dialog; onFinish or
 * onCancelled closes them. The manager is created when it is empty, and a failure while sending
 * resets it. The dialog fields live on the one shared instance, so progress events write into
 * whichever percent dialog was built last.
 */
package com.nordaza.code.net;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.ConfirmDialog;
import com.nordaza.xbzgz.R;

public class NetRequest {

    // ===========================================================
    // Fields
    // ===========================================================

    private static NetRequest instance;

    /**
     * Spinner used by request(). startProgressBar rebuilds or reshows it, and closeProgressBar
     * dismisses it only while it is showing.
     */
    private Dialog progressBarDialog; // 请求网络转圈的dialog

    /**
     * Set by startPercentProgressBar and read by the onLoading handlers. It stays null until a
     * percent dialog has been built, and the handlers skip progress updates while it is null.
     */
    private ProgressBar percnet_progress_bar = null; // 百分比进度条

    /**
     * Percent label updated by download progress. Upload progress moves only the bar, so this
     * label stays at its last value during an upload.
     */
    private TextView dialog_loading_percnet_txt = null; // 百分比文字

    /**
     * startPercentProgressBar builds a new dialog only when this is null or not showing. While it
     * is showing, a second transfer shares it.
     */
    private ProgressDialog progressPercentDialog = null;

    // ===========================================================
    // Constructors
    // ===========================================================

    public static synchronized NetRequest getInstance() {
        // Created lazily under the class lock, so every caller shares one instance and its dialog
        // fields.
        if (instance == null) {
            instance = new NetRequest();
        }
        return instance;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * 网络请求
     *
     * @param info 网络请求所需要的一些信息，请求方式、url、请求参数、context
     */
    public void request(final RequestInfo info) {
        // A null context means nothing is sent and no callback fires.
        if (info.context != null) {
            // The spinner needs an Activity. A non-Activity context with isShowBar set sends the
            // request without a dialog, and the later close call has nothing showing to dismiss.
            if (info.isShowBar && info.context instanceof Activity) { // 启动dialog
                startProgressBar((Activity)info.context, info.showBarMsg, false, false);
            }
            try {
                // Builds the manager on first use, or after a failed send cleared it through
                // resetRequestManager.
                if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().requestManager)) {
                    KutingshuoLibrary.getInstance().initRequestManager();
                }
                // info.requestMethod selects the HTTP method. Every branch below reports with
                // isByCash false.
                KutingshuoLibrary.getInstance().requestManager.sendRequest(info.requestMethod, info, new HttpCallback() {

                    // 开始
                    @Override
                    public void onStart() {
                        Log.i("net onStart");
                    }

                    // 返回的结果
                    @Override
                    public void onResult(String result) {
                        Log.i("net onResult" + result);
                        // On success, e is null and the raw response body is passed through
                        // unchanged.
                        info.netRequestCallback.requestSuccess(null, 200, result, false);

                    }

                    // 返回错误的代码
                    @Override
                    public void onError(Exception error) {
                        Log.i("net onError");
                        // On an error, the body is empty, so callers must inspect the code or the
                        // exception, not jsonString.
                        info.netRequestCallback.requestSuccess(error, 500, "", false);
                    }

                    // 网络错误，请求失败
                    @Override
                    public void onErrorFaild(Exception error) {
                        // Code 300 separates a network failure from the 500 that onError reports.
                        info.netRequestCallback.requestSuccess(error, 300, "", false);
                    }

                    // 完成
                    @Override
                    public void onFinish() {
                        Log.i("net onFinish");
                        // Passing isShowBar makes this a no-op for requests that asked for no
                        // spinner, even if another request's spinner is showing.
                        closeProgressBar(info.isShowBar);
                    }

                    // 进度
                    @Override
                    public void onLoading(long count, long current) {
                        Log.i("net onLoading");
                    }

                    // 取消
                    @Override
                    public void onCancelled() {
                        Log.i("net onCancelled");
                        // Cancelling closes the spinner but sends nothing to netRequestCallback.
                        closeProgressBar(info.isShowBar);
                    }
                });

            } catch (Exception e) {
                if (!CheckUtil.isEmpty(info)) {
                    closeProgressBar(info.isShowBar);
                    if (!CheckUtil.isEmpty(info.netRequestCallback)) {
                        info.netRequestCallback.requestSuccess(e, 500, "", false);
                    }
                }
                // Clears the manager so the next call rebuilds it through initRequestManager, not
                // through the instance that just threw.
                KutingshuoLibrary.getInstance().resetRequestManager();
                e.printStackTrace();
            }
        }
    }

    /**
     * A single entry point for success and failure. The code is 200 with e null on success, and
     * 500 or 300 with an empty jsonString on failure.
     */
    public abstract static class NetRequestCallback {
        public abstract void requestSuccess(Exception e, int code, String jsonString,
                                            boolean isByCash);
    }

    public void downLoadFile(final FileLoadInfo info) {
        if (info.context != null) {
            if (info.isShowBar && info.context instanceof Activity) { // 启动dialog
                // File transfers use the percent dialog, not the spinner.
                startPercentProgressBar(info, false, false);
            }
            try {
                if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().requestManager)) {
                    KutingshuoLibrary.getInstance().initRequestManager();
                }
                // Writes the file at info.url to info.savePath, then reports through the same code
                // mapping as request().
                KutingshuoLibrary.getInstance().requestManager.download(info.url, info.savePath, false, new HttpCallback() {

                    // 开始
                    @Override
                    public void onStart() {
                        Log.i("net onStart");
                    }

                    // 返回的结果
                    @Override
                    public void onResult(String result) {
                        Log.i("net onResult" + result);
                        info.netRequestCallback.requestSuccess(null, 200, result, false);

                    }

                    // 返回错误的代码
                    @Override
                    public void onError(Exception error) {
                        info.netRequestCallback.requestSuccess(error, 500, "", false);
                    }

                    // 网络错误，请求失败
                    @Override
                    public void onErrorFaild(Exception error) {
                        info.netRequestCallback.requestSuccess(error, 300, "", false);
                    }

                    // 完成
                    @Override
                    public void onFinish() {
                        Log.i("net onFinish");
                        // Dismisses the percent dialog once the download completes.
                        closePercentProgressBar(info.isShowBar);
                    }

                    // 下载进度，换算成百分比显示
                    @Override
                    public void onLoading(long count, long current) {
                        Log.i(count + "net onLoading" + current);
                        // An unknown length (count 0 or less) leaves the bar where it is.
                        if (percnet_progress_bar != null && count > 0) {
                            long now = current;
                            // Converts bytes to a whole percent. For count 2,000,000 and current
                            // 500,000, 500,000 * 100 / 2,000,000 = 25.
                            now = now * 100 / count;
                            // Clamps the value to 100 in case current overshoots count, so the
                            // label never shows more than 100%.
                            now = now < 100 ? now : 100;
                            percnet_progress_bar.setProgress((int)(now));
                            if (!CheckUtil.isEmpty(dialog_loading_percnet_txt)) {
                                dialog_loading_percnet_txt.setText(now + "%");
                            }
                        }
                    }

                    // 取消
                    @Override
                    public void onCancelled() {
                        Log.i("net onCancelled");
                        closePercentProgressBar(info.isShowBar);
                    }
                });

            } catch (Exception e) {
                if (!CheckUtil.isEmpty(info)) {
                    closePercentProgressBar(info.isShowBar);
                    // Drops queued downloads before reporting 500. The manager is then reset
                    // below.
                    KutingshuoLibrary.getInstance().requestManager.quitDownloadQueue();
                    if (!CheckUtil.isEmpty(info.netRequestCallback)) {
                        info.netRequestCallback.requestSuccess(e, 500, "", false);
                    }
                }
                KutingshuoLibrary.getInstance().resetRequestManager();
            }
        }
    }

    public void upLoadFile(final FileLoadInfo info) {
        // Unlike the other two methods, this method has no try block, so an exception from
        // initRequestManager or upload reaches the caller.
        if (info.context != null) {
            if (info.isShowBar && info.context instanceof Activity) { // 启动dialog
                startPercentProgressBar(info, false, false);
            }

            if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().requestManager)) {
                KutingshuoLibrary.getInstance().initRequestManager();
            }
            // Posts info.params to info.url.
            KutingshuoLibrary.getInstance().requestManager.upload(info.url, info.params, new HttpCallback() {

                // 开始
                @Override
                public void onStart() {
                    Log.i("net onStart");
                }

                // 返回的结果
                @Override
                public void onResult(String result) {
                    Log.i("net onResult" + result);
                    info.netRequestCallback.requestSuccess(null, 200, result, false);

                }

                // 返回错误的代码
                @Override
                public void onError(Exception error) {
                    Log.i("net onError");
                    info.netRequestCallback.requestSuccess(error, 500, "", false);
                }

                // 网络错误，请求失败
                @Override
                public void onErrorFaild(Exception error) {
                    info.netRequestCallback.requestSuccess(error, 300, "", false);
                }

                // 完成
                @Override
                public void onFinish() {
                    Log.i("net onFinish");
                    closePercentProgressBar(info.isShowBar);
                }

                // 上传进度
                @Override
                public void onLoading(long count, long current) {
                    Log.i(count + "net onLoading" + current);
                    if (percnet_progress_bar != null && count > 0) {
                        // Sets only the bar, without a cap or label text. For count 400 and
                        // current 100, the bar shows 100 * 100 / 400 = 25.
                        percnet_progress_bar.setProgress((int)(current * 100 / count));
                    }
                }

                // 取消
                @Override
                public void onCancelled() {
                    Log.i("net onCancelled");
                    closePercentProgressBar(info.isShowBar);
                    // Cancelling an upload reports code 300 with no exception, which is the same
                    // code as a network failure. request() and downLoadFile() report nothing on
                    // cancel.
                    info.netRequestCallback.requestSuccess(null, 300, "", false);
                }
            });
        }
    }

    /**
     * 转圈的进度框
     * isCanClose 为 true 时可以按返回键关闭
     */
    public void startProgressBar(Activity activity, String msg,
                                 boolean isCanClose, boolean is_must_show) {
        // Reuses the cached dialog only when its context equals the application context; any other
        // case dismisses a showing one and builds a new one bound to this activity.
        if (!CheckUtil.isEmpty(progressBarDialog)
            && progressBarDialog.getContext().equals(activity.getApplicationContext())) {
            progressBarDialog.show();
        } else {
            View layout;
            // Dismisses any showing spinner before the reference is replaced, so the old dialog
            // does not stay on screen without a handle.
            closeProgressBar(true);
            progressBarDialog = null;
            layout = View.inflate(activity, R.layout.dialog_progressbar, null);
            // Scales the inflated layout by Library.screenScale before the dialog is built around
            // it.
            RelayoutViewTool.relayoutViewWithScale(layout, Library.screenScale);
            progressBarDialog = ConfirmDialog.getInstance().createDialog(activity, layout, false);

            TextView progressbar_txt = (TextView)layout.findViewById(R.id.dialog_loading_txt);
            // The message text is set only when a new dialog is built. When the cached dialog is
            // reshown, msg is not applied.
            progressbar_txt.setText(msg);
            progressBarDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isHandled = true;
                    // The back key closes the dialog only when isCanClose is true. Otherwise the
                    // listener returns false and the dialog's default key handling runs; request()
                    // always passes false.
                    if (keyCode == KeyEvent.KEYCODE_BACK && isCanClose) {
                        closeProgressBar(true);
                    } else {
                        isHandled = false;
                    }
                    return isHandled;
                }
            });
        }
    }

    /**
     * Returns true only if a showing spinner was dismissed. With isCanClose false, the call does
     * nothing and returns false.
     */
    public boolean closeProgressBar(boolean isCanClose) {
        boolean isClose = false;
        if (isCanClose && !CheckUtil.isEmpty(progressBarDialog) && progressBarDialog.isShowing()) {
            progressBarDialog.dismiss();
            isClose = true;
        }
        return isClose;
    }

    /**
     * 带百分比的进度框
     * isCanClose 为 true 时可以按返回键关闭
     */
    private synchronized void startPercentProgressBar(final FileLoadInfo info, final boolean isCanClose,
                                                      boolean is_must_show) {
        // While the dialog is showing, this whole block is skipped, so the cancel and back
        // listeners stay bound to the FileLoadInfo of the first transfer.
        if (progressPercentDialog == null || !progressPercentDialog.isShowing()) {
            View layout = View.inflate(info.context, R.layout.dialog_percent_progressbar, null);
            RelayoutViewTool.relayoutViewWithScale(layout, Library.screenScale);
            progressPercentDialog = ConfirmDialog.getInstance().createProgressDialog(info.context, layout, false);
            TextView dialog_loading_percnet_cancel = (TextView)layout.findViewById(R.id.dialog_loading_percnet_cancel);
            dialog_loading_percnet_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling swaps in a callback that ignores errors and only reports a 200
                    // result. This keeps the caller's original callback from firing after the user
                    // has left.
                    info.netRequestCallback = new NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception e, int code, String jsonString, boolean isByCash) {
                            if (code == 200) {
                                // If the transfer still succeeds after a cancel, the file at
                                // savePath is handed to downLoadFileFinishBack with the original
                                // context.
                                FileLoadInfo.downLoadFileFinishBack(info.context, info.savePath);
                            }
                        }
                    };
                    // Stops queued downloads first, then hides the dialog.
                    KutingshuoLibrary.getInstance().requestManager.quitDownloadQueue();
                    closePercentProgressBar(true);
                }
            });
            dialog_loading_percnet_txt = (TextView)layout.findViewById(R.id.dialog_loading_percnet_txt);
            // Each newly built dialog starts at 0% on both the label and the bar.
            dialog_loading_percnet_txt.setText("0%");
            percnet_progress_bar = (ProgressBar)layout.findViewById(R.id.percnet_progress_bar);
            percnet_progress_bar.setProgress(0);
            progressPercentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isHandled = true;
                    // Mirrors the cancel button, but only when isCanClose is true. Both callers
                    // pass false, so the back key is left to the default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && isCanClose) {
                        info.netRequestCallback = new NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception e, int code, String jsonString, boolean isByCash) {
                                if (code == 200) {
                                    FileLoadInfo.downLoadFileFinishBack(info.context, info.savePath);
                                }
                            }
                        };
                        KutingshuoLibrary.getInstance().requestManager.quitDownloadQueue();
                        closePercentProgressBar(true);
                    } else {
                        isHandled = false;
                    }
                    return isHandled;
                }
            });
        }
    }

    private synchronized boolean closePercentProgressBar(boolean isCanClose) {
        boolean isClose = false;
        // This method is synchronized like startPercentProgressBar, so building and dismissing the
        // dialog do not interleave on this instance.
        if (isCanClose && progressPercentDialog != null && progressPercentDialog.isShowing()) {
            progressPercentDialog.dismiss();
            isClose = true;
        }
        return isClose;
    }
}
