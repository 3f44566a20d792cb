package com.nordaza.code;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (mvn -q test -Dtest=AppLauncher) against the API server stand-in and prints each
 * screen that shows until the app waits for input. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        AppRun.server();
        Activity screen = AppRun.launch();
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppRun.texts(screen));
            screen = AppRun.next(screen, 4000);
        }
    }
}
