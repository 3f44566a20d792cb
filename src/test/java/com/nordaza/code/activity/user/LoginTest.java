/*
 * Tests LoginActivity against the stub server, starting every test signed out with a new login
 * screen. logIn fills the name and password fields and presses the button. SignIn helpers create
 * accounts, click views, read popups and read the next started activity. The checks cover routing
 * after sign-in, stored preferences, the started service, refusal messages, the clear buttons,
 * double back to exit, QQ and WeChat sign-in, and password reset. setUp runs tearDown first, so
 * sign-in state and the WeChat client flag are reset both before and after each test.
 */
package com.nordaza.code.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.AppRun;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.SignIn;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.xbzgz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity login;

    @Before
    public void setUp() throws Exception {
        // Clears what an earlier test or class left before the screen is created.
        tearDown();
        login = AppRun.start(new Intent(AppRun.app(), LoginActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        AppRun.server();
        SignIn.signOut();
        // Marks the WeChat client valid again, undoing weChatWithoutItsClientAsksToInstallIt.
        Platform.setTestClientValid(Wechat.NAME, true);
    }

    /**
     * Both fields are always overwritten, even with empty strings, so one attempt never carries
     * input from the previous one.
     */
    private void logIn(String name, String password) {
        ((TextView) login.findViewById(R.id.user_login_id_edit)).setText(name);
        ((TextView) login.findViewById(R.id.user_login_pass_edit)).setText(password);
        SignIn.click(login, R.id.user_login_bt);
    }

    @Test
    public void aGoodPasswordStoresTheUserStartsTheServiceAndRoutesOn() throws Exception {
        String name = SignIn.name();
        // The last argument "1" is what later appears under the USER_CHOOSE_BOOK key suffixed with
        // the returned id.
        String id = SignIn.account(name, "secret1", "Sam", "13800000010", "1");
        logIn(name, "secret1");
        // A user who already has a book goes straight to CActivityGroup, and login finishes.
        assertEquals(CActivityGroup.class.getName(), SignIn.nextName(login));
        assertTrue(login.isFinishing());
        // prefs joins the values of the named keys with spaces: here the stored login id, then the
        // book preference for that id.
        assertEquals(id + " 1", SignIn.prefs("USER_ID_LOGIN", "USER_CHOOSE_BOOK" + id));
        Intent service = shadowOf(login).getNextStartedService();
        assertEquals(ServiceKTS.class.getName(), service.getComponent().getClassName());
        // The default 0 means an absent SERVICE_COMMAND fails the 998 check.
        assertEquals(998, service.getIntExtra(BroadcastConstants.SERVICE_COMMAND, 0));
    }

    @Test
    public void eachRefusalShowsItsMessage() throws Exception {
        String name = SignIn.name();
        SignIn.account(name, "secret1", "Sam", "13800000011", null);
        // An empty name is refused first, then an empty password, then the wrong password the
        // server rejects.
        logIn("", "secret1");
        assertEquals("要输入账号哦", SignIn.popup(login));
        logIn(name, "");
        assertEquals("要输入密码哦", SignIn.popup(login));
        logIn(name, "wrong1");
        assertEquals("账号或密码错啦", SignIn.popup(login));
        // Port 1 on localhost refuses the connection, which produces the server-busy message.
        System.setProperty("api.base", "http://127.0.0.1:1/");
        logIn(name, "secret1");
        assertEquals("服务器繁忙,请稍后重试", SignIn.popup(login));
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the check comes before any request and shows an alert dialog
        // rather than a popup.
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn(name, "secret1");
        assertEquals("没有网络哦,\n快把网络打开吧!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(Token.getInstance().isUserLogin());
    }

    @Test
    public void clearButtonsShowWithTextAndEmptyTheirField() {
        TextView name = (TextView) login.findViewById(R.id.user_login_id_edit);
        View clear = login.findViewById(R.id.iv_login_username_clean);
        // Text made only of spaces counts as empty, so the clear button stays hidden.
        name.setText("   ");
        assertEquals(View.GONE, clear.getVisibility());
        name.setText("sam");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", name.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        ((TextView) login.findViewById(R.id.user_login_pass_edit)).setText("secret1");
        login.findViewById(R.id.iv_login_password_clean).performClick();
        assertEquals("", ((TextView) login.findViewById(R.id.user_login_pass_edit)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit toast.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(login.getString(R.string.exit_info), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The second press calls System.exit. A manager that throws in checkExit turns that into a
        // catchable exception, and the empty checkPermission lets everything else through,
        // including setting the old manager back.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(old);
        }
        // finish must run before System.exit, because the exception stops everything after the
        // exit call.
        assertTrue(login.isFinishing());
    }

    @Test
    public void qqSignInLogsInThroughOtherLogin() throws Exception {
        String openId = "qq" + SignIn.name();
        // Makes the QQ platform report this open id and nickname in place of a real QQ login.
        Platform.setTestIdentity(QQ.NAME, openId, "QQSam");
        SignIn.click(login, R.id.qq_login_iv);
        assertEquals(ImproveUserInfoActivity.class.getName(), SignIn.nextName(login));
        // The server user's first third_bind entry holds the QQ open id with source "1".
        JsonObject bind = SignIn.serverUser(Token.getInstance().userMsgModel.id)
                .getAsJsonArray("third_bind").get(0).getAsJsonObject();
        assertEquals(openId, bind.get("id").getAsString());
        assertEquals("1", bind.get("source").getAsString());
    }

    @Test
    public void weChatWithoutItsClientAsksToInstallIt() {
        Platform.setTestClientValid(Wechat.NAME, false);
        SignIn.click(login, R.id.weixin_login_iv);
        assertEquals("请安装微信客户端", SignIn.popup(login));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        String name = SignIn.name();
        SignIn.account(name, "secret1", null, null, null);
        SignIn.click(login, R.id.tv_login_forget_pwd);
        // The reset screen is started by hand from the intent captured from login.
        Activity forget = AppRun.start(SignIn.next(login, 1000));
        ((TextView) forget.findViewById(R.id.forget_username_edit)).setText(name);
        ((TextView) forget.findViewById(R.id.forget_password_edit)).setText("newpass1");
        SignIn.click(forget, R.id.forget_submit_bt);
        AppRun.settle(1500);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        // A direct login with the new password returns code 200, which shows the reset reached the
        // server.
        assertEquals(200, SignIn.call("user/login", "username=" + name + "&password=newpass1").get("code").getAsInt());
    }
}
