package com.nordaza.code.base;

import android.util.DisplayMetrics;

/** Screen figures set at app start: a scale is the screen width over the design width. */
public class Library {
    public static final float DESIGN_WIDTH_DP = 360f;

    public static float screenScale = 1f;
    public static float designScale = 1f;
    public static float bannerScale = 1f;
    public static DisplayMetrics displayMetrics;

    public static void init(DisplayMetrics dm) {
        displayMetrics = dm;
        screenScale = designScale = bannerScale = dm.widthPixels / dm.density / DESIGN_WIDTH_DP;
    }
}
