package com.nordaza.code;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.PreferencesUtil;

import java.io.InputStreamReader;
import java.net.URL;

/** Sign-in test helper: accounts on the server stand-in, the next screen, the popup, preferences. */
public class SignIn {
    private static int seq;

    /** A name new to the server (it keeps its users for the whole JVM). */
    public static String name() {
        return "u" + (System.currentTimeMillis() % 100000000L) + (seq++);
    }

    public static JsonObject call(String path, String query) throws Exception {
        URL url = new URL(AppRun.server().baseUrl() + path + "?" + query);
        return JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonObject();
    }

    public static JsonObject serverUser(String id) throws Exception {
        return AppRun.server().state().getAsJsonObject("users").getAsJsonObject(id);
    }

    /** Registers name, with a nickname and mobile, and a book, when not null; answers the id. */
    public static String account(String name, String password, String nickname, String mobile, String bookId) throws Exception {
        String id = call("user/register", "username=" + name + "&password=" + password)
                .getAsJsonObject("data").get("id").getAsString();
        if (nickname != null) call("user/other-improveinfo", "id=" + id + "&nickname=" + nickname + "&phone=" + mobile);
        if (bookId != null) call("book/bookmodify", "id=" + id + "&bookId=" + bookId);
        return id;
    }

    /** A new server user as the app's saved session. */
    public static UserMsgModel signedIn(String nickname, String mobile, String bookId) throws Exception {
        UserMsgModel u = new UserMsgModel();
        u.id = account(name(), "secret1", nickname, mobile, bookId);
        u.nickname = nickname == null ? "" : nickname;
        u.mobile = mobile == null ? "" : mobile;
        Token.getInstance().userMsgModel = u;
        u.putUserMsg();
        return u;
    }

    public static void signOut() {
        Token.getInstance().quitLogin();
    }

    /** The next activity started (not built); null after ms. */
    public static Intent next(Activity a, long ms) {
        long end = System.currentTimeMillis() + ms;
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            AppRun.settle(100);
        }
        return i;
    }

    public static String nextName(Activity a) {
        return next(a, 5000).getComponent().getClassName();
    }

    /** The text of the activity's popup once shown (then cleared and hidden). */
    public static String popup(Activity a) {
        BaseActivity b = (BaseActivity) a;
        long end = System.currentTimeMillis() + 3000;
        while ((b.popupMessageView == null || b.popupMessageView.length() == 0) && System.currentTimeMillis() < end) {
            AppRun.settle(100);
        }
        String text = b.popupMessageView.getText().toString();
        b.popupMessageView.setText("");
        b.dismissPopup();
        return text;
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRun.settle(100);
    }

    /** The preferences, joined by spaces. */
    public static String prefs(String... keys) {
        StringBuilder out = new StringBuilder();
        for (String k : keys) out.append(out.length() > 0 ? " " : "").append(PreferencesUtil.getPreferences(k, ""));
        return out.toString();
    }

    /** The preference once a background answer has written it (up to 3 s). */
    public static String pref(String key) {
        long end = System.currentTimeMillis() + 3000;
        String v;
        while ((v = PreferencesUtil.getPreferences(key, "")).isEmpty() && System.currentTimeMillis() < end) {
            AppRun.settle(100);
        }
        return v;
    }
}
