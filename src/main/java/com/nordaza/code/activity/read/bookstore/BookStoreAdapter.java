/*
 * ListView adapter over the list passed to setBookList, which ReadActivity.notifyBookStoreChanged
 * sets before redrawing. getView binds cover, name and price, then decides from is_free and
 * has_buy which action buttons to show. Each button, and the details button, reports only the row
 * position to the BookStoreItemListener. The cart button label follows the book's isShoppingCar
 * flag, which ReadActivity.updateShoppingCart sets.
 */
package com.nordaza.code.activity.read.bookstore;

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
 * Book store rows. A paid book not yet bought offers cart and buy; any other offers read.
 */
public class BookStoreAdapter extends BaseAdapter {

    public interface BookStoreItemListener {
        void onReadClick(int position);

        void onShoppingCartClick(int position);

        void onBuyClick(int position);

        void onDetailsClick(int position);
    }

    private Context context;
    private BookStoreItemListener listener;
    private List<ReadBook> bookList;

    public BookStoreAdapter(Context context, BookStoreItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setBookList(List<ReadBook> bookList) {
        this.bookList = bookList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list can be shown before data arrives.
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; every view and listener below is set
            // on each bind, so a recycled row carries nothing over.
            convertView = View.inflate(context, R.layout.book_store_adapter, null);
        }
        ReadBook book = bookList.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.book_store_item_cover_iv);
        // An empty photo uses the default image; otherwise imageBaseUrl plus the photo path is
        // loaded, with the default resource also passed.
        if (CheckUtil.isEmpty(book.getPhoto())) {
            cover.setImageResource(R.mipmap.default_book_img);
        } else {
            DebugConfig.getInstance();
            ImageLoading.getInstance().downLoadImage(cover, DebugConfig.imageBaseUrl + book.getPhoto(), R.mipmap.default_book_img, 0);
        }
        ((TextView) convertView.findViewById(R.id.book_store_item_name_tv)).setText(book.getName());
        ((TextView) convertView.findViewById(R.id.book_store_item_price_tv)).setText("¥" + book.getPrice());

        // The values are compared as strings: only is_free "1" with has_buy "0" locks the book.
        // Any other pair, including nulls, leaves it readable. For example, is_free "1" with
        // has_buy "1" shows the read button.
        boolean locked = "1".equals(book.getIs_free()) && "0".equals(book.getHas_buy());
        TextView read = (TextView) convertView.findViewById(R.id.book_store_item_read_btn);
        TextView cart = (TextView) convertView.findViewById(R.id.book_store_item_cart_btn);
        TextView buy = (TextView) convertView.findViewById(R.id.book_store_item_buy_btn);
        // Read and the cart/buy pair are mutually exclusive; both states are set on every bind
        // because rows are reused.
        read.setVisibility(locked ? View.GONE : View.VISIBLE);
        cart.setVisibility(locked ? View.VISIBLE : View.GONE);
        buy.setVisibility(locked ? View.VISIBLE : View.GONE);
        // Only 1 shows the remove label; 0 or any other value shows the add label.
        cart.setText(book.getIsShoppingCar() == 1 ? "移出购物车" : "加入购物车");

        // Buttons pass only the position; the listener looks the book up in its own list at that
        // index.
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReadClick(position);
            }
        });
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShoppingCartClick(position);
            }
        });
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuyClick(position);
            }
        });
        // The details button is wired whether or not the book is locked.
        convertView.findViewById(R.id.book_store_item_details_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDetailsClick(position);
            }
        });
        return convertView;
    }
}
