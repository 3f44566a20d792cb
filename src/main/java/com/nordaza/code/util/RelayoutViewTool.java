/*
 * Applies one scale factor to a view and then, depth first, to every descendant.
 */
package com.nordaza.code.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Scales a view tree laid out for the design width: sizes, margins, paddings and text sizes. */
public class RelayoutViewTool {

    public static void relayoutViewWithScale(View view, float scale) {
        // A scale of 1 changes nothing, so the method returns early. Scaling compounds, so a tree
        // must be scaled only once.
        if (view == null || scale == 1f) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only explicit pixel sizes are scaled; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 are
            // left alone. The int casts truncate: 15 px at scale 0.75 gives 11.
            if (lp.width > 0) {
                lp.width = (int) (lp.width * scale);
            }
            if (lp.height > 0) {
                lp.height = (int) (lp.height * scale);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                mp.setMargins((int) (mp.leftMargin * scale), (int) (mp.topMargin * scale),
                        (int) (mp.rightMargin * scale), (int) (mp.bottomMargin * scale));
            }
            // Setting the params again makes the view request a new layout.
            view.setLayoutParams(lp);
        }
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getTextSize is in pixels, so the size is set back in pixels; 20 px at scale 1.5
            // becomes 30 px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                relayoutViewWithScale(group.getChildAt(i), scale);
            }
        }
    }
}
