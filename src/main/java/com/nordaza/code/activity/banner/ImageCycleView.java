/*
 * FrameLayout holding a ViewPager of banner images that can advance on a timer. setData installs
 * an adapter that makes one ImageView per entry, hands it to the listener for loading, and
 * forwards its clicks along with the entry and position. startScroll and stopScroll post or remove
 * the advance runnable on the view's handler; the runnable reposts itself, so pages keep cycling
 * until stopScroll is called.
 */
package com.nordaza.code.activity.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordaza.code.model.entity.BannerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager. Each page's image is loaded by the listener; while scrolling is on, the page
 * advances every few seconds.
 */
public class ImageCycleView extends FrameLayout {

    public interface ImageCycleListener {
        void onItemClick(BannerEntity info, int position, View imageView);

        void loadImage(String imageURL, ImageView imageView);
    }

    /**
     * Delay between page advances in ms, that is 4 s.
     */
    private static final long SCROLL_DELAY = 4000;

    private final ViewPager pager;
    /**
     * Bound to the looper of the thread that builds the view, so advance runs on that thread
     * together with the pager calls.
     */
    private final Handler handler = new Handler();
    private List<BannerEntity> data = new ArrayList<BannerEntity>();
    private ImageCycleListener listener;
    private boolean scrolling;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 pages nothing moves, but the runnable still reposts below, so the timer
            // keeps running.
            if (data.size() > 1) {
                // Wraps to the first page: with 3 pages, item 2 goes to (2 + 1) % 3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size());
            }
            handler.postDelayed(this, SCROLL_DELAY);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<BannerEntity> list, ImageCycleListener cycleListener) {
        // The list is kept by reference and its size is read on each getCount call.
        data = list;
        listener = cycleListener;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final BannerEntity entity = data.get(position);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(entity, position, v);
                    }
                });
                container.addView(image);
                listener.loadImage(entity.getImage(), image);
                // The page object is the view itself, which is what lets isViewFromObject match by
                // identity.
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void startScroll() {
        scrolling = true;
        // Removing any pending callback first means repeated startScroll calls never queue a
        // second timer.
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, SCROLL_DELAY);
    }

    public void stopScroll() {
        scrolling = false;
        handler.removeCallbacks(advance);
    }

    /**
     * True when startScroll was called more recently than stopScroll.
     */
    public boolean getIsScorll() {
        return scrolling;
    }
}
