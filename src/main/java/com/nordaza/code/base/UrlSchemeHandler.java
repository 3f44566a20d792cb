package com.nordaza.code.base;

import android.content.Context;

import com.nordaza.code.service.ShareSchemeHandler;

/** Handles a launch link shareexampleapp://web?url=..&title=.. by opening its page (see ShareSchemeHandler). */
public class UrlSchemeHandler {

    public boolean handleUrl(Context ctx, String uri) {
        return ShareSchemeHandler.openLink(ctx, uri, "shareexampleapp://");
    }
}
