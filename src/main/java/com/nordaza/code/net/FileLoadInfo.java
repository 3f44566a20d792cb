/*
 * Downloads content zip packages and unpacks each one into a folder named after the zip. There are
 * three parallel flows: unit content (BaseActivity), reading books (FragmentActivity) and music
 * (Activity). A downLoadUtilZip method checks connectivity and asks NetLoading for a download URL.
 * The unit and read flows then show a confirmation dialog, while the music flow downloads at once.
 * On HTTP 200 the matching downLoadFileFinish method unzips and then notifies the activity or
 * sends a broadcast. The instance part only stores the request settings passed to its
 * constructors.
 */
package com.nordaza.code.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.nordaza.code.activity.BaseUnitActivity;
import com.nordaza.code.activity.practice.PracticeUnitActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.QiNiuLoadFileModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.util.ZipUtil;
import com.nordaza.code.widget.ConfirmDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileLoadInfo {

    public Map<String, Object> params = new HashMap<String, Object>();

    // 是否显示进度条
    boolean isShowBar = true;
    // 返回网络请求是否以 字符串格式 返回还是接口返回的结果
    boolean isResurt = true;
    // 下载 zip 包的服务器地址
    String url = "";
    // 保存下载 zip 压缩包的路径
    String savePath = "";
    // 网络请求回调
    public NetRequest.NetRequestCallback netRequestCallback = null;

    public Context context = null;

    // 进度条显示的文字
    public String showBarMsg = "数据加载中……";

    /**
     * isShowBar and isResurt keep their default of true. showBarMsg keeps its default text when
     * the argument is empty.
     */
    public FileLoadInfo(Context context, String url, String savePath, String showBarMsg, NetRequest.NetRequestCallback netRequestCallback){
        this.url = url;
        this.savePath = savePath;
        if(!CheckUtil.isEmpty(showBarMsg)){
            this.showBarMsg = showBarMsg;
        }
        this.context = context;
        this.netRequestCallback = netRequestCallback;
    }

    /**
     * This works like the shorter constructor, except that the caller sets both flags.
     */
    public FileLoadInfo(boolean isShowBar, boolean isResurt, String url, String savePath, String showBarMsg, Context context, NetRequest.NetRequestCallback netRequestCallback) {
        this.isShowBar = isShowBar;
        this.isResurt = isResurt;
        this.url = url;
        this.savePath = savePath;
        if(!CheckUtil.isEmpty(showBarMsg)){
            this.showBarMsg = showBarMsg;
        }
        this.context = context;
        this.netRequestCallback = netRequestCallback;
    }

    /**
     * 弹出确认框，确认后下载文件
     *
     * @param base
     * @param info
     * @param message    提示信息
     * @param contentUrl 下载地址
     * @param fileName   保存的文件名
     */
    public static void showDownloadDialog(final BaseActivity base, String info, String message, final String contentUrl, final String fileName) {
        String prompt = "";
        // Without WiFi, the prompt gains a line asking whether to download anyway. The download
        // itself starts only from clickOk.
        if (NetworkUtils.isWifiConnected(base)) {
            prompt = message;
        } else {
            prompt = message + "\n" + "未连接WIFI，是否下载!\n";
        }
        // The dialog can be dismissed, and clickCancel does nothing, so declining leaves nothing
        // downloaded.
        ConfirmDialog.getInstance().setCancelable(true);
        ConfirmDialog.getInstance().show(base,
                "", prompt, null, "下载", "取消",
                new ConfirmDialog.DialogCallback() {
                    @Override
                    public void clickOk(String msg) {
                        // The zip is saved as the download directory plus fileName.
                        // downLoadFileFinish rebuilds exactly this path, so both must get the same
                        // fileName.
                        String filePath = KutingshuoLibrary.getInstance().getDownloadDir() + fileName;
                        NetLoading.getInstance().downLoadFile(base, contentUrl, filePath, new NetRequest.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception error, int code, String string, boolean result) {
                                // Only HTTP 200 leads to unpacking; any other code shows the
                                // failure message and no file is processed.
                                if (code == 200) {
                                    downLoadFileFinish(base, fileName);
                                } else {
                                    BaseActivity.showKnownMessage(base, "下载失败!\n请检查网络或稍候重试!");
                                }
                            }
                        });
                    }

                    @Override
                    public void clickCancel() {
                    }
                });
    }

    /**
     * Book-store variant: the dialog and save path are the same as showDownloadDialog, but on
     * success it unpacks the zip and broadcasts the ReadBook instead of calling back into a unit
     * activity.
     */
    public static void showDownloadDialogRead(final FragmentActivity base, String info, String message, final String contentUrl, final String fileName, final ReadBook readBook) {
        String prompt = "";
        if (NetworkUtils.isWifiConnected(base)) {
            prompt = message;
        } else {
            prompt = message + "\n" + "未连接WIFI，是否下载!\n";
        }
        ConfirmDialog.getInstance().setCancelable(true);
        ConfirmDialog.getInstance().show(base,
                "", prompt, null, "下载", "取消",
                new ConfirmDialog.DialogCallback() {
                    @Override
                    public void clickOk(String msg) {
                        String filePath = KutingshuoLibrary.getInstance().getDownloadDir() + fileName;
                        NetLoading.getInstance().downLoadFile(base, contentUrl, filePath, new NetRequest.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception error, int code, String string, boolean result) {
                                if (code == 200) {
                                    downLoadFileFinishRead(base, fileName, readBook);
                                } else {
                                    BaseActivity.showKnownMessageFragment(base, "下载失败\n请检查网络或稍候重试!");
                                }
                            }
                        });
                    }

                    @Override
                    public void clickCancel() {
                    }
                });
    }

    /**
     * Unlike the other two dialogs, fileName is passed to downLoadFile as the full save path, with
     * no download-directory prefix. This matches downLoadFileFinishMusic, which also treats it as
     * a full path.
     */
    public static void showDownloadDialogMusic(final Activity context, String message, final String contentUrl, final String fileName) {
        String prompt = "";
        if (NetworkUtils.isWifiConnected(context)) {
            prompt = message;
        } else {
            prompt = message + "\n" + "未连接WIFI，是否下载!\n";
        }
        ConfirmDialog.getInstance().setCancelable(true);
        ConfirmDialog.getInstance().show(context,
                "", prompt, null, "下载", "取消",
                new ConfirmDialog.DialogCallback() {
                    @Override
                    public void clickOk(String msg) {
                        NetLoading.getInstance().downLoadFile(context, contentUrl, fileName, new NetRequest.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception error, int code, String string, boolean result) {
                                if (code == 200) {
                                    downLoadFileFinishMusic(context, fileName);
                                } else {
                                    BaseActivity.showKnownMessageContext(context, "下载失败\n请检查网络或稍候重试!");
                                }
                            }
                        });
                    }

                    @Override
                    public void clickCancel() {
                    }
                });
    }

    /**
     * Downloads without a confirmation dialog. savePath is a full path and goes unchanged to
     * downLoadFileFinishMusic.
     */
    public static void downloadMusicData(final Activity context, String url, final String savePath){
        NetLoading.getInstance().downLoadFile(context, url, savePath, new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int code, String string, boolean result) {
                if (code == 200) {
                    downLoadFileFinishMusic(context, savePath);
                } else {
                    BaseActivity.showKnownMessageContext(context, "下载失败\n请检查网络或稍候重试!");
                }
            }
        });
    }

    /**
     * If the zip is not on disk, nothing happens and the activity gets no callback.
     */
    public static void downLoadFileFinish(BaseActivity activity, String fileName) {
        try {
            if (new File(KutingshuoLibrary.getInstance().getDownloadDir() + fileName).exists()) {
                // The target folder is the file name cut at ".zip":
                // curriculum_3_book_12_unit_45.zip unpacks into curriculum_3_book_12_unit_45 in
                // the download directory. A name without ".zip" makes indexOf return -1, so
                // substring throws, and the catch block only prints it. The cast to
                // BaseUnitActivity runs after unpacking, so a caller of another type leaves files
                // unpacked but gets no onUnzipFinished.
                ZipUtil.unzip(new File(KutingshuoLibrary.getInstance().getDownloadDir() + fileName), new File(KutingshuoLibrary.getInstance().getDownloadDir() + fileName.substring(0, fileName.indexOf(".zip"))));
                ((BaseUnitActivity) activity).onUnzipFinished(fileName.substring(0, fileName.indexOf(".zip")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downLoadFileFinishRead(FragmentActivity activity, String fileName, ReadBook readBook) {
        try {
            if (new File(KutingshuoLibrary.getInstance().getDownloadDir() + fileName).exists()) {
                ZipUtil.unzip(new File(KutingshuoLibrary.getInstance().getDownloadDir() + fileName), new File(KutingshuoLibrary.getInstance().getDownloadDir() + fileName.substring(0, fileName.indexOf(".zip"))));
                // The broadcast is sent only if unzip returned without throwing. The ReadBook
                // travels in the "msg" extra.
                Intent intent = new Intent("bookstorefragment.msg");
                intent.putExtra("msg", readBook);
                activity.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downLoadFileFinishMusic(Context context, String fileName) {
        try {
            if (new File(fileName).exists()) {
                ZipUtil.unzip(new File(fileName), new File(fileName.substring(0, fileName.indexOf(".zip"))));
                // The extra carries the zip's full path, not the folder it was unpacked into.
                Intent intent = new Intent(BroadcastConstants.MUSIC_DOWNLOAD_ACTION);
                intent.putExtra(BroadcastConstants.MUSIC_FILE_PATH_EXTRA, fileName);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpack-only variant that sends no notification. fileName is a full path here.
     */
    public static void downLoadFileFinishBack(Context activity, String fileName) {
        try {
            if (new File(fileName).exists()) {
                ZipUtil.unzip(new File(fileName), new File(fileName.substring(0, fileName.indexOf(".zip"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if any one of the three NetworkUtils checks passes. Each downLoadUtilZip method
     * returns early with a message when all three fail.
     */
    public static boolean isContentStatus(Context context) {
        return NetworkUtils.isConnectNetwork(context)
                || NetworkUtils.isWifiConnected(context)
                || NetworkUtils.isWap(context);
    }

    public static void downLoadUtilZip(final BaseActivity context, int position, final String unit_id, final String book_id, final String fileTimsmp) {
        if (!isContentStatus(context)) {
            BaseActivity.showKnownMessage(context, "没有网络哦,\n快把网络打开吧!");
            return;
        }
        NetLoading.getInstance().getZipDownloadUrl(context, unit_id, "1", new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int code, String string, boolean result) {
                try {
                    // Parsing happens before the status check, so a body that fails to parse lands
                    // in the catch and shows the no-URL toast, whatever the code.
                    QiNiuLoadFileModel model = ModelParser.parseModel(string, QiNiuLoadFileModel.class);
                    if (code == 200) {
                        if(CheckUtil.isEmpty(model.data.url)){
                            ToastUtil.toast("无法获取下载地址！");
                        }else {
                            if (!CheckUtil.isEmpty(model)) {
                                DebugConfig.load();
                                final String fileName = "curriculum_" + DebugConfig.curriculumId + "_book_" + book_id + "_unit_" + unit_id + ".zip";
                                // Practice unit screens use an "exercise_unit" name, so their zip
                                // and folder differ from plain units. Curriculum 3, book 12 and
                                // unit 45 give curriculum_3_book_12_exercise_unit_45.zip instead
                                // of curriculum_3_book_12_unit_45.zip.
                                if (context instanceof PracticeUnitActivity) {
                                    DebugConfig.load();
                                    final String fileNameTemp = "curriculum_" + DebugConfig.curriculumId + "_book_" + book_id + "_exercise_unit_" + unit_id + ".zip";
                                    showDownloadDialog(context, "", "内容未下载哦!", model.data.url, fileNameTemp);
                                } else {
                                    showDownloadDialog(context, "", "内容未下载哦!", model.data.url, fileName);
                                }
                            }
                        }

                    } else {
                        BaseActivity.showKnownMessage(context, "下载失败\n请检查网络或稍候重试!");
                    }
                } catch (Exception e) {
                    ToastUtil.toast("无法获取下载地址！");
                }
            }
        });
    }

    public static void downLoadUtilZipRead(final FragmentActivity context, final String unit_id, final String book_id, final String book_name, final ReadBook readBook) {
        if (!isContentStatus(context)) {
            BaseActivity.showKnownMessageFragment(context, "没有网络哦,\n快把网络打开吧!");
            return;
        }
        // The URL request sends the stored login user id, with an empty default, and the book id.
        // unit_id only shapes the local file name.
        String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        NetLoading.getInstance().getZipDownloadUrlRead(context, userId, book_id, "1", new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int code, String string, boolean result) {
                try {
                    if (code == 200) {
                        QiNiuLoadFileModel model = ModelParser.parseModel(string, QiNiuLoadFileModel.class);
                        if(CheckUtil.isEmpty(model.data.url)){
                            ToastUtil.toast("无法获取下载地址！");
                        }else {
                            if (!CheckUtil.isEmpty(model)) {
                                DebugConfig.load();
                                // book_id fills the book position of the name here.
                                String filename = "curriculum_" + DebugConfig.curriculumId + "_book_" + book_id + "_unit_" + unit_id + ".zip";
                                // Before the dialog appears, delete is called on any earlier zip
                                // and unpacked folder with the same name, so the new download is
                                // written where the old one was.
                                File file = new File(KutingshuoLibrary.getInstance().getDownloadDir() + filename);
                                if (file.exists()) {
                                    file.delete();
                                }
                                File folder = new File(KutingshuoLibrary.getInstance().getDownloadDir() + filename.substring(0, filename.indexOf(".zip")));
                                if (folder.exists()) {
                                    folder.delete();
                                }
                                showDownloadDialogRead(context, "", "内容未下载哦!", model.data.url, filename, readBook);
                            }
                        }
                    } else {
                        BaseActivity.showKnownMessageFragment(context, "下载失败\n请检查网络或稍候重试!");
                    }
                } catch (Exception e) {
                    ToastUtil.toast("无法获取下载地址！");
                }
            }
        });
    }

    /**
     * Music flow: it reads data.urls rather than data.url and skips the dialog, downloading
     * straight into the download directory.
     */
    public static void downLoadUtilZipMusic(final Activity context, final String app_id, final String book_id) {
        if (!isContentStatus(context)) {
            BaseActivity.showKnownMessageContext(context, "没有网络哦,\n快把网络打开吧!");
            return;
        }
        NetLoading.getInstance().getZipDownloadUrlMusic(context, app_id, book_id, "1", new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int code, String string, boolean result) {
                try {
                    if (code == 200) {
                        // Unlike downLoadUtilZip, the body is parsed only after a 200.
                        QiNiuLoadFileModel model = ModelParser.parseModel(string, QiNiuLoadFileModel.class);
                        if(CheckUtil.isEmpty(model.data.urls)){
                            ToastUtil.toast("无法获取下载地址！");
                        }else {
                            if (!CheckUtil.isEmpty(model)) {
                                // The name is a full path. For example, app 3 and book 7 give
                                // appid_3_bookid_7.zip in the download directory, which unpacks
                                // into appid_3_bookid_7 beside it.
                                String filename = KutingshuoLibrary.getInstance().getDownloadDir() + "appid_" + app_id + "_bookid_" + book_id + ".zip";
                                File file = new File(filename);
                                if (file.exists()) {
                                    file.delete();
                                }
                                File folder = new File(filename.substring(0, filename.indexOf(".zip")));
                                if (folder.exists()) {
                                    folder.delete();
                                }
                                downloadMusicData(context, model.data.urls, filename);
                            }
                        }
                    } else {
                        BaseActivity.showKnownMessageContext(context, "下载失败\n请检查网络或稍候重试!");
                    }
                } catch (Exception e) {
                    ToastUtil.toast("无法获取下载地址！");
                }
            }
        });
    }

}
