/*
 * Shows a three-page swipeable introduction. initViews builds the first, second and third guide
 * fragments in that order, hands them to a GuideAdapter on the ViewPager, and listens for page
 * selection. Selecting page 0 or 1 shows the guide panel layout, while reaching page 2 hides it,
 * leaving the last page's own buttons in view.
 */
package com.nordaza.code.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.guide.adapter.GuideAdapter;
import com.nordaza.code.activity.guide.fragment.GuideFirstFragment;
import com.nordaza.code.activity.guide.fragment.GuideSecondFragment;
import com.nordaza.code.activity.guide.fragment.GuideThreeFragment;
import com.nordaza.xbzgz.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {

    private ViewPager viewPager;
    private ImageView firstPoint;
    private ImageView secondPoint;
    private ImageView thirdPoint;
    private RelativeLayout guideLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        initViews();
    }

    private void initViews() {
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide_relativelayout);
        firstPoint = (ImageView) findViewById(R.id.iv_first_point);
        secondPoint = (ImageView) findViewById(R.id.iv_second_point);
        thirdPoint = (ImageView) findViewById(R.id.iv_three_point);
        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        // List order fixes the page positions: index 0, 1 and 2 become pages 0, 1 and 2, which
        // onGuidePageChanged relies on.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new GuideFirstFragment());
        fragments.add(new GuideSecondFragment());
        fragments.add(new GuideThreeFragment());
        FragmentManager fragmentManager = getSupportFragmentManager();
        GuideAdapter adapter = new GuideAdapter(fragmentManager, fragments);
        viewPager.setCurrentItem(0, false);
        viewPager.setAdapter(adapter);
        // Only onPageSelected acts; scroll offsets and scroll state changes are ignored, so the
        // panel toggles only when a new page becomes selected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onGuidePageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Positions outside 0 to 2 match no case and leave the panel's visibility unchanged; with
     * three fragments none occur.
     */
    private void onGuidePageChanged(int position) {
        switch (position) {
            case 0:
                showGuideLayout();
                break;

            case 1:
                showGuideLayout();
                break;

            case 2:
                guideLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 显示引导页控制面板
     */
    private void showGuideLayout() {
        guideLayout.setVisibility(View.VISIBLE);
    }
}
