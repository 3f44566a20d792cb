/*
 * Holds static payment state and shows a bottom payment dialog for a book. showPayDialog builds
 * the dialog through createDialog and stores it in the shared static dialog field, which
 * getInstance also checks. The Alipay button opens a payment web page in the host activity, and
 * the WeChat button requests an order from the server and hands it to WechatPay. Each of the three
 * buttons dismisses the dialog. payState, paymentFlag, payToken and payEntity are static fields
 * exposed directly or through setters.
 */
package com.nordaza.code.activity.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nordaza.code.activity.read.BaseReadActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.xbzgz.R;
import com.nordaza.xbzgz.wxapi.WechatPay;

public class LoginStateHelper {
    private static LoginStateHelper instance = null;
    private static Dialog dialog = null;
    public static final int TYPE_ALIPAY = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_PAID = 2;
    /**
     * Starts as STATE_IDLE, and the WeChat callback sets it to STATE_PAID.
     */
    public static int payState = STATE_IDLE;
    private static PayEntity payEntity = null;
    private static boolean pending = false;
    public static boolean paymentFlag = false;
    public static String payToken = "";

    public synchronized static LoginStateHelper getInstance() {
        // Returns a new LoginStateHelper while the static dialog is empty, as it is before
        // showPayDialog first runs, and the static instance field afterwards.
        return CheckUtil.isEmpty(dialog) ? new LoginStateHelper() : instance;
    }

    public static boolean isLoggedIn() {
        return Token.getInstance().isUserLogin();
    }


    public static void showPayDialog(final Activity context, final String bookId, final String price) {
        // When CheckUtil reports the activity empty, no dialog is shown.
        if (CheckUtil.isEmpty(context))
            return;
        View view = View.inflate(context, R.layout.pay_dialog, null);
        RelayoutViewTool.relayoutViewWithScale(view, Library.designScale);
        // createDialog already shows the dialog and sets the view, so the buttons below are looked
        // up from the dialog itself.
        dialog = LoginStateHelper.createDialog(context, view, false);
        Button cancelButton = (Button) dialog.findViewById(R.id.pay_dialog_cancel_btn);
        // The title is replaced only when a price is given; for price 9.9, the fixed text is built
        // with 9.9 inserted.
        if (!CheckUtil.isEmpty(price))
            ((TextView) dialog.findViewById(R.id.pay_dialog_title)).setText("开通课本需要￥" + price + "元");
        /**
         * 支付宝
         */
        dialog.findViewById(R.id.pay_dialog_ali_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only BaseActivity and BaseReadActivity hosts open the page; for any other
                // Activity the click just dismisses. The URL carries bookId, the logged-in member
                // id and the configured app id as query parameters.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).openLink(0, false, "在线支付", DebugConfig.load().apiBaseUrl + "pay/alipay?bookId="
                            + bookId + "&memberId=" + Token.getInstance().userMsgModel.id + "&applicationId=" + DebugConfig.load().appId, null);
                } else if (context instanceof BaseReadActivity) {
                    ((BaseReadActivity) context).openLink(0, false, "在线支付", DebugConfig.load().apiBaseUrl + "pay/alipay?bookId="
                            + bookId + "&memberId=" + Token.getInstance().userMsgModel.id + "&applicationId=" + DebugConfig.load().appId,
                            null);
                }

                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.pay_dialog_wechat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLoading.getInstance().getwxpaypayseq(context, bookId, new NetRequest.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                        // Only an HTTP 200 response is handled. WechatPay is called when the
                        // parsed entity passes CheckCode, but payState becomes STATE_PAID on any
                        // 200. The dialog is dismissed at once, without waiting for this callback.
                        if (code == 200) {
                            PayEntity payEntity = ModelParser.parseModel(result, PayEntity.class);
                            if (payEntity.CheckCode()) {
                                WechatPay.getInstance(context).pay(context, payEntity.data);
                            }
                            // payState is static, so writing it through getInstance() changes the
                            // class-wide value.
                            LoginStateHelper.getInstance().payState = LoginStateHelper.STATE_PAID;
                        }
                    }
                });
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private static Dialog createDialog(Context context, View view, boolean cancelable) {
        return createDialog(context, view, -1, -1, cancelable);
    }

    private static Dialog createDialog(Context context, View view, int gravity, int animations, boolean cancelable) {
        Dialog dialog = null;
        // A restricted context yields null.
        if (!context.isRestricted()) {
            dialog = new AlertDialog.Builder(context).create();
            Window window = dialog.getWindow();
            // Passing -1 for gravity and animations, as the short overload does, skips these two
            // settings; both are set again below in any case.
            if (gravity >= 0) {
                window.setGravity(gravity);
            }
            if (animations > 0) {
                window.setWindowAnimations(animations);
            }
            if (!CheckUtil.isEmpty(dialog)) {
                dialog.show();
            }
            // The content view is set after show(), since an AlertDialog installs its own layout
            // when first shown and would replace a view set earlier.
            window.setContentView(view);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The window spans the full screen width and sits at the bottom with the pay dialog
            // animation.
            layoutParams.width = Library.displayMetrics.widthPixels;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.pay_dialog_animation);
            dialog.setCanceledOnTouchOutside(cancelable);
            Log.d("===========library==========", "buildDialog: " + dialog.isShowing());
        }
        return dialog;
    }

    public static void setPaymentFlag(boolean paymentFlag) {
        LoginStateHelper.paymentFlag = paymentFlag;
    }

    public static boolean isPaymentFlag() {
        return paymentFlag;
    }

    public static String getPayToken() {
        return payToken;
    }

    public static void setPayToken(String payToken) {
        LoginStateHelper.payToken = payToken;
    }

    public static LoginStateHelper getCurrentInstance() {
        return instance;
    }

    public static void setPayEntity(PayEntity payEntity) {
        LoginStateHelper.payEntity = payEntity;
    }

    private static String withTimestamp(String currentTimeMillis) {
        // A null argument yields only the current time in milliseconds; otherwise the time is
        // appended, so "abc" at 12345 ms gives "abc12345".
        return currentTimeMillis == null ? String.valueOf(System.currentTimeMillis()) : currentTimeMillis + System.currentTimeMillis();
    }

}
