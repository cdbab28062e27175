/*
 * Wraps one Android MediaPlayer behind the BasePlayer operations, and every call checks hasPlayer
 * first, so all of them become no-ops once release has set the player to null. play() resets the
 * player, loads the current URL with request headers and prepares it asynchronously. The prepared,
 * completion, error and buffering callbacks registered in initPlayer then forward to whatever
 * listener getListener() returns at that moment, so playback is started by calling start after
 * onPrepared. setSpeed changes the rate while keeping pitch, pause state and position.
 * getCurrentPosition caches the last position read during playback.
 */
package music.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import app.download2.RequestHeaders;
import app.util2.DebugLog2;

import java.util.HashMap;

class MusicPlayerEngine extends BasePlayer {
	private final static String TAG = "MusicPlayerEngine";
	/**
	 * Created in the constructor through initPlayer and set to null by release; nothing in this
	 * class creates it again, so a released engine stays inert.
	 */
	private MediaPlayer player;
	/**
	 * Last position read while playing; it is returned unchanged while paused or stopped, and
	 * reset to 0 once the player is gone.
	 */
	private int position = 0;

	public MusicPlayerEngine(Context context) {
		super(context);
		initPlayer();
	}

	@Override
	public void seekTo(int seekTo) {
		if (hasPlayer()) {
			DebugLog2.warn(TAG, "seekTo:" + seekTo);
			player.seekTo(seekTo);
		}
	}

	@Override
	public void setSpeed(float speed) {
		if (hasPlayer()) {
			try {
				// Save current playback position before setting speed
				int savedPosition = player.getCurrentPosition();
				// Captured before the params change, so the check below can tell whether playback
				// was started by the speed change rather than by the caller.
				boolean wasPlaying = player.isPlaying();
				DebugLog2.verbose(TAG, "setSpeed: saving position=" + savedPosition + ", isPlaying=" + player.isPlaying());

				// The current params are read and edited, so the other fields the player already
				// holds are kept rather than replaced with defaults.
				PlaybackParams playbackParams = player.getPlaybackParams();
				playbackParams.setSpeed(speed);
				// Set pitch to 1.0 to preserve original pitch/voice during speed adjustment
				playbackParams.setPitch(1.0f);
				player.setPlaybackParams(playbackParams);
				// A non-zero speed starts the player, so a paused player is paused again
				if (!wasPlaying && player.isPlaying()) {
					player.pause();
				}
				DebugLog2.verbose(TAG, "setSpeed: " + speed + " with pitch: 1.0 (preserved)");

				// Restore the saved position if it jumped while changing speed
				int newPosition = player.getCurrentPosition();
				// The tolerance is 500 ms: a saved 12000 and a new 12300 are left alone, while a
				// new 0 differs by 12000 and triggers the seek back.
				if (Math.abs(newPosition - savedPosition) > 500) {
					DebugLog2.verbose(TAG, "setSpeed: position jumped from " + savedPosition + " to " + newPosition +
							", restoring...");
					player.seekTo(savedPosition);
				}
			} catch (Exception e) {
				// Exceptions are only logged; the caller receives no error and the listener is not
				// notified.
				DebugLog2.verbose(TAG, "Failed to set speed: " + speed);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void play() {
		// Needs both a URL accepted by checkUrl and a live player, otherwise the call does
		// nothing.
		if (checkUrl() && hasPlayer()) {
			DebugLog2.warn(TAG, "play");
			DebugLog2.warn(TAG, "url:" + getUrl());
			// reset returns the player to the idle state that setDataSource requires, so play can
			// be called again for a new URL from any state.
			player.reset();
			try {
                HashMap<String, String> headers = RequestHeaders.getHeaders();
                player.setDataSource(context, Uri.parse(getUrl()), headers);
				// prepareAsync returns at once and nothing starts playback here; completion
				// arrives through the onPrepared callback set in initPlayer.
				player.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				if (getListener() != null) {
					// Setup failures are reported through the same onError path as player errors,
					// with what and extra both 0.
					getListener().onError(this, 0, 0);
				}
			}
		}
	}

	@Override
	public int getCurrentPosition() {
		if (hasPlayer()) {
			// The player is only read while it is playing: after a pause at 45000 ms, later calls
			// keep returning 45000, even if seekTo has moved the player in the meantime.
			if (isPlaying()) {
				position = player.getCurrentPosition();
			}
		} else {
			position = 0;
		}
		return position;
	}

	@Override
	public int getDuration() {
		if (hasPlayer()) {
			return player.getDuration();
		}
		return 0;
	}

	/**
	 * Null check used as the guard by every other method; each failed check is logged.
	 */
	public boolean hasPlayer() {
		if (player != null) {
			return true;
		} else {
			DebugLog2.verbose(TAG, "check Player failed");
			return false;
		}
	}

	@Override
	public boolean isPlaying() {
		if (hasPlayer()) {
			return player.isPlaying();
		}
		return false;
	}

	/**
	 * Each callback reads getListener() when it fires, so a listener set or cleared later (release
	 * clears it) takes effect without registering the callbacks again.
	 */
	protected void initPlayer() {
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				DebugLog2.warn(TAG, "onPrepared");
				if (getListener() != null) {
					getListener().onPrepared(MusicPlayerEngine.this);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				DebugLog2.warn(TAG, "onCompletion");
				if (getListener() != null) {
					getListener().onCompletion(MusicPlayerEngine.this);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				DebugLog2.warn(TAG, "onError what:" + what + ", extra:" + extra);
				if (getListener() != null) {
					getListener().onError(MusicPlayerEngine.this, what, extra);
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// onCompletion; with no listener, returning false lets that completion
					// callback follow.
					return true;
				}
				return false;
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			boolean first = true;

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (first && percent >= 100) {
					first = false;
				}
				if (getListener() != null) {
					getListener().onBuffering(MusicPlayerEngine.this, percent);
				}
			}
		});
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				DebugLog2.warn(TAG, "onSeekComplete");
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				DebugLog2.warn(TAG, "onInfo what:" + what + ", extra:" + extra);
				// Returning false reports the info event as not handled; here it is only logged.
				return false;
			}
		});
	}

	@Override
	public void pause() {
		if (hasPlayer()) {
			DebugLog2.warn(TAG, "pause");
			player.pause();
		}
	}

	@Override
	public void release() {
		if (hasPlayer()) {
			DebugLog2.warn(TAG, "release");
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The field is nulled in finally even if release throws, which leaves every later
				// call a no-op.
				player = null;
			}
		}
		// The listener is cleared even when the player was already gone, so no callback reaches
		// the old owner after release.
		setListener(null);
	}

	@Override
	public void reset() {
		if (hasPlayer()) {
			DebugLog2.warn(TAG, "reset");
			player.reset();
		}
	}

	@Override
	public void start() {
		if (hasPlayer()) {
			DebugLog2.warn(TAG, "start");
			player.start();
		}
	}

	@Override
	public void stop() {
		if (hasPlayer()) {
			DebugLog2.warn(TAG, "stop");
			player.stop();
		}
	}
}
