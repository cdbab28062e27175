/*
 * Shows video on a TextureView, sized the same way as the SurfaceView version through
 * MeasureHelper. The view owns one Surface wrapped around its SurfaceTexture; bindPlayer creates
 * it on first use and hands it to the player. Texture events become RenderCallback events:
 * availability sends created and changed, a resize sends changed, and destruction sends destroyed
 * before the Surface is released.
 */
package render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import player.VideoPlayer;

/**
 * Render view on a TextureView; rotates freely.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private final MeasureHelper measure = new MeasureHelper();
    private final CopyOnWriteArrayList<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Shared by every callback, so each of them binds the same Surface to a player.
     */
    private final RenderHolder holder = new RenderHolder() {
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindPlayer(VideoPlayer player) {
            SurfaceTexture texture = getSurfaceTexture();
            // Before the texture exists there is nothing to draw on, so the call does nothing.
            if (player != null && texture != null) {
                // Reused across binds so several players or repeated binds draw into one Surface
                // instead of creating a new wrapper each time.
                if (surface == null) {
                    surface = new Surface(texture);
                }
                player.setSurface(surface);
            }
        }
    };
    private Surface surface;
    /**
     * Kept from the texture events so a late callback can be replayed the current size.
     */
    private int width, height;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getRenderViewType() {
        return TYPE_TEXTURE;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            measure.videoWidth = videoWidth;
            measure.videoHeight = videoHeight;
            // No setFixedSize here, unlike the SurfaceView version; the view's measured size alone
            // scales the picture.
            requestLayout();
        }
    }

    @Override
    public void setSarSize(int sarNum, int sarDen) {
        measure.sarNum = sarNum;
        measure.sarDen = sarDen;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        measure.rotation = degree;
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measure.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measure.measuredWidth, measure.measuredHeight);
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        // The texture exists only while the view is attached, so its presence stands for a created
        // surface; format is passed as 0 because the texture events carry none.
        if (getSurfaceTexture() != null) {
            callback.onSurfaceCreated(holder, width, height, 0);
            callback.onSurfaceChanged(holder, width, height);
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
        width = w;
        height = h;
        // A new texture needs a new wrapper, so the next bindPlayer builds one around it.
        surface = null;
        for (RenderCallback c : callbacks) {
            // A new texture is reported as both created and changed, so listeners get their size
            // at once.
            c.onSurfaceCreated(holder, w, h, 0);
            c.onSurfaceChanged(holder, w, h);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
        width = w;
        height = h;
        for (RenderCallback c : callbacks) {
            c.onSurfaceChanged(holder, w, h);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        for (RenderCallback c : callbacks) {
            c.onSurfaceDestroyed(holder);
        }
        // Released after the callbacks so listeners can detach their players from it first.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
