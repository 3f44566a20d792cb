/*
 * Loads the book list through studyBookList and shows the names in a plain list. A tap sends that
 * book to studyChooseBook. Only after the server accepts does it save the choice locally and fetch
 * the book's units. It then either opens CActivityGroup or returns RESULT_OK, depending on the
 * CHOOSE_BOOK extra. Back, including the title-bar back button, is blocked when EXTRA_CAN_GO_BACK
 * is false.
 */
package com.nordaza.code.activity.study;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordaza.code.CActivityGroup;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BroadcastConstants;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.entity.DataArray;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbzgz.R;

/**
 * Lists the books of book/booklistget; a pick is sent with book/bookmodify, saved locally and its
 * units fetched. Opened with CHOOSE_BOOK it then opens the main group, otherwise it returns
 * RESULT_OK to its caller.
 */
public class ChooseBookActivity extends BaseActivity {

    /**
     * List positions index this list, because the names shown are built from it in the same order.
     */
    private List<NetBookModel> books = new ArrayList<NetBookModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.choose_book_activity);
        ListView list = (ListView) findViewById(R.id.choose_book_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(books.get(position));
            }
        });
        loadBooks(list);
    }

    private void loadBooks(final ListView list) {
        NetLoading.getInstance().studyBookList(this, new NetRequest.NetRequestCallback() {

            @Override
            public void requestSuccess(Exception e, int statecode, String json, boolean fromNet) {
                NetBookModel model = ModelParser.parseModel(json, NetBookModel.class);
                // A non-200 code, an empty parse or a failed CheckCode all end with a toast, and
                // the list is left without an adapter.
                if (statecode != 200 || CheckUtil.isEmpty(model) || !model.CheckCode()) {
                    ToastUtil.toast("课本列表加载失败");
                    return;
                }
                // A valid reply with null data keeps the current, initially empty, list, so an
                // empty list is shown.
                if (model.data != null) {
                    books = model.data;
                }
                List<String> names = new ArrayList<String>();
                for (NetBookModel book : books) {
                    names.add(book.name);
                }
                // The adapter holds only names; the click handler maps the position back to the
                // full book in books.
                list.setAdapter(new ArrayAdapter<String>(ChooseBookActivity.this,
                        android.R.layout.simple_list_item_1, names));
            }
        });
    }

    private void choose(final NetBookModel book) {
        NetLoading.getInstance().studyChooseBook(this, book.id, new NetRequest.NetRequestCallback() {

            @Override
            public void requestSuccess(Exception e, int statecode, String json, boolean fromNet) {
                // The reply is parsed only to check its status; nothing else in it is read.
                DataArray model = ModelParser.parseModel(json, DataArray.class);
                if (statecode != 200 || CheckUtil.isEmpty(model) || !model.CheckCode()) {
                    ToastUtil.toast("选择课本失败,请稍后重试");
                    return;
                }
                // Saving the choice and fetching its units happen only after the server confirmed
                // the choice.
                NetBookModel.saveChooseBookMsg(book);
                NetBookModel.getUnitList(book.id);
                // CHOOSE_BOOK true opens the main group; otherwise the caller gets RESULT_OK. The
                // screen finishes either way.
                if (getIntent().getBooleanExtra("CHOOSE_BOOK", false)) {
                    startActivity(new Intent(ChooseBookActivity.this, CActivityGroup.class));
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The extra defaults to true; when a caller sets it false, back presses do nothing.
        if (getIntent().getBooleanExtra(BroadcastConstants.EXTRA_CAN_GO_BACK, true)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initTitleBar() {
        setTitleText("选择课本");
        // The title-bar back button goes through onBackPressed, so the EXTRA_CAN_GO_BACK guard
        // applies to it too.
        setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
