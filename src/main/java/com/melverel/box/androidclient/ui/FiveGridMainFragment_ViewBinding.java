/*
 * Connects FiveGridMainFragment's four menu-item fields to their views by id, and nulls them again
 * on unbind.
 */
package com.melverel.box.androidclient.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

/**
 * FiveGridMainFragment 的 Butter Knife 视图绑定类
 */
public class FiveGridMainFragment_ViewBinding implements Unbinder {

    /**
     * 绑定目标
     */
    private FiveGridMainFragment target;

    /**
     * 构造器，绑定各个控件
     * @param target 宿主
     * @param source View
     */
    public FiveGridMainFragment_ViewBinding(FiveGridMainFragment target, View source) {
        this.target = target;

        // findRequiredView is given the field name for its error message, so a missing view is
        // reported by that name.
        target.fileItem = Utils.findRequiredView(source, R.id.five_grid_file, "field 'fileItem'");
        target.musicItem = Utils.findRequiredView(source, R.id.five_grid_music, "field 'musicItem'");
        target.recentItem = Utils.findRequiredView(source, R.id.five_grid_recent, "field 'recentItem'");
        target.photoItem = Utils.findRequiredView(source, R.id.five_grid_photo, "field 'photoItem'");
    }

    /**
     * 解除所有控件的绑定关系
     */
    @Override
    public void unbind() {
        FiveGridMainFragment target = this.target;
        // A second unbind throws, because target is cleared after the first one.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // 控件字段置空
        target.fileItem = null;
        target.musicItem = null;
        target.recentItem = null;
        target.photoItem = null;
    }
}
