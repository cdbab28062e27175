/*
 * Stand-in for the vendor's native video player (nativeplayer.NativePlayer and its .so), which
 * can't be had. Only the members that BoxVideoPlayer calls. There is no decoder behind it:
 * setDataSource fails with an IOException, so BoxVideoPlayer reports its open error (-20001).
 */
package nativeplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class NativePlayer {

    public interface OnPreparedListener {
        void onPrepared(NativePlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NativePlayer mp, int width, int height);
    }

    public interface OnCompletionListener {
        void onCompletion(NativePlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(NativePlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(NativePlayer mp, int percent);
    }

    public interface OnMediaEventListener {
        boolean onMediaEvent(NativePlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(NativePlayer mp);
    }

    public NativePlayer(Context context, boolean hardwareDecode) {
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        throw new IOException("native player library not available");
    }

    public void prepare(boolean async) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void reset() {
    }

    public void release() {
    }

    public void seekTo(long position) {
    }

    public void setSpeed(float speed) {
    }

    public void setVolume(float left, float right) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setStartPosition(long position) {
    }

    public void setScreenOnWhilePlaying(boolean on) {
    }

    /**
     * The size, position and playing getters return fixed zeros and false, because no media is
     * ever opened.
     */
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public boolean isPlaying() {
        return false;
    }

    /**
     * Every listener setter drops its listener, so nothing is ever called back; the only failure
     * that reaches BoxVideoPlayer is the exception from setDataSource.
     */
    public void setOnPreparedListener(OnPreparedListener l) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
    }

    public void setOnCompletionListener(OnCompletionListener l) {
    }

    public void setOnErrorListener(OnErrorListener l) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
    }

    public void setOnMediaEventListener(OnMediaEventListener l) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
    }
}
