/*
 * Shows one photo at a time from an IndexedImageSource in a fading ImageSwitcher, optionally as a
 * timed slideshow. showPhoto turns an index into a RemoteFile, gets a URL through ImageUrlHelper
 * and hands it to Glide. Glide's target sets the drawable and, when delayDuration is positive,
 * queues the next index. One Handler carries a not-ready retry, a slideshow advance and a loading
 * timeout; the timeout is how the LoadingListener hears of slow loads. init must run before any
 * display method.
 */
package com.melverel.box.androidclient.photogallery.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.diskfile.DiskMediaBaseRequest;

import app.gallery.list.IndexedImageSource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import app.preview.ImageUrlHelper;
import app.util2.DebugLog2;

/**
 * 基于ImageSwitcher的单张图片显示控件，支持定时切换下一张
 */
public class OnePhotoShowView extends ImageSwitcher {

    /** 延迟时间 0: 没有延迟 */
    private int delayDuration = 0;

    /** 显示索引 */
    private int currentIndex;

    /** 等待显示索引 */
    private int pendingIndex = -1;

    /** 等待图片加载提示的Loading */
    private View loadingView;

    /** 加载状态监听器 */
    private LoadingListener loadingListener;

    /** 加载超时时间 */
    private int loadingTimeout = -1;

    /** Loading当前是否正在显示，true为正在显示，false不显示 */
    private boolean loadingShown = false;

    /** 是否循环显示列表 */
    private boolean loop = false;

    /** 重试次数 */
    private int retryCount = 0;

    /**
     * Set in init; Glide requests and the UI-thread hop both use it, so it is null until init
     * runs.
     */
    private Activity activity;

    /** 图片数据源 */
    private IndexedImageSource dataSource;
    /** 共享id */
    private String sourceId;

    /**
     * Bound to the looper of the thread that builds the view. what 1 is the not-ready retry, 2 the
     * slideshow advance and 3 the loading timeout; arg1 carries the index to show.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showPhoto(msg.arg1);
                    break;
                case 2:
                    showPhoto(msg.arg1);
                    break;
                case 3:// 超时
                    // Setting loadingShown here is what lets a later finish reach the listener, so
                    // loads that end before the timeout never notify it.
                    loadingShown = true;
                    updateLoadingState(true, false);
                    break;
            }
        }
    };

    public OnePhotoShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 隐藏加载图片的等待
     */
    private void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    private static View createImageView(Activity context) {
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Targets the switcher itself, so each setImageDrawable flips to the other child view using
     * the fade animations set in init.
     */
    private ViewTarget<ImageSwitcher, GlideDrawable> imageTarget = new ViewTarget<ImageSwitcher, GlideDrawable>(OnePhotoShowView.this) {

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            hideLoading();
            view.setImageDrawable(errorDrawable);
            updateLoadingState(false, false);
            if (delayDuration > 0) {
                // The next index is counted from currentIndex, so a failed image still moves the
                // slideshow on.
                handler.sendMessageDelayed(Message.obtain(handler, 2, currentIndex + 1, 0), delayDuration);
            }
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
            hideLoading();
            resource.start();
            view.setImageDrawable(resource);
            updateLoadingState(false, true);
            if (delayDuration > 0) {
                handler.sendMessageDelayed(Message.obtain(handler, 2, currentIndex + 1, 0), delayDuration);
            }
        }

    };

    /**
     * 通过URL获取图片并加载
     *
     * @param info 文件URL信息
     * @return 是否获取到了图片地址
     */
    private boolean loadImage(ImageUrlHelper info) {
        try {
            String url = info.getPreviewUrl();
            DebugLog2.warn("OnePhotoShowView", "尝试获取原图URL: " + url);
            
            // A null preview URL falls back to the thumbnail URL; if both are null, the method
            // returns false.
            if (url == null) {
                url = info.getThumbUrl();
                DebugLog2.warn("OnePhotoShowView", "原图为空，使用预览图URL: " + url);
            } else {
                DebugLog2.warn("OnePhotoShowView", "成功获取原图URL: " + url);
            }
            
            if (url != null) {
                // An empty but non-null URL shows the default image and counts as success, so the
                // caller schedules nothing; the target callbacks do that instead.
                if (TextUtils.isEmpty(url)) {
                    Glide.with(activity)
                            .load(R.mipmap.ic_of_photo_default)
                            .into(imageTarget);
                } else {
                    if (loadingTimeout > 0) {
                        handler.sendEmptyMessageDelayed(3, loadingTimeout);
                    }
                    DebugLog2.warn("OnePhotoShowView", "开始加载图片: " + url);
                    Glide.with(activity).load(url)
                            .error(R.mipmap.ic_of_photo_default)
                            .placeholder(R.drawable.img_loading_placeholder)
                            .into(imageTarget);
                }
                return true;
            } else {
                // The timeout is armed even when no URL is known yet, so message 3 can still fire
                // and raise the loading state while waiting.
                if (loadingTimeout > 0) {
                    handler.sendEmptyMessageDelayed(3, loadingTimeout);
                }
                return false;
            }
        } catch (Exception e) {
            DebugLog2.error("OnePhotoShowView", "加载图片异常", e);
            return false;
        }
    }

    /**
     * 更新Loading进度提示
     *
     * @param loadStart 是否开始加载
     * @param success   true加载成功,false加载失败
     */
    private void updateLoadingState(boolean loadStart, boolean success) {
        if (loadStart) {
            if (loadingListener != null) {
                loadingListener.onLoadStarted();
            }
        } else {
            // Every finish cancels the pending timeout; onLoadFinished is then sent only if the
            // timeout had already fired and set loadingShown.
            handler.removeMessages(3);
            // 只有已经显示Loading才需要隐藏
            if (loadingShown) {
                loadingShown = false;
                if (loadingListener != null) {
                    loadingListener.onLoadFinished(success);
                }
            }
        }
    }

    /**
     * 加载图片，获取不到地址时延迟显示下一张
     *
     * @param url 图片URL信息
     */
    private void loadAndScheduleNext(ImageUrlHelper url) {
        // Used for helpers delivered later through urlCallback; like showPhoto, it advances after
        // delayDuration when no URL is available.
        if (!loadImage(url)) {
            if (delayDuration > 0) {
                handler.sendMessageDelayed(Message.obtain(handler, 2, currentIndex + 1, 0), delayDuration);
            }
        }
    }

    /**
     * 显示Loading进度提示框
     */
    private void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    public void clearImage(boolean clear) {
        // Resetting loadingShown keeps the next finish from reaching the listener while the view
        // is cleared.
        handler.removeMessages(3);
        loadingShown = false;
        hideLoading();
        if (clear) {
            // The default image goes through imageTarget like any other load, so its ready
            // callback can still queue the next slide when delayDuration is positive.
            Glide.with(activity)
                    .load(R.mipmap.ic_of_photo_default)
                    .into(imageTarget);
        }
    }

    /**
     * 初始化
     *
     * @param activity   主Activity
     * @param dataSource 数据源
     */
    public void init(Activity activity, IndexedImageSource dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;

        if (dataSource instanceof DiskMediaBaseRequest) {
            // Other source types leave sourceId null, and that null is passed to every new
            // ImageUrlHelper.
            this.sourceId = ((DiskMediaBaseRequest) dataSource).getShareId();
        }

        setInAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));

        // ImageSwitcher asks this factory for its two child views, each a black, fit-centered
        // ImageView.
        setFactory(() -> createImageView(activity));
    }

    /**
     * 取消消息队列
     */
    public void cancelMessages() {
        // Only retry and timeout messages are removed; queued slideshow advances (what 2) stay
        // until setDelayDuration clears them.
        handler.removeMessages(1);
        handler.removeMessages(3);

    }

    public void setLoadingListener(LoadingListener loadingListener, int loadingTimeout) {
        this.loadingListener = loadingListener;
        this.loadingTimeout = loadingTimeout;
    }

    /**
     * 设置显示下一页时间延迟
     *
     * @param seconds 停留时长（毫秒）
     */
    public void setDelayDuration(int seconds) {
        delayDuration = seconds;
        // A positive delay restarts the slideshow from the current photo and saves that index in
        // pendingIndex. Zero or less stops the advancing and shows pendingIndex again, which is -1
        // if no slideshow has started yet.
        if (seconds > 0) {
            handler.removeMessages(2);
            pendingIndex = currentIndex;
            showPhoto(pendingIndex);
        } else {
            handler.removeMessages(2);
            showPhoto(pendingIndex);
        }
    }

    /**
     * 显示一张图片
     *
     * @param startIndex 开始索引
     */
    public void showPhoto(int startIndex) {
        // Returns before touching any state when normalizeIndex gives a negative value for this
        // index and loop setting.
        if (dataSource.normalizeIndex(startIndex, loop) < 0) {
            return;
        }

        showLoading();
        // Clears any waiting not-ready retry, so only the latest request keeps polling.
        handler.removeMessages(1);

        RemoteFile info = dataSource.getItemAt(startIndex, loop);

        String url = info == null ? "" : info.getThumbUrl800();
        DebugLog2.debug("OnePhotoShowView", "startIndex=" + startIndex + ", file=" + info + "url=" + url);

        if (info != null) {
            currentIndex = startIndex;
            retryCount = 0;

            // A helper already stored as the file's user data is used directly; otherwise a new
            // one is made with the share id and urlCallback, which may deliver the address later.
            if (info.getUserData() instanceof ImageUrlHelper) {
                // 走缓存URL对象机制，直接使用
                if (!loadImage((ImageUrlHelper) info.getUserData())) {
                    // 获取URL失败，自动延迟下一页
                    if (delayDuration > 0) {
                        handler.sendMessageDelayed(Message.obtain(handler, 2, currentIndex + 1, 0), delayDuration);
                    }
                }
            } else {
                // 新建URL信息对象，地址可能通过回调再次触发加载
                if (!loadImage(new ImageUrlHelper(info)
                        .setShareId(sourceId)
                        .setCallback(urlCallback))) {
                    // 获取URL失败，自动延迟下一页
                    if (delayDuration > 0) {
                        handler.sendMessageDelayed(Message.obtain(handler, 2, currentIndex + 1, 0), delayDuration);
                    }
                }
            }

        } else {
            retryCount++;
            // After 10 one-second misses on the same index, the view moves on and polls the next
            // index.
            if (retryCount >= 10) {
                retryCount = 0;
                startIndex++;
                currentIndex = startIndex;
            }

            // 数据还没有就绪，1秒后重试
            handler.sendMessageDelayed(Message.obtain(handler, 1, startIndex, 0), 1000);
        }

    }

    /**
     * URL回调对象
     */
    private ImageUrlHelper.ImageUrlCallback  urlCallback = (info) -> {
        // Sends the delivered helper to loadAndScheduleNext, the same load-or-advance path that
        // showPhoto uses.
        OnePhotoShowView.this.postLoadOnUiThread(info);
    };

    /**
     * 关键是必须放到主线程里执行
     *
     * @param info URL信息对象
     */
    private void postLoadOnUiThread(final ImageUrlHelper info) {
        activity.runOnUiThread(() -> {
            loadAndScheduleNext(info);
        });
    }

    /**
     * 获取当前显示的索引
     *
     * @return 当前索引
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 获取延迟时间
     *
     * @return 延迟时间
     */
    public int getDelayDuration() {
        return delayDuration;
    }

    public void navigate(boolean forward) {
        // Steps one index from currentIndex through showPhoto, so an index the source rejects
        // leaves the view unchanged; forward true picks the lower index.
        showPhoto(forward ? currentIndex - 1 : currentIndex + 1);
    }

    public void setLoadingProgressBar(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * 设置是否循环显示
     *
     * @param loop 是否循环
     */
    public void setLoop(boolean loop) {
        // Passed to normalizeIndex and getItemAt in every showPhoto call, so a change takes effect
        // on the next step.
        this.loop = loop;
    }

    /**
     * 照片加载监听器
     */
    public interface LoadingListener {
        /**
         * 加载开始
         */
        void onLoadStarted();

        /**
         * 加载到达终点
         *
         * @param success true加载成功, false加载失败
         */
        void onLoadFinished(boolean success);
    }
}
