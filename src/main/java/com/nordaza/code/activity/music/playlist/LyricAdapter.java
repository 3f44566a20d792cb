/*
 * Shows lyric lines as centred text rows and draws one index in a highlight colour. Neither setter
 * calls notifyDataSetChanged, so after changing the lines or the current index the caller must
 * notify the list for the change to appear.
 */
package com.nordaza.code.activity.music.playlist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaza.code.activity.music.model.LrcLine;
import com.nordaza.xbzgz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One centred row per lyric line; the current line is drawn in the playing colour.
 */
public class LyricAdapter extends BaseAdapter {
    private Context context;
    private List<LrcLine> lines = new ArrayList<LrcLine>();
    /**
     * An index into lines, not a time; an index outside the list matches no row, so nothing is
     * highlighted.
     */
    private int currentLine = 0;

    public LyricAdapter(Context context) {
        this.context = context;
    }

    public void setLines(List<LrcLine> lines) {
        // Keeps the caller's list by reference; getCount and getView read it directly.
        this.lines = lines;
    }

    public void setCurrentLine(int index) {
        this.currentLine = index;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 8 dp of padding converted to pixels with the screen density, e.g. 16 px at density
            // 2.0.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
        }
        row.setText(lines.get(position).getContent());
        // The colour is set on every bind rather than only at creation, since a recycled row may
        // still carry the highlight of another line.
        row.setTextColor(context.getResources().getColor(position == currentLine
                ? R.color.music_playing_text_color : R.color.pull_title_color));
        return row;
    }
}
