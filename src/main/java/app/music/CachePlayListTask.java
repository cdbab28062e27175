/*
 * Prefetches playback data for a few songs of a playlist on a background thread so they are ready
 * before they are played. run() builds a queue of track indexes whose isComplete() is false: up to
 * two after the current index, up to two before it, and three random picks from the playlist's
 * invalid indexes. cacheQueued() then asks FileService for each song's stream URL and details,
 * blocking on a lock until CacheHandler, running on the main looper, stores the reply in a shared
 * field and notifies. start() creates the worker thread and must come before cancel(), which stops
 * the loop and interrupts a pending wait.
 */
package app.music;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.files.FileService;
import app.util2.DebugLog2;

import music.MusicAlbum;
import music.Playlist;
import music.Song;
import music.SongInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class CachePlayListTask implements Runnable {
	private FileService cacheRequester;
	private MusicAlbum playInfo;
	private String cacheKey;
	private Playlist playList;
	private Thread worker;
	/**
	 * Set false only by cancel(); run() checks it before each phase and cacheQueued() before each
	 * song.
	 */
	private Boolean running;
	private CacheHandler handler;
	private CacheLocks locks;
	/**
	 * cacheKey and cachedSong are single slots written by the handler on the main thread and read
	 * by the worker just after its wait returns, so only one request may be outstanding at a time.
	 */
	private SongInfo cachedSong;
	private LinkedList<Integer> cacheQueue;
	
	/**
	 * Assigned by CacheHandler's constructor, so it holds the main looper passed in by the task's
	 * constructor.
	 */
	Looper looper;
	private class CacheHandler extends Handler {
		public CacheHandler(Looper looper) {
			super(looper);
			CachePlayListTask.this.looper = looper;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Each case writes the shared result field before notifying, so the woken worker reads
			// this reply's value.
			switch(msg.what) {
			// 返回播放地址
			case 50000006:
				cacheKey = (String) msg.obj;
				synchronized(locks.requestLock) {
					locks.requestLock.notify();
				}
				break;
			// 获取播放地址失败
			case 50000007:
				// The failure reply still notifies, otherwise the worker would stay blocked in
				// wait(); the key stored here is what the worker then writes into the song.
				cacheKey = "";
				synchronized(locks.requestLock) {
					locks.requestLock.notify();
				}
				// 此处 break，不执行下一分支
				break;
			// 返回详细信息
			case 50000022:
				Object obj = msg.obj;
				// A payload that is not a SongInfo is treated like a failure and leaves the song's
				// details null.
				if (obj instanceof SongInfo) {
					SongInfo ci = (SongInfo) obj;
					cachedSong = ci;
				} else {
					cachedSong = null;
				}
				synchronized(locks.resultLock) {
					locks.resultLock.notify();
				}
				break;
			// 点播失败
			case 50000023:
				cachedSong = null;
				synchronized(locks.resultLock) {
					locks.resultLock.notify();
				}
				break;
			}
		}
	}
	
	private class CacheLocks {
		public Object requestLock = new Object();
		public Object resultLock = new Object();
	}
	
	public CachePlayListTask(Playlist tracks) {
		cacheQueue = new LinkedList<Integer>();
		locks = new CacheLocks();
		running = true;
		playList = tracks;
		playInfo = tracks.getSource();
		// Replies are handled on the main thread while the worker thread blocks, which is why the
		// handler can notify locks the worker is waiting on.
		handler = new CacheHandler(Looper.getMainLooper());
		cacheRequester = new FileService(handler);
	}
	
	
	/**
	 * Linear scan with equals() on boxed Integers; a null list counts as empty.
	 */
	private boolean contains(List<Integer> list, Integer index) {
		for(int i = 0; list != null && i < list.size(); ++i) {
			if (list.get(i).equals(index))
				return true;
		}
		return false;
	}
	
	private void buildCacheQueue() {
		cacheQueue.clear();
		int index = this.playList.getIndex();
		int totalLength = this.playList.getTracks().size();
		if (index >= 0 && index < totalLength) {
			// Example: current index 5 of 10 tracks queues 6 and 7 here, then 4 and 3 below,
			// skipping tracks that are already complete.
			for (int i = index + 1; i < totalLength && i <= (index + 2); ++i) {
				Song song = this.playList.getTracks().get(i);
				if (!song.isComplete()) {
					if (!contains(cacheQueue, i))
					    cacheQueue.add(i);
					DebugLog2.verbose(TAG, "add down:" + i);
				}
			}
			for (int i = index - 1; i >= 0 && i >= (index - 2); --i) {
				Song song = this.playList.getTracks().get(i);
				if (!song.isComplete()) {
					if (!contains(cacheQueue, i))
					    cacheQueue.add(i);
					DebugLog2.verbose(TAG, "add up:" + i);
				}
			}
			
			ArrayList<Integer> restList = playList.getInvalidIndexes();
			for(int i = 0; i < 3; ++i) {
				// Three independent draws, so the same index can come up twice and is then added
				// only once; an empty list makes nextInt throw, which run() catches and treats as
				// a failed queue build.
				int pos = restList.get(new Random().nextInt(restList.size()));
				Song song = this.playList.getTracks().get(pos);
				if (!song.isComplete()) {
				    if (!contains(cacheQueue, pos))
				        cacheQueue.add(pos);
				    DebugLog2.verbose(TAG, "add random:" + pos);
				}
			}
		}
	}

	/**
	 * Returns null and starts no thread for a null or empty playlist, so callers must check the
	 * result before calling cancel().
	 */
	public CachePlayListTask start() {
		if (playList == null || playList.isEmpty()) {
			return null;
		}
		worker = new Thread(this);
		worker.setName("CachePlayListTask");
		worker.start();
		return this;
	}
	
	/**
	 * Walks the queue in order and makes at most two blocking round trips per song, one for the
	 * URL and one for the details.
	 */
	void cacheQueued() throws InterruptedException {
		int i = 0;
		while(running && playList != null && playList.getTracks() != null && cacheQueue != null && i < cacheQueue.size()) {
			int index = cacheQueue.get(i);
			Song song = playList.getTracks().get(index);
			// Clearing an expired URL makes the next check request a fresh one.
			if (song.isExpired())
				song.clearStreamUrl();
			// 获得文件地址
			if (song.getStreamUrl() == null || song.getStreamUrl().isEmpty()) {
				// The handler's notify() needs this monitor, which wait() releases, so a reply
				// cannot arrive and be lost between sending the request and starting to wait.
				synchronized (locks.requestLock) {
					cacheRequester.requestMusicPlayUrl(song.getQuality(), song.getSongId(), song.getAlbum(), song.getFileName(), song.getRemark());
					locks.requestLock.wait();
				}
				song.setStreamUrl(cacheKey);
			}
			// 获得文件信息（标签）
			if (song.getDetails() == null) {
				// 获得详细信息
				synchronized (locks.resultLock) {
					cacheRequester.getMusicDetailPlay(song);
					locks.resultLock.wait();
				}
				song.setDetails(cachedSong);
			}
			DebugLog2.verbose(TAG, "cached " + index);
			++i;
		}
		// The queue is emptied whether the loop finished or was stopped by running turning false.
		cacheQueue.clear();
	}
	
	public void cancel () {
		running = false;
		// Interrupting makes a blocked wait() throw InterruptedException, which run() catches to
		// end caching.
		worker.interrupt();
	}

	final static String TAG = "MusicCachePlayListTask";
	@Override
	public void run() {
		// Nothing is queued or requested when the playlist reports no invalid tracks.
		if (!playList.hasInvalidTracks())
			return;
		
		DebugLog2.verbose(TAG, "====================================");
		DebugLog2.verbose(TAG, "start cache.");
		try {
			if (running)
			    buildCacheQueue();
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog2.verbose(TAG, "get cache list failed.");
			return;
		}
		DebugLog2.verbose(TAG, "cache list:");
		for(int i = 0; cacheQueue != null && i < cacheQueue.size(); ++i)
			DebugLog2.verbose(TAG, "# " + cacheQueue.get(i));
		try {
			if (running)
			    cacheQueued();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		DebugLog2.verbose(TAG, "====================================");
	}
}
