/*
 * Serves rows of remote disk files from a paged request to a ListView or GridView, switching
 * between a one-column list layout and a grid layout by iconMode. getCount and getItem read the
 * active request, which prefers the pending request over the typed one. getView recycles or
 * rebuilds row views, hands them to the subclass's bindItemView, and asks the request for its next
 * page when the last row is drawn. bindFileItem fills a ViewHolder from a RemoteFile, choosing a
 * folder, video, thumbnail or type icon; image files with no thumbnail URL fetch one
 * asynchronously, and the holder's pickCode keeps a late result off a recycled row. The owner is
 * held weakly and answers isActive.
 */
package app.shortcut;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.photogallery.model.ImageInfo;
import com.melverel.box.diskfile.FileNodeType;
import com.melverel.box.diskfile.PagedFileRequest;

import callbacks.LoadListener;

import java.lang.ref.WeakReference;

import app.ui.MessageHost;
import app.ui.ItemProvider;

import app.preview.ImageUrlHelper;

import app.util2.ResourceUtil;
import app.util2.SpanUtil;
import app.util2.TimeUtils;

import app.files2.FileIcons;
import app.files2.MediaUtil;

import app.image.CacheKeyUrl;

import app.transform.CropTransformation;
import app.transform.RoundedCornersTransformation;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public abstract class DiskFileBaseAdapter<R extends PagedFileRequest, VH extends DiskFileBaseAdapter.ViewHolder> extends BaseAdapter implements MessageHost, ItemProvider {

    /**
     * May be null; every use here and in subclasses checks it first.
     */
    protected LoadListener callback;
    protected R request;
    /**
     * Takes precedence over request in getActiveRequest; setRequest fills only this field, while
     * setRequestData fills both with the same object.
     */
    protected PagedFileRequest pendingRequest; //获取列表请求
    /**
     * When true, second-based timestamps are replaced by the deletion time, and MULTI_FILE entries
     * are drawn like folders.
     */
    protected boolean showDeleteTime;          //是否显示删除时间
    protected Context appContext;
    protected LayoutInflater inflater;
    /**
     * Held weakly so the adapter does not keep its owner alive; isActive reports false once the
     * owner has been collected.
     */
    private WeakReference<MessageHost> ownerRef;
    protected final int listLayoutRes;
    protected final int gridLayoutRes;
    /**
     * Selects the grid layout and the larger icon size; rows built under the other mode are
     * rebuilt in getView.
     */
    protected boolean iconMode=false;

    /**
     * Pixel {width, height} used to center-crop thumbnails in icon mode, read once from dimension
     * resources in the constructor.
     */
    protected int[] iconSize; //图标模式 大图标
    /**
     * Same {width, height} pair for list mode.
     */
    protected int[] listSize; //列表模式 小图标
    /**
     * When non-null with a non-empty keyword, the first match in each file name is highlighted.
     */
    private SpanUtil.HighlightConfig filterHighlight; // 标题过滤高亮配置

    public DiskFileBaseAdapter(Context context, MessageHost owner, int listLayoutRes, int gridLayoutRes) {
        // Only the application context is stored, for Glide and resource lookups; the inflater is
        // built from the passed context, so inflated rows use that context's theme.
        this.appContext = context.getApplicationContext();
        this.ownerRef = new WeakReference<>(owner);
        this.inflater = LayoutInflater.from(context);
        this.listLayoutRes = listLayoutRes;
        this.gridLayoutRes = gridLayoutRes;
        this.iconSize = new int[]{
                ResourceUtil.getDimensionPixelSize(com.melverel.box.androidclient.R.dimen.filelist_iconmode_iconwidth),
                ResourceUtil.getDimensionPixelSize(com.melverel.box.androidclient.R.dimen.filelist_iconmode_iconheight)};
        this.listSize = new int[]{
                ResourceUtil.getDimensionPixelSize(com.melverel.box.androidclient.R.dimen.filelist_listmode_iconwidth),
                ResourceUtil.getDimensionPixelSize(com.melverel.box.androidclient.R.dimen.filelist_listmode_iconheight)};
    }

    /**
     * Records the pick code on the holder before anything else, so applyThumbnail can later tell
     * whether the row still shows this file. A file whose user data is already an ImageUrlHelper
     * is skipped; otherwise a new helper is created, given a callback, and refreshed.
     */
    private void loadThumbnailIfNeeded(final RemoteFile remoteFile, final ViewHolder holder) {
        final String pickCode = holder.pickCode = remoteFile.getPickCode();
        if (remoteFile.getUserData() instanceof ImageUrlHelper) {
            return;
        }

        ImageUrlHelper helper = new ImageUrlHelper(remoteFile);
        helper.setCallback(helper1 -> onThumbnailLoaded(remoteFile, holder, pickCode, helper1));
        helper.refresh();
    }

    /**
     * Runs when the helper reports back and does nothing until the image info is loaded and
     * non-null.
     */
    private void onThumbnailLoaded(final RemoteFile remoteFile, final ViewHolder holder, final String pickCode, final ImageUrlHelper helper1) {
        if (!helper1.isInfoLoaded()) {
            return;
        }

        final ImageInfo info = helper1.getImageInfo();
        if (info == null) {
            return;
        }

        String thumbUrl480 = info.getUrlForSize(false);
        if (!TextUtils.isEmpty(thumbUrl480)) {
            remoteFile.setThumbUrl480(thumbUrl480);
            // The URL is saved on the file with setThumbUrl480, and the Glide load is posted to
            // the icon view so it runs on the UI thread.
            holder.icon.post(() -> applyThumbnail(pickCode, holder, thumbUrl480));
        }
    }

    /**
     * Drops the result if the holder has since been bound to another file: bindFileItem clears
     * pickCode and loadThumbnailIfNeeded sets a new one. Example: a row bound to file A starts a
     * fetch, then is scrolled and rebound to B; when A's callback arrives, A's code does not equal
     * B's, so nothing is drawn.
     */
    private void applyThumbnail(final String pickCode, ViewHolder holder, String thumbUrl480) {
        if (!pickCode.equals(holder.pickCode)) {
            return;
        }

        // The size pair is read when the result is applied, so a mode switch during the fetch
        // makes the crop follow the current mode.
        int[] size = iconMode ? iconSize : listSize;
        // Center-crops to the mode's icon size and rounds all corners; the jpg file icon shows
        // while the image loads.
        Glide.with(appContext).load(CacheKeyUrl.create(thumbUrl480))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(FileIcons.getFileIcon("jpg"))
                .dontAnimate()
                .transform(
                        new CropTransformation(appContext, size[0], size[1], CropTransformation.CropType.CENTER),
                        new RoundedCornersTransformation(appContext, 10, 0, RoundedCornersTransformation.CornerType.ALL)
                )
                .into(holder.icon);
    }

    /**
     * 创建ViewHolder，子类可重写以使用不同的ViewHolder类
     */
    protected ViewHolder createViewHolder() {
        // Each call returns a fresh holder whose view fields are all null until createItemView
        // fills them.
        return new ViewHolder();
    }

    /**
     * 创建项目视图，子类可重写以自定义布局或添加额外设置
     *
     * @param holder ViewHolder实例，用于存储视图引用
     * @return 创建的View
     */
    protected View createItemView(VH holder) {
        // Rows are inflated with a null parent, which drops the layout root's own layout_
        // attributes. The grid layout lookups skip the size, date and watch views, so those stay
        // null in the holder, and bindFileItem null-checks each of them.
        View view;

        // 设置iconMode
        holder.iconMode = iconMode;

        // The holder remembers which layout it was built for; getView compares that flag with the
        // current mode to decide whether to rebuild the row.
        if (!iconMode) {
            view = inflater.inflate(listLayoutRes, null);

            // 设置ViewHolder
            holder.icon = (ImageView) view.findViewById(com.melverel.box.androidclient.R.id.file_icon);
            holder.lockTips = (ImageView) view.findViewById(com.melverel.box.androidclient.R.id.iv_lock_tips);
            holder.starIcon = (ImageView) view.findViewById(com.melverel.box.androidclient.R.id.iv_star);
            holder.topIcon = (ImageView) view.findViewById(com.melverel.box.androidclient.R.id.iv_top);
            holder.fileNameView = (TextView) view.findViewById(com.melverel.box.androidclient.R.id.filename);
            holder.fileDateView = (TextView) view.findViewById(com.melverel.box.androidclient.R.id.filedate);
            holder.fileSizeView = (TextView) view.findViewById(com.melverel.box.androidclient.R.id.filesize);
            holder.videoLabel = (TextView) view.findViewById(com.melverel.box.androidclient.R.id.video_ico_text);
            holder.durationView = (TextView) view.findViewById(com.melverel.box.androidclient.R.id.tv_duration);
            holder.watchIcon = (ImageView) view.findViewById(com.melverel.box.androidclient.R.id.iv_watch);
            holder.watchProgressView = (TextView) view.findViewById(com.melverel.box.androidclient.R.id.tv_watch_progress);
        } else {
            view = inflater.inflate(gridLayoutRes, null);

            // 设置ViewHolder
            holder.icon = (ImageView) view.findViewById(com.melverel.box.androidclient.R.id.file_icon);
            holder.lockTips = (ImageView) view.findViewById(com.melverel.box.androidclient.R.id.iv_lock_tips);
            holder.starIcon = (ImageView) view.findViewById(com.melverel.box.androidclient.R.id.iv_star);
            holder.topIcon = (ImageView) view.findViewById(com.melverel.box.androidclient.R.id.iv_top);
            holder.fileNameView = (TextView) view.findViewById(com.melverel.box.androidclient.R.id.filename);
            holder.videoLabel = (TextView) view.findViewById(com.melverel.box.androidclient.R.id.video_ico_text);
            holder.durationView = (TextView) view.findViewById(com.melverel.box.androidclient.R.id.tv_duration);
        }

        // Kept so bindItemView can hide or collapse the whole row.
        holder.itemView = view;
        return view;
    }

    @Override
    public int getCount() {
        // With no request set yet, the list is empty.
        PagedFileRequest req = getActiveRequest();
        return req == null  ? 0 : req.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        PagedFileRequest req = getActiveRequest();
        if (req == null) {
            return null;
        }
        // An out-of-range position returns null, and so does any exception thrown while reading
        // the item list.
        if (position<0 || position>=getCount()) {
            return null;
        }
        try {
            return req.getItems().get(position);
        }catch (Exception e){
            return null;
        }

    }

    //<editor-fold desc="Adapter & ViewHolder">
    /**
     * 获取项目视图，使用ViewHolder模式提高性能
     * 子类可通过重写此方法来自定义项目视图
     *
     * @param position 项目位置
     * @param convertView 可重用的视图
     * @param parent 父容器
     * @return 配置好的视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder = null;

        // 获取或创建ViewHolder
        if (convertView == null ) {
            // A new row creates its holder first, builds the view from it, and stores the holder
            // as the tag for later recycling.
            holder = (VH) createViewHolder();
            convertView = createItemView(holder);
            convertView.setTag(holder);
        } else {
            // A recycled view built for the other mode has the wrong layout and holder fields, so
            // a new one replaces it.
            holder = (VH) convertView.getTag();
            // 检查iconMode是否改变，如果改变则重新创建视图
            if (holder.iconMode != iconMode) {
                holder = (VH) createViewHolder();
                convertView = createItemView(holder);
                convertView.setTag(holder);
            }
        }

        // 初始化项目视图
        bindItemView(position, holder);

        // 检查是否需要加载更多数据
        PagedFileRequest req = getActiveRequest();
        // Paging: binding the last row asks the active request for its next page. Example: with 60
        // items, binding position 59 calls loadNext.
        if (req != null) {
            int itemCount = getCount();
            if (position == itemCount - 1) {
                req.loadNext();
            }
        }

        return convertView;
    }

    protected abstract void bindItemView(int position, VH holder);
    //</editor-fold>

    @Override
    public long getItemId(int position) {
        return iconMode ? 1 : 0;
    }

    public boolean isIconMode() {
        return iconMode;
    }

    /**
     * A hidden folder starts with the lock key and any other folder with normal, but a cateMark
     * from 1 to 8 replaces that key whatever hideSecret is. Example: cateMark 8 gives photo, the
     * same as 4; cateMark 0 with hideSecret 1 stays lock.
     */
    protected int getTypeIcon(int cateMark, int hideSecret, boolean iconMode) {
        String key= hideSecret==1 ? "lock" : "normal";


        switch (cateMark) {
            case 1: key= "receive"; break;  //接收
            case 2: key= "collect"; break; //分享收藏
            case 3: key= "offline"; break; //离线


            case 4:
            case 8:
                key= "photo"; break;  //照片

            case 5: key= "backup"; break;   //备份
            case 6: key= "shared"; break;   //分享
            case 7: key= "favorite"; break;   //收藏

        }

        return FileIcons.getFolderIcon(key) ;
    }

    protected void bindFileItem(RemoteFile file, VH holder){
        // A null file leaves the row exactly as it was last bound.
        if (file==null){
            return;
        }
        // 重置复用行的异步缩略图状态
        holder.pickCode = null;
        // Cancels any Glide load still targeting this ImageView, so a slow request for the row's
        // previous file cannot replace the new icon.
        Glide.clear(holder.icon);
        // 默认隐藏视频类型标签
        if (holder.videoLabel != null){
            // Every optional view is reset before branching, so a recycled row carries no state
            // over from its previous file.
            holder.videoLabel.setText("");
            holder.videoLabel.setVisibility(View.GONE);
        }
        
        // 默认隐藏时长文本框
        if (holder.durationView != null){
            holder.durationView.setVisibility(View.GONE);
        }
        
        // 默认隐藏观看状态和进度
        if (holder.watchIcon != null){
            holder.watchIcon.setVisibility(View.GONE);
        }
        if (holder.watchProgressView != null){
            holder.watchProgressView.setVisibility(View.GONE);
        }

        // 处理文件夹
        if (FileNodeType.FOLDER == file.getType() || (showDeleteTime && FileNodeType.MULTI_FILE == file.getType())) {
            // 列表模式设置文件日期
            if (!iconMode) {
                // 显示文件夹且不需要显示文件大小
                if (holder.fileSizeView != null) {
                    holder.fileSizeView.setVisibility(View.GONE);
                }

                // 设置文件日期
                if (holder.fileDateView != null) {
                    // A display time above 10,000,000,000 is taken as milliseconds and divided by
                    // 1000, and this check wins over showDeleteTime. Example: 20,000,000,000
                    // becomes 20,000,000 seconds, while 1,500,000 is used as it is, or replaced by
                    // del_time when showDeleteTime is set.
                    if(file.getDisplayTime()>10000000000L){
                        //毫秒时间
                        holder.fileDateView.setText(TimeUtils.formatRelativeTime(file.getDisplayTime()/1000));
                    }else {
                        if (showDeleteTime) {
                            holder.fileDateView.setText(TimeUtils.formatRelativeTime(file.getDel_time()));
                        } else {
                            holder.fileDateView.setText(TimeUtils.formatRelativeTime(file.getDisplayTime()));
                        }
                    }
                }
            }
            // Folders, and MULTI_FILE entries when showDeleteTime is set, get a category folder
            // icon instead of a file icon.
            int iconResId = getTypeIcon(file.getCateMark().getValue(), file.isHideSecret, iconMode);
            holder.icon.setImageResource(iconResId);
            
            // 隐藏锁定标识（因为锁定图标已经包含在文件夹图标中）
            if (holder.lockTips != null){
                holder.lockTips.setVisibility(View.GONE);
            }
        } else {
            // 处理普通文件
            // 设置锁定标识
            if (holder.lockTips != null){
                // Files show the separate lock badge only when isHideSecret is 1.
                holder.lockTips.setVisibility(file.isHideSecret==1?View.VISIBLE:View.GONE);
            }
            
            if (!iconMode) {
                // 列表模式显示文件大小
                if (holder.fileSizeView != null) {
                    holder.fileSizeView.setVisibility(View.VISIBLE);
                    holder.fileSizeView.setText(file.getFileSizeStr());
                }

                // 设置文件日期
                if (holder.fileDateView != null) {
                    // Same millisecond rule as in the folder branch.
                    if(file.getDisplayTime()>10000000000L){
                        //毫秒时间
                        holder.fileDateView.setText(TimeUtils.formatRelativeTime(file.getDisplayTime()/1000));
                    }else {
                        if (showDeleteTime) {
                            holder.fileDateView.setText(TimeUtils.formatRelativeTime(file.getDel_time()));
                        } else {
                            holder.fileDateView.setText(TimeUtils.formatRelativeTime(file.getDisplayTime()));
                        }
                    }
                }
            }

            // 设置文件图标
            if (file.isVideo()) {
                // 使用视频质量图标
                int icon_id = file.getMaxDefinition()<=0 ? FileIcons.getFileIcon(file.getIco()) : MediaUtil.getQualityCode(file.getIco(), file.getMaxDefinition());
                // A video with a positive maximum definition gets a quality icon; zero or below
                // falls back to the plain file icon for getIco().
                holder.icon.setImageResource(icon_id);
                
                // 设置时长文本
                if (holder.durationView != null && file.getPlayLong() > 0) {
                    MediaUtil.setDurationText(holder.durationView, file.getPlayLong());
                }

                // The watch state is shown only in list mode, only when both watch views exist,
                // and only for a positive last time.
                if (!iconMode && holder.watchIcon!=null && holder.watchProgressView!=null && file.getLastTime()>0){
                    holder.watchProgressView.setVisibility(View.VISIBLE);
                    holder.watchIcon.setVisibility(View.VISIBLE);
                    // The ratio is computed in double so it is not cut to 0 by integer division,
                    // then truncated. Example: currentTime 30 of playLong 120 gives 0.25 × 100 =
                    // 25; a playLong of zero gives 0.
                    int percent = file.getPlayLong()>0 ? (int) ( ((double)file.getCurrentTime()/file.getPlayLong())  *100) : 0;
                    // In progress means not marked as played to the end, started, and below 100
                    // percent; anything else gets the finished icon and label.
                    if (file.getPlayedEnd()!=1 && file.getCurrentTime()>0 && 100!=percent){
                        holder.watchIcon.setImageResource(com.melverel.box.androidclient.R.mipmap.file_video_watching); //设置观看图标
                        holder.watchProgressView.setTextColor(-15697170);
                        holder.watchProgressView.setText(MediaUtil.getPlayedDurationText(appContext, file, percent));
                    }else {
                        holder.watchIcon.setImageResource(com.melverel.box.androidclient.R.mipmap.file_video_watched);
                        holder.watchProgressView.setText(ResourceUtil.getString(com.melverel.box.androidclient.R.string.movie_history_duration_finish));
                        holder.watchProgressView.setTextColor(-855638017);
                    }
                }
            } else {
                // URL preference is the 480 URL, then the 800 URL, then the generic thumb URL,
                // then the raw thumb field, which is accepted only if it starts with http.
                String thumbUrl = null;
                if (!TextUtils.isEmpty(file.getThumbUrl480())) {
                    thumbUrl = file.getThumbUrl480();
                } else if (!TextUtils.isEmpty(file.getThumbUrl800())) {
                    thumbUrl = file.getThumbUrl800();
                } else if (!TextUtils.isEmpty(file.getThumbUrl())) {
                    thumbUrl = file.getThumbUrl();
                } else {
                    // 回退到 Thumb 字段（仅接受 http 开头的地址）
                    thumbUrl = file.getThumb();
                    if (TextUtils.isEmpty(thumbUrl) || !thumbUrl.startsWith("http")) {
                        thumbUrl = null;
                    }
                }

                if (!TextUtils.isEmpty(thumbUrl)) {
                    // 使用CacheKeyUrl.create包装缩略图URL
                    holder.icon.setImageDrawable(null);

                    // Clearing the drawable first drops the previous file's image before the
                    // placeholder appears; the crop uses the size pair of the current mode.
                    int[] size = iconMode ? iconSize : listSize;
                    Glide.with(appContext).load(CacheKeyUrl.create(thumbUrl))
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(FileIcons.getFileIcon("jpg"))
                            .dontAnimate()
                            .transform(
                                    new CropTransformation(appContext, size[0], size[1], CropTransformation.CropType.CENTER),
                                    new RoundedCornersTransformation(appContext, 10 , 0, RoundedCornersTransformation.CornerType.ALL)
                            )
                            .into(holder.icon);
                } else if (file.isImage() && !TextUtils.isEmpty(file.getPickCode())) {
                    // For an image with a pick code but no URL, a loading placeholder is shown
                    // while the URL is fetched; the image itself arrives later through
                    // applyThumbnail.
                    Glide.with(appContext).load(com.melverel.box.androidclient.R.drawable.img_loading_placeholder).dontAnimate().into(holder.icon);
                    loadThumbnailIfNeeded(file, holder);
                } else {
                    // 使用类型图标
                    int tyepIcon = MediaUtil.getFileTypeCode(file.getIco(), iconMode);
                    // Any other file gets a type icon chosen from its extension code and the mode.
                    holder.icon.setImageResource(tyepIcon);
                }
            }
        }

        // 设置文件名
        if (holder.fileNameView != null) {
            // 如果有过滤关键字，使用高亮文本
            if (filterHighlight != null && !TextUtils.isEmpty(filterHighlight.keyword)) {
                // Only the first occurrence of the keyword is highlighted, in the configured
                // color.
                String fileName = file.getFileName();
                holder.fileNameView.setText(SpanUtil.highlightFirst(
                        fileName,
                        filterHighlight.keyword,
                        filterHighlight.color
                ));
            } else {
                holder.fileNameView.setText(file.getFileName());
            }
        }
        
        // 设置星标图标（可见性）
        if (holder.starIcon != null) {
            // The star and top badges are set on every bind, so recycled rows always match the
            // current file.
            holder.starIcon.setVisibility(file.isMark() ? View.VISIBLE : View.GONE);
        }
        
        // 设置置顶图标（可见性）
        if (holder.topIcon != null) {
            holder.topIcon.setVisibility(file.isTop() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Only the single code handled here triggers callback.onStart, and only when a callback is
        // set; other codes are ignored at this level.
        switch (msg.what) {
            case 10000004: {
                if (callback != null) {
                    callback.onStart();
                }
            }
            break;
        }
    }

    /**
     * Stores an untyped request as pending and clears the typed one, so getRequest returns null
     * until setRequestData is called, while counts and items come from the pending request.
     */
    public void setRequest(PagedFileRequest request) {
        pendingRequest = request;
        this.request = null;
    }

    /**
     * Sets both fields to the same typed request, so getActiveRequest and getRequest agree.
     */
    public void setRequestData(R request) {
        this.pendingRequest = request;
        this.request = request;
    }

    /**
     * With notifyRefresh false, the new highlight appears only when rows are next bound.
     */
    public void setFilter(SpanUtil.HighlightConfig filterHighlight, boolean notifyRefresh) {
        this.filterHighlight = filterHighlight;
        if (notifyRefresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Only stores the flag: visible rows change layout as getView rebuilds them, and the column
     * count is changed by FileGridView.
     */
    public void setIconMode(boolean iconMode) {
        if (this.iconMode != iconMode) {
            this.iconMode = iconMode;
        }
    }

    @Override
    public boolean isActive() {
        MessageHost mh = ownerRef.get();
        return mh != null && mh.isActive();
    }

    /**
     * The pending request wins over the typed one; the result is null only when neither is set.
     */
    public PagedFileRequest getActiveRequest() {
        return pendingRequest != null ? pendingRequest : request;
    }

    public R getRequest() {
        return request;
    }

    /**
     * View references for one row; fields that the inflated layout does not provide stay null.
     */
    static public class ViewHolder {
        public ImageView icon;
        public ImageView lockTips;      //锁定图标
        public ImageView starIcon;      //星标图标
        public ImageView topIcon;        //置顶图标
        public TextView fileNameView; //文件名称控件
        public TextView fileSizeView; //文件大小控件（图标模式时不显示）
        public TextView fileDateView; //文件时间（图标模式时不显示）
        public boolean iconMode;
        public TextView videoLabel;
        public TextView durationView; // 时长文本框

        public ImageView watchIcon; //视频观看状态图标
        public TextView watchProgressView; //视频观看进度文本
        
        public String pickCode; //用于异步加载缩略图时验证item是否还是原来的

        public View itemView;
    }

    /**
     * Null is allowed, because every use checks for it.
     */
    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }




}
