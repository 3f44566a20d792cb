/*
 * Base for the read screen's tabs. onCreateView builds the root through createView and then fills
 * it through initViews, in that order. onAttach takes the host as ReadActivity and keeps it as the
 * ReadCallback the tabs call. onShow and onHidden do nothing here, and subclasses override them to
 * react to ReadActivity.switchTab.
 */
package com.nordaza.code.activity.read.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.activity.read.bookstore.BookStoreAdapter;
import com.nordaza.code.model.BookDB.ReadBook;

import java.util.List;

/**
 * Base of the read screen's tabs. The host ReadActivity tells a tab when it is shown or hidden.
 */
public abstract class BaseFragment extends Fragment {

    /** What the tabs ask of their host (ReadActivity). */
    public interface ReadCallback {
        void updateShoppingCart(boolean flag, ReadBook book);

        void buyBook(ReadBook book);

        void setShowingPopup(PopupWindow popup, boolean showing);

        void notifyBookStoreChanged(BookStoreAdapter adapter, List<ReadBook> list);

        void openReadBook(ReadBook book);
    }

    protected static ReadActivity readActivity;
    protected ReadCallback readCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity, so these tabs can only
        // be attached to ReadActivity.
        readActivity = (ReadActivity) activity;
        readCallback = readActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are not used: createView supplies the root, and initViews
        // looks up its child views before the framework gets it.
        View root = createView();
        initViews(root);
        return root;
    }

    public abstract View createView();

    public abstract void initViews(View rootView);

    public abstract void loadData();

    public void onShow() {
    }

    public void onHidden() {
    }
}
