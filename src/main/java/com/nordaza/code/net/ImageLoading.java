/*
 * Shows remote images in ImageViews through Universal Image Loader, whose ImageLoader must be
 * initialised before displayImage or loadImage works. Three public downLoadImage overloads funnel
 * into one private dispatcher. It picks a circular, rounded-corner or plain option set, each using
 * the default resource as placeholder, empty-URI and failure image, with memory and disk caching.
 * A separate overload loads the bitmap itself and hides a ProgressBar when loading ends. The
 * singleton holds no per-image state.
 */
package com.nordaza.code.net;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoading {

    public static ImageLoading imageLoading;

    private final String TAG_IS_ROUND = "is-round-circle";
    private final String TAG_IS_ROUNDEDCORNER = "is-rounded-corner";
    private final String TAG_DEFAULT = "default";

    private ImageLoading() {
    }

    public static ImageLoading getInstance() {
        if (imageLoading == null) {
            imageLoading = new ImageLoading();
        }
        return imageLoading;
    }


    /**
     * A radius of -1 and round set to false select the plain display path.
     */
    public void downLoadImage(ImageView mView, String url, int defultSrc, int isInteger) {
        downLoadImage(mView, url, defultSrc, isInteger, -1f, false);
    }

    public void downLoadImage(ImageView mView, String url, int defultSrc, int isInteger, float radius) {
        downLoadImage(mView, url, defultSrc, isInteger, radius, false);

    }

    /**
     * Passing true gives a circle; false falls through to the plain path, since the radius is -1.
     */
    public void downLoadImage(ImageView mView, String url, int defultSrc, int isInteger, boolean round) {
        downLoadImage(mView, url, defultSrc, isInteger, -1f, round);
    }


    /**
     * @param mView       显示图片的 ImageView
     * @param url
     * @param defultSrc   默认图片
     * @param isInteger
     * @param radius      大于 0 时按圆角方式加载
     * @param roundCircle 是否按圆周方式加载
     */
    private void downLoadImage(final ImageView mView, String url, int defultSrc, int isInteger, float radius, boolean roundCircle) {
        // roundCircle takes precedence over radius: round true with radius 8 still gives a circle.
        // Radius 8 alone gives 8-pixel corners, and radius 0 or below gives the plain path.
        if (roundCircle) {
            downLoadImageRound(mView, url, defultSrc, isInteger);
        } else {
            if (radius > 0) {
                downLoadImageRounded(mView, url, defultSrc, isInteger, radius);
            } else {
                downLoadImageMaxSize(mView, url, defultSrc, isInteger);
            }
        }
    }


    private void downLoadImageMaxSize(final ImageView mView, String url, int defultSrc, int isInteger) {
        // Only this variant wraps its work in try/catch, so an exception here is printed instead
        // of reaching the caller.
        try {
            // An empty URL sets the default image directly without going through the loader.
            if (CheckUtil.isEmpty(url)) {
                mView.setImageResource(defultSrc);
            } else {
                // resetViewBeforeLoading clears the view's previous image, so a reused view shows
                // the stub rather than an old picture while loading.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(defultSrc) //在载入时显示图片
                        .showImageForEmptyUri(defultSrc) // 设置图片uri为空或是错误的时候显示的图片
                        .showImageOnFail(defultSrc) // 设置图片加载/解码过程中错误时候显示的图片
                        .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                        .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                        .resetViewBeforeLoading(true)
                        .build();
                ImageLoader.getInstance().displayImage(url, mView, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void downLoadImageRounded(final ImageView mView, String url, int defultSrc, int isInteger, float radius) {
        if (CheckUtil.isEmpty(url)) {
            mView.setImageResource(defultSrc);
        } else {
            // The displayer gets (int) radius, which drops the fraction: 6.9 becomes a 6-pixel
            // corner.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(defultSrc) //在载入时显示图片
                    .showImageForEmptyUri(defultSrc) // 设置图片uri为空或是错误的时候显示的图片
                    .showImageOnFail(defultSrc) // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer((int) radius))
                    .build();
            ImageLoader.getInstance().displayImage(url, mView, options);
        }
    }

    private void downLoadImageRound(final ImageView mView, String url, int defultSrc, int isInteger) {
        if (CheckUtil.isEmpty(url)) {
            mView.setImageResource(defultSrc);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(defultSrc) //在载入时显示图片
                    .showImageForEmptyUri(defultSrc) // 设置图片uri为空或是错误的时候显示的图片
                    .showImageOnFail(defultSrc) // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                    .resetViewBeforeLoading(true)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
            ImageLoader.getInstance().displayImage(url, mView, options);
        }
    }

    /**
     * This overload does not check for an empty URL, and it uses loadImage with no target view, so
     * the bitmap is set by hand in onLoadingComplete. The default image appears when loading
     * starts, and the progress bar is hidden on completion or failure.
     */
    public void downLoadImage(final ImageView imageView, String url, final int defaultSrc, final ProgressBar progressBar) {

        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageView.setImageResource(defaultSrc);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The placeholder set at start stays in the view after a failure; only the bar is
                // hidden.
                Log.i("sss " + failReason.toString());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap b) {
                imageView.setImageBitmap(b);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }


}
