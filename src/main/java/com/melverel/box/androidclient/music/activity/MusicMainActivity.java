/*
 * Ties the album list and album detail fragments to playback and to a one-line now-playing label.
 * Broadcasts, player-state callbacks and D-pad keys all end up as message codes on the shared
 * handler, and handleMessage turns them into label updates or fragment calls. Moving left or right
 * steps the album list after 100 ms, and each step reaches the detail pane through
 * showAlbumDelayed, which holds the album back so only the last of several quick moves is loaded.
 * The receiver and the player callback are registered in onCreate and released in onDestroy.
 */
package com.melverel.box.androidclient.music.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.image.loader.core.DisplayOptions;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.common.PlaybackController;
import com.melverel.box.androidclient.music.MusicPlayer;
import com.melverel.box.androidclient.music.activity.fragment.AlbumDetailListFragment;
import com.melverel.box.androidclient.music.activity.fragment.AlbumListFragment;
import com.melverel.box.androidclient.music.listener.MusicActionListener;
import com.melverel.box.androidclient.music.model.Album;
import com.melverel.box.androidclient.music.model.SongInfo;
import com.melverel.box.androidclient.music.service.callback.PlayStateCallback;
import com.melverel.box.receiver.ActionBroadcastReceiver;
import com.melverel.box.util.ActivityLauncher;

public class MusicMainActivity extends MusicBaseActivity implements
		View.OnClickListener, MusicActionListener {
	/**
	 * 播放状态变化
	 */
	private final int MSG_PLAY_STATE = 1109;
	private final int MSG_RESERVED = 1110;
	/**
	 * Sent when the current song changes; the label is then shown only if the player is playing.
	 */
	private final int MSG_MUSIC_CHANGE = 1111;

	/**
	 * Queued with a 100 ms delay by the left/right keys; at most one of each is pending, so key
	 * repeats inside that window collapse into a single step.
	 */
	private final int MSG_NEXT = 1112;
	private final int MSG_PREVIOUS = 1113;
	/**
	 * Carries the chosen Album in its data bundle under "album"; showAlbumDelayed decides how long
	 * it is postponed and whether it replaces a pending one.
	 */
	private final int MSG_ALBUM_SELECTED = 1114;

	private View detailContainer;

	AlbumListFragment albumListFragment;
	AlbumDetailListFragment albumDetailFragment;
	PlaybackController playbackController;

	private DisplayOptions displayOptions = null;

	ActionBroadcastReceiver receiver;

	SharedPreferences preferences = null;
	int albumRequestCount = 0;
	int songRequestCount = 0;
	int retryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music_main);

		// Each added action is mapped to a message code; the MSG_PLAY_STATE branch of
		// handleMessage expects the broadcast Intent in msg.obj.
		receiver = new ActionBroadcastReceiver(this, handler);
		receiver.addAction("action_brocast_music_play_state_change",
				MSG_PLAY_STATE);
		receiver.addAction("action_brocast_music_change", MSG_MUSIC_CHANGE);
		receiver.register();

		playbackController = new PlaybackController(this);
		setHandler(handler);
		initViews();
		initPlayback();
		MusicPlayer.getInstance().addCallback(playStateCallback);
		// The fragments must be looked up before refreshLists, which calls into albumListFragment
		// straight away.
		albumListFragment = (AlbumListFragment) getFragmentManager()
				.findFragmentById(R.id.album_list_fragment);
		albumDetailFragment = (AlbumDetailListFragment) getFragmentManager()
				.findFragmentById(R.id.album_detail_fragment);
		refreshLists();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A paused song still counts, so its title stays up with the animation stopped; only with
		// no current song is the label hidden.
		updateTopInfo(MusicPlayer.getInstance().isPlaying()
				|| MusicPlayer.getInstance().getCurrentSong() != null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering and dropping the player callback here stops later broadcasts and state
		// changes from reaching this activity.
		if (null != receiver)
			receiver.unregister();
		MusicPlayer.getInstance().removeCallback(playStateCallback);
		super.onDestroy();
	}

	/**
	 * Created with the activity instance, before onCreate runs; the same object is added and
	 * removed, so removeCallback can match it.
	 */
	protected PlayStateCallback playStateCallback = new MusicStateListener(this);

	@Override
	protected boolean isBackEnabled() {
		return true;
	}

	public void initPlayback() {

	}

	@Override
	protected void findViews() {
		detailContainer = findViewById(R.id.album_detail_container);
	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onPrepareData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1102 with RESULT_OK is looked at, and its "position" extra (0 if absent) is
		// just printed.
		if (requestCode == 1102 && resultCode == RESULT_OK) {
			int _position = data.getIntExtra("position", 0);
			System.out.println("====onActivityResult==position====" + _position);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PLAY_STATE:
			Intent intent = (Intent) msg.obj;
			// A nonzero "music_play_state" shows the label and zero clears it; a missing extra
			// counts as 0.
			updateTopInfo(intent.getIntExtra("music_play_state", 0) != 0);
			break;
		case MSG_MUSIC_CHANGE:
			// Unlike MSG_PLAY_STATE this hides the label while paused, since only isPlaying is
			// checked.
			updateTopInfo(MusicPlayer.getInstance().isPlaying());
			break;
		case MSG_NEXT:
			albumListFragment.selectNext();
			break;
		case MSG_PREVIOUS:
			albumListFragment.selectPrevious();
			break;
		case MSG_ALBUM_SELECTED:
			// The album is read back from the bundle built in showAlbumDelayed.
			Album selectedAlbum = (Album) msg.getData().getParcelable("album");
			if (selectedAlbum != null) {
				albumDetailFragment.showAlbumSelection(selectedAlbum);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.music_top_info_name:

			// Tapping the now-playing label opens the player screen.
			ActivityLauncher.start(this, MusicPlayActivity.class);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MusicMainActivity", "keyCode:" + keyCode + ",event:"
				+ event.toString());
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Menu presses are consumed on key down and do nothing else.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				final Album selectedAlbum = albumListFragment
						.getSelectedAlbum();
				// Back first tries to leave a folder's song list; if the detail pane does not
				// handle it, the key falls through to the base class.
				if (selectedAlbum != null && selectedAlbum.isFolder()) {
					boolean result = albumDetailFragment.handleBack();
					if (result) {
						return true;
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Debounce repeated key presses
				if (!handler.hasMessages(MSG_PREVIOUS)) {
					Message msg = handler.obtainMessage(MSG_PREVIOUS);
					handler.sendMessageDelayed(msg, 100);
				}
				// The key down is consumed even when no new message was queued; for example,
				// presses at 0, 30 and 60 ms give one step at 100 ms.
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!handler.hasMessages(MSG_NEXT)) {
					Message msg = handler.obtainMessage(MSG_NEXT);
					handler.sendMessageDelayed(msg, 100);
				}
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void selectMusic(long songPosition) {
		// Fragments pass a list view id here before loading and to deselectMusic once a non-empty
		// result came back; the id goes to the playback controller unchanged.
		playbackController.begin(songPosition);
	}

	@Override
	public void deselectMusic(long songPosition) {
		playbackController.end(songPosition);
	}

	@Override
	public void showAlbumDelayed(Album selectedAlbum) {
		// A first selection waits 200 ms; a newer one replaces any pending message and waits 500
		// ms from now. Example: moves at 0 and 100 ms give one display at 600 ms, for the second
		// album only.
		if (selectedAlbum != null) {
			Message msg = handler.obtainMessage(MSG_ALBUM_SELECTED);
			Bundle data = new Bundle();
			data.putParcelable("album", selectedAlbum);
			msg.setData(data);
			if (handler.hasMessages(MSG_ALBUM_SELECTED)) {
				handler.removeMessages(MSG_ALBUM_SELECTED);
				handler.sendMessageDelayed(msg, 500);
				Log.d("MusicMainActivity", "remove and send msg delay 500");
			} else {
				Log.d("MusicMainActivity", "send msg delay 200");
				handler.sendMessageDelayed(msg, 200);
			}
		}
	}

	/**
	 * Needs the fragments already found; loads the albums and gives the album list focus.
	 */
	public void refreshLists() {
		albumListFragment.refreshAlbums();
		albumListFragment.focusList();
	}

	/**
	 * The flag means show, not changed. When it is true but there is no current song, the label is
	 * left as it is.
	 */
	private void updateTopInfo(boolean playStateChanged) {
		TextView textView = (TextView) findViewById(R.id.music_top_info_name);
		if (playStateChanged) {
			SongInfo currentSong = MusicPlayer.getInstance().getCurrentSong();
			if (currentSong != null) {
				// A drawable is fetched on every call, so start or stop acts on the one just set
				// on the label.
				AnimationDrawable drawable = (AnimationDrawable) textView
						.getResources().getDrawable(
								R.drawable.ic_music_playing_anim);
				textView.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
				// Animate only while playing.
				if (MusicPlayer.getInstance().isPlaying()) {
					drawable.start();
				} else {
					drawable.stop();
				}

				textView.setText(currentSong.getTitle());
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			// Index 0 is the left drawable, the slot set in the branch above.
			Drawable drawable = textView.getCompoundDrawables()[0];
			if (drawable != null && drawable instanceof AnimationDrawable) {
				AnimationDrawable ad = (AnimationDrawable) drawable;
				ad.stop();
			}
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			textView.setText("");
			// INVISIBLE rather than GONE keeps the label's space in the layout.
			textView.setVisibility(View.INVISIBLE);
		}

	}

}
