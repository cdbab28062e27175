package render;

import android.view.View;

import player.VideoPlayer;

/**
 * A view that shows a player's picture, sized by the video size, its sample aspect ratio, the
 * rotation and an aspect-ratio mode (0 fit, 1 fill, 2 wrap, 3 match parent, 4 16:9 fit, 5 4:3 fit).
 */
public interface RenderView {
    int TYPE_TEXTURE = 1;
    int TYPE_SURFACE = 2;

    View getView();

    int getRenderViewType();

    void setVideoSize(int videoWidth, int videoHeight);

    void setSarSize(int sarNum, int sarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    /**
     * A surface of a render view, which a player can draw on.
     */
    interface RenderHolder {
        RenderView getRenderView();

        void bindPlayer(VideoPlayer player);
    }

    interface RenderCallback {
        void onSurfaceCreated(RenderHolder holder, int width, int height, int format);

        void onSurfaceChanged(RenderHolder holder, int width, int height);

        void onSurfaceDestroyed(RenderHolder holder);
    }
}
