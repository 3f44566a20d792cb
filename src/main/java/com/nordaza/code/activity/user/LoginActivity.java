/*
 * Shows the login screen and turns either a typed account and password or a QQ or WeChat
 * authorization into a signed-in session. Button clicks go through onClick. Password login calls
 * getUserLogin directly. The third-party buttons record otherLoginType and start
 * authorizePlatform, and loginWithOtherAccount, an override of the base hook, sends the resulting
 * id and name. Both request paths end in handleLoginResult, which stores the user in the Token
 * singleton and then either fetches the chosen study book or sends the user to complete their
 * profile. Watchers and focus listeners keep each clear icon in step with its field, and onKeyDown
 * needs two back presses within two seconds to exit.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.ConfirmDialog;
import com.nordaza.xbzgz.R;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseOtherLoginActivity implements View.OnClickListener {
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;
	private TextView loginButton = null;
	private TextView registerButton = null;
	private TextView forgetPasswordButton = null;

	private ImageView clearUsernameButton = null;
	private ImageView clearPasswordButton = null;

	protected RelativeLayout loginLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_load_activity);
		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);

		usernameEdit = (EditText) findViewById(R.id.user_login_id_edit);
		// Both a watcher and a focus listener are attached: the watcher alone would leave the icon
		// showing after focus moves away, and the focus listener alone would not react to typing.
		usernameEdit.addTextChangedListener(usernameWatcher);
		usernameEdit.setOnFocusChangeListener(usernameFocusListener);

		passwordEdit = (EditText) findViewById(R.id.user_login_pass_edit);
		passwordEdit.addTextChangedListener(passwordWatcher);
		passwordEdit.setOnFocusChangeListener(passwordFocusListener);

		loginButton = (TextView) findViewById(R.id.user_login_bt);
		loginButton.setOnClickListener(this);

		forgetPasswordButton = (TextView) findViewById(R.id.tv_login_forget_pwd);
		forgetPasswordButton.setOnClickListener(this);

		registerButton = (TextView) findViewById(R.id.register_bt);
		registerButton.setOnClickListener(this);

		clearUsernameButton = (ImageView) findViewById(R.id.iv_login_username_clean);
		clearUsernameButton.setOnClickListener(this);

		clearPasswordButton = (ImageView) findViewById(R.id.iv_login_password_clean);
		clearPasswordButton.setOnClickListener(this);

		popupHandler = new PopupHandler();
		findViewById(R.id.qq_login_iv).setOnClickListener(this);
		findViewById(R.id.weixin_login_iv).setOnClickListener(this);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Shows the clear icon on gaining focus only if the trimmed text is non-empty, so a field
	 * holding just spaces keeps it hidden; losing focus always hides it.
	 */
	public View.OnFocusChangeListener usernameFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {

				if (usernameEdit.getText().toString().trim().length() > 0) {
					clearUsernameButton.setVisibility(View.VISIBLE);
				}

			} else {

				clearUsernameButton.setVisibility(View.GONE);
			}

		}
	};

	public TextWatcher usernameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Runs after every edit, including programmatic ones, so setText("") in onClick also lands
		// here and hides the icon.
		@Override
		public void afterTextChanged(Editable s) {
			if (usernameEdit.getText().toString().trim().length() > 0) {
				clearUsernameButton.setVisibility(View.VISIBLE);
			} else {
				clearUsernameButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Same rule as the username listener, applied to the password field and its clear icon.
	 */
	public View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				if (passwordEdit.getText().toString().trim().length() > 0) {
					clearPasswordButton.setVisibility(View.VISIBLE);
				}

			} else {
				clearPasswordButton.setVisibility(View.GONE);
			}

		}
	};

	public TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (passwordEdit.getText().toString().trim().length() > 0) {
				clearPasswordButton.setVisibility(View.VISIBLE);
			} else {
				clearPasswordButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Created without a Looper, so it handles messages on the thread that builds the activity.
	 * Message 1 is the only one acted on; it shows the install-WeChat popup and is sent from the
	 * WeChat client-missing callback in onClick.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showPopupAndDismissLater(LoginActivity.this, "请安装微信客户端", loginLayout);
			}
		}
	};

	/**
	 * Sends the platform id and name with the otherLoginType stored by the QQ or WeChat click,
	 * then hands the reply to handleLoginResult just as password login does.
	 */
	@Override
	protected void loginWithOtherAccount(String id, String name) {
		NetLoading.getInstance().getUserOtherLogin(LoginActivity.this, id, name, otherLoginType,
				new NetRequest.NetRequestCallback() {

			@Override
			public void requestSuccess(Exception e, int state, String json, boolean fromNet) {
				handleLoginResult(state, json);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.iv_login_username_clean:
			usernameEdit.setText("");
			clearUsernameButton.setVisibility(View.GONE);

			break;
		case R.id.iv_login_password_clean:
			passwordEdit.setText("");
			clearPasswordButton.setVisibility(View.GONE);
			break;

		case R.id.user_login_bt:

			// Checks run in order: account, password, network. Each returns early with its own
			// popup, so no request goes out until all three pass.
			final String username = usernameEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			if (CheckUtil.isEmpty(username)) {
				showPopupAndDismissLater(this, "要输入账号哦", loginLayout);
				return;
			}
			if (CheckUtil.isEmpty(password)) {
				showPopupAndDismissLater(this, "要输入密码哦", loginLayout);
				return;

			}
			if (!isNetworkAvailable(this)) {
				ConfirmDialog.getInstance().showDialog(this, true, null, "", "没有网络哦,\n快把网络打开吧!", "知道了",
						new ConfirmDialog.DialogCallback() {

					@Override
					public void clickOk(String msg) {

					}

					@Override
					public void clickCancel() {
					}
				});

				return;
			}
			// Hides the soft keyboard using the tapped view's window token, then sends the login;
			// the callback forwards the status and body to handleLoginResult.
			InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			NetLoading.getInstance().getUserLogin(LoginActivity.this, 1, username, password,
					new NetRequest.NetRequestCallback() {

						@Override
						public void requestSuccess(Exception exception, int statecode, String json,
								boolean isNetValueSuccess) {
							handleLoginResult(statecode, json);

						}
					});
			break;

		case R.id.tv_login_forget_pwd:
			intent = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.register_bt:

			startActivityForResult(new Intent(LoginActivity.this, NewRegisterActivity.class), CODE_REGISTER);
			break;
		case R.id.qq_login_iv:
			// otherLoginType must be set before authorizePlatform, because loginWithOtherAccount
			// reads it when sending the request: 1 here, 3 for WeChat.
			otherLoginType = 1;
			authorizePlatform(new QQ(this), null, null, -1);
			break;
		case R.id.weixin_login_iv:
			otherLoginType = 3;
			// Only WeChat gets a client-missing callback, and it goes through messageHandler with
			// what = 1 rather than showing the popup directly.
			authorizePlatform(new Wechat(this), new ClientMissingCallback() {

				@Override
				public void onClientMissing() {
					messageHandler.sendMessage(messageHandler.obtainMessage(1));
				}
			}, null, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, against CODE_REGISTER. NewRegisterActivity
		// passes that code to setResultBool with true after a successful registration and with
		// false when the user backs out; only true closes this screen.
		switch (resultCode) {
		case CODE_REGISTER:
			if (data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleLoginResult(int statecode, String json) {
		// Routes a login reply. A non-200 status gives the busy popup, and a 200 that fails to
		// parse or fails CheckCode gives the wrong-credentials popup. A valid user is stored in
		// Token and persisted before any navigation starts.
		if (statecode == 200) {
			UserMsgModel userMsgModel = ModelParser.parseModel(json, UserMsgModel.class);
			if (!CheckUtil.isEmpty(userMsgModel) && userMsgModel.CheckCode()) {
				Token.getInstance().userMsgModel = userMsgModel.data;
				// 清除旧缓存
				UserMsgModel.clearUserMsg();
				Token.getInstance().userMsgModel.putUserMsg();
				MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel.getId());
				Intent statisticsIntent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
				statisticsIntent.putExtra(BroadcastConstants.SERVICE_COMMAND, 998);
				startService(statisticsIntent);

				// Both mobile and nickname are needed to skip profile completion. For example, a
				// reply with a mobile but an empty nickname goes to ImproveUserInfoActivity with
				// back disabled.
				if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile())
						&& !CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())) {

					// studyBook asks for the user's current book. A book with a non-empty id is
					// saved and its units fetched before the main CActivityGroup opens; anything
					// less sends the user to ChooseBookActivity with CHOOSE_BOOK set and back
					// disabled.
					NetLoading.getInstance().studyBook(LoginActivity.this, new NetRequest.NetRequestCallback() {

						@Override
						public void requestSuccess(Exception exception, int statecode, String json,
								boolean isNetValueSuccess) {
							if (statecode == 200) {
								NetBookModel.SNetBookModel snetBookModel = ModelParser.parseModel(json,
										NetBookModel.SNetBookModel.class);
								if (!CheckUtil.isEmpty(snetBookModel) && snetBookModel.CheckCode() && !CheckUtil.isEmpty(snetBookModel.data)
										&& !CheckUtil.isEmpty(snetBookModel.data.id)) {
									NetBookModel.saveChooseBookMsg(snetBookModel.data);
									NetBookModel.getUnitList(snetBookModel.data.id);
									Intent intent = new Intent(LoginActivity.this, CActivityGroup.class);
									startActivity(intent);
									finish();
								} else {
									Intent intent2 = new Intent(LoginActivity.this, ChooseBookActivity.class);
									intent2.putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false);
									intent2.putExtra("CHOOSE_BOOK", true);
									startActivity(intent2);
									finish();
									finish();
								}

							} else {
								// A non-200 book reply leaves the user signed in in Token but
								// still on this screen, with only a popup.
								showPopupAndDismissLater(LoginActivity.this, "服务器繁忙", loginLayout);
							}
						}
					});
				} else {
					Intent intent = new Intent(LoginActivity.this, ImproveUserInfoActivity.class);
					intent.putExtra("USER_PHONE_LOGIN", userMsgModel.data.getMobile());
					intent.putExtra("USER_NICKNAME", userMsgModel.data.getNickname());
					intent.putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false);
					startActivity(intent);
					LoginActivity.this.finish();
				}
			} else {
				showPopupAndDismissLater(this, "账号或密码错啦", loginLayout);
			}
		} else {
			showPopupAndDismissLater(this, "服务器繁忙,请稍后重试", loginLayout);
		}
	}

	/**
	 * Left empty; this screen sets up no title bar here.
	 */
	@Override
	protected void initTitleBar() {

	}

	/**
	 * Implemented by the WeChat click in onClick and by clientMissingCallback below to report that
	 * the platform's client app is absent.
	 */
	public interface ClientMissingCallback {
		void onClientMissing();
	}

	public boolean doubleBackExit = true;

	/**
	 * Shows the install-WeChat popup directly instead of through messageHandler.
	 */
	public ClientMissingCallback clientMissingCallback = new ClientMissingCallback() {

		@Override
		public void onClientMissing() {
			showPopupAndDismissLater(LoginActivity.this, "请安装微信客户端", loginLayout);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeats from a held key. Example: lastBackPressTime
		// starts at 0, so the first press always toasts and records its time, say 10000 ms. A
		// press at 11500 ms (1500 ≤ 2000) finishes and calls System.exit(0), while one at 12500 ms
		// toasts again and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (doubleBackExit) {
				if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
					ToastUtil.toast(getResources().getString(R.string.exit_info));
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private long lastBackPressTime = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
