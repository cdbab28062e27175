/*
 * Binds report items to settings rows that show a title, a value and an optional red dot. Focus
 * drives the text size: the row that gains focus grows to the x36 dimension, and the row
 * selectItem hands back shrinks to x30. Rows do not request focus automatically.
 */
package com.melverel.box.leanback.viewbinder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;

import app.binder.BinderContext;
import model.ReportItem;
import app.util2.ResourceUtil;

public class SettingsBinder extends BaseItemViewBinder<ReportItem, SettingsBinder.SettingsHolder> {


    public SettingsBinder(BinderContext context, RecyclerView recyclerView) {
        super(context, recyclerView);
        // Unlike the music binders, keep-selection is left at the base setting.
        autoRequestFocus = false;
    }

    @Override
    protected void onBindViewHolder(SettingsHolder holder, ReportItem data) {
        super.bindSelection(holder, data);
        holder.titleView.setText(data.getTitle());
        String name = data.getValue();
        // Both null and empty values become an empty string, so a recycled row never keeps an
        // earlier value.
        holder.valuesView.setText(TextUtils.isEmpty(name) ? "" : name);
        // INVISIBLE rather than GONE keeps the dot's space, so row layout stays the same with or
        // without the dot.
        holder.redDot.setVisibility(data.hasRedDot() ? View.VISIBLE : View.INVISIBLE);

    }


    @Override
    protected SettingsHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_of_settings, parent, false);
        return new SettingsHolder(itemView);
    }

    public class SettingsHolder extends BaseItemViewHolder {
        TextView titleView, valuesView;
        View redDot;

        protected SettingsHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            valuesView = itemView.findViewById(R.id.tv_values);
            redDot = itemView.findViewById(R.id.dotRed);

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Sizes are set in pixels from dimension resources, so the focused row uses x36 as
                // an exact pixel size.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.x36));
                valuesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.x36));
                View oldSelected = selectItem(this);
                if (oldSelected != null) {
                   // The old row is reached by view id, and it shrinks only when another row takes
                   // focus; losing focus by itself leaves the sizes unchanged.
                   TextView oldTitleView = oldSelected.findViewById(R.id.tv_title);
                   TextView oldValueView = oldSelected.findViewById(R.id.tv_values);
                   oldTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.x30));
                   oldValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.x30));
                }
            }
        }


    }

}
