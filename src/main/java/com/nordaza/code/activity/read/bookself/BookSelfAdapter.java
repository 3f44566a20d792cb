/*
 * ListView adapter over the list passed to setBookList. That list is kept as given, and the
 * adapter does not call notifyDataSetChanged itself. getView binds cover, name and read progress
 * into a new or recycled row. A tap on a row reports its position to the BookSelfItemListener.
 */
package com.nordaza.code.activity.read.bookself;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.xbzgz.R;

import java.util.List;

/**
 * Bookshelf rows: cover, name and reading progress; a tap opens the book.
 */
public class BookSelfAdapter extends BaseAdapter {

    public interface BookSelfItemListener {
        void onItemClick(int position);
    }

    private Context context;
    private BookSelfItemListener listener;
    private List<ReadBook> bookList;

    public BookSelfAdapter(Context context, BookSelfItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setBookList(List<ReadBook> bookList) {
        this.bookList = bookList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before any data arrives.
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes a list is set; the framework only asks for positions below getCount.
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; a recycled row has its
            // image, texts and click listener rebound below.
            convertView = View.inflate(context, R.layout.book_self_adapter, null);
        }
        ReadBook book = bookList.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.book_self_item_cover_iv);
        // An empty photo shows the default image directly; otherwise the loader fetches
        // imageBaseUrl followed by the photo path, with the default resource also passed.
        if (CheckUtil.isEmpty(book.getPhoto())) {
            cover.setImageResource(R.mipmap.default_book_img);
        } else {
            DebugConfig.getInstance();
            ImageLoading.getInstance().downLoadImage(cover, DebugConfig.imageBaseUrl + book.getPhoto(), R.mipmap.default_book_img, 0);
        }
        ((TextView) convertView.findViewById(R.id.book_self_item_name_tv)).setText(book.getName());
        ((TextView) convertView.findViewById(R.id.book_self_item_progress_tv))
                .setText("已读 " + book.getReadnum() + "/" + book.getUnitnum());
        // The listener is set again on every bind so the captured position always matches the book
        // now in the row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        return convertView;
    }
}
