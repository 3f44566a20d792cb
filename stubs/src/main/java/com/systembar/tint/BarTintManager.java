// Stand-in for the system bar tint helper: colours the window's status and navigation bars.
package com.systembar.tint;

import android.app.Activity;
import android.view.Window;

public class BarTintManager {
    private final Window window;
    private boolean statusEnabled;
    private boolean navigationEnabled;

    public BarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusEnabled = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationEnabled = enabled;
    }

    public void setStatusBarTintResource(int colorRes) {
        if (statusEnabled) {
            window.setStatusBarColor(window.getContext().getColor(colorRes));
        }
    }

    public void setNavigationBarTintResource(int colorRes) {
        if (navigationEnabled) {
            window.setNavigationBarColor(window.getContext().getColor(colorRes));
        }
    }
}
