/*
 * Plays a remote file by building a temporary album around it, with a loading dialog shown
 * meanwhile. execute() shows the dialog and submits runTask() to a thread pool; runTask() blocks
 * first for the play URL and title, then for a song list requested with a fresh PackedKey, each
 * time waiting on a lock that RemoteHandler notifies on the main thread after storing the reply.
 * prepareState() then finds the current song and builds the MusicAlbum, a play message makes the
 * controller start the album on the main thread, and finishAndPlay() opens the player screen and
 * clears the dialog.
 */
package app.music;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.files.FileService;
import app.files2.ThreadPools;
import app.music2.MusicPlayerController;
import app.ui.LoadingDialog;

import music.ListResult;
import music.MusicAlbum;
import music.Song;
import state.PackedKey;

import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.music.activity.MusicPlayActivity;

import java.util.ArrayList;

public class RemotePlayTask {
	private RemoteFile remoteFile;
	private ArrayList<Song> infoList;
	private Song currentInfo;
	private MusicAlbum playInfo;
	private FileService cacheRequester;
	/**
	 * Filled by the handler from a 50000030 reply and set empty by a 50000031 reply.
	 */
	private String playUrl;
	private String playTitle;
	private String password;
	private ArrayList<Song> playList;
	private Context context;
	private String playListId = "999";
	/**
	 * Stays -1 when no song in the list matches.
	 */
	private int currentIndex = 0;
	private LoadingDialog dialog;
	/**
	 * Blocks repeated execute() calls until finishAndPlay() resets it on the main thread.
	 */
	private boolean started = false;

	/**
	 * Key of the latest list request; list replies carrying another key are ignored.
	 */
	private PackedKey playerState;
	private RemotePlayTask.RemoteHandler handler;
	private final PlayLocks locks = new PlayLocks();

	public RemotePlayTask(Context context, RemoteFile file, String pwd,
			Callback callback) {
		this.context = context;
		this.remoteFile = file;
		this.password = pwd;
		dialog = new LoadingDialog(context, true);
		handler = new RemoteHandler(context.getMainLooper());
		cacheRequester = new FileService(handler);
	}

	public RemotePlayTask(Context context, RemoteFile file,
			RemotePlayTask.Callback callback) {
		this(context, file, null, callback);
	}

	public interface Callback {

	}

	private class RemoteHandler extends Handler {
		Looper looper;

		public RemoteHandler(Looper looper) {
			super(looper);
			this.looper = looper;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 返回点歌列表
			case 50000003: {
				ListResult listResult = (ListResult) msg.obj;
				// A mismatched reply neither stores a list nor notifies; an unfinished result
				// stores null.
				if (playerState.isSameKey(listResult.getLyric())) {
					playList = listResult.isFinished() ? listResult.getItems()
							: null;
					synchronized (locks.resultLock) {
						locks.resultLock.notify();
					}
				}
				break;
			}
			// 开始播放
			case 50000000: {
				// Runs on the main thread with infoList, currentInfo and playInfo already set by
				// prepareState().
				MusicPlayerController.getInstance().playAlbum(playInfo,
						infoList, currentInfo);
				break;
			}
			case 50000030: {
				// The reply carries the URL at index 0 and the title at index 1.
				String[] data = (String[]) msg.obj;
				playUrl = data[0];
				playTitle = data[1];
				synchronized (locks.requestLock) {
					locks.requestLock.notify();
				}
				break;
			}
			case 50000031: {
				playUrl = "";
				playTitle = "";
				synchronized (locks.requestLock) {
					locks.requestLock.notify();
				}
				break;
			}
			}
		}
	}

	private void launchPlayer() {
		Intent intent = new Intent(context, MusicPlayActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Compares each song's getTitle() with playUrl and returns the first match, or -1 for no match
	 * or a null list.
	 */
	private int findCurrentIndex() {
		for (int i = 0; playList != null && i < playList.size(); ++i)
			if (playList.get(i).getTitle().equals(playUrl))
				return i;
		return -1;
	}

	private void requestPlayUrl() throws InterruptedException {
		// Sent while holding requestLock, as requestPlayInfo does, so the reply cannot be missed.
		synchronized (locks.requestLock) {
			cacheRequester.addMusicToTmpAlbum(remoteFile, password);
			locks.requestLock.wait();
		}
	}

	private void requestPlayInfo() throws InterruptedException {
		// With a missing URL or title no list is requested, so playList stays null and
		// prepareState() leaves the playback state unset.
		if (playUrl != null && playTitle != null && !playUrl.isEmpty()
				&& !playTitle.isEmpty()) {
			synchronized (locks.resultLock) {
				cacheRequester.getLocalMusicList(playTitle, newPlayRequest());
				locks.resultLock.wait();
			}
		}
	}

	private void finishAndPlay() {
		launchPlayer();
		dismissDialog();
		started = false;
	}

	/**
	 * Each step reads the fields the previous one filled; the finally block posts finishAndPlay()
	 * even after an interrupt, so the dialog is always dismissed and the started flag reset.
	 */
	private void runTask() {
		try {
			requestPlayUrl();
			requestPlayInfo();
			prepareState();
			sendQueryMessage();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			handler.post(() -> finishAndPlay());
		}
	}

	private void sendQueryMessage() {
		// Only sends when prepareState() found a current song; a queued duplicate is removed first
		// so the album starts once.
		if (infoList != null && infoList.size() > 0) {
			if (handler.hasMessages(50000000))
				handler.removeMessages(50000000);
			// This message is queued on the main looper before the finishAndPlay() runnable, so
			// playAlbum runs before the player screen opens.
			handler.obtainMessage(50000000)
					.sendToTarget();
		}
	}

	private void prepareState() {
		currentIndex = findCurrentIndex();
		if (currentIndex >= 0) {
			if (password != null && !password.isEmpty()) {
				// Example: with a password set and a match at index 2, every song gets the
				// password as its remark and currentInfo becomes playList.get(2).
				for (Song song : playList) {
					song.setRemark(password);
				}
			}

			playInfo = new MusicAlbum();
			playInfo.setId(playTitle);
			playInfo.setTopicSort(playListId);
			playInfo.setMusicList(playList);

			infoList = playList;
			currentInfo = infoList.get(currentIndex);
		}
	}

	private PackedKey newPlayRequest() {
		// Consuming the old key makes replies to an earlier request fail the isSameKey check.
		if (playerState != null)
			playerState.consume();
		// The key combines this task's hash code with the uptime in milliseconds truncated to an
		// int.
		playerState = PackedKey.fromParts(hashCode(),
				(int) SystemClock.uptimeMillis());
		return playerState;
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public void execute() {
		if (started)
			return;
		started = true;
		showDialog();
		ThreadPools.submit("PlayRemoteFileTask.execute",
				() -> this.runTask());
	}

	public void showDialog() {
		if (dialog != null && !dialog.isShowing())
			dialog.show();
	}

	/**
	 * Each task instance holds its own pair of locks, so tasks wait and notify on separate objects.
	 */
	private static class PlayLocks {
		public final Object requestLock = new Object();
		public final Object resultLock = new Object();
	}
}
