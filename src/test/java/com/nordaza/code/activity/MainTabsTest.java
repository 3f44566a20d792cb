/*
 * Robolectric tests of CActivityGroup, the tab group. Bottom-bar clicks and ACTION_CHANGE_PAGE
 * broadcasts switch tabs, and each tab's content intent is started as its own screen. The tests
 * also check Back handling and that location starts only when the user's school preference is 0.
 * BAR holds, per tab, the layout, icon and label ids and the selected icon, and assertSelected
 * checks every tab against it after each switch.
 */
package com.nordaza.code.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordaza.code.AppRun;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbzgz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * One row per tab, in tab index order: layout id, icon view id, label id, selected icon
     * resource.
     */
    private static final int[][] BAR = {
            {R.id.group_bar_study_layout, R.id.group_bar_study_img, R.id.group_bar_study_text, R.mipmap.icon_study_select},
            {R.id.group_bar_report_layout, R.id.group_bar_report_img, R.id.group_bar_report_text, R.mipmap.icon_report_select},
            {R.id.group_bar_service_layout, R.id.group_bar_service_img, R.id.group_bar_service_text, R.mipmap.icon_service_select}};

    @Test
    public void theBottomBarSwitchesTabsAndEachTabShowsItsScreen() throws Exception {
        MainRun.login("1");
        Activity g = AppRun.start(new Intent(AppRun.app(), CActivityGroup.class));
        TabHost tabs = (TabHost) g.findViewById(R.id.tabhost);
        // The tint is a view laid over the status bar. Only the status bar is made translucent, so
        // the navigation bar gets no tint view.
        ViewGroup decor = (ViewGroup) g.getWindow().getDecorView();
        // The decor holds the content plus one tint view, which is child 1.
        assertEquals(2, decor.getChildCount());
        View statusTint = decor.getChildAt(1);
        assertEquals(View.VISIBLE, statusTint.getVisibility());
        assertEquals(g.getColor(R.color.top_bg_color), ((ColorDrawable) statusTint.getBackground()).getColor());
        assertSelected(g, 0);
        String[] titles = {"学习", "报告", "服务"};
        // Visits tabs 1, 2 and then 0, so every tab is reached and the bar ends where it started.
        for (int tab : new int[]{1, 2, 0}) {
            g.findViewById(BAR[tab][0]).performClick();
            assertEquals(tab, tabs.getCurrentTab());
            assertSelected(g, tab);
            // The tab's content intent is started separately so its screen can be checked.
            Intent content = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
            Activity screen = AppRun.start(content);
            // A tab is left through the group's double Back, so its title bar shows no back button.
            assertEquals(View.GONE, screen.findViewById(R.id.titlebar_back).getVisibility());
            assertTrue(AppRun.texts(screen).contains(titles[tab]));
        }
        // Only the report tab asks its screen to reload.
        List<Intent> sent = shadowOf(AppRun.app()).getBroadcastIntents();
        // Across the three clicks only one broadcast is sent, from the report tab, carrying page
        // 0.
        assertEquals(1, sent.size());
        assertEquals("action_change_page_report", sent.get(0).getAction());
        assertEquals(0, sent.get(0).getIntExtra("action_change_page_report", -1));
    }

    @Test
    public void thePageBroadcastSwitchesTabsAndThreeCloses_oneBackOnlyWarns() throws Exception {
        Activity g = AppRun.start(new Intent(AppRun.app(), CActivityGroup.class));
        TabHost tabs = (TabHost) g.findViewById(R.id.tabhost);
        // The broadcast's int extra is the tab index; 2, 1, 0 reaches each tab.
        for (int tab : new int[]{2, 1, 0}) {
            page(g, tab);
            assertEquals(tab, tabs.getCurrentTab());
            assertSelected(g, tab);
        }
        page(g, 2);
        // Page 7 is no tab, so the selection stays on tab 2.
        page(g, 7);
        assertSelected(g, 2);
        // One Back press only warns.
        assertTrue(g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(g.isFinishing());
        // Page 3 finishes the group.
        page(g, 3);
        assertTrue(g.isFinishing());
    }

    @Test
    public void locationStartsOnlyWhenTheSchoolPreferenceIsZero() throws Exception {
        String id = MainRun.login(null);
        // The system property feeds a location to the app's location code; finally clears it so
        // later tests do not see it.
        System.setProperty("stub.location", "61,浙江省,杭州市,西湖区");
        try {
            // The key is the user id + "school". With 1 no province is stored; with 0 the stubbed
            // province and district are saved.
            PreferencesUtil.putPreferences(id + "school", 1);
            AppRun.start(new Intent(AppRun.app(), CActivityGroup.class));
            assertEquals("", PreferencesUtil.getPreferences("MEAMAP_MESSAGE_PROVINCE", ""));
            PreferencesUtil.putPreferences(id + "school", 0);
            AppRun.start(new Intent(AppRun.app(), CActivityGroup.class));
            assertEquals("浙江省", PreferencesUtil.getPreferences("MEAMAP_MESSAGE_PROVINCE", ""));
            assertEquals("西湖区", PreferencesUtil.getPreferences("MEAMAP_MESSAGE_DISTRICT", ""));
        } finally {
            System.clearProperty("stub.location");
        }
    }

    private static void page(Activity g, int page) {
        g.sendBroadcast(new Intent(CActivityGroup.ACTION_CHANGE_PAGE).putExtra(CActivityGroup.ACTION_CHANGE_PAGE, page));
        // Settles the app so the receiver has run before the caller asserts.
        AppRun.settle(0);
    }

    /**
     * For each tab, the icon comes from the selected resource and the label uses
     * main_default_color exactly when it is the given tab; every other tab uses normal_font_color.
     */
    private static void assertSelected(Activity g, int tab) {
        for (int i = 0; i < BAR.length; i++) {
            ImageView img = (ImageView) g.findViewById(BAR[i][1]);
            assertEquals(i == tab, shadowOf(img.getDrawable()).getCreatedFromResId() == BAR[i][3]);
            int color = ((TextView) g.findViewById(BAR[i][2])).getCurrentTextColor();
            assertEquals(g.getColor(i == tab ? R.color.main_default_color : R.color.normal_font_color), color);
        }
    }
}
