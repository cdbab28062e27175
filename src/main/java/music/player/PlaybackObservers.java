/*
 * Keeps the registered PlaybackObservers and fans each playback event out to them. Every notify
 * method copies the list into an array while holding the lock and calls the observers after
 * releasing it, so a callback can add or remove observers without disturbing the loop.
 * Registration ignores duplicates, and notifyError combines the answers from all observers.
 */
package music.player;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlaybackObservers {
    /**
     * contains() uses equals(), so an observer equal to one already registered is not added again.
     */
    List<PlaybackObserver> observers = new ArrayList<PlaybackObserver>();

    // 添加一个观察员到该主体的观察员集合中
    public void addObserver(PlaybackObserver observer) {
        // Null is rejected with an exception; the controller filters null before calling this.
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    // 从该主体的观察员集合中删除一个观察员
    public synchronized void removeObserver(PlaybackObserver observer) {
        observers.remove(observer);
    }

    public void notifyPlayUrlReady(String playUrl, MediaPlayer mediaPlayer) {
        int count;
        PlaybackObserver[] arrays;
        // Only the copy is made under the lock, and the callbacks below run without holding it.
        synchronized (this) {
            count = observers.size();
            arrays = new PlaybackObserver[count];
            observers.toArray(arrays);
        }

        for (int i = 0; i < count; i++) {
            arrays[i].onPlayUrlReady(playUrl, mediaPlayer);
        }
    }

    // 通知所有观察员
    public void notifyPlaying() {
        int count;
        PlaybackObserver[] arrays;
        synchronized (this) {
            count = observers.size();
            arrays = new PlaybackObserver[count];
            observers.toArray(arrays);
        }

        for (int i = 0; i < count; i++) {
            arrays[i].onStart();
        }
    }

    // 通知所有观察员播放进度
    public void notifyProgress(int msec) {
        int count;
        PlaybackObserver[] arrays;
        synchronized (this) {
            count = observers.size();
            arrays = new PlaybackObserver[count];
            observers.toArray(arrays);
        }

        for (int i = 0; i < count; i++) {
            arrays[i].onProgress(msec);
        }
    }

    // 通知所有观察员播放器已准备就绪
    public boolean notifyPrepared() {
        int count;
        PlaybackObserver[] arrays;
        synchronized (this) {
            count = observers.size();
            arrays = new PlaybackObserver[count];
            observers.toArray(arrays);
        }

        // The boolean returned by each onBeforeStart is discarded, and this method returns true in
        // every case.
        for (int i = 0; i < count; i++) {
            arrays[i].onBeforeStart();
        }
        return true;
    }

    // 通知所有观察员播放器停止
    public void notifyStopped() {
        int count;
        PlaybackObserver[] arrays;
        synchronized (this) {
            count = observers.size();
            arrays = new PlaybackObserver[count];
            observers.toArray(arrays);
        }

        for (int i = 0; i < count; i++) {
            arrays[i].onStop();
        }
    }

    public boolean notifyError(int what, int extra) {
        int count;
        PlaybackObserver[] arrays;
        boolean breturn = false;   //错误是否处理
        synchronized (this) {
            count = observers.size();
            arrays = new PlaybackObserver[count];
            observers.toArray(arrays);
        }

        // Every observer is called, even after one has reported the error as handled.
        for (int i = 0; i < count; i++) {
            if(arrays[i].onError(what, extra)){        //只要有一个观察者返回true，就代表该错误已被处理
                if (!breturn){
                    breturn = true;
                }
            }
        }
        return breturn;
    }

    // 返回观察员的个数
    public int getObserverCount() {
        // The size is read without the lock.
        return observers != null ? observers.size() : 0;
    }

}
