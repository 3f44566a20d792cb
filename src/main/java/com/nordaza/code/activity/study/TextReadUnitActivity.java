package com.nordaza.code.activity.study;

import com.nordaza.code.activity.BaseUnitActivity;

/** Text reading: the units of the chosen book. */
public class TextReadUnitActivity extends BaseUnitActivity {

    @Override
    protected void initTitleBar() {
        setTitleText("课文朗读");
    }
}
