package com.nordaza.code.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.util.CheckUtil;

/**
 * Handles the app's share links, sharekutingshuo://web?url=..&title=..&img=..&share=1 (or
 * shareexample://...): the page named by url opens in WebActivity. Other links are not handled.
 */
public class ShareSchemeHandler {

    private static final String[] SCHEMES = {"sharekutingshuo://", "shareexample://"};

    public boolean handleUrl(Context ctx, String url) {
        return handleScheme(ctx, url);
    }

    public boolean handleScheme(Context ctx, String url) {
        for (String scheme : SCHEMES) {
            if (openLink(ctx, url, scheme)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the page that the link of this scheme names; false when there is no such link. */
    public static boolean openLink(Context ctx, String link, String scheme) {
        int at = CheckUtil.isEmpty(link) ? -1 : link.indexOf(scheme);
        if (at < 0) {
            return false;
        }
        Uri uri = Uri.parse(link.substring(at));
        String url = uri.getQueryParameter("url");
        if (CheckUtil.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("title", uri.getQueryParameter("title"));
        intent.putExtra("web_share", "1".equals(uri.getQueryParameter("share")));
        intent.putExtra("web_url", url);
        intent.putExtra("web_img", uri.getQueryParameter("img"));
        ctx.startActivity(intent);
        return true;
    }
}
