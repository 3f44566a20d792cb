package com.nordaza.code.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.nordaza.code.AppRun;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;

import org.robolectric.Robolectric;

import java.util.function.Consumer;

/** Test helper: a user registered on the server stand-in, logged in as putUserMsg does, with a book chosen there. */
class MainRun {

    static String login(String bookId) throws Exception {
        AppRun.server();
        AppRun.app();
        // The register request runs with an empty user in Token; the parsed reply replaces it two
        // lines below.
        Token.getInstance().userMsgModel = new UserMsgModel();
        // A bare set-up Activity, used only as the Context that the NetLoading calls need.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String reply = call(a, null);
        UserMsgModel user = ModelParser.parseModel(reply, UserMsgModel.class).data;
        Token.getInstance().userMsgModel = user;
        user.putUserMsg();
        if (bookId != null) {
            call(a, bookId);
            // Kept on the device with its units, as the start screen does.
            NetBookModel.getChooseBook();
            // Polls up to 100 × 50 ms, about 5 s, until the book's unit list is saved under
            // "BOOK_UNIT_LIST" + bookId; the method returns either way.
            for (int i = 0; i < 100 && PreferencesUtil.getPreferences("BOOK_UNIT_LIST" + bookId, "").isEmpty(); i++) {
                AppRun.settle(50);
            }
        }
        return user.id;
    }

    /** Registers a new user (bookId null) or chooses bookId for the logged-in one; the reply body. */
    static void offline() {
        // Clearing the active network info makes connectivity checks see no network from here on.
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Passes only the reply body on; the exception, status code and cache flag are ignored.
     */
    static NetRequest.NetRequestCallback callback(final Consumer<String> onReply) {
        return new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String json, boolean cache) {
                onReply.accept(json);
            }
        };
    }

    /**
     * The one-element array lets the lambda store the reply. Registration uses "u" + nanoTime as a
     * fresh name and a fixed password; the result is null if nothing arrives within about 5 s.
     */
    private static String call(Activity a, String bookId) {
        final String[] reply = {null};
        NetRequest.NetRequestCallback cb = callback(json -> reply[0] = json);
        if (bookId == null) {
            NetLoading.getInstance().getUserRegister(a, 1, "u" + System.nanoTime(), "123456", "", cb);
        } else {
            NetLoading.getInstance().studyChooseBook(a, bookId, cb);
        }
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            AppRun.settle(50);
        }
        return reply[0];
    }
}
