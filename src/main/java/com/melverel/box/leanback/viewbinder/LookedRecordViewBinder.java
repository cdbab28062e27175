/*
 * Fills a viewing-history tile with the name, the formatted last-watched time, the size, a quality
 * icon, the optional ico text, the duration and a watch-progress badge that is always shown. The
 * highlight comes from focus only, and auto focus waits for the recent-module tip flag.
 */
package com.melverel.box.leanback.viewbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.view.NavigationMenuBar;
import com.melverel.box.video.nearlyrecord.NearlyRecord;

import app.files2.MediaUtil;
import app.binder.BinderContext;
import app.util2.ResourceUtil;

public class LookedRecordViewBinder extends BaseItemViewBinder<NearlyRecord, LookedRecordViewBinder.LookedRecordViewHolder> {

    /**
     * Read once for each binder; the record's last-time string is substituted into it with
     * String.format.
     */
    final String lookedFormat = ResourceUtil.getString(R.string.time_string_looked_format);

    public LookedRecordViewBinder(BinderContext clickListener, RecyclerView recyclerView) {
        super(clickListener, recyclerView);
        // Bound items are not marked selected; the holder sets the highlight on focus and clears
        // it on blur.
        setKeepSelection(false);
    }

    @Override
    protected void onBindViewHolder(LookedRecordViewHolder holder, NearlyRecord item) {
        super.bindSelection(holder, item);

        holder.fileName.setText(item.getFileName());
        holder.fileDate.setText(String.format(lookedFormat, item.getLastTimeStr()));
        // Both calls clear whatever image the recycled view held before the quality icon is set
        // below.
        holder.icon.setImageResource(0);
        holder.icon.setImageBitmap(null);
        holder.fileSize.setText(item.getFileSizeStr());

        // 当前文件的清晰度大于0的时候，就不显示转码
        if (item.getMaxDefinition() > 0) {
            holder.videoIconText.setText("");
            holder.videoIconText.setVisibility(View.GONE);
        } else {
            holder.videoIconText.setVisibility(View.VISIBLE);
            holder.videoIconText.setText(item.getIco());
        }

        // The quality icon is used for every record, including those with a definition of zero or
        // less, for which the ico text above is shown as well.
        int iconId = MediaUtil.getQualityIcon(item.getMaxDefinition(),true);

        holder.icon.setImageResource(iconId);
        holder.favIcon.setVisibility(item.isMark() ? View.VISIBLE : View.GONE);


        // 设置播放时长
        if (0 != item.playLong) {
            MediaUtil.setDurationText(holder.duration, (int) item.playLong);
        } else {
            // Cleared explicitly so a recycled view does not keep another record's length.
            holder.duration.setText("");
        }

        // Progress views are always made visible here, since bind has no branch that hides them.
        holder.watchProgress.setVisibility(View.VISIBLE);
        holder.watchIcon.setVisibility(View.VISIBLE);

        // A truncated percentage of currentTime over playLong, or 0 when playLong is 0 or less.
        // For example, 600 of 2400 gives 25, which is the watching state. isPlayedEnd(), a
        // currentTime of zero or less, or 100 and above give the finished state.
        int progress = (int) ((item.playLong > 0 ? (double) item.currentTime / item.playLong : 0.0) * 100.0);

        // 如果已看完
        if (item.isPlayedEnd()
                || item.currentTime <= 0
                || progress >= 100) {
            holder.watchIcon.setImageResource(R.mipmap.file_video_watched);
            holder.watchProgress.setText(ResourceUtil.getString(R.string.movie_history_duration_finish));
            holder.watchProgress.setTextColor(-855638017);
        } else {
            holder.watchIcon.setImageResource(R.mipmap.file_video_watching);
            holder.watchProgress.setTextColor(-15697170);
            // The watched text is formatted with the application context, not the item view's
            // context.
            holder.watchProgress.setText(MediaUtil.getRecordDurationText(DiskApplication.getInstance().getApplicationContext(), item, progress));
        }


    }

    @Override
    protected LookedRecordViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_of_looked, parent, false);
        return new LookedRecordViewHolder(itemView);
    }

    @Override
    protected boolean shouldAutoFocus() {
        // Auto focus waits for the recent-module tip flag.
        return NavigationMenuBar.recentTipShown;
    }

    /**
     * Every view looked up here is used without null checks in bind, so the layout must contain
     * all of them.
     */
    public class LookedRecordViewHolder extends BaseItemViewHolder {

        public ImageView icon;
        public ImageView favIcon;
        public TextView fileName;
        public TextView fileSize;
        public TextView fileDate;
        public TextView videoIconText;
        public TextView duration;

        public ImageView watchIcon;
        public TextView watchProgress;

        LookedRecordViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.file_icon);
            favIcon = (ImageView) itemView.findViewById(R.id.fav_icon);
            fileName = (TextView) itemView.findViewById(R.id.filename);
            fileDate = (TextView) itemView.findViewById(R.id.filedate);
            fileSize = (TextView) itemView.findViewById(R.id.filesize);
            videoIconText = (TextView) itemView.findViewById(R.id.video_ico_text);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
            watchIcon = (ImageView) itemView.findViewById(R.id.iv_watch);
            watchProgress = (TextView) itemView.findViewById(R.id.tv_watch_progress);

        }


        /**
         * Losing focus clears the highlight that the base class set on focus gain.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            super.onFocusChange(v, hasFocus);
            if (!hasFocus
                    && itemView.isSelected()) {
                itemView.setSelected(false);
            }
        }
    }
}
