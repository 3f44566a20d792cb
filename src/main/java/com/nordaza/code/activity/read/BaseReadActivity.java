/*
 * Base activity for the reading screens that sends a link to one of three places: the share-scheme
 * handler, the in-app WebActivity, or whichever app answers a VIEW intent. Subclasses inherit
 * openLink and the handler instance.
 */
package com.nordaza.code.activity.read;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.base.LibraryBaseFragmentActivity;
import com.nordaza.code.service.ShareSchemeHandler;
import com.nordaza.code.util.CheckUtil;

/**
 * <p>Title: BaseReadActivity</p>
 */
public abstract class BaseReadActivity extends LibraryBaseFragmentActivity {
	public static final String READ_ACTIVITY_MSG = "ReadActivityMsg";

	//sharekutingshuo协议的处理器
	protected ShareSchemeHandler shareSchemeHandler = new ShareSchemeHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 打开相关链接
	 * @param linkType		0-内嵌 其他-外链
	 * @param canShare      是否可以分享
	 * @param title			链接标题
	 * @param url			链接地址
	 * @param imageUrl      分享图片
	 */
	public void openLink(int linkType, boolean canShare, String title, String url, String imageUrl) {
		if(!CheckUtil.isEmpty(url)) {
			//sharekutingshuo协议的链接先交给处理器
			if(url.indexOf("sharekutingshuo://") >= 0) {
				// The method stops here only when the handler returns true. A false result lets
				// the URL fall through to the linkType routing below, so a scheme link the handler
				// declines is opened like any other URL.
				if(shareSchemeHandler.handleScheme(BaseReadActivity.this, url)) {
					return;
				}
			}

			// linkType 0 opens the page in-app. Any other value, such as 1 or -1, hands the URL to
			// the system.
			if(linkType == 0) {
				//内嵌http链接
				Intent intent = new Intent(BaseReadActivity.this, WebActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("web_share", canShare);
				intent.putExtra("web_url", url);
				intent.putExtra("web_img", imageUrl);
				startActivity(intent);
			} else {
				//外界链接
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				startActivity(intent);
			}
		}
	}

}
