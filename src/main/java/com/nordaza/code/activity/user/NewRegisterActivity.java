/*
 * Registers a new account from an id and password, then signs the user in the same way the login
 * screen does. The watcher keeps the register button disabled until both trimmed fields are
 * non-empty. onClick requires 6 to 18 characters in each field, and doRegister checks the network
 * before calling getUserRegister. A successful reply is stored in Token, persisted, and leads to
 * ChooseBookActivity or ImproveUserInfoActivity, with setResultBool(CODE_REGISTER, true) telling
 * the calling login screen to close. The back key and the title-bar back report false instead.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.widget.ClearEditText;
import com.nordaza.xbzgz.R;
import com.umeng.analytics.MobclickAgent;

public class NewRegisterActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private ClearEditText userIdEdit = null;
	private ClearEditText passwordEdit = null;
	private TextView registerButton = null;
	private CheckBox showPasswordCheck = null;

	private LinearLayout rootLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		initViews();
		popupHandler = new PopupHandler();
	}

	private void initViews() {

		rootLayout = (LinearLayout) findViewById(R.id.new_register);

		userIdEdit = (ClearEditText) findViewById(R.id.et_user_id);
		passwordEdit = (ClearEditText) findViewById(R.id.et_user_pwd);
		userIdEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(textWatcher);

		showPasswordCheck = (CheckBox) findViewById(R.id.checkbox_pwd_display);
		showPasswordCheck.setOnCheckedChangeListener(this);

		registerButton = (TextView) findViewById(R.id.tv_newregister);
		// Starts disabled with the paused background; updateRegisterButton always changes the
		// enabled state and the background together.
		registerButton.setEnabled(false);
		registerButton.setBackgroundResource(R.drawable.tv_register_pause);
		registerButton.setOnClickListener(this);
		findViewById(R.id.tv_register_service_agreement).setOnClickListener(this);
	}

	public TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updateRegisterButton();
		}
	};

	/**
	 * Both fields are trimmed here, so an id of three spaces keeps the button disabled, while the
	 * length checks in onClick use the untrimmed text.
	 */
	private void updateRegisterButton() {
		String userIdStr = userIdEdit.getText().toString().trim();
		String passwordStr = passwordEdit.getText().toString().trim();
		if (userIdStr.length() > 0 && passwordStr.length() > 0) {
			registerButton.setEnabled(true);
			registerButton.setBackgroundResource(R.drawable.tv_register_resume);
		} else {
			registerButton.setEnabled(false);
			registerButton.setBackgroundResource(R.drawable.tv_register_pause);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * This form has no mobile field, so registration sends it empty (ImproveUserInfoActivity asks
	 * for it). registerType is always 1.
	 */
	private String userId = "";
	private String password = "";
	private int registerType = 1;
	private String mobile = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_newregister:
			userId = userIdEdit.getText().toString();
			password = passwordEdit.getText().toString();
			// Accepts lengths 6 through 18. An id of 5 characters gets the account-format popup,
			// and the password is checked only once the id passes.
			if (userId.length() > 5 && userId.length() <= 18) {
				if (password.length() > 5 && password.length() <= 18) {
					if (password.length() > 18 && userId.length() > 18 && 18 > password.length() && 18 > userId.length()) {
						return;
					} else {
						doRegister();
					}
				} else {
					showPopupAndDismissLater(this, "密码为6-18位字符,不含空格", rootLayout);
				}
			} else {
				showPopupAndDismissLater(this, "账号为6-18位数字、字母、下划线", rootLayout);
			}
			break;
		case R.id.tv_register_service_agreement:
			startActivity(new Intent(this, ServcieAgreementActivity.class));
			break;
		default:
			break;
		}
	}

	/** 注册 */
	private void doRegister() {
		// Reached only after both length checks pass; with no connection it stops before any
		// request is sent.
		if (!isNetworkAvailable(this)) {
			showPopupAndDismissLater(this, "没有联网哦", rootLayout);
			return;
		}

		NetLoading.getInstance().getUserRegister(NewRegisterActivity.this, registerType, userId, password, mobile,
				new NetRequest.NetRequestCallback() {

					@Override
					public void requestSuccess(Exception exception, int statecode, String json,
							boolean isNetValueSuccess) {
						if (statecode == 200) {
							UserMsgModel userMsgModel = ModelParser.parseModel(json, UserMsgModel.class);
							// A 200 reply that fails CheckCode is reported as an existing account.
							if (userMsgModel.CheckCode()) {
								// Unlike login, no previously cached user is cleared before this
								// one is persisted.
								Token.getInstance().userMsgModel = userMsgModel.data;
								Token.getInstance().userMsgModel.putUserMsg();
								MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel.getId());
								Intent statisticsIntent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
								statisticsIntent.putExtra(BroadcastConstants.SERVICE_COMMAND, 998);
								startService(statisticsIntent);
								// Same rule as login: with both mobile and nickname present the
								// user goes straight to book choice; otherwise they go to profile
								// completion with IMPROVE_INFO set and the typed id passed along.
								if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile())
										&& !CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())) {
									Intent intent = new Intent(NewRegisterActivity.this, ChooseBookActivity.class);
									intent.putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false);
									intent.putExtra("CHOOSE_BOOK", true);
									startActivity(intent);
									// Set before finish, so LoginActivity.onActivityResult sees
									// true and closes itself too.
									setResultBool(CODE_REGISTER, true);
									NewRegisterActivity.this.finish();
								} else {
									Intent intent = new Intent(NewRegisterActivity.this, ImproveUserInfoActivity.class);
									intent.putExtra("USER_ID_LOGIN", userId);
									intent.putExtra("USER_PHONE_LOGIN",
											Token.getInstance().userMsgModel.getMobile());
									intent.putExtra("USER_NICKNAME",
											Token.getInstance().userMsgModel.getNickname());
									intent.putExtra("IMPROVE_INFO", true);
									startActivity(intent);
									setResultBool(CODE_REGISTER, true);
									NewRegisterActivity.this.finish();

								}

							} else {
								showPopupAndDismissLater(NewRegisterActivity.this, "账号已存在", rootLayout);
							}
						} else {
							showPopupAndDismissLater(NewRegisterActivity.this, "服务器繁忙,请稍候再试!", rootLayout);
						}

					}
				});

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The visible-password variation shows the characters; unchecking restores the masked
			// password variation.
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports false so the login screen stays open, and consumes the key so super never
		// handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResultBool(CODE_REGISTER, false);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initTitleBar() {
		// The title-bar back does the same as the back key: it sets the result to false, then
		// finishes.
		setBackText("");
		setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResultBool(CODE_REGISTER, false);
				finish();
			}
		});

		setTitleText("注册");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
