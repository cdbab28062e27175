/*
 * Fills a row with an icon and a title, both taken from the OperateItem's type. Butter Knife
 * injects the views after the base holder has attached its click handlers. Binding never requests
 * focus. Because the holder ignores focus changes, moving focus neither changes the adapter page
 * nor clears the other rows' highlight; only the item at the bound page is marked selected.
 */
package com.melverel.box.leanback.viewbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.box.androidclient.R;

import app.binder.BinderContext;
import app.binder.OperateItem;

public class PersonalOperaterItemViewBinder extends BaseItemViewBinder<OperateItem, PersonalOperaterItemViewBinder.ViewHolder> {

    public PersonalOperaterItemViewBinder(BinderContext context, RecyclerView recylerView) {
        super(context, recylerView);
        this.autoRequestFocus = false;
    }


    @Override
    protected void onBindViewHolder(ViewHolder holder, OperateItem item) {
        super.bindSelection(holder, item);
        holder.ivIcon.setImageResource(item.getType().getIconRes());
        holder.tvTitle.setText(item.getType().getTitle());
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.item_personal_operate_list, viewGroup, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends BaseItemViewHolder {

        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_title)
        TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            // Runs after super, so ivIcon and tvTitle are assigned before any bind.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // 空实现：获得焦点时不改变选中状态
        }
    }
}
