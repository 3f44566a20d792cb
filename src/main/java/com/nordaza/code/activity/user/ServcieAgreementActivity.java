/*
 * Shows the service agreement page in a WebView, opened from the register screen's agreement link.
 */
package com.nordaza.code.activity.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.xbzgz.R;

public class ServcieAgreementActivity extends BaseActivity {

	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_service_agreement_activity);

		webView = (WebView) findViewById(R.id.wv_register_service_agreement_webview);
		webView.loadUrl("http://www.agreement.example/");
		// Set after loadUrl but still governs later navigation: shouldOverrideUrlLoading loads
		// each link in this same WebView and returns true, so taps stay inside this screen.
		webView.setWebViewClient(new AgreementWebViewClient());
		// Enables zoom through the WebView's built-in controls.
		webView.getSettings().setBuiltInZoomControls(true);
	}

	class AgreementWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);

			return true;
		}
	}

	@Override
	protected void initTitleBar() {
		setTitleText("服务协议");
		setBackText("注册");
		setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
