/*
 * Resolves preview and thumbnail URLs for a remote image, fetching image info from the server on a
 * thread pool when no usable info is cached. The synchronized URL getters answer at once: a URL
 * when one is usable, null when a fetch has been started, or an empty string after a failed fetch.
 * Each fetch stores its result under the instance lock, then notifies the optional callback so the
 * caller can ask again.
 */
package app.preview;

import android.text.TextUtils;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.photogallery.model.ImageInfo;
import com.melverel.box.base.json.JsonHelper;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.util2.DebugLog2;

import device.ApiUrls;

import java.util.concurrent.atomic.AtomicBoolean;

public class ImageUrlHelper {

    private RemoteFile file;
    private ImageInfo imageInfo;
    /**
     * Starts true, meaning no fetch has failed yet; a failed or unsuccessful fetch sets it false,
     * which makes the getters return "" until a later fetch succeeds.
     */
    private boolean infoLoaded = true;
    /**
     * Guards against overlapping fetches: getAndSet lets only the first caller submit, and the
     * flag clears when that fetch ends.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private ImageUrlCallback callback;
    private Object tag;
    private String shareId;

    public ImageUrlHelper(RemoteFile file) {
        this(file, null);
    }

    public ImageUrlHelper(RemoteFile file, Object tag) {
        this.tag = tag;
        bindFile(file);
    }

    public void bindFile(RemoteFile file) {
        this.file = file;
        // Claims the file's user data only when no helper is attached yet, so an existing helper
        // is kept.
        if (!(file.getUserData() instanceof ImageUrlHelper)) {
            file.setUserData(this);
        }
    }

    private boolean hasValidInfo() {
        return imageInfo != null && !imageInfo.isExpired();
    }

    public interface ImageUrlCallback {
        void onInfoLoaded(ImageUrlHelper helper);
    }

    private void fetchInfoAsync() {
        if (loading.getAndSet(true)) {
            return;
        }
        ThreadPools.submit("ImageUrlHelper.getPreviewUrl", () -> fetchInfo());
    }

    private void fetchInfo() {
        try {
            String url = ApiUrls.PhotoUrls.getImageListUrl();
            long now = System.currentTimeMillis() / 1000;
            HttpClient.RequestBuilder builder = new HttpClient.RequestBuilder(url)
                    .addParam("pick_code", file.getPickCode())
                    .addParam("_", Long.toString(now));
            if (!TextUtils.isEmpty(shareId)) {
                builder.addParam("share_id", shareId);
            }

            String json = HttpClient.executeForString(builder);
            ImageInfo info = JsonHelper.parseBaseJsonWithData(json, ImageInfo.class, "");
            synchronized (this) {
                imageInfo = info;
                infoLoaded = info != null && info.isSuccessful();
            }
        } catch (Exception e) {
            DebugLog2.error("ImageUrlHelper", "获取图片信息失败", e);
            synchronized (this) {
                infoLoaded = false;
            }
        } finally {
            loading.set(false);
        }

        // Runs on the pool thread, outside the lock and after loading is cleared, so the callback
        // may call refresh() again.
        if (callback != null) {
            callback.onInfoLoaded(this);
        }
    }

    public synchronized String getPreviewUrl() {
        // Net effect: "" after a failure, the best URL while cached info is unexpired, otherwise
        // null with a fetch started.
        if (file.isExpired() || imageInfo != null || !infoLoaded) {
            if (!infoLoaded) {
                return "";
            }
            if (hasValidInfo()) {
                return imageInfo.getBestUrl();
            }
            fetchInfoAsync();
            return null;
        }

        fetchInfoAsync();
        return null;
    }

    public synchronized String getThumbUrl() {
        if (file.isExpired()) {
            if (!infoLoaded) {
                return "";
            }
            if (hasValidInfo()) {
                return imageInfo.getUrl();
            }
            fetchInfoAsync();
            return null;
        }
        // An unexpired file serves its own 800 thumbnail without any fetch.
        return file.getThumbUrl800();
    }

    public void refresh() {
        fetchInfoAsync();
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public boolean isInfoLoaded() {
        return infoLoaded;
    }

    public ImageUrlHelper setCallback(ImageUrlCallback callback) {
        this.callback = callback;
        return this;
    }

    public ImageUrlHelper setShareId(String shareId) {
        this.shareId = shareId;
        return this;
    }
}
