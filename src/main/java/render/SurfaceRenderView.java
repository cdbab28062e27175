/*
 * Shows video on a SurfaceView. The setters store sizing values in a MeasureHelper and request
 * layout, and onMeasure applies its result. Surface lifecycle events are forwarded to registered
 * RenderCallbacks through one shared RenderHolder, whose bindPlayer gives the player this view's
 * SurfaceHolder. A callback added while the surface exists is replayed the created and changed
 * events straight away.
 */
package render;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import player.VideoPlayer;

/**
 * Render view on a SurfaceView.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private final MeasureHelper measure = new MeasureHelper();
    /**
     * A copy-on-write list lets a callback add or remove callbacks while an event loop walks the
     * list.
     */
    private final CopyOnWriteArrayList<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private final RenderHolder holder = new RenderHolder() {
        @Override
        public RenderView getRenderView() {
            return SurfaceRenderView.this;
        }

        @Override
        public void bindPlayer(VideoPlayer player) {
            // With a null player nothing is bound.
            if (player != null) {
                player.setDisplay(getHolder());
            }
        }
    };
    /**
     * Set between surfaceCreated and surfaceDestroyed; addRenderCallback reads it to decide
     * whether to replay events.
     */
    private boolean created;
    /**
     * Last values from surfaceChanged. A callback replayed after surfaceCreated but before the
     * first surfaceChanged gets the previous values, or zeros on the first surface.
     */
    private int width, height, format;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public RenderHolder getSurfaceHolder() {
        return holder;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getRenderViewType() {
        return TYPE_SURFACE;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            measure.videoWidth = videoWidth;
            measure.videoHeight = videoHeight;
            // The surface buffer is fixed to the video's size, and the view's measured size then
            // scales it on screen.
            getHolder().setFixedSize(videoWidth, videoHeight);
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
        // Turns the view itself; MeasureHelper swaps the specs for 90 and 270 so the turned view
        // still fits the parent.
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
        if (created) {
            // Replays in the same order as live events, created then changed.
            callback.onSurfaceCreated(holder, width, height, format);
            callback.onSurfaceChanged(holder, width, height);
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        created = true;
        for (RenderCallback c : callbacks) {
            c.onSurfaceCreated(holder, width, height, format);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        // Stored before notifying, so a callback added during this loop is replayed the new size.
        this.format = format;
        width = w;
        height = h;
        for (RenderCallback c : callbacks) {
            c.onSurfaceChanged(holder, w, h);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        created = false;
        for (RenderCallback c : callbacks) {
            c.onSurfaceDestroyed(holder);
        }
    }
}
