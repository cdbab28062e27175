/*
 * Hosts a favorites file list on a remote-driven screen: a DiskFileFragment2 set to the favorite
 * category fills the container, a path indicator follows the fragment's directory changes, and a
 * search and a menu button sit above both. onKeyDown moves focus between the list and these
 * buttons. DPAD_UP at the top of the list returns to the button last left with DPAD_DOWN, or to
 * search by default. onResume reloads the fragment and, after a short delay, gives focus to its
 * list. The search and menu keys act like the two buttons.
 */
package com.melverel.box.leanback.file;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melverel.box.androidclient.R;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.leanback.view.DirPathIndicator;

import app.diskfile.ui.DiskFileFragment2;
import app.ui.BaseActivity;
import app.util2.ToastUtil;

public class FavDirActivity extends BaseActivity {
    @BindView(R.id.btn_search)
    ImageView btnSearch;
    @BindView(R.id.btn_menu)
    ImageView btnMenu;
    @BindView(R.id.dir_indicator)
    DirPathIndicator dirIndicator;
    @BindView(R.id.toolbar_container)
    View toolbarContainer;

    /**
     * Null until onCreate sets it, and still null if no fragment is found in the container after
     * recreation; every use checks for that.
     */
    private DiskFileFragment2 fragment;
    private View lastFocusedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restartIfRecreated returns false, setup stops here, so this instance gets no
        // layout, fragment or listeners.
        if (!restartIfRecreated(savedInstanceState)) {
            return;
        }

        setContentView(R.layout.activity_fav_dir);


        // A fresh start builds the fragment; after recreation the FragmentManager has already
        // restored it, and adding another would put a second list in the same container.
        if (savedInstanceState == null) {
            // 创建 Fragment
            fragment = new DiskFileFragment2();
            // Cid "0", the FILE type and the FAVORITE category are set before the transaction is
            // committed, so they are in place when the fragment is attached.
            fragment.setCurrentCid("0");
            fragment.setFileType(FileAid.FILE);
            fragment.setCategoryType(FileCategory.FAVORITE);

            // 使用 FragmentManager 添加到 fragment_container
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        } else {
            // 恢复 Fragment（例如横竖屏切换）
            fragment = (DiskFileFragment2) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }

        // initViews runs before the indicator is handed to the fragment as its directory listener
        // below.
        dirIndicator.initViews();
        dirIndicator.setAlwaysShow(true);
        dirIndicator.setJsonPathMode(true);
        dirIndicator.setVisibility(View.VISIBLE);

        if(fragment != null) {
            fragment.setDirectoryListener(dirIndicator);
        }

        setupFocusListeners();
    }

    private void setupFocusListeners() {
        // 设置可聚焦属性
        btnSearch.setFocusable(true);
        // Being focusable in touch mode lets requestFocus from onKeyDown land on the buttons in
        // touch mode too. The listeners fire only on focus changes, so the dimmed 0.8 alpha first
        // appears after a button loses focus.
        btnSearch.setFocusableInTouchMode(true);

        // 设置焦点变化监听器
        btnSearch.setOnFocusChangeListener((v, hasFocus) -> {
            animateSearchFocus(v, hasFocus);
        });

        // 同样处理菜单按钮
        btnMenu.setFocusable(true);
        btnMenu.setFocusableInTouchMode(true);
        btnMenu.setOnFocusChangeListener((v, hasFocus) -> {
            animateMenuFocus(v, hasFocus);
        });
    }



    /**
     * When focused, the view is 10% larger and fully opaque; when unfocused, it is normal size at
     * 0.8 alpha. The values are set at once, not animated.
     */
    private static void animateSearchFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            view.setScaleX(1.1f);
            view.setScaleY(1.1f);
            view.setAlpha(1.0f);
        } else {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setAlpha(0.8f);
        }
    }

    private static void animateMenuFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            view.setScaleX(1.1f);
            view.setScaleY(1.1f);
            view.setAlpha(1.0f);
        } else {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setAlpha(0.8f);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                onSearchClick();
                return true;
            case KeyEvent.KEYCODE_MENU:
                onMenuClick();
                return true;
            // Consumed only when the list reports it is at the top; otherwise the key falls
            // through to super.onKeyDown.
            case KeyEvent.KEYCODE_DPAD_UP:
                // 在文件列表顶部按上键才切换到顶部按钮
                if (fragment != null && fragment.isListAtTop2()) {
                    // 恢复上次聚焦的按钮
                    if (lastFocusedView != null) {
                        lastFocusedView.requestFocus();
                    } else {
                        // 默认聚焦到搜索按钮
                        btnSearch.requestFocus();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Remembering the button here is what lets a later DPAD_UP send focus back to the
                // same button.
                View currentFocus = getCurrentFocus();
                if (currentFocus == btnSearch || currentFocus == btnMenu) {
                    lastFocusedView = currentFocus;
                    if (fragment != null) {
                        fragment.requestListFocus();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 聚焦Fragment列表
    private void focusFragment() {
        // This runs later from onResume, so the fragment and isVisible() are both checked when it fires.
        if (fragment != null && fragment.isVisible()) {
            fragment.requestListFocus();
        }
    }


    @OnClick(R.id.btn_search)
    public void onSearchClick() {
        // Reached both by a click and by the search key in onKeyDown; it only shows a message.
        ToastUtil.showMessage(this, "搜索功能开发中");
    }

    @OnClick(R.id.btn_menu)
    public void onMenuClick() {
        // 显示菜单
        if (fragment != null) {
            fragment.showOptionsMenu();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            // forceLoaded runs on every resume, before the focus request that is posted 100 ms
            // later on the fragment's view.
            fragment.forceLoaded();

            // 确保Fragment视图附加完成后再聚焦
            View fragmentView = fragment.getView();
            // If the fragment has no view yet, no focus request is posted for this resume.
            if (fragmentView != null) {
                fragmentView.postDelayed(() -> focusFragment(), 100);
            }

        }
    }
}
