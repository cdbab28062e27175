/*
 * Lists year and month entries built from OneTimeRecord values, each drawn beside a guard line
 * view. The records are copied into a list the adapter owns. Binding fills the texts and sets line
 * flags that mark the first and last rows. Focus changes restyle a row by scale, elevation and
 * alpha.
 */
package app.photogallery.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.photogallery.model.OneTimeRecord;
import com.melverel.box.androidclient.photogallery.view.TimeListGuardItemLineView;

import java.util.ArrayList;
import java.util.List;

public class TimeListMenuAdapter extends RecyclerView.Adapter<TimeListMenuAdapter.MenuItemViewHolder> {
    private Activity activity;
    private List<OneTimeRecord> records = new ArrayList();

    public TimeListMenuAdapter(Activity activity2, List<OneTimeRecord> list) {

        this.activity = activity2;
        setRecords(list);
    }

    /**
     * A focused row scales to 1.05, lifts to elevation 4, selects its line and shows the month
     * block at full alpha. An unfocused row returns to scale 1 and elevation 0, with the month
     * block at alpha 0.6.
     */
    private static void applyFocusStyle(MenuItemViewHolder holder, View itemView, boolean hasFocus) {
        holder.monthLayout.setAlpha(hasFocus ? 1.0f : 0.6f);
        holder.lineView.setSelected(hasFocus);
        if (hasFocus) {
            itemView.setScaleX(1.05f);
            itemView.setScaleY(1.05f);
            itemView.setElevation(4.0f);
            return;
        }
        itemView.setScaleX(1.0f);
        itemView.setScaleY(1.0f);
        itemView.setElevation(0.0f);
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {
        // Flag 1 is set only on the first row and flag 2 only on the last, so a one-row list gets
        // both.
        if (position == 0) {
            holder.lineView.setLineFlags(1, true);
        } else {
            holder.lineView.setLineFlags(1, false);
        }
        if (position == getItemCount() - 1) {
            holder.lineView.setLineFlags(2, true);
        } else {
            holder.lineView.setLineFlags(2, false);
        }
        // getYearMonth is read with the year at index 0 and the month at index 1.
        String[] datas = this.records.get(position).getYearMonth();
        holder.monthText.setText(datas[1]);
        holder.yearText.setText(datas[0]);
        // The view is hidden when the year is empty.
        holder.textMonth.setVisibility(TextUtils.isEmpty(datas[0]) ? View.GONE : View.VISIBLE);
        // The listener is set again on every bind so it refers to the current holder. Rows take
        // focus from key navigation but not from touch.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> applyFocusStyle(holder, view, hasFocus));
        holder.itemView.setFocusable(true);
        holder.itemView.setFocusableInTouchMode(false);
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuItemViewHolder(LayoutInflater.from(this.activity).inflate( R.layout.layout_of_timelist_menu_item, parent, false));
    }

    /**
     * A null list leaves the current records in place. Otherwise the contents are copied, so later
     * changes to the caller's list don't show up here.
     */
    public void setRecords(List<OneTimeRecord> list) {
        if (list != null) {
            this.records.clear();
            this.records.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public Object getItem(int position) {
        if (position < 0 || position >= this.records.size()) {
            return null;
        }
        return this.records.get(position);
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }
    
    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView monthText;
        TextView yearText;
        TimeListGuardItemLineView lineView;
        View textMonth;
        View monthLayout;

        /**
         * The normal and selected point icons are given to the line view, each with its own size
         * from a dimension resource.
         */
        public MenuItemViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.monthText = (TextView) view.findViewById(R.id.tv_month);
            this.textMonth = view.findViewById(R.id.text_month);
            this.lineView = (TimeListGuardItemLineView) view.findViewById(R.id.line_view);
            this.yearText = (TextView) view.findViewById(R.id.tv_year);
            this.monthLayout = view.findViewById(R.id.ll_month);
            Resources resources = view.getContext().getResources();
            this.lineView.setNormalIcon(resources.getDrawable(R.mipmap.circiel_point_normal), (int) resources.getDimension(R.dimen.x14));
            this.lineView.setSelectedIcon(resources.getDrawable(R.mipmap.circiel_point_selected), (int) resources.getDimension(R.dimen.x28));
        }
    }
}
