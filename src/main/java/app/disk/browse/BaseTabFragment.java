/*
 * Hosts a ViewPager of child pages with an optional tab indicator row and an optional directory
 * path bar, and presents the whole pager to its parent as a single FileListController.
 * onCreateView builds the adapter, lets the subclass fill it through initPages, connects pages
 * that report directories or handle path clicks to the path bar, and clamps initialPage;
 * onActivityCreated then selects that page and forces loading. onKey2 routes remote keys: LEFT and
 * RIGHT switch pages, UP, DOWN and BACK move focus into or out of the tab row's selected mode
 * (which locks focus in every page), and any key not consumed goes to the current page.
 */
package app.disk.browse;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.module.KeyHandler;
import app.module.ModuleType;
import paging.PagerFragmentAdapter;
import app.ui.BaseFragment;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.view.DirPathIndicator;
import com.melverel.box.leanback.view.TabIndicatorView;

public abstract class BaseTabFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, FileListController {
    /**
     * Module type the title comes from; getPagerFactory hands it back unchanged.
     */
    private final ModuleType pagerFactory;

    protected PagerFragmentAdapter pagerAdapter;

    protected ViewPager viewPager;
    protected TabIndicatorView tabIndicator;
    protected TabIndicatorView.ViewPagerTabFactory indicatorFactory;
    protected KeyHandler keyHandler;
    /**
     * Stays -1 until a subclass sets it; onCreateView turns any out-of-range value into 0 before
     * onActivityCreated applies it. For example, with 3 pages a value of 5 becomes 0.
     */
    protected int initialPage = -1;

    /**
     * Subclasses add their pages to pagerAdapter here. It runs after the adapter is attached and
     * before the offscreen limit and listener wiring, so only pages added here get those.
     */
    protected abstract void initPages();

    private DirPathIndicator dirPathIndicator;

    protected BaseTabFragment(ModuleType pagerFactory, int layoutId) {
        super(layoutId);

        this.pagerFactory = pagerFactory;
        // The title is taken from the module type at construction, before any view exists.
        title = pagerFactory.getTitle();
    }

    public ModuleType getPagerFactory() {
        return pagerFactory;
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having already clamped initialPage into the page range.
        viewPager.setCurrentItem(initialPage);
        forceLoaded();
    }

    /**
     * A FileBrowseFragment page counts as focusable only when it is at its root directory and its
     * list is scrolled to the top; any other page type, including none, returns true.
     */
    public boolean isCurrentFragmentFocusable() {
        if(getCurrentFragment() instanceof FileBrowseFragment) {
            FileBrowseFragment currentFragment = ((FileBrowseFragment) getCurrentFragment());
            return currentFragment.isAtRoot() && currentFragment.isListAtTop();
        }
        return true;
    }

    /**
     * Locks or unlocks focus in every page when the tab row enters or leaves selected mode. Each
     * page is cast to FileListController, so every page added in initPages must implement it.
     */
    protected void setFragmentsSelectedMode(boolean selectMode) {
        int pagerCount = pagerAdapter.getCount();
        for (int i = 0; i < pagerCount; i++) {
            FileListController fragment = ((FileListController) pagerAdapter.getItem(i));
            fragment.setFocusLocked(selectMode);
        }
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    public void setTabSelectedMode(boolean selected) {
        if (tabIndicator != null) {
            tabIndicator.setSelectedMode(selected);
        }
    }

    /**
     * Wraps around with a smooth scroll and returns the new index. With 3 pages, from index 2 the
     * next index is 3, which is >= 3, so it becomes 0.
     */
    public int selectNextPage() {
        int nextPageIndex = viewPager.getCurrentItem() + 1;
        if (nextPageIndex >= pagerAdapter.getCount()) {
            nextPageIndex = 0;
        }
        viewPager.setCurrentItem(nextPageIndex, true);
        return nextPageIndex;
    }

    /**
     * Wraps the other way: with 3 pages, from index 0 the index -1 becomes 3 - 1 = 2.
     */
    public int selectPreviousPage() {
        int prevPageIndex = viewPager.getCurrentItem() - 1;
        if (prevPageIndex < 0) {
            prevPageIndex = pagerAdapter.getCount() - 1;
        }

        viewPager.setCurrentItem(prevPageIndex, true);
        return prevPageIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The tab and path views are optional in the layout and are null-checked before use;
        // view_pager is dereferenced at once, so every layout passed in must contain it.
        tabIndicator = ((TabIndicatorView) view.findViewById(R.id.pager_indicator));
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        dirPathIndicator = ((DirPathIndicator) view.findViewById(R.id.dir_indicator));
        if (dirPathIndicator != null) {
            dirPathIndicator.initViews();
        }
        // The child fragment manager makes the pages children of this fragment.
        pagerAdapter = new PagerFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        initPages();

        // Setting the offscreen limit to the page count keeps every page alive, which the per-page
        // loops here and in forceLoaded and onPageSelected depend on.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // A page that reports directory changes gets the path bar as its listener, even when the
        // bar is null. A page that handles path clicks is registered on the bar, in page order.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment f = pagerAdapter.getItem(i);
            if (f instanceof DirectoryChangeNotifier) {
                ((DirectoryChangeNotifier) f).setDirectoryListener(dirPathIndicator);
            }
            if (f instanceof DirPathIndicator.PathClickListener && dirPathIndicator != null) {
                dirPathIndicator.setOnPathClickListener(((DirPathIndicator.PathClickListener) f));
            }
        }

        // Tells the pager that the pages initPages added now exist.
        pagerAdapter.notifyDataSetChanged();

        if (null != tabIndicator) {
            tabIndicator.setTabIndicatorFactory(createIndicatorFactory());
        }

        // Clamping here happens before onActivityCreated calls setCurrentItem.
        if (initialPage < 0 || initialPage >= pagerAdapter.getCount()) {
            initialPage = 0;
        }
        return view;
    }

    @Override
    public boolean onEnterPressed() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment frag = pagerAdapter.getItem(i);
            if (frag instanceof FileListController) {
                ((FileListController) frag).onEnterPressed();
            }
        }
        return true;
    }

    @Override
    public boolean onKey2(KeyEvent event, boolean fromUpLevelFragment) {
        boolean isActionDown = (event.getAction() == KeyEvent.ACTION_DOWN);
        RemoteKeyMapper.KeyAction action = RemoteKeyMapper.fromKeyCode(event.getKeyCode());
        FileListController current = (FileListController) getCurrentFragment();
        switch (action) {
            // In tab mode LEFT cycles back with wrap. Otherwise, when the list is at its first
            // row, it moves one page left but stops on page 0 without wrapping.
            case LEFT:
                if(tabIndicator != null && tabIndicator.isSelectedMode()) {
                    if(isActionDown) {
                        selectPreviousPage();
                    }
                    return true;
                }
                if (current.isListAtFirstRow()) {
                    if (isActionDown) {
                        if (viewPager.getCurrentItem() == 0) {
                            return true;
                        }
                        selectPreviousPage();
                    }
                    return true;
                }
                break;
            // Mirrors LEFT. When the list reports bottom it moves one page right but stays on the
            // last page instead of wrapping to 0.
            case RIGHT:
                if(tabIndicator != null && tabIndicator.isSelectedMode()) {
                    if(isActionDown) {
                        selectNextPage();
                    }
                    return true;
                }
                if (current.isListAtBottom()) {
                    if (isActionDown) {
                        if (viewPager.getCurrentItem() + 1 == pagerAdapter.getCount()) {
                            return true;
                        }
                        selectNextPage();
                    }
                    return true;
                }
                break;

            // UP is ignored when there is no tab row or it is GONE. It returns false when already
            // in tab mode, so the key reaches neither the page nor this fragment's handling.
            // Otherwise a down press with the list not below its first row enters tab mode.
            case UP:
                if (tabIndicator == null || tabIndicator.getVisibility() == View.GONE) {
                    break;
                }
                if (tabIndicator.isSelectedMode()) {
                    return false;
                }
                Log.i("bin", "dispatchKeyEvent hasUpAction before=" + current.isListBelowFirstRow());
                if (isActionDown && !current.isListBelowFirstRow()) {
                    setFragmentsSelectedMode(true);
                    tabIndicator.setSelectedMode(true);
                    return true;
                }
                Log.i("bin", "dispatchKeyEvent hasUpAction after=" + current.isListBelowFirstRow());

                break;
            // A down press arriving from the parent level enters tab mode. In tab mode, an empty
            // list swallows the key unless the page is a HomeDiskFileFragment below its root.
            // Otherwise tab mode is left only when the page's onBackPressed returns true. Without
            // a visible tab row, the same empty-list rule still swallows the key.
            case DOWN:
                if (tabIndicator != null && tabIndicator.getVisibility() != View.GONE) {
                    if (isActionDown && fromUpLevelFragment) {
                        setFragmentsSelectedMode(true);
                        tabIndicator.setSelectedMode(true);
                        return true;
                    } else if (tabIndicator.isSelectedMode()) {
                        if (current.isListEmpty() && !(current instanceof HomeDiskFileFragment && !((HomeDiskFileFragment) current).isAtRoot())) {
                            return true;
                        }
                        if (isActionDown) {
                            if (current.onBackPressed()) {
                                setFragmentsSelectedMode(false);
                                tabIndicator.setSelectedMode(false);
                            }
                        }
                        return true;
                    }
                } else if (current.isListEmpty() && !(current instanceof HomeDiskFileFragment && !((HomeDiskFileFragment) current).isAtRoot())) {
                    return true;
                }
                break;
            // BACK enters tab mode only when the tab row is VISIBLE, the list is at its top, and
            // the page is not a FileBrowseFragment below its root; in every other case the page
            // handles BACK.
            case BACK:
                if (isActionDown && isTabVisible() && current.isListAtTop() && !(current instanceof FileBrowseFragment && !((FileBrowseFragment) current).isAtRoot())) {
                    setFragmentsSelectedMode(true);
                    tabIndicator.setSelectedMode(true);
                    return true;
                }
                break;
            // In tab mode, OK is consumed only if the current page's onEnterPressed returns true.
            case OK:
                if(isActionDown && tabIndicator != null && tabIndicator.isSelectedMode()) {
                    if(current.onEnterPressed()) {
                        return true;
                    }
                }
                break;
        }

        // Every key not consumed above reaches the current page.
        BaseFragment currentFg = ((BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem()));
        if (currentFg != null) {
            if (currentFg.onKey2(event, fromUpLevelFragment)) {
                return true;
            }
        }

        return false;
    }

    /**
     * These fixed answers make a parent treat the host as never empty, never at top or below its first row,
     * and never consuming BACK. Real edge checks are delegated to the current page.
     */
    @Override
    public boolean isListEmpty() {
        return false;
    }

    /**
     * Fully delegated to the current page; false when there is no page.
     */
    @Override
    public boolean isAtListEdge() {
        FileListController current = (FileListController) getCurrentFragment();
        if(current != null) {
            Log.i("bin", "hasUpAction fragment name=" + current.getClass().getSimpleName() + " isFirstRow=" + current.isAtListEdge());
            return current.isAtListEdge();
        }
        return false;
    }

    /**
     * In tab mode this reports bottom regardless of the list. Otherwise it asks the current page,
     * and any other page type gives false.
     */
    @Override
    public boolean isListAtBottom() {
        if(tabIndicator != null && tabIndicator.isSelectedMode()) {
            return true;
        }
        if(getCurrentFragment() instanceof FileListController) {
            return ((FileListController) getCurrentFragment()).isListAtBottom();
        }
        return false;
    }

    @Override
    public boolean isListAtTop() {
        return false;
    }

    @Override
    public boolean isListBelowFirstRow() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Left empty: the host does nothing itself, and its pages are locked one by one through
     * setFragmentsSelectedMode.
     */
    @Override
    public void setFocusLocked(boolean locked) {

    }

    /**
     * After its own load it propagates to every page, but only once attached and after
     * onCreateView has built the adapter.
     */
    @Override
    public void forceLoaded() {
        super.forceLoaded();
        if (attached && pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                BaseFragment fg = ((BaseFragment) pagerAdapter.getItem(i));
                if (fg != null) {
                    fg.forceLoaded();
                }
            }
        }
    }

    /**
     * In tab mode this is true only on page 0. Otherwise it needs both page 0 and the current page
     * at its first row; for example, on page 1 it is false even when that list is at its top.
     */
    @Override
    public boolean isListAtFirstRow() {
        if(tabIndicator != null && tabIndicator.isSelectedMode()) {
            return viewPager.getCurrentItem() == 0;
        }
        if (viewPager.getCurrentItem() != 0) {
            return false;
        }
        if(getCurrentFragment() instanceof FileListController) {
            return ((FileListController) getCurrentFragment()).isListAtFirstRow();
        }
        return false;
    }

    public boolean isTabFocused() {
        return tabIndicator != null && tabIndicator.isSelectedMode();
    }

    public boolean isTabVisible() {
        return tabIndicator != null && tabIndicator.getVisibility() == View.VISIBLE;
    }

    public void setKeyHandler(KeyHandler handler) {
        keyHandler = handler;
    }

    /**
     * Also stores the factory in indicatorFactory. It binds the current tabIndicator and
     * viewPager, so it must run after both are looked up; onCreateView calls it only when
     * tabIndicator is non-null.
     */
    public TabIndicatorView.TabFactory createIndicatorFactory() {
        return indicatorFactory = new TabIndicatorView.ViewPagerTabFactory(tabIndicator, viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Updates the visibility flag of every page first, then forces loading on the newly selected
     * page.
     */
    @Override
    public void onPageSelected(int position) {
        BaseFragment currentFragment = ((BaseFragment) pagerAdapter.getItem(position));
        // 通知每个页面其可见状态
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            BaseFragment page = ((BaseFragment) pagerAdapter.getItem(i));
            if (page != null) {
                page.onUserVisibleChanged(i == position);
            }
        }
        currentFragment.forceLoaded();
    }

    /**
     * Returns null before onCreateView has set up the adapter and pager.
     */
    protected BaseFragment getCurrentFragment() {
        if (pagerAdapter == null || viewPager == null) {
            return null;
        }
        return ((BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
