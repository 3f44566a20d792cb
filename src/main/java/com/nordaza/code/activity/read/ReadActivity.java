/*
 * Shows two tab fragments in one container and switches between them. The store tab is shown first
 * and the shelf tab starts hidden. Switching swaps show/hide and calls each fragment's
 * onShow/onHidden hooks. The fragments call back through BaseFragment.ReadCallback to toggle books
 * in the in-memory cart, start payment, register an open popup, refresh a store list and open a
 * book's sentence screen. A broadcast with action "bookstorefragment.msg" carrying a ReadBook
 * under "msg" also opens that book. That receiver is registered in onCreate and unregistered in
 * onDestroy. The static readMode keeps the last chosen tab (1 store, 0 shelf) for getReadMode
 * callers.
 */
package com.nordaza.code.activity.read;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordaza.code.activity.pay.LoginStateHelper;
import com.nordaza.code.activity.read.adapter.BaseFragment;
import com.nordaza.code.activity.read.bookstore.BookStoreAdapter;
import com.nordaza.code.activity.study.PointReadSentenceActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.xbzgz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Read screen: the book store (mode 1) and bookshelf (mode 0) tabs, and the shopping cart.
 */
public class ReadActivity extends BaseReadActivity implements BaseFragment.ReadCallback, View.OnClickListener {

    private static final int TAB_SELECTED = 0xFFFFD54F;
    private static final int TAB_NORMAL = 0xFFEEEEEE;
    /**
     * Static, so every instance shares it and it keeps its value after this activity is gone; it
     * starts at 1, matching the store tab that onStart shows first.
     */
    private static int readMode = 1;

    /**
     * Its data list holds the books in the cart; onCreate assigns that list before the first
     * updateCartText call, which reads its size.
     */
    public ReadBook shoppingCart = new ReadBook();

    private BookStoreFragment storeFragment;
    private BookSelfFragment selfFragment;
    /**
     * Null until the first switchTab in onStart; onStart uses that null to tell a first start from
     * a later one.
     */
    private BaseFragment currentFragment;
    private PopupWindow showingPopup;
    private TextView storeTab;
    private TextView selfTab;
    private TextView cartText;

    /**
     * Opens the book sent in the broadcast; an intent with nothing under "msg" gives null and is
     * ignored.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ReadBook book = (ReadBook) intent.getSerializableExtra("msg");
            if (book != null) {
                openReadBook(book);
            }
        }
    };

    public static int getReadMode() {
        return readMode;
    }

    /** The unit folder of a book, as FileLoadInfo.downLoadUtilZipRead names it. */
    public static String getBookFolder(ReadBook book) {
        DebugConfig.getInstance();
        // For example, curriculumId 8, book id 69 and unit id 267 give
        // "curriculum_8_book_69_unit_267".
        return "curriculum_" + DebugConfig.curriculumId + "_book_" + book.getId() + "_unit_" + book.getUnitId();
    }

    public static boolean isBookDownloaded(ReadBook book) {
        // A book counts as downloaded when map.xml exists in its unit folder; no separator is
        // added between getBookPath() and the folder name.
        return new File(KutingshuoLibrary.getInstance().getBookPath() + getBookFolder(book) + "/map.xml").exists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_activity);
        // Created before updateCartText at the end of this block reads its size.
        shoppingCart.data = new ArrayList<ReadBook>();
        storeTab = (TextView) findViewById(R.id.read_tab_store);
        selfTab = (TextView) findViewById(R.id.read_tab_self);
        cartText = (TextView) findViewById(R.id.read_cart_tv);
        storeTab.setOnClickListener(this);
        selfTab.setOnClickListener(this);
        findViewById(R.id.read_back_tv).setOnClickListener(this);
        updateCartText();

        storeFragment = BookStoreFragment.newInstance(this);
        selfFragment = BookSelfFragment.newInstance(this);
        // Both fragments are added once and then only shown or hidden, so each keeps its views and
        // state across tab switches.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.read_fragment_layout, storeFragment)
                .add(R.id.read_fragment_layout, selfFragment)
                .hide(selfFragment)
                .commit();
        registerReceiver(downloadReceiver, new IntentFilter("bookstorefragment.msg"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tabs' views exist only from here on.
        if (currentFragment == null) {
            // Runs only on the first start; later starts keep whichever tab the user last picked.
            switchTab(1);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    private void switchTab(int mode) {
        // Only mode 1 picks the store; onStart and onClick pass only 1 or 0, which also decide the
        // highlighted tab below.
        BaseFragment show = mode == 1 ? storeFragment : selfFragment;
        BaseFragment hide = mode == 1 ? selfFragment : storeFragment;
        readMode = mode;
        currentFragment = show;
        storeTab.setBackgroundColor(mode == 1 ? TAB_SELECTED : TAB_NORMAL);
        selfTab.setBackgroundColor(mode == 0 ? TAB_SELECTED : TAB_NORMAL);
        // commit only schedules the transaction, so onHidden and onShow may run before the
        // fragment manager applies the visibility change.
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commit();
        hide.onHidden();
        show.onShow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_tab_store:
                // Tapping the tab already shown does nothing, so its onShow is not called a second
                // time.
                if (currentFragment != storeFragment) switchTab(1);
                break;
            case R.id.read_tab_self:
                if (currentFragment != selfFragment) switchTab(0);
                break;
            case R.id.read_back_tv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A popup registered through setShowingPopup takes the first back press; only when none is
        // showing does the activity go back.
        if (showingPopup != null && showingPopup.isShowing()) {
            showingPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private void updateCartText() {
        // The label is the fixed text followed by the number of books in the cart, for example 2
        // after two books are added.
        cartText.setText("购物车 " + shoppingCart.data.size());
    }

    /** Puts the book in the cart, or takes it out when it is there, and sets its flag. */
    @Override
    public void updateShoppingCart(boolean flag, ReadBook book) {
        // Books are matched by id through compareTo, so a different ReadBook object with the same
        // id counts as already present. A match is removed and the method returns; a book that is
        // not found is appended with its flag set to 1.
        for (int i = 0; i < shoppingCart.data.size(); i++) {
            if (shoppingCart.data.get(i).id.compareTo(book.id) == 0) {
                shoppingCart.data.remove(i);
                // Example: with the cart holding A and B, toggling B removes it, sets its flag to
                // 0 and updates the label count to 1.
                book.setIsShoppingCar(0);
                updateCartText();
                return;
            }
        }
        book.setIsShoppingCar(1);
        shoppingCart.data.add(book);
        updateCartText();
    }

    @Override
    public void buyBook(ReadBook book) {
        // The price goes to the pay dialog as the String form of getPrice().
        LoginStateHelper.showPayDialog(this, book.getId(), String.valueOf(book.getPrice()));
    }

    @Override
    public void setShowingPopup(PopupWindow popup, boolean showing) {
        // Keeps the popup only while it is showing; passing false clears it, so onBackPressed
        // stops dismissing it.
        showingPopup = showing ? popup : null;
    }

    @Override
    public void notifyBookStoreChanged(BookStoreAdapter adapter, List<ReadBook> list) {
        adapter.setBookList(list);
        adapter.notifyDataSetChanged();
        // The cart label is refreshed together with the list.
        updateCartText();
    }

    @Override
    public void openReadBook(ReadBook book) {
        Intent intent = new Intent(this, PointReadSentenceActivity.class);
        // PointReadSentenceActivity looks for map.xml in this folder, the same name
        // isBookDownloaded checks.
        intent.putExtra(PointReadSentenceActivity.EXTRA_FOLDER, getBookFolder(book));
        intent.putExtra(PointReadSentenceActivity.EXTRA_TITLE, book.getName());
        startActivity(intent);
    }
}
