/*
 * Connects FavDirActivity's fields and click handlers to views inside a given source view. Each
 * required view is looked up by id and cast, and the search and menu buttons get click listeners
 * that call onSearchClick and onMenuClick. unbind reverses this exactly once, nulling the fields
 * and removing both listeners.
 */
package com.melverel.box.leanback.file;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.DirPathIndicator;

public class FavDirActivity_ViewBinding implements Unbinder {
    private FavDirActivity target;

    /**
     * The two clickable views are kept here so unbind can remove their listeners after the
     * target's fields have been cleared.
     */
    private View searchView;
    private View menuView;

    public FavDirActivity_ViewBinding(FavDirActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description when the id is absent, so the layout
        // must contain every one of these views.
        view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onSearchClick'");
        target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", ImageView.class);
        searchView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double
        // press runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_menu, "field 'btnMenu' and method 'onMenuClick'");
        target.btnMenu = Utils.castView(view, R.id.btn_menu, "field 'btnMenu'", ImageView.class);
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMenuClick();
            }
        });
        target.dirIndicator = Utils.findRequiredViewAsType(source, R.id.dir_indicator, "field 'dirIndicator'", DirPathIndicator.class);
        target.toolbarContainer = Utils.findRequiredView(source, R.id.toolbar_container, "field 'toolbarContainer'");
    }

    @Override
    public void unbind() {
        FavDirActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSearch = null;
        target.btnMenu = null;
        target.dirIndicator = null;
        target.toolbarContainer = null;

        searchView.setOnClickListener(null);
        searchView = null;
        menuView.setOnClickListener(null);
        menuView = null;
    }
}
