/*
 * Checks that a TabIndicatorView and a ViewPager stay in step. Both sit in a vertical
 * LinearLayout, and the pager's adapter gives three titled pages that are empty TextViews. A
 * ViewPagerTabFactory joins the tab strip to the pager. The test then checks that clicking a tab
 * turns the page and that turning the page moves the tab selection.
 */
package com.melverel.box.leanback.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab strip over a pager: tabs named after the pages, a click turns the page, the current tab stands out. */
@RunWith(RobolectricTestRunner.class)
public class TabIndicatorViewTest {
    private static final String[] TITLES = {"Files", "Photos", "Music"};

    @Test
    public void tabsFollowThePagerBothWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TabIndicatorView tabs = new TabIndicatorView(activity, null);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            // The smallest adapter that works: instantiateItem adds the page and returns the view
            // itself, so isViewFromObject compares by identity.
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        root.addView(tabs, new LinearLayout.LayoutParams(600, 60));
        root.addView(pager, new LinearLayout.LayoutParams(600, 300));
        activity.setContentView(root);
        // The factory is set once both views are attached. The idle that follows lets the tabs be
        // built from the page titles.
        tabs.setTabIndicatorFactory(new TabIndicatorView.ViewPagerTabFactory(tabs, pager));
        shadowOf(Looper.getMainLooper()).idle();

        // One child per page title, in page order.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Photos", ((TextView) tabs.getChildAt(1)).getText().toString());

        // Clicking the third tab has to set the pager to page 2 and select that tab.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getSelectPosition());
        TextView current = (TextView) tabs.getSelectTab();
        assertEquals("Music", current.getText().toString());
        // An alpha of 255 means the current tab's text color is fully opaque.
        assertEquals(255, Color.alpha(current.getCurrentTextColor()));

        // Turning the pager without smooth scrolling has to move the tab selection back to 0.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getSelectPosition());
    }
}
