/*
 * A lazily created singleton turns a ShareEntity into webpage-type ShareSDK parameters and shares
 * them to a Wechat platform built from the given Context. The static sharing flag lets only one
 * share start: share sets it and this class never clears it. The SDK listener forwards completion,
 * error and cancel to the caller's ShareCallback.
 */
package com.nordaza.code.activity.shareandlogin;

import android.content.Context;

import com.nordaza.code.model.entity.ShareEntity;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

/** Shares through ShareSDK (WeChat); one share at a time, and the caller's callback hears the outcome. */
public class ShareAndLoginHelper {

    /** True while a share runs; the callers clear it when it ends. */
    public static boolean sharing = false;

    private static ShareAndLoginHelper instance;

    public interface ShareCallback {
        void onComplete(Platform platform, HashMap<String, Object> result);

        void onError(Platform platform, int action, Throwable t);

        void onCancel(Platform platform, int action);
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ShareAndLoginHelper getInstance() {
        if (instance == null) {
            instance = new ShareAndLoginHelper();
        }
        return instance;
    }

    public void share(Context ct, ShareEntity entity, final ShareCallback callback) {
        // While the flag is set, a further call returns at once and its callback is never invoked.
        if (sharing) {
            return;
        }
        sharing = true;
        Platform.ShareParams params = new Platform.ShareParams();
        // Every entity field is copied into the parameters as it is; the share type is always
        // webpage.
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(entity.title);
        params.setText(entity.text);
        params.setImageUrl(entity.imageUrl);
        params.setUrl(entity.url);
        params.setTitleUrl(entity.titleUrl);
        params.setSite(entity.site);
        params.setSiteUrl(entity.siteUrl);
        params.setVenueName(entity.venueName);
        Platform platform = new Wechat(ct);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                // The action code is not passed on for completion, only for error and cancel.
                callback.onComplete(p, result);
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
                callback.onError(p, action, t);
            }

            @Override
            public void onCancel(Platform p, int action) {
                callback.onCancel(p, action);
            }
        });
        platform.share(params);
    }
}
