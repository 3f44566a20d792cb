/*
 * Binds a list of songs to recycled rows that show a title, a selection icon and a playing
 * indicator. The adapter copies the given items into its own list. Taps on a row's title area or
 * select icon pass that row's position, read from a view tag, to ItemActionListener. A single
 * AnimationDrawable field is shared by all rows: it is started when the current song's play state
 * is 1 and stopped and dropped when it is 0 or 2.
 */
package com.nordaza.code.activity.music.playlist;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.music.model.SongItem;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.xbzgz.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {
    private Context context = null;
    private ItemActionListener listener = null;

    private List<SongItem> items = new ArrayList<SongItem>();
    private AnimationDrawable animation = null;

    public PlaylistAdapter(Context context, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // /////////////////////DATA/////////////////////

    public void setItems(List<SongItem> items) {
        // A null or empty list is ignored and the old items remain. No data-change notification is
        // sent from here.
        if (!CheckUtil.isEmpty(items)) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    // //////////////////实现BaseAdapter中的抽象方法/////////////////////

    @Override
    public int getCount() {
        return CheckUtil.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return CheckUtil.isEmpty(items) ? 0 : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return CheckUtil.isEmpty(items) ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when there is no recycled view. Otherwise the holder stored in
        // its tag is reused.
        if (CheckUtil.isEmpty(convertView)) {
            convertView = View.inflate(context, R.layout.music_poplistview_item, null);
            holder = new ViewHolder();
            holder.popLayout = (LinearLayout) convertView.findViewById(R.id.music_pop_layout);
            holder.titlesLayout = (LinearLayout) convertView.findViewById(R.id.music_titles_layout);
            holder.playingIcon = (ImageView) convertView.findViewById(R.id.music_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.music_title_tv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.music_select_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This colour is always overwritten further down by either the playing colour or the
        // normal title colour, chosen by isCurrent.
        if (!CheckUtil.isEmpty(items.get(position).getTitle())) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.titleView.setText(items.get(position).getTitle());
        // The position is set again on every bind because recycled rows would otherwise report the
        // position they were first bound to.
        holder.titlesLayout.setTag(position);
        holder.titlesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick((Integer) v.getTag());
            }
        });
        holder.selectIcon.setTag(position);
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectClick((Integer) v.getTag());
            }
        });
        if (items.get(position).isSelected()) {
            holder.selectIcon.setImageResource(R.mipmap.icon_music_list_select);
        } else {
            holder.selectIcon.setImageResource(R.mipmap.icon_music_noselect);
        }
        // Resetting the static image on every bind keeps a recycled row from showing the animated
        // background of an earlier position.
        holder.playingIcon.setBackgroundResource(R.mipmap.icon_music_playing_img2);
        if (items.get(position).isCurrent()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.music_playing_text_color));
            holder.playingIcon.setVisibility(View.VISIBLE);
            // A play state of 0 or 2 stops the shared animation and clears it. A state of 1 swaps
            // in the animated background and starts it. Any other value keeps the static icon.
            if (items.get(position).getPlayState() == 0 || items.get(position).getPlayState() == 2) {
                if (!CheckUtil.isEmpty(animation) && animation.isRunning()) {
                    animation.stop();
                }
                animation = null;
            } else if (items.get(position).getPlayState() == 1) {
                holder.playingIcon.setBackgroundResource(R.drawable.music_img);
                animation = (AnimationDrawable) holder.playingIcon.getBackground();
                animation.start();
            }
        } else {
            holder.playingIcon.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.pull_title_color));
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        public LinearLayout titlesLayout = null;
        public ImageView playingIcon = null;
        public ImageView selectIcon = null;
        public TextView titleView = null;
        public LinearLayout popLayout = null;
    }

    /**
     * Both callbacks receive the adapter position taken from the tapped view's tag.
     */
    public interface ItemActionListener {
        void onItemClick(int position);

        void onSelectClick(int position);
    }

}
