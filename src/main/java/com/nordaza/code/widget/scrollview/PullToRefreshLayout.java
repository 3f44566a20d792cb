/*
 * Pulls its first child down with translationY rather than by layout, so the child keeps its size.
 * onInterceptTouchEvent takes over a downward drag beyond the touch slop when the child cannot
 * scroll up any further. onTouchEvent then maps drag distance to offset, and on release either
 * starts a refresh held at triggerHeight or springs back. While refreshing, touches go to the
 * child untouched.
 */
package com.nordaza.code.widget.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds one content child. Pulling down while the content is at its top moves the content down;
 * releasing past the trigger height calls onRefresh until refreshFinished is called.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private PullToRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private float offset;
    private final int touchSlop;
    private final int triggerHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        triggerHeight = (int) (60 * density);
        paint.setTextSize(14 * density);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    /** state 0 = success; any state ends the refresh. */
    public void refreshFinished(int state) {
        refreshing = false;
        setOffset(0);
    }

    /** Load-more is not offered by the gesture; any state just resets the layout. */
    public void loadMoreFinished(int state) {
        setOffset(0);
    }

    private View content() {
        return getChildAt(0);
    }

    private void setOffset(float value) {
        offset = Math.max(0, value);
        if (content() != null) {
            content().setTranslationY(offset);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || content() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // canScrollVertically(-1) is false only when the child is at its top, so a list in
            // mid-scroll keeps its own drag.
            return ev.getY() - downY > touchSlop && !content().canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || content() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Offset is half the distance from the down point, including the slop already
                // travelled: with the trigger at 60 dp and density 3 (180 px), a drag of 360 px
                // reaches it.
                setOffset((ev.getY() - downY) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL are treated alike, so a cancelled gesture past the trigger still
                // starts a refresh.
                if (offset >= triggerHeight) {
                    refreshing = true;
                    setOffset(triggerHeight);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    setOffset(0);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming here once it has been taken.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset > 0) {
            String text = refreshing ? "正在刷新..." : offset >= triggerHeight ? "松开刷新" : "下拉刷新";
            // The label's baseline sits in the middle of the opened gap, nudged down by a third of
            // the text size.
            canvas.drawText(text, getWidth() / 2f, offset / 2 + paint.getTextSize() / 3, paint);
        }
    }
}
