/*
 * Service tab whose rows each open a web page through openLink. onCreate makes this activity the
 * click listener of every id in ROWS; onClick maps the clicked view back to its index, which
 * selects the URL from WebViewPage, and the row's own text becomes the page title.
 */
package com.nordaza.code.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.WebViewPage;
import com.nordaza.xbzgz.R;

/** Service tab: each row opens the WebViewPage page of its index (about, policy, FAQ, guide). */
public class ServiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order matters: a row's index in this array is the index passed to getWebUrl.
     */
    private static final int[] ROWS = {R.id.service_about, R.id.service_policy,
            R.id.service_problem, R.id.service_guide};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.service_activity);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ROWS.length; i++) {
            if (ROWS[i] == v.getId()) {
                // The clicked view is cast to TextView, so every id in ROWS must belong to one.
                openLink(0, false, ((TextView) v).getText().toString(), WebViewPage.getInstance().getWebUrl(i), "");
            }
        }
    }

    @Override
    protected void initTitleBar() {
        setTitleText("服务");
    }

    /** Inside the tab group, Back goes to the group (its double-Back exit). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getParent() != null) {
            return getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
