/*
 * Shows a five-tab screen over a ViewPager2 whose pages are one home fragment and four
 * placeholders, and moves D-pad focus between the tab row and the home page content. onCreate
 * binds views, attaches the adapter, then adds tabs and listeners. The tab listener, the page
 * callback and every focus handler share the currentTab field as the selected index. Keys pressed
 * on a tab go first to per-tab listeners, and onKeyDown handles the rest, sending Up from the home
 * page's first section back to the tab row. Delayed posts hand focus to the home fragment after
 * setup, on resume, and after Down, Center or Enter on the first tab.
 */
package com.melverel.box.androidclient.mywatch.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melverel.box.androidclient.R;

import app.mywatch.MyWatchHomeFragment;
import app.mywatch.MyWatchHomeFragment2;
import app.ui.BaseActivity;

public class MyWatchHomeActivity extends BaseActivity {
    
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Labels for the five tabs; its length also sets the adapter's page count, so a tab index and
     * a page index always name the same page.
     */
    private final String[] tabTitles = {"首页", "类型", "相关人", "日期", "更多"};
    
    /**
     * Index of the selected tab and page, written by both the tab-selected listener and the page
     * callback; it starts at 0, so the home page logic applies before any selection event fires.
     */
    private int currentTab = 0;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_watch_home);
        
        // Order matters: views must be bound before the adapter is set, and the pager needs its
        // adapter before setupTabs registers its callback and posts the first focus hand-off.
        bindViews();
        setupViewPager();
        setupTabs();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A focused view's own OnKeyListener sees the key before this method, so a tab text view
        // reaches here only with keys onTabKey leaves unconsumed, such as Left on the first tab or
        // Right on the last.
        View currentFocus = getCurrentFocus();
        
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // 焦点在首页内容第一行时，向上键把焦点移到当前 Tab
            if (currentFocus != null && !isViewInTabLayout(currentFocus)) {
                // Up from outside the tab row moves focus only when the home page reports the view
                // is in its first section; otherwise the default focus search handles it.
                if (isFocusInFirstSection(currentFocus)) {
                    // The target is the selected tab; focusing it runs onTabFocusChange, which
                    // scales the text but selects nothing new because that tab is already
                    // selected.
                    TabLayout.Tab tab = tabLayout.getTabAt(currentTab);
                    if (tab != null && tab.getCustomView() != null) {
                        View tabView = tab.getCustomView().findViewById(R.id.tab_text);
                        if (tabView != null) {
                            tabView.requestFocus();
                            return true; // 消费事件，不让系统处理
                        }
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Tab栏内左右键交由 TabLayout 系统处理
            if (currentFocus != null && isViewInTabLayout(currentFocus)) {
                // 由系统自己处理Tab栏内的左右焦点
                return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Tab栏内左右键交由 TabLayout 系统处理
            if (currentFocus != null && isViewInTabLayout(currentFocus)) {
                // 由系统自己处理Tab栏内的左右焦点
                return super.onKeyDown(keyCode, event);
            }
        }
        
        // Left and Right inside the tab row end in the same default handling as every other key
        // that was not consumed above.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 检查焦点是否在第一行区域（包括所有Fragment类型）
     */
    private boolean isFocusInFirstSection(View currentFocus) {
        // Returns false on null input, before views are bound, and on any tab but the home tab, so
        // Up on other pages never jumps to the tab row.
        if (currentFocus == null || viewPager == null) {
            return false;
        }
        
        // 如果不在首页（tab 0），则不需要检查
        if (currentTab != 0) {
            return false;
        }
        
        // 获取 ViewPager2 中当前显示的 Fragment（首页 Fragment）
        androidx.fragment.app.Fragment homeFragment = null;
        // Either home fragment class is accepted. The first one in the fragment manager's list
        // that also is resumed (the page ViewPager2 shows) is used.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if ((fragment instanceof MyWatchHomeFragment2 || fragment instanceof MyWatchHomeFragment)
                    && fragment.isResumed()) {
                homeFragment = fragment;
                break;
            }
        }
        
        // With no resumed home fragment the result is false, which leaves Up to the default focus
        // search.
        if (homeFragment instanceof MyWatchHomeFragment) {
            return ((MyWatchHomeFragment) homeFragment).isInFirstSection(currentFocus);
        }
        if (homeFragment instanceof MyWatchHomeFragment2) {
            return ((MyWatchHomeFragment2) homeFragment).isInFirstSection(currentFocus);
        }
        return false;
    }
    
    
    
    /**
     * 为Tab添加键盘监听器，处理向下键和确认键，以及左右键移动焦点
     */
    private void attachTabKeyListeners() {
        // Needs the custom views set by setupTabs; a tab without a custom view or a tab_text child
        // gets no listeners.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getCustomView() != null) {
                View tabView = tab.getCustomView().findViewById(R.id.tab_text);
                if (tabView != null) {
                    // The text view, not the tab itself, is what takes focus, which is why every
                    // focus request in this class looks up tab_text inside the custom view.
                    tabView.setFocusable(true);
                    tabView.setFocusableInTouchMode(true);
                    
                    // 添加键盘监听
                    final int tabIndex = i;
                    // The loop index is copied to a final local so each lambda keeps its own tab
                    // position.
                    tabView.setOnKeyListener((v, keyCode, event) -> onTabKey(tabIndex, v, keyCode, event));
                    
                    // 添加焦点变化监听，处理焦点放大效果
                    tabView.setOnFocusChangeListener((v, hasFocus) -> onTabFocusChange(tabIndex, v, hasFocus));
                }
            }
        }
    }
    
    /**
     * Tab焦点变化处理（放大/缩小）
     */
    private void onTabFocusChange(int tabIndex, View tabView, boolean hasFocus) {
        // Focus alone selects the tab, and selection switches the pager page through
        // onTabSelected, so moving focus along the tab row changes the page shown.
        if (hasFocus) {
            // 获得焦点，放大显示
            tabView.setScaleX(1.05f);
            // A factor of 1.05 enlarges the focused text by 5 percent; losing focus resets both
            // axes to 1.0.
            tabView.setScaleY(1.05f);
            
            // 获得焦点的 Tab 尚未选中时，选中它
            if (currentTab != tabIndex) {
                TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
                if (tab != null) tab.select();
            }
        } else {
            // 失去焦点，还原
            tabView.setScaleX(1.0f);
            tabView.setScaleY(1.0f);
        }
    }
    
    /**
     * 设置Tab逻辑
     */
    private void setupTabs() {
        // 添加Tab
        for (int i = 0; i < tabTitles.length; i++) {
            // Each tab uses an inflated custom_tab_item whose tab_text view shows the title; the
            // key, focus and colour code all depend on this id.
            TabLayout.Tab tab = tabLayout.newTab();
            View customView = getLayoutInflater().inflate(R.layout.custom_tab_item, null);
            TextView tabText = customView.findViewById(R.id.tab_text);
            tabText.setText(tabTitles[i]);
            tab.setCustomView(customView);
            tabLayout.addTab(tab);
        }
        
        // 添加页面切换监听器
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab row and currentTab in step with the page; selecting a tab that is
                // already selected only calls the empty onTabReselected, so this does not loop
                // back into setCurrentItem.
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                    currentTab = position;
                }
            }
        });
        
        // Tab点击监听器
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    // currentTab is set before the pager moves, so key handlers see the new index
                    // at once.
                    currentTab = tab.getPosition();
                    viewPager.setCurrentItem(tab.getPosition());
                    
                    // 选中Tab白色高亮
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        TextView tabText = customView.findViewById(R.id.tab_text);
                        // Selected text is plain white and marked selected; onTabUnselected
                        // reverses both.
                        tabText.setTextColor(getResources().getColor(R.color.white, null));
                        tabText.setSelected(true);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 未选中的Tab恢复半透明白色
                if (tab != null) {
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        TextView tabText = customView.findViewById(R.id.tab_text);
                        // 0x80FFFFFF is white at half alpha.
                        tabText.setTextColor(0x80FFFFFF);
                        tabText.setSelected(false);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        
        // 为所有Tab添加键盘监听器
        attachTabKeyListeners();

        // 延迟把焦点交给当前页面内容
        scheduleFocusContent();
    }
    
    /**
     * 设置ViewPager
     */
    private void setupViewPager() {
        MyWatchPagerAdapter adapter = new MyWatchPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Swipes are off, so pages change only through tab selection.
        viewPager.setUserInputEnabled(false); // 禁用滑动切换
    }
    
    /**
     * ViewPager适配器
     */
    private class MyWatchPagerAdapter extends FragmentStateAdapter {
        
        public MyWatchPagerAdapter(FragmentActivity activity) {
            super(activity);
        }
        
        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the home fragment; positions 1 to 4 are placeholders titled after the
            // matching tab.
            switch (position) {
                case 0:
                    return new MyWatchHomeFragment();
                case 1:
                    return PlaceholderFragment.newInstance("类型");
                case 2:
                    return PlaceholderFragment.newInstance("相关人");
                case 3:
                    return PlaceholderFragment.newInstance("日期");
                case 4:
                    return PlaceholderFragment.newInstance("更多");
                default:
                    return PlaceholderFragment.newInstance("我看");
            }
        }
        
        @Override
        public int getItemCount() {
            // Page count equals tab count, five.
            return tabTitles.length;
        }
    }

    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager2) findViewById(R.id.view_pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted 200 ms later on the pager, so the check runs after the resume pass; it does
        // nothing if any view already holds focus.
        viewPager.postDelayed(this::restoreFocusOnResume, 200);
    }

    private void restoreFocusOnResume() {
        View focused = getCurrentFocus();
        if (focused == null) {
            // 没有焦点时，尝试重新接管焦点
            Fragment focusedFragmentOnResume = null;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if ((fragment instanceof MyWatchHomeFragment2
                        || fragment instanceof MyWatchHomeFragment)
                        && fragment.isResumed()) {
                    focusedFragmentOnResume = fragment;
                    break;
                }
            }

            // Content focus is tried only on the home tab with a resumed home fragment; every
            // other case, and a failed attempt, puts focus on the current tab.
            boolean hasResumeScreen = (focusedFragmentOnResume instanceof MyWatchHomeFragment
                    || focusedFragmentOnResume instanceof MyWatchHomeFragment2);
            if (hasResumeScreen && currentTab == 0) {
                boolean resumeScreenFocused = false;
                if (focusedFragmentOnResume instanceof MyWatchHomeFragment) {
                    resumeScreenFocused = ((MyWatchHomeFragment) focusedFragmentOnResume).tryFocusContent();
                } else if (focusedFragmentOnResume instanceof MyWatchHomeFragment2) {
                    ((MyWatchHomeFragment2) focusedFragmentOnResume).focusOnContent();
                    // focusOnContent returns nothing, so this fragment type is always counted as
                    // having taken focus.
                    resumeScreenFocused = true;
                }
                if (!resumeScreenFocused) {
                    TabLayout.Tab currentTabObj = tabLayout.getTabAt(currentTab);
                    if (currentTabObj != null && currentTabObj.getCustomView() != null) {
                        View tabView = currentTabObj.getCustomView().findViewById(R.id.tab_text);
                        if (tabView != null) {
                            tabView.requestFocus();
                        }
                    }
                }
            } else {
                // 恢复到当前 Tab 栏的项目上
                TabLayout.Tab currentTabObj = tabLayout.getTabAt(currentTab);
                if (currentTabObj != null && currentTabObj.getCustomView() != null) {
                    View tabView = currentTabObj.getCustomView().findViewById(R.id.tab_text);
                    if (tabView != null) {
                        tabView.requestFocus();
                    }
                }
            }
        }
    }

    private void scheduleFocusContent() {
        // Delays the hand-off by 300 ms so it runs after onCreate returns, when the pager's first
        // page can exist.
        viewPager.postDelayed(this::focusCurrentFragment, 300);
    }

    private void focusCurrentFragment() {
        // FragmentStateAdapter tags the fragments it adds as f followed by the item id, which by
        // default is the position, so this finds the shown page's fragment.
        String tag = "f" + viewPager.getCurrentItem();
        androidx.fragment.app.Fragment currentFragment = getSupportFragmentManager()
                .findFragmentByTag(tag);
        // When the tag lookup misses, any home fragment that is resumed (the page ViewPager2 shows) is used instead.
        if (currentFragment == null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if ((fragment instanceof MyWatchHomeFragment2
                        || fragment instanceof MyWatchHomeFragment)
                        && fragment.isResumed()) {
                    currentFragment = fragment;
                    break;
                }
            }
        }

        // Unlike restoreFocusOnResume, this fallback targets tab 0 rather than the current tab,
        // and it also runs when the page is a placeholder, since placeholders are neither home
        // type.
        boolean handled = false;
        if (currentFragment instanceof MyWatchHomeFragment) {
            handled = ((MyWatchHomeFragment) currentFragment).tryFocusContent();
        } else if (currentFragment instanceof MyWatchHomeFragment2) {
            ((MyWatchHomeFragment2) currentFragment).focusOnContent();
            handled = true;
        }

        if (!handled) {
            // Fallback - 默认把焦点直接放在 Tab 0 上
            TabLayout.Tab firstTab = tabLayout.getTabAt(0);
            if (firstTab != null && firstTab.getCustomView() != null) {
                View tabView = firstTab.getCustomView().findViewById(R.id.tab_text);
                if (tabView != null) {
                    tabView.requestFocus();
                }
            }
        }
    }
    
    /**
     * Tab按键处理
     */
    private boolean onTabKey(int tabIndex, View tabView, int keyCode, KeyEvent event) {
        // Key-up events always return false and go on to normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // 左键，切到之前的tab焦点
                    if (tabIndex > 0) {
                        // The neighbour is selected and focused together, and the key is consumed
                        // even if that tab is missing; Left on tab 0 breaks out and returns false
                        // instead.
                        TabLayout.Tab prevTab = tabLayout.getTabAt(tabIndex - 1);
                        if (prevTab != null) {
                            prevTab.select();
                            if (prevTab.getCustomView() != null) {
                                View tabTextView = prevTab.getCustomView().findViewById(R.id.tab_text);
                                if (tabTextView != null) {
                                    tabTextView.requestFocus();
                                }
                            }
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // 右键，切到下个tab焦点
                    if (tabIndex < tabLayout.getTabCount() - 1) {
                        TabLayout.Tab nextTab = tabLayout.getTabAt(tabIndex + 1);
                        if (nextTab != null) {
                            nextTab.select();
                            if (nextTab.getCustomView() != null) {
                                View tabTextView = nextTab.getCustomView().findViewById(R.id.tab_text);
                                if (tabTextView != null) {
                                    tabTextView.requestFocus();
                                }
                            }
                        }
                        return true;
                    }
                    break;
                // Down is always consumed; only the home tab moves focus into content, so on a
                // placeholder tab focus stays in the tab row.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // 选定当前的 tab，并向下移动焦点到内容区域
                    if (currentTab != tabIndex) {
                        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
                        if (tab != null) {
                            tab.select();
                        }
                    }
                    
                    // 如果选定的是"首页"，延迟把焦点交给 Fragment
                    if (tabIndex == 0) {
                        if (viewPager != null) {
                            // The 100 ms delay lets the selection switch the page before the home
                            // fragment is asked to take focus.
                            viewPager.postDelayed(() -> focusContentAfterDown(tabIndex), 100);
                        }
                    }
                    return true;
                // Center and Enter behave like Down, but go through focusContentAfterConfirm, which
                // runs the same steps as focusContentAfterDown.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // 选定当前的 tab，并移动焦点到内容区域
                    if (currentTab != tabIndex) {
                        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
                        if (tab != null) {
                            tab.select();
                        }
                    }
                    
                    // 如果选定的是"首页"，延迟把焦点交给 Fragment
                    if (tabIndex == 0) {
                        if (viewPager != null) {
                            viewPager.postDelayed(() -> focusContentAfterConfirm(tabIndex), 100);
                        }
                    }
                    return true;
            }
        }
        return false;
    }
    
    /**
     * 把焦点交给首页Fragment，失败时回到Tab
     */
    private void focusContentAfterConfirm(int tabIndex) {
        // Uses the first resumed home fragment; if it declines focus or none is found, focus
        // returns to the given tab.
        Fragment currentFragment = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if ((fragment instanceof MyWatchHomeFragment2
                    || fragment instanceof MyWatchHomeFragment)
                    && fragment.isResumed()) {
                currentFragment = fragment;
                break;
            }
        }

        boolean handled = false;
        if (currentFragment instanceof MyWatchHomeFragment) {
            handled = ((MyWatchHomeFragment) currentFragment).tryFocusContent();
        } else if (currentFragment instanceof MyWatchHomeFragment2) {
            ((MyWatchHomeFragment2) currentFragment).focusOnContent();
            handled = true;
        }

        if (!handled) {
            // tabIndex is always 0 here, because only the home tab posts this call.
            View tabView = tabLayout.getTabAt(tabIndex).getCustomView()
                    .findViewById(R.id.tab_text);
            if (tabView != null) {
                tabView.requestFocus();
            }
        }
    }

    private void focusContentAfterDown(int tabIndex) {
        // Find the currently active fragment
        Fragment currentFragment = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if ((fragment instanceof MyWatchHomeFragment2
                    || fragment instanceof MyWatchHomeFragment)
                    && fragment.isResumed()) {
                currentFragment = fragment;
                break;
            }
        }

        boolean handled = false;
        if (currentFragment instanceof MyWatchHomeFragment) {
            handled = ((MyWatchHomeFragment) currentFragment).tryFocusContent();
        } else if (currentFragment instanceof MyWatchHomeFragment2) {
            ((MyWatchHomeFragment2) currentFragment).focusOnContent();
            handled = true;
        }

        if (!handled) {
            // As in the confirm path, the tab index is 0, so a refused hand-off puts focus back on
            // the home tab.
            View tabView = tabLayout.getTabAt(tabIndex).getCustomView()
                    .findViewById(R.id.tab_text);
            if (tabView != null) {
                tabView.requestFocus();
            }
        }
    }
    
    /**
     * 选择下一个Tab
     */
    public void selectNextTab() {
        // Works from currentTab, not from which view has focus; on the last tab it does nothing.
        // The selection switches the page through onTabSelected.
        if (currentTab < tabLayout.getTabCount() - 1) {
            TabLayout.Tab nextTab = tabLayout.getTabAt(currentTab + 1);
            if (nextTab != null) {
                nextTab.select();
                if (nextTab.getCustomView() != null) {
                    View tabTextView = nextTab.getCustomView().findViewById(R.id.tab_text);
                    if (tabTextView != null) {
                        tabTextView.requestFocus();
                    }
                }
            }
        }
    }
    
    /**
     * 选择上一个Tab
     */
    public void selectPreviousTab() {
        // Does nothing on tab 0.
        if (currentTab > 0) {
            TabLayout.Tab prevTab = tabLayout.getTabAt(currentTab - 1);
            if (prevTab != null) {
                prevTab.select();
                if (prevTab.getCustomView() != null) {
                    View tabTextView = prevTab.getCustomView().findViewById(R.id.tab_text);
                    if (tabTextView != null) {
                        tabTextView.requestFocus();
                    }
                }
            }
        }
    }
    
    /**
     * 强制获取Tab焦点
     */
    public void focusCurrentTab() {
        // Returns focus to the selected tab's text view; nothing happens if that tab has no custom
        // view.
        TabLayout.Tab currentTabObj = tabLayout.getTabAt(currentTab);
        if (currentTabObj != null && currentTabObj.getCustomView() != null) {
            View tabView = currentTabObj.getCustomView().findViewById(R.id.tab_text);
            if (tabView != null) {
                tabView.requestFocus();
            }
        }
    }

    
    
    /**
     * 检查view是否在Tab Layout中
     */
    private boolean isViewInTabLayout(View view) {
        if (view == null) return false;
        
        // Walks the whole parent chain, so any descendant of the tab row counts, including the
        // tab_text views.
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == tabLayout) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
    
    /**
     * 占位Fragment，用于其他Tab
     */
    public static class PlaceholderFragment extends Fragment {
        
        public static PlaceholderFragment newInstance(String title) {
            // The title travels in the arguments bundle, which the fragment manager keeps when it
            // recreates the fragment, rather than in a field.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            fragment.setArguments(args);
            return fragment;
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Missing arguments give an empty title, so the text then starts with a space.
            String title = getArguments() != null ? getArguments().getString("title") : "";
            
            TextView textView = new TextView(getContext());
            // Shows the title followed by the my_watch_developing string resource.
            textView.setText(title + " " + getString(com.melverel.box.androidclient.R.string.my_watch_developing));
            textView.setGravity(android.view.Gravity.CENTER);
            textView.setTextColor(getResources().getColor(com.melverel.box.androidclient.R.color.white, null));
            textView.setTextSize(18);
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.MATCH_PARENT));
            
            // 设置为不可获得焦点，避免抢占键盘事件
            textView.setFocusable(false);
            textView.setFocusableInTouchMode(false);
            
            return textView;
        }
    }
}
