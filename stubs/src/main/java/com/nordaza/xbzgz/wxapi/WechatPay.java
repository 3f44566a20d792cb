// Stand-in for the WeChat Pay client: it makes no payment and answers unpaid unless a test sets paid.
package com.nordaza.xbzgz.wxapi;

import android.app.Activity;
import android.content.Context;

public class WechatPay {
    /** WeChat Pay result codes: 0 paid, -2 cancelled by the user. */
    public static final int RESULT_PAID = 0;
    public static final int RESULT_CANCELLED = -2;

    private static WechatPay instance;
    private static boolean testPaid = false;
    private static Integer lastResult = null;

    public static synchronized WechatPay getInstance(Context context) {
        if (instance == null) {
            instance = new WechatPay();
        }
        return instance;
    }

    /** For tests only: whether the next payments succeed. */
    public static synchronized void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /** The result of the last pay() call, or null when none was made. */
    public static synchronized Integer getLastResult() {
        return lastResult;
    }

    /** prepay: the server's prepay data (PayEntity.data). Returns RESULT_CANCELLED unless a test set paid. */
    public synchronized int pay(Activity activity, Object prepay) {
        lastResult = testPaid ? RESULT_PAID : RESULT_CANCELLED;
        return lastResult;
    }
}
