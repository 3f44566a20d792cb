package com.nordaza.code.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.xbzgz.R;

/**
 * Base screen with the title bar (titlebar_activity). The hooks run once, right after the content
 * is first set (or after onCreate when a screen sets none); the title setters skip a missing bar.
 */
public abstract class TitleBarActivity extends Activity {

    private boolean hooksRun = false;

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initTitleBar() {
    }

    protected void initTitle() {
    }

    protected void afterCreate() {
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        runHooks();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        runHooks();
    }

    private void runHooks() {
        if (hooksRun) {
            return;
        }
        hooksRun = true;
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A tab of the group is left by Back (double press), not by the title bar back.
        View back = findViewById(R.id.titlebar_back);
        if (back != null && getIntent().getBooleanExtra("CActivityGroup", false)) {
            back.setVisibility(View.GONE);
        }
        initView();
        initData();
        initTitleBar();
        initTitle();
        afterCreate();
    }

    /** Sets the title bar above the given layout as the content, scaled to the screen. */
    protected void setContentLayout(int layoutResId) {
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setBackgroundColor(getResources().getColor(R.color.layout_background));
        parent.setFitsSystemWindows(true);
        parent.addView(getLayoutInflater().inflate(R.layout.titlebar_activity, parent, false));
        View content = getLayoutInflater().inflate(layoutResId, parent, false);
        parent.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        RelayoutViewTool.relayoutViewWithScale(parent, Library.screenScale);
        setContentView(parent);
    }

    public void setTitleText(String text) {
        TextView title = (TextView) findViewById(R.id.titlebar_title);
        if (title != null) {
            title.setText(text);
        }
    }

    public void setBackText(String text) {
        TextView back = (TextView) findViewById(R.id.titlebar_back);
        if (back != null) {
            back.setText(text);
        }
    }

    public void setBackClickListener(View.OnClickListener listener) {
        View back = findViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(listener);
        }
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        TextView right = (TextView) findViewById(R.id.titlebar_right);
        if (right != null) {
            right.setText(text);
            right.setOnClickListener(listener);
            right.setVisibility(View.VISIBLE);
        }
    }
}
