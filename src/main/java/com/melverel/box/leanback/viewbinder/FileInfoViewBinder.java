/*
 * Fills one RemoteFile tile and picks its icon. The views a recycled holder may still show are
 * reset first. Then one icon is chosen: a folder icon, a video quality or placeholder icon with
 * watch progress, a Glide thumbnail from the file's URL, an image thumbnail fetched
 * asynchronously, or a type icon with the ico text drawn over it. The asynchronous path runs
 * loadVideoThumbnail, the ImageUrlHelper callback, onVideoInfoLoaded, a post to the icon view, and
 * finally loadThumbnailImage. The holder's pickCode ties the late result to the right file.
 * Because keepSelection is off, the highlight follows focus only.
 */
package com.melverel.box.leanback.viewbinder;

import android.graphics.Bitmap;
import app.transform.CropTransformation;
import app.transform.RoundedCornersTransformation;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.photogallery.model.ImageInfo;
import com.melverel.box.diskfile.FileNodeType;
import com.melverel.box.leanback.view.NavigationMenuBar;

import app.files2.MediaUtil;
import app.binder.BinderContext;
import app.preview.ImageUrlHelper;
import app.util2.DebugLog2;
import app.util2.FileTypes;
import app.util2.ResourceUtil;
import app.util2.SpanUtil;
import app.util2.TimeUtils;
import app.image.CacheKeyUrl;
import app.image.TextOverlayTransformation;
import app.module.ModuleType;

public class FileInfoViewBinder extends BaseItemViewBinder<RemoteFile, FileInfoViewBinder.FileInfoViewHolder> {

    /**
     * Pixel sizes read once in the constructor; padding and spacing become the x and y offsets of
     * the overlaid ico text, and textSize its size.
     */
    private final int padding;
    private final int spacing;
    private final int textSize;
    /**
     * Corner radius in pixels; zero or less leaves thumbnails with neither crop nor rounding.
     */
    protected int cornerRadius = 10;
    /**
     * Width and height for the centre crop; when a subclass sets this to null, bound thumbnails
     * are only rounded and fetched thumbnails get no transform.
     */
    protected int[] iconSize = new int[]{
            ResourceUtil.getDimensionPixelSize(R.dimen.file_list_leanback_iconwidth),
            ResourceUtil.getDimensionPixelSize(R.dimen.file_list_leanback_iconheight)
    };
    /**
     * 标记需要高亮显示的文字信息
     */
    protected SpanUtil.HighlightConfig highlightInfo;

    /**
     * Selects which tip flag gates auto focus in shouldAutoFocus.
     */
    private ModuleType fileSource;

    public FileInfoViewBinder(BinderContext clickListener, RecyclerView recyclerView, ModuleType fileSource) {
        super(clickListener, recyclerView);
        setKeepSelection(false);
        this.padding = ResourceUtil.getDimensionPixelSize(R.dimen.x5);
        this.spacing = ResourceUtil.getDimensionPixelSize(R.dimen.x2);
        this.textSize = ResourceUtil.getDimensionPixelSize(R.dimen.x20);
        this.fileSource = fileSource;
    }

    // 异步获取缩略图地址，获取后再加载图片
    private void loadVideoThumbnail(Context context, RemoteFile file,
                                    FileInfoViewHolder holder,
                                    int placeholderId) {
        // No request is made when the file's user data is already an ImageUrlHelper.
        if (file.getUserData() instanceof ImageUrlHelper) {
            return;
        }

        // The pick code is stored on the holder and captured for the callback, so the posted load
        // can tell whether the holder still shows this file.
        final String pickCode = holder.pickCode = file.getPickCode();
        ImageUrlHelper helper = new ImageUrlHelper(file);
        helper.setCallback((helper1) -> {
            onVideoInfoLoaded(file, holder, pickCode, context, placeholderId, helper1);
        });
        helper.refresh();
    }

    /**
     * Loads the fetched URL as a bitmap with result caching and shows placeholderId on error;
     * cropping before rounding gives a rounded rectangle of exactly iconSize.
     */
    private void loadThumbnailImage(String pickCode, FileInfoViewHolder holder,
                                    Context context, String thumbnailUrl,
                                    int placeholderId) {
        // 这里holder有可能已被回收复用，需要判断后再触发更新
        if (pickCode.equals(holder.pickCode)) {
            int[] iconSize = this.iconSize;
            BitmapRequestBuilder<CacheKeyUrl, Bitmap> requestBuilder = Glide.with(context).load(CacheKeyUrl.create(thumbnailUrl))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(placeholderId)
                    .dontAnimate();

            if (iconSize != null && cornerRadius > 0) {
                requestBuilder = requestBuilder.transform(
                        new CropTransformation(context, iconSize[0], iconSize[1], CropTransformation.CropType.CENTER),
                        new RoundedCornersTransformation(context, cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL));
            }

            requestBuilder.into(holder.icon);
        }
    }

    /**
     * Acts only when the helper reports loaded info with a non-empty URL, and otherwise leaves the
     * loading placeholder in place. The URL is kept on the file, and the load is posted to the
     * icon view so that it starts on the UI thread, where Glide's into() must run.
     */
    private void onVideoInfoLoaded(RemoteFile file, FileInfoViewHolder holder, String pickCode, Context context, int placeholderId, ImageUrlHelper helper1) {
        if (helper1.isInfoLoaded()) {
            ImageInfo info = helper1.getImageInfo();
            if (info != null) {
                String thumbnailUrl = info.getUrlForSize(false);
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    file.setThumbUrl480(thumbnailUrl);
                    holder.icon.post(() -> loadThumbnailImage(pickCode, holder, context, thumbnailUrl, placeholderId));
                }
            }
        }
    }

    /**
     * Auto focus waits until the tip flag of the matching module is set; RECENT and PHOTO each
     * have their own flag.
     */
    @Override
    protected boolean shouldAutoFocus() {
        if (fileSource == ModuleType.RECENT) {
            return NavigationMenuBar.recentTipShown;
        } else if (fileSource == ModuleType.PHOTO) {
            return NavigationMenuBar.photoTipShown;
        } else {
            // 默认所有文件都相当于全部文件模块
            return NavigationMenuBar.fileTipShown;
        }
    }

    @Override
    protected void onBindViewHolder(FileInfoViewHolder holder, RemoteFile file) {
        super.bindSelection(holder, file);

        View itemView = holder.itemView;
        Context context = itemView.getContext();
        // Refreshed on every bind, so a thumbnail fetch started for the holder's previous file is
        // dropped.
        holder.pickCode = file.getPickCode();
        // Stays null unless the generic icon gets the ico text overlay; at the end it becomes
        // holder.lastIco.
        String overlayIco = null;

        // Holders are recycled, so anything a previous file showed is hidden or emptied before the
        // branches below show what this file needs.
        if (holder.videoIconText != null) {
            holder.videoIconText.setText("");
            holder.videoIconText.setVisibility(View.GONE);
        }
        holder.duration.setVisibility(View.GONE);
        holder.watchIcon.setVisibility(View.GONE);
        holder.watchProgress.setVisibility(View.GONE);
        // Folders and multi-file nodes show no size, only the relative date and a type icon.
        if (file.getType() == FileNodeType.FOLDER || file.getType() == FileNodeType.MULTI_FILE) {
            if (holder.fileSize != null) {
                holder.fileSize.setVisibility(View.GONE);
            }
            if (holder.fileDate != null) {
                holder.fileDate.setText(TimeUtils.formatRelativeTime(file.getDisplayTime()));
            }
            int iconId = FileTypes.getFileIconResId(file);
            Glide.with(context).load(iconId)
                    .dontAnimate()
                    .into(holder.icon);


        } else {

            if (file.getFileName().indexOf("权御天下") >= 0) {
                DebugLog2.info("FIND HERE ....");
            }
            // A non-empty ico is used in place of the extension taken from the file name when
            // picking the icon.
            String realExt = TextUtils.isEmpty(file.ico) ? FileTypes.getExtension(file.getFileName()) : file.ico;
            int iconResId = FileTypes.getIconResId(realExt);
            if (holder.fileSize != null) {
                holder.fileSize.setVisibility(View.VISIBLE);
                holder.fileSize.setText(file.getFileSizeStr());
            }
            if (holder.fileDate != null) {
                holder.fileDate.setText(TimeUtils.formatRelativeTime(file.getDisplayTime()));
            }

            if (file.isVideo()) {
                // A maximum definition of zero or less keeps the extension icon, or falls back to
                // box_file_zhuanma with the ico text shown when there is none; a positive
                // definition always uses MediaUtil's quality icon.
                if (file.getMaxDefinition() <= 0) {
                    if (iconResId <= 0) {
                        if (holder.videoIconText != null) {
                            holder.videoIconText.setVisibility(View.VISIBLE);
                            holder.videoIconText.setText(file.getIco());
                        }

                        iconResId = R.mipmap.box_file_zhuanma;
                    }
                } else {
                    iconResId = MediaUtil.getQualityIcon(file.getMaxDefinition(), true);
                }
                Glide.with(context).load(iconResId).into(holder.icon);

                // A play length of zero leaves the duration view hidden, as reset above.
                if (file.getPlayLong() != 0) {
                    MediaUtil.setDurationText(holder.duration, file.getPlayLong());
                }

                // 如果观看过
                if (file.getLastTime() > 0) {
                    holder.watchProgress.setVisibility(View.VISIBLE);
                    holder.watchIcon.setVisibility(View.VISIBLE);
                    // A truncated percentage of current time over play length, or 0 when the play
                    // length is 0; 1800 of 3600 gives 50, 3599 of 3600 gives 99.97 cut to 99, and
                    // 3600 of 3600 gives 100.
                    int progress = (int) ((file.getPlayLong() > 0 ? (double) file.getCurrentTime() / file.getPlayLong() : 0.0) * 100.0);
                    // 如果已看完
                    if (file.getPlayedEnd() == 1
                            || file.getCurrentTime() <= 0
                            || progress >= 100) {
                        // Finished also covers a current time of zero or less, so a file with a
                        // last time but no current time shows as finished.
                        holder.watchIcon.setImageResource(R.mipmap.file_video_watched);
                        holder.watchProgress.setText(ResourceUtil.getString(R.string.movie_history_duration_finish));
                        holder.watchProgress.setTextColor(-855638017);
                    } else {
                        // 未看完
                        holder.watchIcon.setImageResource(R.mipmap.file_video_watching);
                        holder.watchProgress.setTextColor(-15697170);
                        holder.watchProgress.setText(MediaUtil.getPlayedDurationText(context, file, progress));
                    }
                }
            } else {
                // A thumbnail URL is loaded directly; an image without one but with a pick code
                // fetches it asynchronously; anything else gets a type icon.
                String thumbnailUrl = file.getThumbUrl();
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    // A non-positive iconResId falls back to the default image placeholder.
                    final int placeholderId = iconResId <= 0 ? R.mipmap.file_img_default : iconResId;
                    // Clearing the old drawable keeps a recycled holder from showing the previous
                    // file's thumbnail while this one loads.
                    holder.icon.setImageDrawable(null);
                    int[] iconSize = this.iconSize;
                    BitmapRequestBuilder<CacheKeyUrl, Bitmap> requestBuilder = Glide.with(context).load(CacheKeyUrl.create(thumbnailUrl))
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .error(placeholderId)
                            .dontAnimate();
                    // With iconSize set, the image is centre-cropped to it and then rounded;
                    // without it, only the corners are rounded; a radius of zero or less applies
                    // neither.
                    if (iconSize != null && cornerRadius > 0) {
                        requestBuilder = requestBuilder.transform(new CropTransformation(context, iconSize[0], iconSize[1], CropTransformation.CropType.CENTER),
                                new RoundedCornersTransformation(context, cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL));
                    } else if (cornerRadius > 0) {
                        requestBuilder = requestBuilder.transform(new RoundedCornersTransformation(context, cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL));
                    }

                    requestBuilder.into(holder.icon);

                } else if (file.isImage() && !TextUtils.isEmpty(file.getPickCode())) {
                    // The loading placeholder stays until the fetched URL arrives, and the error
                    // placeholder passed below replaces a failed load.
                    Glide.with(context).load(R.drawable.img_loading_placeholder)
                            .dontAnimate()
                            .into(holder.icon);
                    // 图片缩略图信息是通过接口获取的，这一步需要异步获取，最后再显示图片
                    loadVideoThumbnail(context, file, holder, iconResId <= 0 ? R.mipmap.file_img_default : iconResId);
                } else {
                    // Known type icons bypass both the disk and the memory cache of Glide.
                    if (iconResId > 0) {
                        Glide.with(context).load(iconResId).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().into(holder.icon);
                    } else {
                        // Unknown types get an icon from MediaUtil based on the ico; when that
                        // icon is the generic box_file_wenjian, the ico text is drawn onto it.
                        iconResId = MediaUtil.getFileIconRes(file.getIco(), false);
                        if (iconResId == R.mipmap.box_file_wenjian) {
                            overlayIco = file.getIco();
                            // The overlay is redrawn only when the holder's last overlay text
                            // differs: a last value of "rar" with a current "rar" skips the load,
                            // while null or "zip" redraws.
                            if (holder.lastIco == null || !holder.lastIco.equals(file.getIco())) {
                                Glide.with(context).load(iconResId)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .dontAnimate()
                                        .bitmapTransform(new TextOverlayTransformation(context, file.getIco())
                                                .setTextSize(textSize)
												.setOffsetX(padding)
												.setOffsetY(spacing)
                                        )
                                        .into(holder.icon);
                            }
                        } else {
                            Glide.with(context).load(iconResId).into(holder.icon);
                        }
                    }
                }
            }
        }

        // Updated after every branch so the check above sees an ico only when the previous
        // binding drew the generic icon.
        holder.lastIco = overlayIco;

        holder.favIcon.setVisibility(file.isMark() ? View.VISIBLE : View.GONE);

        if (holder.fileName != null) {
            // A non-empty keyword highlights its first match in the name in the configured colour;
            // otherwise the plain name is shown.
            if (highlightInfo != null && !TextUtils.isEmpty(highlightInfo.keyword)) {
                String fileName = file.getFileName();
                CharSequence text = SpanUtil.highlightFirst(fileName, highlightInfo.keyword, highlightInfo.color);
                holder.fileName.setText(text);
            } else {
                holder.fileName.setText(file.getFileName());
            }
        }
    }

    @Override
    protected FileInfoViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.item_of_fileinfo, viewGroup, false);
        return new FileInfoViewHolder(itemView);
    }

    /**
     * fileName, fileSize, fileDate and videoIconText are null-checked during bind, while the other
     * views are used directly, so the layout must contain them.
     */
    public class FileInfoViewHolder extends BaseItemViewHolder {

        public ImageView icon;
        public ImageView favIcon;
        public TextView fileName;
        public TextView fileSize;

        public TextView fileDate;
        public TextView videoIconText;

        public TextView duration;
        public ImageView watchIcon;
        public TextView watchProgress;

        /**
         * Pick code of the file last bound, compared when a fetched thumbnail arrives.
         */
        public String pickCode;
        /**
         * The ico text currently drawn over the icon, or null when there is no overlay.
         */
        String lastIco;

        FileInfoViewHolder(View itemView) {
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
         * After the base class selects the item on focus gain, losing focus clears the highlight,
         * so a tile is highlighted only while it is focused.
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
