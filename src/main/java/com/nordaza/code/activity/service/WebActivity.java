/*
 * Loads the URL returned by getPageUrl into the layout's WebView with JavaScript and built-in zoom
 * turned on. The title bar shows the "title" extra. A subclass can override getPageUrl to load a
 * different page.
 */
package com.nordaza.code.activity.service;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.xbzgz.R;

/** Shows the page of extra "web_url" under the title of extra "title". */
public class WebActivity extends BaseActivity {
    protected WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.web_activity);
        webView = (WebView) findViewById(R.id.web_activity_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Links open inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // getPageUrl is called after the WebView is set up, so an override sees the same settings.
        webView.loadUrl(getPageUrl());
    }

    protected String getPageUrl() {
        // Null when the caller gives no "web_url" extra.
        return getIntent().getStringExtra("web_url");
    }

    @Override
    protected void initTitleBar() {
        setTitleText(getIntent().getStringExtra("title"));
    }
}
