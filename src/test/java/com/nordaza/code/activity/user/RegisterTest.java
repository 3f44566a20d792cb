/*
 * Tests registration, profile completion and the service agreement page against the stub server. A
 * sign-out runs before and after each test, activities are started by hand, and fill and register
 * enter the name and password. The login-to-register test follows request code 1107 and replays
 * the register result into login. The other tests cover the field rules, the password visibility
 * toggle, and where a submitted profile leads with or without a chosen book. The last one checks
 * that the agreement WebView handles its own links.
 */
package com.nordaza.code.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.AppRun;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.SignIn;
import com.nordaza.code.activity.study.ChooseBookActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.xbzgz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register, complete the profile, the service agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The same method is both the before and after step, so sign-in state cannot leak into or out
     * of any test.
     */
    @Before
    @After
    public void signOut() throws Exception {
        AppRun.server();
        SignIn.signOut();
    }

    private static Activity start(Class<?> c) throws Exception {
        return AppRun.start(new Intent(AppRun.app(), c));
    }

    private static void fill(Activity a, int nameId, String name, int passwordId, String password) {
        ((TextView) a.findViewById(nameId)).setText(name);
        ((TextView) a.findViewById(passwordId)).setText(password);
    }

    /**
     * Fills the fields, then presses register, so each call is one complete attempt.
     */
    private static void register(Activity reg, String name, String password) {
        fill(reg, R.id.et_user_id, name, R.id.et_user_pwd, password);
        SignIn.click(reg, R.id.tv_newregister);
    }

    @Test
    public void registeringFromLoginOpensTheProfileAndClosesLogin() throws Exception {
        Activity login = start(LoginActivity.class);
        SignIn.click(login, R.id.register_bt);
        assertEquals(1107, shadowOf(login).getNextStartedActivityForResult().requestCode);
        Activity reg = AppRun.start(SignIn.next(login, 1000));
        String name = SignIn.name();
        register(reg, name, "secret1");
        // The new account's name goes on as the USER_ID_LOGIN extra, while the preference with
        // that key holds the new user id.
        Intent next = SignIn.next(reg, 5000);
        assertEquals(ImproveUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("USER_ID_LOGIN"));
        assertEquals(Token.getInstance().userMsgModel.id, SignIn.prefs("USER_ID_LOGIN"));
        assertEquals(1107, shadowOf(reg).getResultCode());
        // Feeding register's 1107 result back to login is what makes login close as well.
        shadowOf(login).receiveResult(next, 1107, shadowOf(reg).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theButtonWaitsForBothFieldsAndBothKeepToSixToEighteen() throws Exception {
        Activity reg = start(NewRegisterActivity.class);
        TextView button = (TextView) reg.findViewById(R.id.tv_newregister);
        // Stays disabled until both fields have content; a single space in the password is not
        // enough.
        assertFalse(button.isEnabled());
        fill(reg, R.id.et_user_id, "abcdef", R.id.et_user_pwd, " ");
        assertFalse(button.isEnabled());
        // Names of 5 and 19 characters and passwords of 5 and 19 characters are all refused, just
        // outside the 6 to 18 rule.
        register(reg, "abcde", "secret1");
        assertEquals("账号为6-18位数字、字母、下划线", SignIn.popup(reg));
        register(reg, "abcdefghij123456789", "secret1");
        assertEquals("账号为6-18位数字、字母、下划线", SignIn.popup(reg));
        register(reg, "abcdef", "12345");
        assertEquals("密码为6-18位字符,不含空格", SignIn.popup(reg));
        register(reg, "abcdef", "1234567890123456789");
        assertEquals("密码为6-18位字符,不含空格", SignIn.popup(reg));
        // The 18 x's pad any short name, so the result is always exactly 18 characters, the
        // longest allowed.
        String taken = (SignIn.name() + "xxxxxxxxxxxxxxxxxx").substring(0, 18);
        SignIn.account(taken, "secret1", null, null, null);
        // 123456 is the shortest valid password, so the taken name is the only reason left for
        // refusal.
        register(reg, taken, "123456");
        assertEquals("账号已存在", SignIn.popup(reg));
        assertFalse(Token.getInstance().isUserLogin());
    }

    @Test
    public void theCheckboxShowsAndHidesThePassword() throws Exception {
        Activity reg = start(NewRegisterActivity.class);
        TextView password = (TextView) reg.findViewById(R.id.et_user_pwd);
        CheckBox show = (CheckBox) reg.findViewById(R.id.checkbox_pwd_display);
        show.setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        show.setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    /**
     * Prefills login id samuel1 and a phone number, and sets EXTRA_CAN_GO_BACK to false so back
     * does not close the form.
     */
    private static Activity profile(String nickname) throws Exception {
        return AppRun.start(new Intent(AppRun.app(), ImproveUserInfoActivity.class)
                .putExtra("USER_ID_LOGIN", "samuel1").putExtra("USER_NICKNAME", nickname)
                .putExtra("USER_PHONE_LOGIN", "13900000001").putExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, false));
    }

    @Test
    public void thePrefilledProfileIsSentAndMainOpensForAChosenBook() throws Exception {
        // A last argument of "1" stands for an already chosen book, which routes to CActivityGroup
        // below.
        UserMsgModel u = SignIn.signedIn(null, null, "1");
        Activity form = profile("");
        // An empty nickname extra falls back to the login id.
        assertEquals("samuel1", ((TextView) form.findViewById(R.id.improve_nickname_edit)).getText().toString());
        form.onBackPressed();
        assertFalse(form.isFinishing());
        SignIn.click(form, R.id.improve_submit_bt);
        assertEquals(CActivityGroup.class.getName(), SignIn.nextName(form));
        // The server's copy of the user shows the prefilled nickname and phone were sent.
        JsonObject saved = SignIn.serverUser(u.id);
        assertEquals("samuel1", saved.get("nickname").getAsString());
        assertEquals("13900000001", saved.get("mobile").getAsString());
    }

    @Test
    public void aCompletedProfileWithoutABookOpensChooseBook() throws Exception {
        SignIn.signedIn(null, null, null);
        Activity form = profile("Sam");
        SignIn.click(form, R.id.improve_submit_bt);
        Intent next = SignIn.next(form, 5000);
        assertEquals(ChooseBookActivity.class.getName(), next.getComponent().getClassName());
        // The default false means a missing CHOOSE_BOOK extra fails.
        assertTrue(next.getBooleanExtra("CHOOSE_BOOK", false));
    }

    @Test
    public void theRegisterScreensLinkOpensTheAgreementPageWhichLoadsEachLinkOnce() throws Exception {
        Activity reg = start(NewRegisterActivity.class);
        SignIn.click(reg, R.id.tv_register_service_agreement);
        Activity page = AppRun.start(SignIn.next(reg, 1000));
        assertEquals(ServcieAgreementActivity.class, page.getClass());
        assertTrue(AppRun.texts(page).contains("服务协议"));
        WebView web = (WebView) page.findViewById(R.id.wv_register_service_agreement_webview);
        assertEquals("http://www.agreement.example/", shadowOf(web).getLastLoadedUrl());
        // Returning true means the client takes the link over itself, and it loads it in the same
        // WebView, as the last loaded URL shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.agreement.example/2"));
        assertEquals("http://www.agreement.example/2", shadowOf(web).getLastLoadedUrl());
    }
}
