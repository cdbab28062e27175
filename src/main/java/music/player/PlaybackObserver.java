/*
 * Base observer with empty default callbacks for playback events. Subclasses override only the
 * events they need, and onError's result tells whether the error was handled.
 */
package music.player;

import android.media.MediaPlayer;

import java.io.Serializable;

// 音乐播放器观察者
public class PlaybackObserver implements Serializable {

    // 已准备就绪并开始播放后调用
    public boolean onBeforeStart() {
        return false;
    }

    public void onPlayUrlReady(String playUrl, MediaPlayer mediaPlayer){

    }

    // 播放停止后调用
    public void onStop() {

    }

    // 播放
    public void onStart() {

    }

    // 播放进度
    public void onProgress(int msec) {

    }

    public boolean onError(int what, int extra) {
        return  false; // 返回 true 表示该错误已被处理
    }
}
