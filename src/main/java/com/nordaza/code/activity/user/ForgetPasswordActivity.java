/*
 * Submits an account name and a new password to NetLoading.forgetPassword. It checks locally only
 * that neither field is empty. The reply is judged first by the HTTP status and then by the parsed
 * DataArray's CheckCode. The screen closes only when both pass. Every other outcome shows a toast
 * and keeps the screen open for another try.
 */
package com.nordaza.code.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.DataArray;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbzgz.R;

/** Sets a new password for an account through user/forgetpassword. */
public class ForgetPasswordActivity extends BaseActivity {
    private EditText usernameEdit = null;
    private EditText passwordEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.forget_password_activity);
        usernameEdit = (EditText) findViewById(R.id.forget_username_edit);
        passwordEdit = (EditText) findViewById(R.id.forget_password_edit);
        findViewById(R.id.forget_submit_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The account name is trimmed but the password is not, so spaces typed in a password are
        // kept.
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Both fields are required; if either is empty only a toast shows and no request is made.
        if (CheckUtil.isEmpty(username) || CheckUtil.isEmpty(password)) {
            ToastUtil.toast("请输入账号和新密码");
            return;
        }
        NetLoading.getInstance().forgetPassword(this, username, password, new NetRequest.NetRequestCallback() {

            @Override
            public void requestSuccess(Exception e, int statecode, String json, boolean fromNet) {
                // A non-200 status is reported as a busy server before any parsing.
                if (statecode != 200) {
                    ToastUtil.toast("服务器繁忙,请稍后重试");
                    return;
                }
                DataArray model = ModelParser.parseModel(json, DataArray.class);
                // Success needs a reply that parses and passes CheckCode; an unparsable reply
                // counts as a failed reset.
                if (!CheckUtil.isEmpty(model) && model.CheckCode()) {
                    ToastUtil.toast("密码已重置");
                    finish();
                } else {
                    ToastUtil.toast("密码重置失败");
                }
            }
        });
    }

    @Override
    protected void initTitleBar() {
        setTitleText("忘记密码");
    }
}
