package com.nordaza.code;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.nordaza.code.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallStartsOnTheLoginScreen() throws Exception {
        Activity splash = AppRun.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(LoginActivity.class, AppRun.next(splash, 5000).getClass());
    }
}
