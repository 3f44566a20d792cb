package com.nordaza.code.activity.user;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.nordaza.code.base.BaseActivity;

/**
 * QQ / WeChat sign-in: authorises through ShareSDK and hands the platform's user id and name to
 * loginWithOtherAccount on the UI thread.
 */
public abstract class BaseOtherLoginActivity extends BaseActivity {
    /** 1 QQ, 3 WeChat; sent as the source of user/otherlogin. */
    protected int otherLoginType = 0;

    protected abstract void loginWithOtherAccount(String id, String name);

    protected abstract void handleLoginResult(int statecode, String json);

    /**
     * A missing client is reported through onMissing when one is given (WeChat); without it the
     * platform authorises as it can (QQ). The last two arguments are not read.
     */
    protected void authorizePlatform(Platform platform, LoginActivity.ClientMissingCallback onMissing,
            Object unused, int flag) {
        if (onMissing != null && !platform.isClientValid()) {
            onMissing.onClientMissing();
            return;
        }
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                final String id = p.getDb().getUserId();
                final String name = p.getDb().getUserName();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loginWithOtherAccount(id, name);
                    }
                });
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform p, int action) {
            }
        });
        platform.authorize();
    }
}
