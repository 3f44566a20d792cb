/*
 * Backs a PinnedHeaderListView of school names grouped by an AlphabetIndexer, whose section counts
 * are read as positions in this same list. getView builds each row as a vertical pair of letter
 * header and name, and shows the header only on a section's first position. The pinned-header
 * methods use the same indexer to pick the letter and the pinned state. The adapter must also be
 * set as the list's scroll listener, because onScroll is what moves the pinned header while
 * scrolling.
 */
package com.nordaza.code.widget.listviewutils.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.model.entity.SchoolNameEntity;
import com.nordaza.code.widget.listviewutils.AlphabetIndexer;
import com.nordaza.code.widget.listviewutils.PinnedHeaderListView;
import com.nordaza.xbzgz.R;

import java.util.List;

/**
 * One row per school; the first row of each letter section also shows the letter header
 * (R.layout.list_group_item), and the same header is pinned over the list top.
 */
public class PinnedSectionAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {

    private List<SchoolNameEntity> list;
    private final AlphabetIndexer indexer;
    private final Context context;

    public PinnedSectionAdapter(List<SchoolNameEntity> list, AlphabetIndexer indexer, Context context) {
        this.list = list;
        this.indexer = indexer;
        this.context = context;
    }

    public void updateData(List<SchoolNameEntity> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id does not follow its item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is expected to be one built here: child 0 is the inflated header and
        // child 1 is the name TextView.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(LayoutInflater.from(context).inflate(R.layout.list_group_item, row, false));
            TextView name = new TextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            name.setPadding(pad, pad, pad, pad);
            name.setTextSize(16);
            name.setTextColor(Color.BLACK);
            row.addView(name);
        }
        View header = row.getChildAt(0);
        int section = indexer.getSectionForPosition(position);
        // With counts 2 and 3, sections start at 0 and 2, so only rows 0 and 2 show a letter
        // header.
        if (section != -1 && indexer.getPositionForSection(section) == position) {
            setLetter(header, section);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        ((TextView) row.getChildAt(1)).setText(list.get(position).name);
        return row;
    }

    private void setLetter(View header, int section) {
        ((TextView) header.findViewById(R.id.list_group_text)).setText(indexer.getSections()[section]);
    }

    @Override
    public int getPinnedHeaderState(int position) {
        int section = indexer.getSectionForPosition(position);
        if (position < 0 || section == -1) {
            return PINNED_HEADER_GONE;
        }
        // The last row of a section gets PUSHED_UP so the next header can push this one off. For
        // example, with counts 2 and 3, position 1 is followed by section 1. The list's final row
        // also gets PUSHED_UP, because the position after it has section -1.
        return indexer.getSectionForPosition(position + 1) != section
                ? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        setLetter(header, indexer.getSectionForPosition(position));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
