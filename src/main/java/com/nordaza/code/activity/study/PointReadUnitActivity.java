package com.nordaza.code.activity.study;

import com.nordaza.code.activity.BaseUnitActivity;

/** Point reading: the units of the chosen book. */
public class PointReadUnitActivity extends BaseUnitActivity {

    @Override
    protected void initTitleBar() {
        setTitleText("点读");
    }
}
