/*
 * Shared base for splash-type screens. It reports resume and pause to the MobclickAgent analytics.
 * It routes URLs to a share-scheme handler, the in-app WebActivity or an external viewer, and
 * shows network, purchase and download dialogs through the ConfirmDialog singleton.
 * handleUserMsgResponse is the step that leaves the screen: on a valid user-message reply it
 * stores the user in the Token singleton, opens CActivityGroup and finishes this activity.
 */
package com.nordaza.code.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.base.TitleBarActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ShareSchemeHandler;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.NetWorkUtil;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.ConfirmDialog;
import com.nordaza.xbzgz.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

public abstract class BaseSplashActivity extends TitleBarActivity {
	/**
	 * One handler per activity instance; openUrl offers it any URL containing the share scheme
	 * before opening anything else.
	 */
	protected ShareSchemeHandler shareHandler = new ShareSchemeHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// Kept paired with MobclickAgent.onPause in onPause, each placed after the matching super
		// call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void openUrl(int type, boolean isShare, String title, String url, String img) {
		if (CheckUtil.isEmpty(url)) {
			return;
		}

		// Short-circuit: handleScheme runs only for URLs containing the scheme, and if it returns
		// false the URL falls through to the normal opening below.
		if (url.indexOf("shareexample://") >= 0 && (shareHandler.handleScheme(this, url))) {
		} else {
			// Type 0 opens the in-app WebActivity with title, share flag, URL and image as extras;
			// any other type hands the URL to whatever app answers ACTION_VIEW.
			if (type == 0) {
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("web_share", isShare);
				intent.putExtra("web_url", url);
				intent.putExtra("web_img", img);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}
	}

	/**
	 * 检查是否有网络，若无则弹出提示
	 * 
	 * @return 是否有网络
	 */
	protected boolean checkNetworkAndWarn() {
		boolean hasNetConnection = NetWorkUtil.checkNetworkConnection(this);

		if (!hasNetConnection) {
			ConfirmDialog.getInstance().showMessageDialog(this, "请打开网络连接", "知道了", R.layout.dialog_msg, true, true);
		}

		return hasNetConnection;
	}

	/**
	 * Converts milliseconds to minutes and seconds by integer division, so 65000 gives 1:5, 600000
	 * gives 10:0 and 3600000 gives 60:0.
	 */
	public String formatDuration(int duration) {
		int seconds = duration / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return minutes + ":" + seconds;
	}

	protected void showPurchaseDialog() {
		InputStream is = null;
		Drawable d = null;
		try {
			// The image name comes from preferences; when it is empty or opening the asset throws,
			// d stays null and the dialog is still shown, without an image.
			String bookImg = (String) PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_IMG", "");
			if (!CheckUtil.isEmpty(bookImg)) {
				is = getAssets().open("bookimg/" + bookImg);
				d = Drawable.createFromStream(is, (String) PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_IMG", "img"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}

		ConfirmDialog.getInstance().showImageDialog(this, "购买提示",
				"花费" + Html.fromHtml("<font color='#5ECFB9'>Y12.0<font>") + "购买" + (String) PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME", "") + (String) PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_GRADE", "") + "吗？", d, "取消购买",
				"买买买", new ConfirmDialog.DialogCallback() {

					@Override
					public void clickOk(String data) {
					}

					@Override
					public void clickCancel() {
						ToastUtil.toast("购买");
					}
				});
	}

	protected void showDownloadDialog(String title, String content) {
		// On Wi-Fi the caller's title and content are shown; otherwise fixed text asks the user to
		// confirm downloading over mobile data.
		boolean isWifi = NetworkUtils.isWifiConnected(this);
		ConfirmDialog.getInstance().showConfirmDialog(this, isWifi ? title : "网络确认", isWifi ? content : "当前用的是流量是否确认下载", null, "下载", "取消", new ConfirmDialog.DialogCallback() {

			@Override
			public void clickOk(String data) {
				ToastUtil.toast("删除课本");
			}

			@Override
			public void clickCancel() {
			}
		});
	}

	protected void handleUserMsgResponse(String results) {
		// model.data goes into the Token singleton before putUserMsg is called on it, so the
		// persisted copy is the one just parsed. If the code check fails, nothing happens and the
		// screen stays open.
		UserMsgModel model = ModelParser.parseModel(results, UserMsgModel.class);
		if (model.CheckCodeMsg()) {
			Token.getInstance().userMsgModel = model.data;
			Token.getInstance().userMsgModel.putUserMsg();
			ToastUtil.toast(model.toString());
			startActivity(new Intent(this, CActivityGroup.class));
			finish();
		}
	}

}
