/*
 * Checks how each of three activity base classes opens a link of a given type. Each class's open
 * method is called on a Robolectric host, and the next started intent is reduced to a string that
 * can be compared. Type 0 opens the in-app web screen and type 2 sends a plain view intent. Type 1
 * opens the web screen only when the share link names a web page; otherwise it falls back to a
 * view intent. A second test starts the app from an outside link and expects the splash screen to
 * start the web screen.
 */
package com.nordaza.code.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nordaza.code.AppRun;
import com.nordaza.code.SplashActivity;
import com.nordaza.code.activity.BaseSplashActivity;
import com.nordaza.code.activity.read.BaseReadActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ShareSchemeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /**
     * Empty subclasses give Robolectric a concrete activity to build for each base class under
     * test.
     */
    public static class Host extends BaseActivity {
    }

    public static class Reader extends BaseReadActivity {
    }

    public static class Splash extends BaseSplashActivity {
    }

    /** Opens url from a as its base class offers it; returns what that started. */
    private static String open(Activity a, int type, String url) {
        // The hosts expose the call under different names, so the cast is picked by type. Anything
        // that is neither of the first two must be a splash host, or the cast fails.
        if (a instanceof BaseActivity) {
            ((BaseActivity) a).openLink(type, true, "T", url, "i");
        } else if (a instanceof BaseReadActivity) {
            ((BaseReadActivity) a).openLink(type, true, "T", url, "i");
        } else {
            ((BaseSplashActivity) a).openUrl(type, true, "T", url, "i");
        }
        // Consuming the next started intent means each call checks only what it started itself.
        return started(shadowOf(a).getNextStartedActivity());
    }

    private static String started(Intent i) {
        return i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getShortClassName().replaceAll(".*\\.", "")
                + "|" + i.getStringExtra("title") + "|" + i.getBooleanExtra("web_share", false) + "|" + i.getStringExtra("web_url") + "|" + i.getStringExtra("web_img");
    }

    @Test
    public void typeZeroOpensWebActivityOthersViewAndShareLinksTheirPage() {
        AppRun.app();
        Activity[] hosts = {Robolectric.setupActivity(Host.class), Robolectric.setupActivity(Reader.class), Robolectric.setupActivity(Splash.class)};
        // Host and Reader are expected to take the same share scheme, while the splash host takes
        // a different one.
        String[] schemes = {"sharekutingshuo://", "sharekutingshuo://", "shareexample://"};
        for (int h = 0; h < 3; h++) {
            assertEquals("WebActivity|T|true|http://a.example/|i", open(hosts[h], 0, "http://a.example/"));
            assertEquals(Intent.ACTION_VIEW + " http://b.example/", open(hosts[h], 2, "http://b.example/"));
            String share = schemes[h] + "web?url=http%3A%2F%2Fc.example%2F&title=" + h + "&share=1&img=j";
            assertEquals("WebActivity|" + h + "|true|http://c.example/|j", open(hosts[h], 1, share));
            // a share link naming no page is not handled, so it opens as any other link
            assertEquals(Intent.ACTION_VIEW + " " + schemes[h] + "home", open(hosts[h], 1, schemes[h] + "home"));
        }
        // The share handler refuses the launch-style scheme, and the url handler refuses the share
        // scheme.
        assertFalse(new ShareSchemeHandler().handleScheme(hosts[0], "shareexampleapp://web?url=u"));
        assertFalse(new UrlSchemeHandler().handleUrl(hosts[0], "sharekutingshuo://web?url=u"));
    }

    @Test
    public void launchLinkOpensItsPageFromTheSplash() throws Exception {
        AppRun.server();
        // Gives the session a user id before the launch, so the splash runs with a signed-in user.
        Token.getInstance().userMsgModel = new UserMsgModel();
        Token.getInstance().userMsgModel.id = "8001";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shareexampleapp://web?url=http%3A%2F%2Fd.example%2F&title=D"));
        // Resolves the activity the manifest maps to this link and targets it explicitly; the next
        // assertion expects that to be the splash screen.
        link.setClassName(AppRun.app(), AppRun.app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity splash = AppRun.start(link);
        assertEquals(SplashActivity.class, splash.getClass());
        // Waits up to 5000 ms for the splash to start its follow-up. Share flag false and image
        // null show the launch link carried only a url and a title.
        assertEquals("WebActivity|D|false|http://d.example/|null", started(AppRun.next(splash, 5000).getIntent()));
    }
}
