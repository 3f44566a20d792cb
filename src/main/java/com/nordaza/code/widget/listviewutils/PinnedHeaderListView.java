/*
 * Keeps the header view outside the list's children. onMeasure sizes it with the list's own specs,
 * and onLayout places it at the top. configureHeaderView runs after every layout and on each
 * scroll: it asks the adapter for the header state, fills the header and moves it. dispatchDraw
 * then draws the header after the rows, so it sits over them.
 */
package com.nordaza.code.widget.listviewutils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a section header pinned over its top. The adapter (a PinnedHeaderAdapter)
 * decides the header's state and text; its scroll listener calls configureHeaderView.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position);
    }

    private View headerView;
    private boolean headerVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        // Forces a new measure and layout so the header is sized and placed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        ListAdapter adapter = getAdapter();
        // Without a header or a PinnedHeaderAdapter the call does nothing, and headerVisible keeps
        // its last value.
        if (headerView == null || !(adapter instanceof PinnedHeaderAdapter)) {
            return;
        }
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        int height = headerView.getMeasuredHeight();
        int state = pinned.getPinnedHeaderState(position);
        if (state == PinnedHeaderAdapter.PINNED_HEADER_GONE) {
            headerVisible = false;
        } else {
            int y = 0;
            View first = getChildAt(0);
            // In the pushed-up state the header slides up with the first row: with a header height
            // of 40 and that row's bottom at 25, y is -15, so the header ends where the row ends.
            if (state == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP && first != null
                    && first.getBottom() < height) {
                y = first.getBottom() - height;
            }
            pinned.configurePinnedHeader(headerView, position);
            headerView.layout(0, y, headerView.getMeasuredWidth(), y + height);
            headerVisible = true;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn with the list's drawing time, after the rows, so the header covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
