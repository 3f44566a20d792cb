/*
 * Keeps the push service's device token in step with the server. Three upload paths share
 * lastToken and lastUploadTime. uploadDeviceToken sends when forced, or when the token changed and
 * 5000 ms have passed. saveAndUploadToken sends any changed token with no time limit, and
 * restoreToken compares against the token persisted in Token. Each path stores the token in Token
 * before posting it, and the post results are ignored.
 */
package com.nordaza.code.thirdparty;

import android.content.Context;
import android.os.SystemClock;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class PushTokenHelper {
    /**
     * Minimum gap, in elapsedRealtime milliseconds, between two enable calls and between two
     * unforced uploads.
     */
    private static final long TIMEOUT = 5000L;

    private static long lastRegisterTime = 0L;
    private static long lastUploadTime = 0L;
    /**
     * Set only by the registration callback; once true, enable is not called again in this
     * process.
     */
    private static boolean registered = false;
    private static String lastToken = null;

    public static void registerPush(Context context) {
        // onAppStart runs on every call, outside the throttle.
        PushAgent.getInstance(context).onAppStart();
        try {
            long now = SystemClock.elapsedRealtime();
            // A call 3000 ms after the last attempt is skipped; one 6000 ms after calls enable
            // again if registration has not yet reported back.
            if(now - lastRegisterTime > TIMEOUT && (! registered)) {
                lastRegisterTime = now;
                PushAgent.getInstance(context).enable(new IUmengRegisterCallback() {
                    @Override
                    public void onRegistered(String deviceToken) {
                        registered = true;
                    }
                });
            }
        } catch(Exception ignore) {
        }
        // Runs even when enable was skipped, and uploads only if a registration id already exists.
        uploadDeviceToken(context, false);
    }

    public static void uploadDeviceToken(Context context, boolean force) {
        String deviceToken = PushAgent.getInstance(context).getRegistrationId();
        if(! CheckUtil.isEmpty(deviceToken)) {
            long now = SystemClock.elapsedRealtime();
            // && binds tighter than ||, so force alone makes an upload regardless of token or time.
            // Otherwise the token must differ from lastToken and 5000 ms must have passed since
            // the last upload.
            if(force || (! deviceToken.equals(lastToken)) && now - lastUploadTime > TIMEOUT) {
                lastUploadTime = now;
                lastToken = deviceToken;
                Token.getInstance().putUmengDeToken(deviceToken);
                NetLoading.getInstance().postUmengDeviceToken(context, deviceToken, new NetRequest.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int statusCode, String response, boolean decrypt) {
                    }
                });
            }
        }
    }

    public static void saveAndUploadToken(String deviceToken) {
        if(! CheckUtil.isEmpty(deviceToken)) {
            long now = SystemClock.elapsedRealtime();
            // No time check here, so a changed token arriving right after another upload is still
            // sent.
            if(! deviceToken.equals(lastToken)) {
                lastUploadTime = now;
                lastToken = deviceToken;
                Token.getInstance().putUmengDeToken(deviceToken);
                NetLoading.getInstance().postUmengDeviceToken(KutingshuoLibrary.getInstance(), deviceToken, new NetRequest.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int statusCode, String response, boolean decrypt) {
                    }
                });
            }
        }
    }

    public static void restoreToken() {
        String deviceToken = PushAgent.getInstance(KutingshuoLibrary.getInstance()).getRegistrationId();
        if(! CheckUtil.isEmpty(deviceToken)) {
            // lastToken is taken from the stored token, so an unchanged token is not re-sent.
            lastToken = Token.getInstance().getUmengDeToken();
            long now = SystemClock.elapsedRealtime();
            if(! deviceToken.equals(lastToken)) {
                lastUploadTime = now;
                Token.getInstance().putUmengDeToken(deviceToken);
                NetLoading.getInstance().postUmengDeviceToken(KutingshuoLibrary.getInstance(), deviceToken, new NetRequest.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int statusCode, String response, boolean decrypt) {
                    }
                });
            }
        }
    }
}
