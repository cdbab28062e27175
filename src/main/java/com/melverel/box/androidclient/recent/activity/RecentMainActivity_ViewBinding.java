/*
 * Binds RecentMainActivity's pager field from a view tree and routes clicks on the three tab views
 * and the clean button to its onClick. It keeps each clicked view so unbind can detach the
 * listeners and clear the pager; all four views and the pager must exist in the tree, and unbind
 * may run only once.
 */
package com.melverel.box.androidclient.recent.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class RecentMainActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used as the marker that bindings were already cleared.
     */
    private RecentMainActivity target;
    private View lookedTabView;
    private View receiveTabView;
    private View offlineTabView;
    private View cleanView;

    public RecentMainActivity_ViewBinding(final RecentMainActivity target, View view) {
        this.target = target;
        // The description string only labels the failure raised when this id is missing from the
        // tree.
        target.viewPager = Utils.findRequiredViewAsType(view, R.id.recent_main_view_pager, "field 'viewPager'", ViewPager.class);
        View findRequiredView = Utils.findRequiredView(view, R.id.recent_tab_looked, "method 'onClick'");
        this.lookedTabView = findRequiredView;
        {
            // Butter Knife's debouncing listener shares one enabled flag across all its instances,
            // so a second tap on any of these views before the main thread's next pass is dropped.
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
        }
        View findRequiredView2 = Utils.findRequiredView(view, R.id.recent_tab_receive, "method 'onClick'");
        this.receiveTabView = findRequiredView2;
        {
            findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
        }
        View findRequiredView3 = Utils.findRequiredView(view, R.id.recent_tab_offline, "method 'onClick'");
        this.offlineTabView = findRequiredView3;
        {
            findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
        }
        View findRequiredView4 = Utils.findRequiredView(view, R.id.recent_main_clean, "method 'onClick'");
        this.cleanView = findRequiredView4;
        {
            findRequiredView4.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
        }
    }

    @Override
    public void unbind() {
        RecentMainActivity target = this.target;
        if (target != null) {
            this.target = null;
            // The null checks on viewPager in cleanCurrentTab, onDestroy and the menu-key path
            // then skip their work.
            target.viewPager = null;
            this.lookedTabView.setOnClickListener(null);
            this.lookedTabView = null;
            this.receiveTabView.setOnClickListener(null);
            this.receiveTabView = null;
            this.offlineTabView.setOnClickListener(null);
            this.offlineTabView = null;
            this.cleanView.setOnClickListener(null);
            this.cleanView = null;
            return;
        }
        // Reached on a second call, since target is already null.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
