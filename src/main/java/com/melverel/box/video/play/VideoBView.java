/*
 * Wraps BVideoView as a MediaPlayerControl for a MediaControllerView. Millisecond values from the
 * controller are converted to and from the player's whole seconds, and remote and media keys are
 * mapped to play, pause and controller visibility. An int state is set to -1 for errors, 3 on
 * resume and 4 on pause. While it is -1, keys are ignored, duration reads -1 and seeks are
 * dropped. setMediaController links the controller back to this view and anchors it on the parent.
 */
package com.melverel.box.video.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.cyberplayer.core.BVideoView;
import com.melverel.box.config.UserAgentConfig;

public class VideoBView extends BVideoView implements MediaPlayerControl {
    
    /**
     * Returns true only when a key was consumed. That needs a playable state, a controller, and a
     * key outside the excluded set (down, back, volume, menu, call). Keys with no branch below
     * fall through to false.
     */
    public boolean onMediaKey(int keyCode, KeyEvent event) {
        // keys that are left to the default handling
        boolean uniqueDown = keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isPlayable() && uniqueDown && controller != null) {
            // Example: DPAD_CENTER while playing pauses and calls show(0); while paused it starts
            // playback and hides the controller. It is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (isPlayingNow()) {
                    pause();
                    controller.show(0);
                } else {
                    start();
                    controller.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!isPlayingNow()) {
                    start();
                    controller.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (isPlayingNow()) {
                    pause();
                    controller.show(0);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (controller != null && !controller.isShown()) {
                    controller.show();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Up toggles the controller only while playing; when paused the key is consumed
                // with no change.
                if (isPlayingNow()) {
                    toggleController();
                }
                return true;
            }
        }
        return false;
    }

    public void toggleController() {
        // Needs a non-null controller; onMediaKey checks for one before calling this.
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
    }
    
    public VideoBView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    private MediaControllerView controller;

    public void setMediaController(MediaControllerView controller) {
        // The replaced controller is hidden first so it does not stay on screen after losing this
        // player.
        if (this.controller != null) {
            this.controller.hide();
        }
        this.controller = controller;
        attachController();
    }
    
    /**
     * Starts at 0; only the value -1 is tested anywhere, by isPlayable.
     */
    private int currentState = 0;
    
    public void setCurrentStateError(int pstate) {
        currentState = pstate;
    }

    // -1 marks the error state
    public boolean isPlayable() {
        return currentState != -1;
    }
    
    @Override
    public void resumePlayback() {
        if (isPlayable()) {
            resume();
            currentState = 3;
            if (controller != null) {
                controller.hide();
            }
        }
    }
    
    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        this.setUserAgent(UserAgentConfig.userAgent);
    }
    
    @Override
    public void pausePlayback() {
        if (isPlayable() && isPlayingNow()) {
            pause();
            currentState = 4;
            if (controller != null) {
                controller.show(0);
            }
        }
    }

    @Override
    public int getBufferPercent() {
        return 0;
    }


    @Override
    public int getDurationMs() {
        // Example: a 95-second clip reports 95000; the error state reports -1 instead.
        return isPlayable() ? getDuration() * 1000 : -1;
    }


    @Override
    public int getCurrentPositionMs() {
        return isPlayable() ? getCurrentPosition() * 1000 : 0;
    }


    @Override
    public void seekToMs(int msec) {
        if (isPlayable()) {
            // Integer division drops the sub-second part: seekToMs(12750) seeks to second 12.
            seekTo(msec/1000);
        }
    }
    
    @Override
    public boolean isPlayingNow() {
        return isPlaying();
    }
    
    @Override
    public boolean canPauseMedia() {
        // All three capability flags stay false until enableAllControls sets them together.
        return canPause;
    }

    
    private boolean canPause;
    private boolean canSeekBackward;
    private boolean canSeekForward;
    
    @Override
    public boolean canSeekBackwardMedia() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForwardMedia() {
        return canSeekForward;
    }
    
    public void enableAllControls() {
        canSeekForward = canSeekBackward = canPause = true;
    }

    public void setTitleText(String name) {
        if (controller != null) {
            // Without a controller the name is dropped; otherwise it is shown after the "正在播放："
            // prefix.
            String title = "正在播放："+name;
            controller.setTitle(title);
        }
    }
    
    private void attachController() {
        if (controller != null) {
            controller.setMediaPlayer(this);
            // Anchors on the parent when it is a View, else on this view. The enabled state copies
            // isPlayable once, at attach time.
            View anchorView = this.getParent() instanceof View ? (View)this.getParent() : this;
            controller.setAnchorView(anchorView);
            controller.setEnabled(isPlayable());
        }
    }
}
