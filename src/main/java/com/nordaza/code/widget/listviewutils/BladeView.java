/*
 * Draws 27 evenly spaced index letters and maps the touch position to one of them. Each change of
 * letter is reported to the listener, and that letter stays highlighted until the finger lifts.
 */
package com.nordaza.code.widget.listviewutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical strip of the letters "#", "A".."Z"; touching or sliding reports the letter under the finger.
 */
public class BladeView extends View {

    public interface LetterSelectListener {
        void onLetterSelected(String letter);
    }

    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private LetterSelectListener listener;
    private int selected = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemClickListener(LetterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal share of the height; the text size is 80% of the smaller of
        // the cell height and the view width.
        float cell = (float) getHeight() / LETTERS.length();
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            paint.setColor(i == selected ? Color.BLUE : Color.DKGRAY);
            // The baseline is the cell middle plus a third of the text size, which roughly centres
            // the glyph in its cell.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f,
                    cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selected = -1;
        } else {
            // Y is scaled to a letter index: at height 540 and y 100, 100/540*27 = 5, which is E.
            // Positions above or below the view clamp to # or Z.
            int index = (int) (event.getY() / getHeight() * LETTERS.length());
            index = Math.max(0, Math.min(LETTERS.length() - 1, index));
            // Only a change of letter is reported, so sliding within one cell calls the listener
            // once.
            if (index != selected) {
                selected = index;
                if (listener != null) {
                    listener.onLetterSelected(LETTERS.substring(index, index + 1));
                }
            }
        }
        invalidate();
        return true;
    }
}
