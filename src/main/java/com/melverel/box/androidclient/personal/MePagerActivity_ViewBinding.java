/*
 * Butter Knife binding for MePagerActivity. The constructor finds the view pager and the three
 * tabs, stores them in the activity's fields and routes each tab's debounced click to onClick with
 * the clicked view. onClick can then tell the tabs apart by id. unbind clears the fields and
 * listeners, and throws if called a second time.
 */
package com.melverel.box.androidclient.personal;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class MePagerActivity_ViewBinding implements Unbinder {
    private MePagerActivity target;

    private View tabAccountView;
    private View tabSettingView;
    private View tabBugreportView;

    public MePagerActivity_ViewBinding(MePagerActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        // One local variable is reused for each tab. Each listener receives the clicked tab as p0,
        // not this shared variable.
        View view;
        view = Utils.findRequiredView(source, R.id.tab_account, "field 'tabAccount' and method 'onClick'");
        target.tabAccount = view;
        tabAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_setting, "field 'tabSetting' and method 'onClick'");
        target.tabSetting = view;
        tabSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_bugreport, "field 'tabBugreport' and method 'onClick'");
        target.tabBugreport = view;
        tabBugreportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MePagerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a repeated unbind hits the check above.
        this.target = null;

        target.viewPager = null;
        target.tabAccount = null;
        target.tabSetting = null;
        target.tabBugreport = null;

        // Removing the listeners means the tab views no longer reach the activity through their
        // click handlers.
        tabAccountView.setOnClickListener(null);
        tabAccountView = null;
        tabSettingView.setOnClickListener(null);
        tabSettingView = null;
        tabBugreportView.setOnClickListener(null);
        tabBugreportView = null;
    }
}
