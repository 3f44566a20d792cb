/*
 * Exercises ReadActivity, the read screen, against the local test server from AppRun.server(). It
 * covers the store and shelf tabs, the book details popup, the cart, the Alipay and WeChat
 * purchase paths, a reply that fails to parse, offline mode, and downloading and opening a book.
 * Before each test, login registers a fresh user on the server and makes it the current user.
 * openFromStudyHome then reaches the screen through the study home's read card, as a user would.
 * Helpers find store rows, popups, dialogs and the cart label. pull simulates a pull-to-refresh
 * drag that reloads the list from the server. The pay.enabled and api.base system properties
 * change the app's behaviour and are cleared or restored afterwards.
 */
package com.nordaza.code.activity.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordaza.code.AppRun;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.activity.study.PointReadSentenceActivity;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.xbzgz.R;
import com.nordaza.xbzgz.wxapi.WechatPay;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

/** The read screen's jobs, each started from the study home's read card, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    /**
     * A static counter, so each test in the run registers a different username and mobile number.
     */
    private static int users;
    private String base;
    private String userId;
    private ReadActivity read;
    private ActivityController<ReadActivity> controller;

    @Before
    public void login() throws Exception {
        base = AppRun.server().baseUrl();
        AppRun.app();
        // WeChat payment is set to report unpaid, which is the result the WeChat test expects.
        WechatPay.setTestPaid(false);
        String reply = get("user/register?username=reader" + (++users) + "&password=pw123456&mobile=1380000000" + users);
        UserMsgModel user = new UserMsgModel();
        // The new user's id is read from data.id in the registration reply. It is used as the
        // member id in payment URLs and server orders.
        user.id = userId = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        Token.getInstance().userMsgModel = user;
        user.putUserMsg();
    }

    @After
    public void payOn() {
        // Restores payment after the test that turns it off, so later tests see the default.
        System.clearProperty("pay.enabled");
    }

    private String get(String path) throws Exception {
        // The \A delimiter makes next() return the whole response body.
        return new Scanner(new URL(base + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private void openFromStudyHome() throws Exception {
        Activity study = AppRun.start(new Intent(AppRun.app(), StudyActivity.class));
        study.findViewById(R.id.study_center_readbook_lis_ly).performClick();
        Intent card = shadowOf(study).getNextStartedActivity();
        // The card must lead to ReadActivity. That intent is then used to build the screen, so any
        // extras the card sets are kept.
        assertEquals(ReadActivity.class.getName(), card.getComponent().getClassName());
        controller = Robolectric.buildActivity(ReadActivity.class, card).setup();
        read = controller.get();
        AppRun.settle(1000);
        // the study home also asks a user with no book to choose one: leave that screen aside
        while (shadowOf(read).getNextStartedActivity() != null) ;
    }

    private ListView list(int id) {
        return (ListView) read.findViewById(id);
    }

    /** Clicks the control of row i of the store list. */
    private void clickRow(int i, int control) {
        ListView lv = list(R.id.study_read_bookcity_listview);
        // getChildAt indexes visible rows, so row i must be on screen after layout.
        lv.getChildAt(i).findViewById(control).performClick();
        AppRun.settle(300);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String cart() {
        // The cart label is searched from the window's decor view rather than the fragment's list.
        return text(read.getWindow().getDecorView(), R.id.read_cart_tv);
    }

    private String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private View popup() {
        // Popups are looked up through the application's shadow. The helper fails if the latest
        // one is not showing.
        PopupWindow p = shadowOf(AppRun.app()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    private void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // The drag goes down at y 10, moves down in 50 px steps to y 460 with 20 ms of looper time
        // per step, and lifts. A drag this long triggers the list's refresh, and the final settle
        // lets the reload from the server complete.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 50) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
        AppRun.settle(1000);
    }

    @Test
    public void storeListsTheBooksAndTabsLoadWhenShown() throws Exception {
        openFromStudyHome();
        assertTrue(AppRun.texts(read).containsAll(Arrays.asList("The Little Red Hen", "阅读", "Goldilocks", "¥6.00", "加入购物车", "购买")));
        read.findViewById(R.id.read_tab_self).performClick();
        AppRun.settle(1000);
        // The shelf tab sets the read mode to 0, and the store tab sets it back to 1.
        assertEquals(0, ReadActivity.getReadMode());
        assertEquals(1, list(R.id.bookself_listview).getAdapter().getCount());
        read.findViewById(R.id.read_tab_store).performClick();
        AppRun.settle(500);
        assertEquals(1, ReadActivity.getReadMode());
        // The first book's name is changed in memory, so only a real reload from the server can
        // bring the title back.
        BookStoreFragment.instance.bookList.get(0).name = "stale";
        pull(list(R.id.study_read_bookcity_listview));
        assertEquals("The Little Red Hen", BookStoreFragment.instance.bookList.get(0).name);
    }

    @Test
    public void detailsShowFreePaidAndBoughtBooks() throws Exception {
        openFromStudyHome();
        clickRow(0, R.id.book_store_item_details_btn);
        View v = popup();
        assertEquals("The Little Red Hen", text(v, R.id.bookstore_bookdetails_bookname_tv));
        // Book 0 is free: the price shows ¥0, the action is download, the buy area is hidden and
        // the free badge is shown.
        assertEquals("已有12人购买", text(v, R.id.bookstore_bookdetails_already_bug_popple_tv));
        assertEquals("¥0", text(v, R.id.bookstore_bookdetails_bookprice_tv));
        assertEquals("下载", text(v, R.id.bookstore_bookdetails_hint_tv));
        assertEquals(View.GONE, v.findViewById(R.id.bookstore_bookdetails_buy_layout).getVisibility());
        assertEquals(R.mipmap.icon_study_read_bookstore_free_use, badge(v));
        AppRun.settle(1500);
        // the cover came from the stand-in (a bitmap made from no resource), not the placeholder
        assertEquals(-1, shadowOf(((ImageView) v.findViewById(R.id.bookstore_bookdetails_bookimg_iv)).getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.bookstore_bookdetails_startbook_layout).performClick();
        AppRun.settle(1000);
        assertFalse(shadowOf(AppRun.app()).getLatestPopupWindow().isShowing());
        // Starting a book that is not downloaded closes the popup and asks, through a dialog,
        // whether to download it.
        assertTrue(message().startsWith("内容未下载哦!"));

        clickRow(1, R.id.book_store_item_details_btn);
        v = popup();
        assertEquals(View.VISIBLE, v.findViewById(R.id.bookstore_bookdetails_buy_layout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.bookdetails_isbuy_img).getVisibility());
        assertEquals("添加", text(v, R.id.bookstore_add_shoppingcart_hint_tv));
        read.onBackPressed();
        assertFalse(shadowOf(AppRun.app()).getLatestPopupWindow().isShowing());
        // The back key only closes the popup. The read screen stays open.
        assertFalse(read.isFinishing());

        // Only the in-memory item is marked bought. The popup reads it again when it opens,
        // showing the start control and the bought badge.
        BookStoreFragment.instance.bookList.get(1).has_buy = "1";
        clickRow(1, R.id.book_store_item_details_btn);
        v = popup();
        assertEquals(View.GONE, v.findViewById(R.id.bookstore_bookdetails_buy_layout).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.bookstore_bookdetails_startbook_layout).getVisibility());
        assertEquals(R.mipmap.icon_study_read_bookstore_alreadybuy, badge(v));
    }

    private int badge(View v) {
        // The badge is recognised by the resource its background drawable was created from.
        return shadowOf(v.findViewById(R.id.bookdetails_isbuy_img).getBackground()).getCreatedFromResId();
    }

    @Test
    public void cartFlagFollowsRowPopupAndReload() throws Exception {
        openFromStudyHome();
        clickRow(1, R.id.book_store_item_cart_btn);
        // Adding row 1 to the cart sets the counter to 1 and turns the row's button into "remove
        // from cart".
        assertEquals("购物车 1", cart());
        assertEquals("移出购物车", text(list(R.id.study_read_bookcity_listview).getChildAt(1), R.id.book_store_item_cart_btn));
        pull(list(R.id.study_read_bookcity_listview));
        // After a reload from the server the flag is still 1, so the cart is kept on the server.
        assertEquals(1, BookStoreFragment.instance.bookList.get(1).getIsShoppingCar());

        clickRow(1, R.id.book_store_item_details_btn);
        View v = popup();
        assertEquals("移除", text(v, R.id.bookstore_add_shoppingcart_hint_tv));
        v.findViewById(R.id.bookstore_bookdetails_shoppingcart_layout).performClick();
        // The popup's cart control toggles the same flag, updating its own label and the counter
        // at once. The row's button follows after a short settle.
        assertEquals("添加", text(v, R.id.bookstore_add_shoppingcart_hint_tv));
        assertEquals("购物车 0", cart());
        AppRun.settle(200);
        assertEquals("加入购物车", text(list(R.id.study_read_bookcity_listview).getChildAt(1), R.id.book_store_item_cart_btn));
    }

    @Test
    public void withPayOffThePopupCartAndBuyDoNothing() throws Exception {
        // With payment switched off, the popup's cart and buy controls have no effect.
        System.setProperty("pay.enabled", "false");
        openFromStudyHome();
        clickRow(1, R.id.book_store_item_details_btn);
        View v = popup();
        v.findViewById(R.id.bookstore_bookdetails_shoppingcart_layout).performClick();
        v.findViewById(R.id.bookstore_buy_layout).performClick();
        assertEquals("购物车 0", cart());
        Dialog d = ShadowDialog.getLatestDialog();
        // Either no dialog was shown, or the latest one is not the pay dialog with the Alipay
        // button.
        assertTrue(d == null || d.findViewById(R.id.pay_dialog_ali_btn) == null);
    }

    private Dialog buyGoldilocks() {
        clickRow(1, R.id.book_store_item_buy_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        // Row 1, Goldilocks, is the ¥6.00 book. Its buy button opens the pay dialog with that
        // amount in the title.
        assertEquals("开通课本需要￥6.00元", text(d.getWindow().getDecorView(), R.id.pay_dialog_title));
        return d;
    }

    @Test
    public void alipayOpensTheStandInsPayPage() throws Exception {
        openFromStudyHome();
        buyGoldilocks().findViewById(R.id.pay_dialog_ali_btn).performClick();
        // The Alipay button opens a WebActivity within 2000 ms.
        Activity web = AppRun.next(read, 2000);
        assertTrue(web instanceof WebActivity);
        String url = shadowOf((WebView) web.findViewById(R.id.web_activity_webview)).getLastLoadedUrl();
        // The page URL carries book 502, this user as member and application 256. Loading the same
        // URL from the server shows the waiting-for-payment page.
        assertEquals(base + "pay/alipay?bookId=502&memberId=" + userId + "&applicationId=256", url);
        assertTrue(get(url.substring(base.length())).contains("等待付款"));
    }

    @Test
    public void wechatPayAnswersUnpaidAndTheBookStaysLocked() throws Exception {
        openFromStudyHome();
        buyGoldilocks().findViewById(R.id.pay_dialog_wechat_btn).performClick();
        AppRun.settle(1500);
        // WeChat reports cancelled because login set it to unpaid.
        assertEquals(Integer.valueOf(WechatPay.RESULT_CANCELLED), WechatPay.getLastResult());
        JsonObject order = null;
        for (JsonElement e : AppRun.server().state().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("memberId").getAsString().equals(userId)) order = e.getAsJsonObject();
        }
        // The server still records this user's order with the WeChat pay path.
        assertEquals("wxpaygaozhong/index", order.get("path").getAsString());
        pull(list(R.id.study_read_bookcity_listview));
        // After reloading, the book is still unbought and its buy button is still shown.
        assertEquals("0", BookStoreFragment.instance.bookList.get(1).getHas_buy());
        assertEquals(View.VISIBLE, list(R.id.study_read_bookcity_listview).getChildAt(1).findViewById(R.id.book_store_item_buy_btn).getVisibility());
    }

    @Test
    public void aReplyThatDoesNotParseLeavesBothTabsUp() throws Exception {
        // Port 0 binds a free loopback port. Every request gets status 200 with a one-byte body
        // "x", which is not valid JSON.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('x');
            ex.close();
        });
        bad.start();
        // api.base points the app at the one-byte server for this test only.
        System.setProperty("api.base", "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
        try {
            openFromStudyHome();
            read.findViewById(R.id.read_tab_self).performClick();
            AppRun.settle(1000);
            // Even with unparsable replies, the shelf tab still switches the read mode.
            assertEquals(0, ReadActivity.getReadMode());
        } finally {
            bad.stop(0);
            // The finally block stops the server and calls AppRun.server() again, whatever the
            // outcome of the test.
            AppRun.server();
        }
    }

    private void storeShelfBook() {
        ReadBook mine = new ReadBook();
        mine.id = "501";
        mine.name = "old name";
        // Book 501 is stored locally for this user, with 2 of 4 units read and an average score of
        // 80.
        mine.unitnum = 4;
        mine.readnum = 2;
        mine.aveScore = 80;
        mine.studentId = userId;
        ReadBook.saveOrUpdateList(Arrays.asList(mine));
    }

    @Test
    public void shelfMergesServerBooksKeepingLocalProgress() throws Exception {
        storeShelfBook();
        openFromStudyHome();
        read.findViewById(R.id.read_tab_self).performClick();
        AppRun.settle(1000);
        assertTrue(AppRun.texts(read).containsAll(Arrays.asList("The Little Red Hen", "已读 2/4")));
        ReadBook saved = ReadBook.getSelfBookList().get(0);
        // The server's name replaces the stored "old name", while the local read count and score
        // are kept.
        assertEquals("The Little Red Hen", saved.name);
        assertEquals(2, saved.readnum);
        assertEquals(80f, saved.aveScore, 0f);
    }

    @Test
    public void offlineShelfShowsTheStoredListOrTheNoNetworkMessage() throws Exception {
        shadowOf((ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openFromStudyHome();
        read.findViewById(R.id.read_tab_self).performClick();
        AppRun.settle(300);
        // With no active network, opening the shelf shows the no-network dialog instead of a list.
        assertEquals("没有网络哦,\n快把网络打开吧!", message());
        storeShelfBook();
        // Switching to the store tab and back reloads the shelf, which now shows the book stored
        // offline.
        read.findViewById(R.id.read_tab_store).performClick();
        read.findViewById(R.id.read_tab_self).performClick();
        AppRun.settle(300);
        assertTrue(AppRun.texts(read).containsAll(Arrays.asList("old name", "已读 2/4")));
    }

    @Test
    public void openingABookDownloadsUnzipsAndShowsItsSentences() throws Exception {
        openFromStudyHome();
        clickRow(0, R.id.book_store_item_read_btn);
        AppRun.settle(1000);
        assertTrue(message().startsWith("内容未下载哦!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity reader = AppRun.next(read, 5000);
        assertTrue(reader instanceof PointReadSentenceActivity);
        assertTrue(AppRun.texts(reader).contains("Who will help me plant the wheat?"));
        // The read screen is brought back to the foreground through the full lifecycle before
        // using its shelf again.
        controller.pause().stop().restart().start().resume();

        read.findViewById(R.id.read_tab_self).performClick();
        AppRun.settle(1000);
        list(R.id.bookself_listview).getChildAt(0).performClick();
        // With the book downloaded, tapping its shelf row opens the sentence reader directly,
        // without the download dialog.
        assertTrue(shadowOf(read).getNextStartedActivity().getComponent().getClassName().endsWith("PointReadSentenceActivity"));
    }
}
