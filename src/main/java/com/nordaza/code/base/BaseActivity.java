/*
 * Base class for the app's activities that gathers shared helpers on top of TitleBarActivity. A
 * process-wide static mode and a per-instance userType are sorted into groups by the isMode and
 * isUserType checks. One lazily built PopupWindow is shown by the popup methods and hidden on the
 * UI thread through PopupHandler, which is fed by DismissTimerThread and ProgressThread. Sharing
 * runs from fetchShareData to shareListenContent to shareCount, with ShareAndLoginHelper.sharing
 * reset along the way. The class also decodes bitmaps with a memory fallback, cleans up sentence
 * text, and hooks analytics, push and recorder cleanup into the lifecycle.
 */
package com.nordaza.code.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.nordaza.code.CActivityGroup;
import com.nordaza.code.thirdparty.PushTokenHelper;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.activity.shareandlogin.ShareAndLoginHelper;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.CountUpModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.entity.DataArray;
import com.nordaza.code.model.entity.ShareEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.service.ShareSchemeHandler;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.NetWorkUtil;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.StorageUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.ConfirmDialog;
import com.nordaza.xbzgz.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * activity的基础类，处理一些公用的方法
 * 
 */
public abstract class BaseActivity extends TitleBarActivity {
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_41 = 41;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_13 = 13;
	public static final int CODE_1000 = 1000;
	public static final int CODE_SCHOOL_NAME = 1100;
	public static final int CODE_1101 = 1101;
	public static final int CODE_JOIN_CLASS = 1102;
	public static final int CODE_1103 = 1103;
	public static final int CODE_1104 = 1104;
	public static final int CODE_1105 = 1105;
	public static final int CODE_1106 = 1106;
	public static final int CODE_REGISTER = 1107;

	public static final int CODE_1108 = 1108;
	public static final int CODE_1108_ALT = 1108;
	public static final int CODE_1109 = 1109;
	/**
	 * These three values are used as Message.what codes for popupHandler.
	 */
	public static final int MSG_DISMISS_POPUP = 14;
	public static final int MSG_PROGRESS_SUCCESS = 15;
	public static final int MSG_PROGRESS_FAILURE = 16;
	public static final int CODE_NEG_ONE = -1;
	public static final int CODE_ONE = 1;
	
	/**
	 * setResultBool and setResultString both write under this one key, one as a boolean and one as
	 * a String, so the receiver must read it with the type that was written.
	 */
	public static final String EXTRA_RESULT_BACK = "INTENT_RESULT_BACK";

	/**
	 * This is static, so a background loaded by one activity is returned by getBackground in every
	 * activity until it is loaded again.
	 */
	protected static Drawable background = null;

	protected ShareSchemeHandler shareHelper = new ShareSchemeHandler();

	/**
	 * The handler is bound to the main looper, so handleMessage runs on the UI thread even when
	 * the message is sent from a worker thread. Popup dismissal has to run there.
	 */
	public class PopupHandler extends Handler {
		public PopupHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only MSG_DISMISS_POPUP, sent by DismissTimerThread, dismisses the popup. Other codes such
			// as MSG_PROGRESS_SUCCESS and MSG_PROGRESS_FAILURE fall through to default.
			switch (msg.what) {
			case MSG_DISMISS_POPUP:
				dismissPopup();
				break;
			default:
				break;
			}
		}
	}

	public PopupWindow popupWindow = null;
	/** 弹出框 */
	public View popupView = null;
	public TextView popupMessageView = null;/* 提示语view */
	/** 进度回调 */
	public interface ProgressCallback {
		/**
		 * 进度走完是否根据后台数据显示结果
		 */
		boolean isRetryable();

		/**
		 * 成功调用的接口
		 */
		boolean onSuccess();

		/**
		 * 失败调用的接口
		 */
		boolean onFailure();

		/**
		 * 是否要取消进度
		 */
		boolean isCancelled();
	}

	protected ProgressCallback progressCallback = null;
	/**
	 * 进度线程
	 */
	protected ProgressThread progressThread = null;
	/**
	 * 弹出框延时隐藏线程
	 */
	protected DismissTimerThread dismissTimerThread = null;
	protected PopupHandler popupHandler = null;
	/**
	 * The default -1 matches none of the isUserType groups, so all three return false until a
	 * subclass sets a value.
	 */
	protected int userType = -1;

	/**
	 * The lists and the unit are created empty, so a fresh BookData never holds null members.
	 */
	public static class BookData {
		public List<SentenceXML> sentences = new ArrayList<SentenceXML>();
		public NetUnitModel unit = new NetUnitModel();
		public List<NewCourseModel> courses = new ArrayList<NewCourseModel>();
	}
	/**
	 * This is static, so it is shared by every activity in the process. It starts at -1, which
	 * falls in no isMode group.
	 */
	protected static int mode = -1;
	/**
	 * 设置当前状态（模式）
	 */
	public static boolean setMode(int mode){
		// This always returns false, whatever value is stored.
		BaseActivity.mode = mode;
		return false;
	}
	/**
	 * 获取当前状态（模式）
	 */
	public int getMode(){
		return mode;
	}
	/**
	 * 当前模式是否为 0 或 7
	 */
	public static boolean isModeBasic() {
		return (BaseActivity.mode == CODE_0 || CODE_7 == BaseActivity.mode);
	}		

	/**
	 * 当前模式是否为 1 或 13
	 */
	public static boolean isModeListen() {
		return (BaseActivity.mode == CODE_1 || CODE_13 == BaseActivity.mode);
	}
	
	/**
	 * 当前模式是否为 2、4 或 41
	 */
	public static boolean isModePractice() {
		return (BaseActivity.mode == CODE_2||
				CODE_4 == BaseActivity.mode || CODE_41 == BaseActivity.mode);
	}
	
	/**
	 * 当前模式是否为 3 或 6
	 */
	public static boolean isModeExam() {
		return (BaseActivity.mode == CODE_3 || CODE_6 == BaseActivity.mode);
	}
	/**
	 * Unlike isModeBasic, this group also counts 1 and 13, which isModeListen covers for mode.
	 */
	public boolean isUserTypeBasic() {
		return (this.userType == CODE_0 || CODE_1 == this.userType
				|| CODE_7 == this.userType || CODE_13 == this.userType);
	}		
	public boolean isUserTypePractice() {
		return (this.userType == CODE_2||
				CODE_4 == this.userType || CODE_41 == this.userType);
	}
	public boolean isUserTypeExam() {
		return (this.userType == CODE_3 || CODE_6 == this.userType);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics is paired with the onPause call below. The push agent is then told the
		// app started, and the push token is registered.
		MobclickAgent.onResume(this);
		PushAgent.getInstance(this).onAppStart();
		PushTokenHelper.registerPush(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// This ensures that no popup stays shown once the activity leaves the foreground.
		dismissPopup();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The recorder made by initRecorder holds the microphone until it is released.
		if (!CheckUtil.isEmpty(recorder)) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 跳转到链接具体的内容
	 * @param serviceID
	 * @param url
	 * @param image
	 */
	public void openLink(int serviceID,boolean share,String title,String url,String image){
		if(CheckUtil.isEmpty(url))return;
		if (url.indexOf("sharekutingshuo://")>=0&&this.shareHelper.handleUrl(this, url)) {
			return;
		}
		// A serviceID of 0 opens the URL inside WebActivity, which receives the title, share flag
		// and image. Any other value passes only the URL to an external ACTION_VIEW handler, so
		// share and image are not used on that path.
		if (serviceID==0) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("web_share", share);
			intent.putExtra("web_url", url);
			intent.putExtra("web_img", image);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}

	/**
	 * 检查网络状态，如果没有网络，跳出网络提示框
	 * 
	 * @return
	 */

	protected boolean checkNetworkOrShowDialog() {
		if (!NetWorkUtil.checkNetworkConnection(this)) {

			// The method returns false after the dialog is shown, so callers should stop their
			// network work whenever it returns false.
			ConfirmDialog.getInstance().showLayout(this, "请打开网络连接",
					"知道了", R.layout.dialog_msg,true,true);
			return false;
		}
		return true;
	}



	/**
	 * 毫秒转换成 分:秒 形式
	 * 
	 * @param duration
	 * @return 分:秒
	 */
	public String formatDuration(int duration) {
		// Seconds are not zero-padded. For example, 125000 ms gives 125 s, which becomes "2:5".
		// Milliseconds below a whole second are dropped.
		int sec = duration / 1000;
		return String.valueOf(sec / 60) + ":" + sec % 60;
	}

	/**
	 * 显示购买弹出框
	 */
	protected void showBuyDialog() {

				
		String bookImageName = (String) PreferencesUtil.getPreferences(
				"USER_CHOOSE_BOOK_NAME_IMG", "");
		
		InputStream is = null;
		Drawable bookImage = null;
		
		try {
			// The image is read only when a book image name is stored. Otherwise bookImage stays
			// null and the dialog is shown without an image.
			if(!CheckUtil.isEmpty(bookImageName)) {
				is = this.getAssets().open(
					"bookimg" + "/" + bookImageName);
				bookImage = Drawable.createFromStream(is, PreferencesUtil
						.getPreferences("USER_CHOOSE_BOOK_NAME_IMG",
								"img"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}

		// Html.fromHtml returns a Spanned, and concatenating it into a String keeps only its text.
		// The message therefore reads 花费Y12.0购买 followed by the stored book name and grade.
		String msg = "花费"+Html.fromHtml("<font color='#5ECFB9'>Y" + 12.0f + "<font>")+"购买"
				+ (String) PreferencesUtil.getPreferences(
						"USER_CHOOSE_BOOK_NAME", "") + (String) PreferencesUtil.getPreferences(
								"USER_CHOOSE_BOOK_NAME_GRADE", "") + "吗？";

		ConfirmDialog.getInstance().showWithImage(this, "购买提示", msg,
				bookImage, "取消购买", "买买买", new ConfirmDialog.DialogCallback() {
					@Override
					public void clickOk(String param) {

					}

					@Override
					public void clickCancel() {

					}
				});

	}
	/**
	 * 显示下载提示框
	 */
	protected void showDownloadDialog(String wifiTitle,String wifiMessage){
		// On Wi-Fi the caller's title and message are shown. On any other connection a fixed
		// warning about using mobile data replaces both.
		boolean isWifi = NetworkUtils.isWifiConnected(this);
		String title = "网络确认";
		if (isWifi) {
			title = wifiTitle;
		}
		String message = "当前用的是流量是否确认下载";
		if (isWifi) {
			message = wifiMessage;
		}
		ConfirmDialog.getInstance().showConfirm(this, title, message, null,
				"下载", "取消", new ConfirmDialog.DialogCallback() {

					@Override
					public void clickOk(String param) {
						
					}

					@Override
					public void clickCancel() {
					}
				});
	}

	protected void onUserMsgReceived(String result) {
		UserMsgModel userMsgModel = ModelParser
				.parseModel(result, UserMsgModel.class);

		// When the response code passes, the user data is stored in the Token singleton and
		// persisted. The main CActivityGroup is then started and this activity is finished, so
		// back navigation does not return here.
		if (userMsgModel.CheckCodeMsg()) {
			Token.getInstance().userMsgModel = userMsgModel.data;
			Token.getInstance().userMsgModel.putUserMsg();
			Intent intent = new Intent(this, CActivityGroup.class);
			this.startActivity(intent);
			this.finish();
		}
	}

	/**
	 * 发送切换tab广播
	 * 
	 * @param pageActionCode
	 */
	protected void sendPageChangeBroadcast(int pageActionCode) {
		Intent chagePageActionIntent = new Intent(
				CActivityGroup.ACTION_CHANGE_PAGE);
		chagePageActionIntent.putExtra(
				CActivityGroup.ACTION_CHANGE_PAGE, pageActionCode);
		sendBroadcast(chagePageActionIntent);
	}
	protected void setResultBool(int resultCode,boolean isSuccess) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT_BACK, isSuccess);
		setResult(resultCode, intent);
	}
	protected void setResultString(int resultCode,String result) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT_BACK, result);
		setResult(resultCode, intent);
	}
	/*==========================图片读取，显示效果====================*/

	/**
	 * 加载背景
	 * @param path
	 */
	public void loadBackground(String path) {
		// The path is resolved relative to the library's data directory and decoded at the higher
		// quality when memory allows.
		Bitmap bm = this.decodeBitmap(true,KutingshuoLibrary.getInstance().getDataPath() + path);
		background = new BitmapDrawable(bm);
	}
	/**
	 * 获取背景
	 */
	public static Drawable getBackground(){
		return background;
	}

	public Drawable loadBitmapDrawable(String path) {
		return this.loadDrawable(true, path);
	}
	public Drawable loadDrawable(boolean isHigh,String path) {
		Bitmap bm = this.decodeBitmap(isHigh, path);
		// When decoding fails, null is returned instead of a drawable with no bitmap.
		return CheckUtil.isEmpty(bm) ? null :new BitmapDrawable(bm);
	}

	/**
	 * 从存储中读取图片
	 * @param path
	 */
	public static Bitmap decodeBitmap(boolean isHigh, String path) {
		InputStream fis = null;
		Bitmap bitmap = null;
		// A null path skips the whole try block, so no stream is opened and null is returned.
		if(path!=null)
		try {
			fis = StorageUtil.openInputStream(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// ARGB_8888 uses 4 bytes per pixel and ARGB_4444 uses 2. The larger format is used
			// only when the caller asks for high quality and the library reports that memory may
			// be used.
			if(KutingshuoLibrary.getInstance().canUseMemory()&&isHigh){
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}else{
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			}

			bitmap = BitmapFactory.decodeStream(fis, null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
			// On OutOfMemoryError the library flag is cleared and PMEMORY_CAN_USED is persisted as
			// false, and the method returns null.
			KutingshuoLibrary.getInstance().memoryCanUsed = false;
			PreferencesUtil.putPreferences("PMEMORY_CAN_USED",false);
		}
		catch (Exception e) {
			Log.e("test", e.toString());
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return bitmap;
	}


	/**
	 * 获取进度提示文字，根据数值追加省略号
	 * 
	 * @param value
	 * @return
	 */
	public String getProgressText(int value) {
		String text = getResources().getString(
				R.string.study_score_progressbar_text);
		// Values below 1 get no dots. After that the dots cycle with the counter: 1 gives ".", 2
		// gives "..", 3 gives "...", and 4 gives "." again.
		if (value < 1)
			return text;
		switch (value % 3) {
		case 0:
			return text + "...";
		case 1:
			return text + ".";
		case 2:
			return text + "..";
		}
		return text;
	}

	/**
	 * 弹出框显示(活动中弹出)
	 * @param strmsg		文字信息
	 * @param parentView	父View
	 */
	public void showPopup(String strmsg, View parentView, int gravity) {
		try {
			// The popup is built once and then reused. Every later call only replaces the message
			// text, and this method shares popupWindow with showPopupWithContext.
			if (popupWindow == null) {
				popupView = LayoutInflater.from(this).inflate(
						R.layout.popupwindow_layout, null);
				popupMessageView = (TextView) popupView
						.findViewById(R.id.popup_msg_tv);
				popupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			popupMessageView.setText(strmsg);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			// The popup is always placed at the top of the parent's window with a 120-pixel
			// vertical offset.
			popupWindow.showAtLocation(parentView, Gravity.TOP, 0, 120);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 弹出框显示(服务弹出)
	 * @param context		上下文
	 * @param strmsg		文字信息
	 * @param parentView	父View
	 */
	public void showPopupWithContext(Context context,String strmsg, View parentView) {
		try {
			if (popupWindow == null) {
				popupView = LayoutInflater.from(context).inflate(
						R.layout.popupwindow_layout, null);
				popupMessageView = (TextView) popupView
						.findViewById(R.id.popup_msg_tv);
				popupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			popupMessageView.setText(strmsg);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.showAtLocation(parentView, Gravity.TOP, 0, 120);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出框进度条显示
	 */
	public void startProgress(String message, Boolean success,
			ProgressCallback callback) {
		// No progress starts while a popup is showing. A callback is stored only when none is
		// held, so later callbacks are ignored while the first one remains.
		if (this.isPopupShowing())
			return;
		if (CheckUtil.isEmpty(this.progressCallback))
			this.progressCallback = callback;
		NetRequest.getInstance().startProgressBar(this, message,
				true, true);
		// Success is unboxed here, so the ProgressThread is told in advance whether to report
		// success or failure.
		progressThread = new ProgressThread(success);
		progressThread.start();
	}
	/**
	 * 弹出框是否显示
	 */
	public boolean isPopupShowing() {
		return CheckUtil.isEmpty(this.popupWindow) ? false
				: this.popupWindow.isShowing();
	}
	/**
	 * 弹出框隐藏
	 */
	public void dismissPopup() {
		if (!CheckUtil.isEmpty(this.popupWindow)
				&& this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
	}
	
	/**
	 * 弹出框显示后，两秒后自动隐藏
	 * @param ct
	 * @param str
	 * @param parentView
	 */
	public void showPopupAndDismissLater(Context ct,String str,View parentView){
		// Nothing happens while a popup is already showing. Otherwise the popup is shown and a
		// timer thread dismisses it about two seconds later through PopupHandler.
		if (this.isPopupShowing())
			return;
		showPopupWithContext(ct, str, parentView);
		this.dismissTimerThread = new DismissTimerThread();
		this.dismissTimerThread.start();
	}
	/**
	 * 网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context){
		// The network counts as available when any one of the three checks passes.
		return (NetworkUtils.isConnectNetwork(context)
                || NetworkUtils.isWifiConnected(context)
                || NetworkUtils.isWap(context));
	}
	/**
	 * 显示消息提示对话框(活动中弹出)
	 * @param mtext  提示语
	 */
	public static void showKnownMessage(BaseActivity context, String mtext) {
		ConfirmDialog.getInstance().showMessage(context,true, null, "", mtext, "知道了",
				new ConfirmDialog.DialogCallback() {
					@Override
					public void clickOk(String param) {
						
					}

					@Override
					public void clickCancel() {
						
					}
				});
	}
	/**
	 * 显示消息提示对话框（Fragmen中弹出）
	 * @param mtext
	 */
	public static void showKnownMessageFragment(FragmentActivity context, String mtext) {
		ConfirmDialog.getInstance().showMessage(context,true, null, "", mtext, "知道了",
				new ConfirmDialog.DialogCallback() {
					@Override
					public void clickOk(String param) {
						
					}

					@Override
					public void clickCancel() {
						
					}
				});
	}
	/**
	 * 显示消息提示对话框(服务中弹出)
	 * @param context
	 * @param mtext
	 */
	public static void showKnownMessageContext(Context context,String mtext){
		ConfirmDialog.getInstance().showMessage(context,true, null, "", mtext, "知道了",
				new ConfirmDialog.DialogCallback() {
					@Override
					public void clickOk(String param) {
						
					}

					@Override
					public void clickCancel() {
						
					}
				});
	}
	/**
	 * 启动服务1
	 */
	public void startKtsServiceA(){
		// The intent is addressed with the library's application context. It differs from
		// startKtsServiceB only in the action code it passes, and both send index -1.
		Intent intent = new Intent(KutingshuoLibrary.getInstance(),ServiceKTS.class);
		intent.putExtra(BroadcastConstants.EXTRA_SERVICE_ACTION, 1000);
		intent.putExtra(BroadcastConstants.EXTRA_SERVICE_INDEX, CODE_NEG_ONE);
		startService(intent);
	}
	/**
	 * 启动服务2
	 */
	public void startKtsServiceB(){
		Intent intent = new Intent(KutingshuoLibrary.getInstance(),ServiceKTS.class);
		intent.putExtra(BroadcastConstants.EXTRA_SERVICE_ACTION, 1004);
		intent.putExtra(BroadcastConstants.EXTRA_SERVICE_INDEX, CODE_NEG_ONE);
		startService(intent);
	}
	/**
	 * 合并重复空格。 去空格
	 * @param content
	 * @return
	 */
	public static String collapseSpaces(String content) {
		// Each pass turns every pair of spaces into one, so runs of up to eight spaces collapse to
		// one. For example, nine spaces shrink to 5, then 3, then 2.
		return content.replace("  ", " ").replace("  ", " ")
				.replace("  ", " ");
	}
	/**
	 * 去掉 : 和 . ，两侧都是数字时保留
	 */
	private static String stripTimeSeparators(String content){
		// Only the first occurrence of each separator is examined. If it is at the first or last
		// position, or is not between two digits, every occurrence of that separator is removed.
		// If it is between digits, every occurrence is kept.
		String separator[] = new String[]{":", "."};
		for(String sep : separator){
			int index = content.indexOf(sep);
			// Worked example: for "10:30." the colon at index 2 lies between '0' and '3', so it is
			// kept. The dot at index 5 exceeds length minus 2, which is 4, so it is removed,
			// giving "10:30".
			if(index < 1 || index > content.length() - 2){
				content = content.replace(sep, "");
			}else if(isDigit(content.charAt(index - 1))){
				if(!isDigit(content.charAt(index + 1))){
					content = content.replace(sep, "");
				}
			}else{
				content = content.replace(sep, "");
			}
			content = collapseSpaces(content);
			// Only one trailing space is trimmed, and this happens after each separator pass.
			if(content.endsWith(" ")){
				content = content.substring(0, content.length() - 1);
			}
		}
		return content;
	}
	/**
	 * 剥去符号 
	 * @param content
	 * @return
	 */
	public static String removeSymbols(String content) {
		// Commas, question and exclamation marks, slashes, equals signs, em dashes, at signs,
		// double quotes, semicolons and parentheses are removed. Colons and dots are then handled
		// by stripTimeSeparators.
		return stripTimeSeparators(content
				.replaceAll(",|\\?|!|/|=|\\u2014|@|\"|;|\\(|\\)", ""));
	}
	/**
	 * 是否数字
	 * @param c
	 * @return
	 */
	public static boolean isDigit(char c){
		// Only the ASCII digits 0 to 9 count. Other Unicode digits return false.
		return (c >= '0' && c <= '9');
	}

	/**
	 * 上报统计并保存返回的计数
	 * 
	 */
	public void countUpBook(final Context ct, final String type) {
		// Reachability is checked on ct, but the request itself is sent with this activity as its
		// context.
		if (!isNetworkAvailable(ct))
			return;
		NetLoading.getInstance().countUp(this,
				"" + NetBookModel.getBookId(), type,
				new NetRequest.NetRequestCallback() {

					@Override
					public void requestSuccess(Exception e, int statusCode,
							String result, boolean fromCache) {
						if (statusCode == 200) {
							CountUpModel countUpModel = ModelParser
									.parseModel(result, CountUpModel.class);

							if (!CheckUtil.isEmpty(countUpModel)
									&& countUpModel.CheckCode()) {
								if (!CheckUtil.isEmpty(countUpModel.data)) {
									if (!CheckUtil
											.isEmpty(countUpModel.data.countAll)) {
										for (int i = 0; i < countUpModel.data.countAll
												.size(); i++) {
											// Type "1" is saved as the book count, "3" as the
											// listen count and "2" as the practice count. Entries
											// of any other type are skipped, and a later entry of
											// the same type overwrites an earlier one.
											if (countUpModel.data.countAll
													.get(i).getType().compareTo("1")==0) {
												//书本统计数
												PreferencesUtil.putPreferences(
														"count_book_sum",
														countUpModel.data.countAll
																.get(i).getSum());
											} else if (countUpModel.data.countAll
													.get(i).getType().compareTo("3")==0) {
												//听力统计数
												PreferencesUtil.putPreferences(
														"count_listen_sum",
														countUpModel.data.countAll
																.get(i).getSum());
											} else if (countUpModel.data.countAll
													.get(i).getType().compareTo("2")==0) {
												//练习统计数
												PreferencesUtil.putPreferences(
													"count_practice_sum",
													countUpModel.data.countAll
															.get(i).getSum());
											}
										}
									}
								}
							}
						}

					}
				});
	}

	/**
	 * 分享内容统计
	 * 
	 * @param type
	 * @param contentId
	 */
	public void shareCount(final Context ct,String type,String contentId) {
		// The request is sent only when the network is reachable and both type and contentId are
		// non-empty.
		if (!isNetworkAvailable(ct) || CheckUtil.isEmpty(type) || CheckUtil.isEmpty(contentId))
			return;
		NetLoading.getInstance().setShareCount(ct, type, contentId,new NetRequest.NetRequestCallback() {
			
			@Override
			public void requestSuccess(Exception e, int statusCode,String result,
					boolean fromCache) {
				if (statusCode==200) {
					DataArray dataArray = ModelParser.parseModel(result, DataArray.class);
					if (!CheckUtil.isEmpty(dataArray) && dataArray.CheckCode()) {
						// The sharing flag is cleared only when the response is 200 and its code
						// check passes.
						ShareAndLoginHelper.sharing = false ;//重置分享是否进行	
					}
				}
			}
		});
	}

	/**
	 * 获取分享内容
	 * 
	 * @param ct
	 * @param shareInfoId
	 * @param type
	 */
	public void fetchShareData(final Context ct,String type,final String relateId) {
		NetLoading.getInstance().getShareData(ct, type,relateId, new NetRequest.NetRequestCallback() {

			@Override
			public void requestSuccess(Exception e, int statusCode,
					String result, boolean fromCache) {
				if (statusCode == 200) {
					BannerEntity.ListenShareEntity listenShareEntity = ModelParser
							.parseModel(result,BannerEntity.ListenShareEntity.class);
					if (!CheckUtil.isEmpty(listenShareEntity)
							&& listenShareEntity.CheckCode()
							&& !CheckUtil.isEmpty(listenShareEntity.data)) {
						// The entity is kept in listenShare for any caller. Only a DetailActivity
						// context shares at once, with type 2, "-1" as score and this method's
						// relateId as shareId.
						listenShare = listenShareEntity.data;
						if(ct instanceof DetailActivity){
							shareListenContent(ct,listenShare,String.valueOf(NetBookModel.getBookId()),relateId,2, "-1");
						}
					} else {
						// An invalid body produces a generic toast, while a non-200 status
						// produces a toast showing the status code.
						ToastUtil.toast("数据访问失败");
					}
				} else {
					ToastUtil.toast("错误码:" + statusCode);
				}
			}
		});
	}

	/**
	 * 分享内容
	 * @param listenShare
	 * @param bookId
	 */
	public void shareListenContent(final Context ct,final BannerEntity.ListenShareEntity listenShare,String bookId,String shareId,int type,String score){
		if (!CheckUtil.isEmpty(listenShare)) {
			ShareEntity shareEntity = new ShareEntity();
			shareEntity.title = listenShare.getTitle();
			shareEntity.imageUrl = listenShare.getImage();
			shareEntity.text = listenShare.getSubtitle();
			shareEntity.url = listenShare.getLocation();
			shareEntity.site = "掌上新标准";
			// Only URLs containing learning.example are rewritten by Token.addShareInfo with the
			// type, book, share id and score. The resulting URL is then reused as both titleUrl
			// and siteUrl.
			if (!CheckUtil.isEmpty(shareEntity.url) && shareEntity.url.indexOf("learning.example") >=0 ) {
				shareEntity.url = Token.getInstance().addShareInfo(ct, shareEntity.url, type, bookId, shareId,score);
			}
			shareEntity.titleUrl = shareEntity.url;
			shareEntity.siteUrl = shareEntity.url;
			shareEntity.venueName = listenShare.getName();
			ShareAndLoginHelper.getInstance ( )
	        .share ( ct , shareEntity , new ShareAndLoginHelper.ShareCallback (  ) {
	            @Override
	            public void onComplete ( Platform platform , HashMap<String , Object> hashMap ) {
	            	ShareAndLoginHelper.sharing = false ;//重置分享是否进行
	               // The share count is reported only when the share completes, using the same
	               // type and shareId that were passed in.
	               shareCount(ct, String.valueOf(type), shareId);
	            }

	            @Override
	            public void onError ( Platform platform , int i ,  Throwable throwable ) {
	            	ShareAndLoginHelper.sharing = false ;//重置分享是否进行	
	            }

	            @Override
	            public void onCancel ( Platform platform , int i ) {
	            	ShareAndLoginHelper.sharing = false ;//重置分享是否进行	
	            }
	        } );
		}
	}
	/**
	 * This field is filled by fetchShareData and stays null until a valid share entity arrives.
	 */
	public BannerEntity.ListenShareEntity listenShare = null;
	class ProgressThread extends Thread {

		private boolean success = false;

		public ProgressThread(boolean success) {
			this.success = success;
		}

		@Override
		public void run() {

			super.run();

			try {

				// The callbacks run on this worker thread, not the UI thread. Their results are
				// ignored, and MSG_PROGRESS_SUCCESS or MSG_PROGRESS_FAILURE is posted afterwards either way.
				if (this.success) {
					if (!CheckUtil.isEmpty(progressCallback))
						progressCallback.onSuccess();
					popupHandler
							.sendMessage(popupHandler.obtainMessage(MSG_PROGRESS_SUCCESS));
				} else {
					if (!CheckUtil.isEmpty(progressCallback))
						progressCallback.onFailure();
					popupHandler
							.sendMessage(popupHandler.obtainMessage(MSG_PROGRESS_FAILURE));
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	class DismissTimerThread extends Thread {

		@Override
		public void run() {

			super.run();

			try {
				// The popup is dismissed about two seconds after it is shown. If the thread is
				// interrupted, the catch block skips the dismissal.
				Thread.sleep(2000L);
				// The handler is created lazily. Its constructor binds it to the main looper, so
				// creating it on this worker thread is fine.
				if (CheckUtil.isEmpty(popupHandler))
					popupHandler = new PopupHandler();
				popupHandler
						.sendMessage(popupHandler.obtainMessage(MSG_DISMISS_POPUP));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	// 录音
	private MediaRecorder recorder = null;

	protected void initRecorder() {
		// A recorder is created only when audio permission is granted and none exists yet.
		// Repeated calls keep the existing instance, which onDestroy releases.
		if (this.hasRecordPermission()) {
			if (CheckUtil.isEmpty(recorder)) {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
		}
	}

	/**
	 * audio record的判断
	 * @return
	 */
	protected boolean hasRecordPermission() {
		// The permission is checked against the fixed package name instead of the running package.
		return this.getPackageManager().checkPermission(
				Manifest.permission.RECORD_AUDIO, "com.nordaza.xbzgz") == PackageManager.PERMISSION_GRANTED;
	}
}
