/*
 * One submit button gathers the fields and sends them to NetLoading.joinClassNoClass. It sends the
 * logged-in user id read from preferences under "USER_ID_LOGIN" (empty when absent), the typed
 * class number and year, and the "schoolid" extra. The callback decides only on the status code.
 * 200 sets the boolean result through setResultBool and closes the screen. Any other code shows a
 * busy-server toast and leaves the screen open.
 */
package com.nordaza.code.activity.school;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbzgz.R;

/**
 * Joins a class of the school picked in SchoolNameActivity ("schoolid" extra) by class number and
 * enrolment year, then returns 1102 with INTENT_RESULT_BACK true.
 */
public class JoinClassActivity extends BaseActivity implements View.OnClickListener {

    private EditText classNoEdit;
    private EditText yearEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.join_class_activity);
        classNoEdit = (EditText) findViewById(R.id.join_class_no_et);
        yearEdit = (EditText) findViewById(R.id.join_class_year_et);
        findViewById(R.id.join_class_submit_btn).setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        setTitleText("加入班级");
    }

    @Override
    public void onClick(View v) {
        // Read at tap time, so it reflects the login current when the user submits.
        String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        // The class number and year are sent exactly as typed, without trimming or local checks.
        NetLoading.getInstance().joinClassNoClass(this, userId, classNoEdit.getText().toString(),
                yearEdit.getText().toString(), getIntent().getStringExtra("schoolid"),
                new NetRequest.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int code, String content, boolean isCache) {
                        // Only the status code is looked at; the content and exception are not
                        // read.
                        if (code == 200) {
                            setResultBool(CODE_JOIN_CLASS, true);
                            finish();
                        } else {
                            ToastUtil.toast("服务器繁忙,请稍候再试!");
                        }
                    }
                });
    }
}
