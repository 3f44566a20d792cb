/*
 * Implements pull-to-refresh inside a ListView by growing its top padding instead of adding a
 * header row. onTouchEvent turns finger travel into pull, setPull turns pull into padding and a
 * redraw, and dispatchDraw paints a state label in the opened gap. Releasing at or past
 * triggerHeight sets refreshing, holds the gap open and calls the listener. While refreshing,
 * pulls are ignored until stopRefresh closes the gap.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with pull-down refresh. It adds no header view (positions stay as given); the pull
 * opens a top padding in which the state text is drawn.
 */
public class XListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private String refreshTime;
    /**
     * Last finger Y of the gesture; -1 means no start point has been recorded yet.
     */
    private float lastY = -1;
    /**
     * Current gap above the list in pixels, never negative; it is added on top of basePaddingTop.
     */
    private int pull;
    private final int basePaddingTop;
    private final int triggerHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once so the padding given in layout stays underneath the pull gap.
        basePaddingTop = getPaddingTop();
        float density = getResources().getDisplayMetrics().density;
        // 60 dp in pixels; at density 2 that is 120 px of pull, or 240 px of finger travel after
        // halving.
        triggerHeight = (int) (60 * density);
        paint.setTextSize(13 * density);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        invalidate();
    }

    /** Load-more is not offered; callers only switch it off. */
    public void setPullLoadEnable(boolean enabled) {
    }

    public void setLoadMoreEnabled(boolean enabled) {
        setPullLoadEnable(enabled);
    }

    public void stopRefresh() {
        refreshing = false;
        setPull(0);
    }

    private void setPull(int value) {
        pull = Math.max(0, value);
        setPadding(getPaddingLeft(), basePaddingTop + pull, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    /**
     * The first child's top is compared with the current padding, so a list scrolled inside its
     * first row is not at top and no pull starts.
     */
    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded start begins from here, so its dy is 0.
                if (lastY == -1) {
                    lastY = ev.getY();
                }
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (atTop() && (pull > 0 || dy > 0)) {
                    // Half the finger travel is added, truncated to whole pixels: a 100 px drag
                    // adds 50, and an upward drag shrinks the gap until setPull clamps it at 0.
                    setPull(pull + (int) (dy / 2));
                    // While a gap is open the move is consumed so the list does not scroll; once
                    // the gap closes, moves fall through to normal scrolling.
                    if (pull > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pull > 0) {
                    // the gesture was a pull: end the list's own touch without a click
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    if (pull >= triggerHeight) {
                        refreshing = true;
                        setPull(triggerHeight);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        setPull(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pull > 0) {
            String text = refreshing ? "正在刷新..." : pull >= triggerHeight ? "松开刷新" : "下拉刷新";
            float y = basePaddingTop + pull / 2f;
            canvas.drawText(text, getWidth() / 2f, y, paint);
            if (refreshTime != null) {
                canvas.drawText("上次更新: " + refreshTime, getWidth() / 2f, y + paint.getTextSize() * 1.3f, paint);
            }
        }
    }
}
