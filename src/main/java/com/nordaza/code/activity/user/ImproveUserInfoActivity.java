/*
 * Completes a user's profile: the screen shows nickname and mobile fields prefilled from the
 * launch intent, and submit sends them with the session user's id. A valid answer replaces and
 * saves the session user, then routeOn asks the server for the user's study book. routeOn then
 * starts either the main group or the book chooser and closes this screen. The session user in
 * Token is shared state: the submit request, the stored book key and the offline fallback all read
 * its id, so it must be replaced before routeOn runs. Back is honoured only when the launch intent
 * allows it.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbzgz.R;

/**
 * Asks for the nickname and mobile a user lacks, stores the updated user, then routes on as
 * SplashActivity does: a chosen book opens the main group, otherwise ChooseBookActivity.
 */
public class ImproveUserInfoActivity extends BaseActivity {
    private EditText nicknameEdit = null;
    private EditText phoneEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below. Setting it also fires the
        // base class hooks, so initTitleBar runs at this point.
        setContentLayout(R.layout.improve_user_info_activity);
        nicknameEdit = (EditText) findViewById(R.id.improve_nickname_edit);
        phoneEdit = (EditText) findViewById(R.id.improve_phone_edit);
        Intent in = getIntent();
        String nickname = in.getStringExtra("USER_NICKNAME");
        // After registration the typed account name stands in for a missing nickname.
        nicknameEdit.setText(CheckUtil.isEmpty(nickname) ? in.getStringExtra("USER_ID_LOGIN") : nickname);
        phoneEdit.setText(in.getStringExtra("USER_PHONE_LOGIN"));
        findViewById(R.id.improve_submit_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String nickname = nicknameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and nothing is
        // sent.
        if (CheckUtil.isEmpty(nickname) || CheckUtil.isEmpty(phone)) {
            ToastUtil.toast("请填写昵称和手机号");
            return;
        }
        NetLoading.getInstance().getImproveInfo(this, Token.getInstance().userMsgModel.id, nickname, phone,
                new NetRequest.NetRequestCallback() {

            @Override
            public void requestSuccess(Exception e, int statecode, String json, boolean fromNet) {
                if (statecode != 200) {
                    ToastUtil.toast("服务器繁忙,请稍后重试");
                    return;
                }
                UserMsgModel model = ModelParser.parseModel(json, UserMsgModel.class);
                if (CheckUtil.isEmpty(model) || !model.CheckCode() || CheckUtil.isEmpty(model.data)) {
                    ToastUtil.toast("提交失败");
                    return;
                }
                // The session user is swapped before saving and routing because routeOn's
                // preference key and saveChooseBookMsg both take the id from Token.
                Token.getInstance().userMsgModel = model.data;
                model.data.putUserMsg();
                routeOn();
            }
        });
    }

    private void routeOn() {
        NetLoading.getInstance().studyBook(this, new NetRequest.NetRequestCallback() {

            @Override
            public void requestSuccess(Exception e, int statecode, String json, boolean fromNet) {
                // The answer is parsed before the status check, but the result is used only when
                // the status is 200.
                NetBookModel.SNetBookModel book = ModelParser.parseModel(json, NetBookModel.SNetBookModel.class);
                boolean hasBook;
                if (statecode == 200) {
                    hasBook = !CheckUtil.isEmpty(book) && book.CheckCode() && !CheckUtil.isEmpty(book.data)
                            && !CheckUtil.isEmpty(book.data.id);
                    if (hasBook) {
                        NetBookModel.saveChooseBookMsg(book.data);
                        NetBookModel.getUnitList(book.data.id);
                    }
                } else {
                    // No answer: the locally saved choice decides.
                    hasBook = !CheckUtil.isEmpty(PreferencesUtil.getPreferences(
                            "USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id, ""));
                }
                // The intent defaults to the main group. With no book it is swapped for the
                // chooser, started with EXTRA_CAN_GO_BACK false and CHOOSE_BOOK true.
                Intent intent = new Intent(ImproveUserInfoActivity.this, CActivityGroup.class);
                if (!hasBook) {
                    intent = new Intent(ImproveUserInfoActivity.this, ChooseBookActivity.class);
                    intent.putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false);
                    intent.putExtra("CHOOSE_BOOK", true);
                }
                startActivity(intent);
                // Closing this screen keeps Back from returning to the profile form after routing.
                finish();
            }
        });
    }

    private boolean canGoBack() {
        // An absent extra means true, so only a launcher that passes false locks this screen.
        return getIntent().getBooleanExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, true);
    }

    @Override
    public void onBackPressed() {
        if (canGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initTitleBar() {
        setTitleText("完善信息");
        // This runs after the base class set the title back button to finish(). It replaces that
        // listener so the button obeys the same canGoBack rule as the hardware Back.
        setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
