/*
 * Robolectric tests of the network layer, run against the ApiServer that AppRun starts. They sign
 * up and expect the login to survive NetTestSupport.restartToken until quitLogin. They check the
 * share URLs that Token.addShareInfo builds for different activities, and they wait for QiNiuUtil
 * and ImageLoading to deliver a file and an image. Each wait loops AppRun.settle until the server
 * or the view shows the result, or until the round limit runs out.
 */
package com.nordaza.code.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nordaza.code.AppRun;
import com.nordaza.code.activity.banner.BannerWebActivity;
import com.nordaza.code.activity.study.PointReadSentenceActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.xbzgz.R;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stub.server.ApiServer;

/** Token's saved login and share URLs, the Qiniu upload and ImageLoading, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private ApiServer server;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.app();
        NetTestSupport.restartToken();
        act = NetTestSupport.activity();
    }

    @Test
    public void loginIsKeptAcrossARestartUntilQuit() throws Exception {
        // The nanoTime suffix keeps the user name new on each run, since the server's
        // user/register answers 409 for a name or mobile it already holds.
        UserMsgModel me = NetTestSupport.signUp(act, "u" + System.nanoTime(), "pw");
        NetTestSupport.restartToken();
        assertTrue(Token.getInstance().isUserLogin());
        // Matching ids show that the restored login is the account that signed up, not just any
        // logged-in state.
        assertEquals(me.id, Token.getInstance().userMsgModel.id);
        Token.getInstance().quitLogin();
        NetTestSupport.restartToken();
        assertFalse(Token.getInstance().isUserLogin());
    }

    @Test
    public void shareUrlCarriesTheIdsOfEachKind() {
        // The expected applicationId is 256, not the 999 set here, so the test expects
        // setGrVaule(act) to overwrite appid before addShareInfo reads it.
        Token.getInstance().userMsgModel.id = "42";
        GradleValue.getInstance().appid = "999";
        GradleValue.getInstance().setGrVaule(act);
        String url = "http://www.learning.example/share/1.html";
        String base = url + "?memberId=42&applicationId=256";
        Token t = Token.getInstance();
        // The activity passed picks the extra parameters. BannerWebActivity with type 1 adds
        // shareId=7, and PointReadSentenceActivity with type 2 adds courseId=7 and score=90. A
        // plain activity with type 0 adds only bookId=1, and a score of "-1" appears in none of
        // the URLs.
        assertEquals(base + "&type=1&bookId=1&shareId=7",
                t.addShareInfo(Robolectric.buildActivity(BannerWebActivity.class).get(), url, 1, "1", "7", "-1"));
        assertEquals(base + "&type=2&bookId=1&courseId=7&score=90",
                t.addShareInfo(Robolectric.buildActivity(PointReadSentenceActivity.class).get(), url, 2, "1", "7", "90"));
        assertEquals(base + "&bookId=1", t.addShareInfo(act, url, 0, "1", "7", "-1"));
    }

    @Test
    public void qiniuUploadsAFileUnderItsName() throws Exception {
        String name = "rec" + System.nanoTime() + ".amr";
        byte[] bytes = "recorded voice".getBytes();
        // The file goes under the library's file root, where the upload is expected to find it by
        // name; the bytes reaching the server prove that path.
        Files.write(new File(KutingshuoLibrary.getInstance().getFileRootPath() + name).toPath(), bytes);
        QiNiuUtil.getInstance().getUploadToken(name, "1");
        // Up to 100 rounds of settle(50) let the token request and the form upload finish; the
        // loop stops as soon as the server holds the key.
        for (int i = 0; i < 100 && server.uploaded(name) == null; i++) {
            AppRun.settle(50);
        }
        assertArrayEquals(bytes, server.uploaded(name));
    }

    @Test
    public void imageLoadingShowsTheServedImage() {
        ImageView view = new ImageView(act);
        // Until the download lands, the view shows the default_book_img placeholder, which the
        // cast needs to be a BitmapDrawable as well; a width of 32 marks the served image
        // replacing it.
        ImageLoading.getInstance().downLoadImage(view, server.baseUrl() + "img/store_501.png", R.mipmap.default_book_img, 0);
        for (int i = 0; i < 100 && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() != 32; i++) {
            AppRun.settle(50);
        }
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // a radius gives rounded corners, round a circle
        ImageView rounded = new ImageView(act), circle = new ImageView(act);
        // A float fifth argument (8f) is taken as a corner radius and a boolean true as the circle
        // option; each is checked by the drawable type left in the view.
        ImageLoading.getInstance().downLoadImage(rounded, server.baseUrl() + "img/store_501.png", R.mipmap.default_book_img, 0, 8f);
        ImageLoading.getInstance().downLoadImage(circle, server.baseUrl() + "img/store_501.png", R.mipmap.default_book_img, 0, true);
        AppRun.settle(300);
        assertTrue(rounded.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertTrue(circle.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
    }
}
