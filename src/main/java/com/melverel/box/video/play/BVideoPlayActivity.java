/*
 * Hosts a full-screen video player that plays one title or file episode, remembers where playback
 * stopped, and lets the user change quality, aspect ratio, subtitles and episode. A main-thread
 * Handler is the playback clock: code 0 starts the video and seeks to the saved second, code 1
 * refreshes the subtitle line every second, and 55555 reports the position every 30 seconds.
 * Results from the loader arrive through onMessage as numbered codes and fill the episode,
 * resolution and subtitle adapters. Changes of source, back-key exits and episode advances all
 * stop the player first, and onCompletion then picks the next step from pendingAction. onDestroy
 * clears all queued Handler messages once the play request is released.
 */
package com.melverel.box.video.play;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.common.ActivityStack;
import com.melverel.box.androidclient.common.DimensionUtil;
import com.melverel.box.androidclient.disk.model.MediaEntry;
import com.melverel.box.androidclient.movie.adapter.AdapterClickListener;
import com.melverel.box.androidclient.movie.adapter.EpisodeAdapter;
import com.melverel.box.androidclient.movie.adapter.PanelScrollListener;
import com.melverel.box.androidclient.movie.adapter.PlaySession;
import com.melverel.box.androidclient.movie.model.Episode;
import com.melverel.box.androidclient.movie.model.EpisodeListResponse;
import com.melverel.box.androidclient.movie.model.PlayUrlResponse;
import com.melverel.box.androidclient.movie.ui.EpisodeDialog;
import com.melverel.box.androidclient.movie.ui.EpisodeSelectListener;
import com.melverel.box.androidclient.movie.ui.SubtitleItem;
import com.melverel.box.androidclient.movie.ui.SubtitleListResponse;
import com.melverel.box.androidclient.movie.ui.SubtitleTextResponse;
import com.melverel.box.androidclient.music.MusicManager;
import com.melverel.box.util.LogUtil;
import com.melverel.box.util.ToastUtil;
import com.melverel.box.view.PhotoScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself as the player's prepared, completion, error and info listener and as the
 * loader's callback, so player events and load results both end up in this one object on the main
 * thread.
 */
public class BVideoPlayActivity extends Activity implements BVideoView.OnCompletionListener,
		BVideoView.OnErrorListener, BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener,
		BVideoView.OnPreparedListener, EpisodeSelectListener, VideoEventListener, PlaybackCallback {

	private final String tag = "BVideoPlayActivity";

	VideoBView videoView;// 视频view
	private MediaControllerView mediaController;// 可创建控制器显示的依附View
	private String accessKey = "YOUR_ACCESS_KEY";
	private String secretKey = "YOUR_SECRET_KEY";

	// 播放结束或出错时通知
	private final Object lock = new Object();
	/**
	 * Set to PLAYER_PREPARED in onPrepared and back to PLAYER_IDLE in onError and onCompletion.
	 */
	private PlayerState playerState = PlayerState.PLAYER_IDLE;

	PlayRequest playRequest = null;// 播放的资源信息
	MediaEntry mediaEntry = null;// 内网盘

	// 用来监听播放器底事件
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			int currPos = 0;
			// Codes 0 (start), 1 (subtitle tick), 2 (restart request), 55555 (periodic report),
			// 7777 (reset report at end), 6666 (one-off report) and 9 (title refresh) all run on
			// the main looper, so they never race the player callbacks.
			switch (msg.what) {
			// Last position is kept in seconds, so a saved value of 95 seeks to 95000 ms; a zero
			// value starts from the beginning without seeking.
			case 0:
				LogUtil.debug(tag, "alvin=====" + playRequest.getVideoPath());
				videoView.setVideoPath(playRequest.getVideoPath());
				pendingAction = 0;
				videoView.start();
				if (playRequest.getLastPosition() != 0) {
					videoView.seekToMs(playRequest.getLastPosition() * 1000);
				}
				// Each timer is removed before it is scheduled again because case 0 runs on every
				// onResume, and without this two 30-second reports or two 1-second ticks would run
				// side by side.
				if (hasMessages(55555)) {
					removeMessages(55555);
				}
				// Only request types 0 and 1 get periodic position reports; any other type still
				// gets the subtitle tick.
				if ((playRequest.getRequestType() == 0)
						|| (playRequest.getRequestType() == 1)) {
					sendEmptyMessageDelayed(55555, 30000);
				}
				if (hasMessages(1)) {
					removeMessages(1);
				}
				sendEmptyMessage(1);
				break;
			case 1:
				int pos = videoView.getCurrentPositionMs();
				// 每隔1秒刷新
				handler.sendEmptyMessageDelayed(1, 1000);
				updateSubtitle(pos / 1000);
				break;
			case 2:
				// With pendingAction 0 the player is only stopped and marked 2, leaving the reload
				// to onCompletion; with 3 the new path is played here directly.
				if (pendingAction == 0) {
					pendingAction = 2;
					videoView.stopPlayback();
				} else if (pendingAction == 3) {
					pendingAction = 0;
					videoView.setVideoPath(playRequest.getVideoPath());
					videoView.start();
					videoView.seekToMs(playRequest.getLastPosition() * 1000);
					/** 更新播放的进度 **/
					playRequest.setLastPosition(0);
					if (hasMessages(55555)) {
						removeMessages(55555);
					}
					sendEmptyMessageDelayed(55555, 30000);
					if (hasMessages(1)) {
						removeMessages(1);
					}
					sendEmptyMessageDelayed(1, 200);
				}
				break;
			case 55555:
				currPos = videoView.getCurrentPositionMs();
				int position = 0;
				// A position past the reported duration is sent as 0; for example 5000 ms against
				// a 4000 ms duration reports 0, while 3000 ms reports 3.
				if (currPos + 1 <= videoView.getDurationMs()) {
					position = currPos / 1000;
				}
				playRequest.reportPosition(position);
				playRequest.setLastPosition(position);
				// 每隔30秒刷新
				sendEmptyMessageDelayed(55555, 30000);
				break;
			case 7777:
				// Sent at natural completion: the stored position is reset to 0 so the next open
				// starts from the beginning, but only if the player still reports a position above
				// 0.
				if (videoView.getCurrentPositionMs() > 0) {
					playRequest.reportPosition(0);
				}
				break;
			case 6666:
				// Same computation as 55555 but runs once and does not reschedule; onPause uses it
				// to save the point where the user left.
				currPos = videoView.getCurrentPositionMs();
				int position1 = 0;
				if (currPos + 1 <= videoView.getDurationMs()) {
					position1 = currPos / 1000;
				}
				playRequest.reportPosition(position1);
				playRequest.setLastPosition(position1);
				break;
			case 9:// 更新视频title
				videoView.setTitleText(playRequest.getTitle() + " " + playRequest.getEpisodeTitle());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the SubtitleItem list from a successful subtitle-list response; cases 20 and -108
	 * search it by id.
	 */
	private ArrayList episodes = null;// 字幕列表

	// 0 正常播放，1 切换清晰度后重新播放，2、3 加载新地址后重新播放，4 按返回键退出
	int pendingAction = 0;

	EpisodeAdapter episodeAdapter = null;
	/**
	 * Gates the episode dialog on the down key; it is true only when an episode list with more
	 * than one entry, or the application's list for type 0, is present.
	 */
	private AtomicBoolean hasEpisodes = new AtomicBoolean(false);
	EpisodeDialog episodeDialog = null;

	PopupWindow panelWindow = null;
	PlaySession panelAdapters;

	PhotoScrollView resolutionList;// 分辨率
	PhotoScrollView screenScaleList;// 画面比例
	PhotoScrollView subtitleList;// 字幕列表
	TextView subtitleView;// 字幕
	/**
	 * Maps a second of playback to the subtitle text for that second; replaced as a whole when a
	 * subtitle file finishes loading.
	 */
	private Map subtitleMap = new HashMap<Integer, String>();// 字幕map
	AtomicBoolean subtitleReady = new AtomicBoolean(false);// 字幕是否准备好
	/**
	 * True only between a subtitle pick in the panel and its load result, so only a user's pick is
	 * stored back as the chosen subtitle id.
	 */
	boolean subtitleLoading = false;// 字幕是否正在加载

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Removed again in onDestroy.
		ActivityStack.activities.add(this);
		// 外接MediaControllerView的依附View
		setContentView(R.layout.layout_of_video_bplay);
		// Background music is paused only when the settings forbid playing it alongside video.
		if (MusicManager.getInstance().getConfig().isBackgroundPlayEnabled() == false) {
			if (MusicManager.getInstance().getPlayer().isPlaying() == true) {
				MusicManager.getInstance().getPlayer().pause();
			}
		}

		if (getIntent().hasExtra("media_request_param")) {
			mediaEntry = (MediaEntry) getIntent().getSerializableExtra("media_request_param");
		}

		panelAdapters = new PlaySession(this);
		// The play request gets the Handler so it can post messages such as 0 and 9 back to the
		// main thread.
		playRequest = new PlayRequest(this, getIntent(), handler);
		// Request type 0 takes its episode list from the application at once; other types wait for
		// case 7 in onMessage.
		if (playRequest.getRequestType() == 0) {
			hasEpisodes.set(true);
			episodeAdapter = new EpisodeAdapter(this, DiskApplication.getInstance().getEpisodes());
			episodeAdapter.setCurrentEpisode(playRequest.getMediaId());
		}
		// The callback is registered before initPlayer, because initPlayer ends by calling
		// loadSource.
		playRequest.setCallback(this);
		initPlayer();
	}

	/**
	 * 初始化
	 */
	private void initPlayer() {
		// 设置AKSK
		BVideoView.setAKSK(accessKey, secretKey);
		videoView = (VideoBView) findViewById(R.id.video_view);
		videoView.setOnPreparedListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnInfoListener(this);

		// The controller's continue-play offset is given in milliseconds, while the request keeps
		// seconds.
		mediaController = new MediaControllerView(this, true);

		if (playRequest.getLastPosition() > 0) {
			mediaController.setContinuePlay(playRequest.getLastPosition() * 1000);
		}
		mediaController.setMediaControllerShowListener(this);
		videoView.setMediaController(mediaController);

		/**
		 * 上次播放的位置
		 */
		LogUtil.debug(tag, "alvin====getmlastpos=" + playRequest.getLastPosition());
		videoView.setTitleText(playRequest.getTitle() + " " + playRequest.getEpisodeTitle());

		subtitleView = (TextView) findViewById(R.id.movie_srt);

		loadSource();
	}

	/**
	 * Type 0 loads the source by media id with no file id; type 1 loads the file, then the source
	 * for both ids; any other type loads nothing here.
	 */
	private void loadSource() {
		if (playRequest.getRequestType() == 0) {
			playRequest.getLoader().loadSource(playRequest.getMediaId(), null);
		} else if (playRequest.getRequestType() == 1) {
			playRequest.getLoader().loadFile(playRequest.getFileId());
			playRequest.getLoader().loadSource(playRequest.getMediaId(), playRequest.getFileId());
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {

		case -123:
			playRequest.requestPlayUrl();
			break;
		case -121:
			hasEpisodes.set(false);
			showToast((String) msg.obj);
			break;
		// If the duration is missing or not a number it stays 0 and the error is only logged; the
		// play URL is requested in every case.
		case 5:
			int duration = 0;
			if (msg.obj != null) {
				PlayUrlResponse playUrl = (PlayUrlResponse) msg.obj;
				try {
					duration = Integer.parseInt(playUrl.getDuration());
				} catch (Exception e) {
					Log.d(tag, e.getMessage());
				}
			}
			playRequest.setDuration(duration);
			playRequest.requestPlayUrl();
			break;
		// The loop stops at the first episode whose id matches and retitles the view; with no
		// current episode id the title is left as it is.
		case 7:
			EpisodeListResponse response = (EpisodeListResponse) msg.obj;
			for (Episode episode : (ArrayList<Episode>) response.getEpisodes()) {
				if (!TextUtils.isEmpty(playRequest.getEpisodeId())) {
					if (playRequest.getEpisodeId().equals(episode.getEpisodeId())) {
						playRequest.setEpisodeTitle(episode.getName());
						videoView.setTitleText(playRequest.getTitle() + " " + playRequest.getEpisodeTitle());
						break;
					}
				}
			}
			// A list with one entry counts as no episodes, so the down key only shows a toast.
			if (response.getEpisodes().size() > 1) {
				hasEpisodes.set(true);
				episodeAdapter = new EpisodeAdapter(this, response.getEpisodes());
				episodeAdapter.setCurrentEpisode(playRequest.getMediaId());
			} else {
				hasEpisodes.set(false);
			}
			break;
		case 8:
			SubtitleListResponse response_srt = (SubtitleListResponse) msg.obj;
			if (response_srt.isSuccess()) {
				// 获取外挂字幕
				if (response_srt.getSubtitles().size() > 0) {
					// A non-empty list fills the panel adapter and is stored before the request
					// picks a subtitle, since that choice may come back as code 20 or -108 and
					// look items up in the stored list.
					panelAdapters.getSubtitleAdapter().setData(response_srt.getSubtitles());
					setEpisodes(response_srt.getSubtitles());
					subtitleReady.set(true);
				} else {
					// 手动下载字幕
					subtitleReady.set(false);
				}
			} else {
				subtitleReady.set(false);
				// 手动下载字幕
			}
			break;
		case 9:
			SubtitleTextResponse srtTextResponse = (SubtitleTextResponse) msg.obj;
			subtitleMap = srtTextResponse.getSubtitleMap();
			subtitleReady.set(true);
			if (panelAdapters.getSubtitleAdapter() != null) {
				String podid = srtTextResponse.getSubtitleId();
				// The checked row falls back to index 0 when the response carries no id or no row
				// with that id.
				int index = 0;
				if (!TextUtils.isEmpty(podid)) {
					ArrayList subTitles = panelAdapters.getSubtitleAdapter().getData();
					for (int i = 0; i < subTitles.size(); ++i) {
						if (podid.equals(((SubtitleItem) subTitles.get(i)).getId())) {
							index = i;
							if (subtitleLoading) {
								playRequest.setSubtitleId(((SubtitleItem) subTitles.get(i)).getId());
							}
							break;
						}
					}
				}
				panelAdapters.getSubtitleAdapter().setCheckedIndex(index);
			}
			subtitleLoading = false;
			ToastUtil.show(this, " 字幕加载完成！");
			break;
		// Loads the subtitle whose id is in msg.obj; a null list, an empty id or no match leaves
		// it unloaded with no message.
		case 20:
			String id = (String) msg.obj;
			if (episodes != null && !TextUtils.isEmpty(id)) {
				for (int i = 0; i < episodes.size(); ++i) {
					if (id.equals(((SubtitleItem) episodes.get(i)).getId())) {
						SubtitleItem subtitleItem = (SubtitleItem) episodes.get(i);
						ToastUtil.show(this, subtitleItem.getName() + " 字幕加载中...");
						playRequest.getLoader().loadSubtitle(((SubtitleItem) episodes.get(i)).getId(),
								subtitleItem.getUrl(), subtitleItem.getFormat());
						break;
					}
				}
			}
			break;
		// Same as code 20, but always looks for the item whose id is "0".
		case -108:
			if (episodes != null) {
				for (int i = 0; i < episodes.size(); ++i) {
					if ("0".equals(((SubtitleItem) episodes.get(i)).getId())) {
						SubtitleItem subtitleItem = (SubtitleItem) episodes.get(i);
						ToastUtil.show(this, subtitleItem.getName() + " 字幕加载中...");
						playRequest.getLoader().loadSubtitle(((SubtitleItem) episodes.get(i)).getId(),
								subtitleItem.getUrl(), subtitleItem.getFormat());
						break;
					}
				}
			}
			break;
		case -120:
			subtitleReady.set(false);
			ToastUtil.showError(this, (String) msg.obj);

			break;
		case -119:
			subtitleReady.set(false);
			ToastUtil.showError(this, (String) msg.obj);
			break;
		// Refreshes the resolution list once the movie's sources are known.
		case 9999:
			panelAdapters.getResolutionAdapter().setData(playRequest.getMovieInfo().getSources());
			break;
		case 9998:
			ErrorMessage errorMsg = (ErrorMessage) msg.obj;
			ToastUtil.showError(this, errorMsg.getMessage());
			break;
		default:
			break;
		}

	}

	private void setEpisodes(ArrayList response_srt) {
		this.episodes = response_srt;
		playRequest.selectSubtitle();
	}

	private void showToast(String msg) {
		ToastUtil.show(this, msg, 4661);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(tag, "onPause");

		// Saves the current second before pausing, so the case 0 run that onResume posts seeks
		// back to this point.
		playRequest.setLastPosition(videoView.getCurrentPositionMs() / 1000);

		// Runs after onPause returns, so it reads the player position at that moment.
		handler.sendEmptyMessage(6666);

		if (videoView.isPlayingNow()) {
			videoView.pausePlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(tag, "onResume");
		//回到程序,重新开始播放
		handler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.v(tag, "onStop");
	}

	@Override
	public boolean onInfo(int arg0, int arg1) {
		return false;
	}

	@Override
	public void onPlayingBufferCache(int arg0) {
	}

	/**
	 * Returning true marks the error as handled; any thread waiting on lock is woken as on
	 * completion.
	 */
	@Override
	public boolean onError(int arg0, int arg1) {
		Log.v(tag, "onError");
		synchronized (lock) {
			lock.notify();
		}
		playerState = PlayerState.PLAYER_IDLE;
		return true;
	}

	@Override
	public void onCompletion() {
		Log.v(tag, "onCompletion");
		synchronized (lock) {
			lock.notify();
		}
		playerState = PlayerState.PLAYER_IDLE;
		LogUtil.debug("play video","========onCompletion========");
		// Natural end: the saved position is reset, then the next episode plays, or the episode
		// dialog tries its own next item for type 0, and otherwise the activity finishes.
		if (pendingAction == 0) {
			if (playRequest != null && handler != null) {
				handler.sendEmptyMessage(7777);

				playRequest.setLastPosition(0);

				if (episodeAdapter != null) {
					// Marked 3 before the new URL is requested, so handler case 2 plays the new
					// path instead of stopping.
					pendingAction = 3;
					Episode episode = episodeAdapter.getNextEpisode();
					if (episode != null) {
						episodeAdapter.setCurrentEpisode(episode.getMediaId());
						if (playRequest.getRequestType() == 0) {
							playRequest.setEpisode(episode);
							playRequest.requestPlayUrl();
						} else {
							playRequest.playFileEpisode(episode);
						}
					} else {
						if (playRequest.getRequestType() == 0) {
							ensureEpisodeDialog();
							if (episodeDialog.tryPlayNext(this)) {
								return;
							}
						}
					    finish();
					}
				} else {
					finish();
				}
			}
		} else if (pendingAction == 1) {
			handler.sendEmptyMessage(0);
		} else if (pendingAction == 2) {
			videoView.setVideoPath(playRequest.getVideoPath());
			pendingAction = 0;
			videoView.start();
			videoView.seekToMs(playRequest.getLastPosition() * 1000);
			/** 更新播放的进度 **/
			playRequest.setLastPosition(0);
			if (handler.hasMessages(55555)) {
				handler.removeMessages(55555);
			}
			handler.sendEmptyMessageDelayed(55555, 30000);
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			handler.sendEmptyMessageDelayed(1, 200);
		} else if (pendingAction == 4) {
			pendingAction = 0;
			finish();
		}
	}

	@Override
	public void onPrepared() {
		Log.v(tag, "onPrepared");
		playerState = PlayerState.PLAYER_PREPARED;
		// Controls are enabled only once the player reports it is prepared.
		videoView.enableAllControls();
	}

	/**
	 * 按键拦截
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Down, menu and back are always consumed, on key up as well, so the system back action
		// never runs; the exit is left to the completion branch for pendingAction 4.
		boolean isFlag = keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_BACK;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				showPanelWindow();
				break;
			case KeyEvent.KEYCODE_BACK:
				videoView.setCurrentStateError(-1);
				// 停止进度计时
				mediaController.stopProgressUpdate();
				pendingAction = 4;
				videoView.stopPlayback();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (hasEpisodes.get()) {
					showEpisodeDialog();
				} else {
					showToast("该影片暂无剧集");
				}
				break;
			default:
				break;
			}
		}
		// Other keys go to the video view first and reach the default handling only if it does not
		// take them.
		return isFlag || videoView.onMediaKey(keyCode, event) ? true : super
				.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the dialog once and reuses it; a pick is refused without a network, and otherwise
	 * type 0 requests a new play URL while other types play the file episode.
	 */
	public void ensureEpisodeDialog() {
		if (episodeDialog == null) {
			episodeDialog = new EpisodeDialog(BVideoPlayActivity.this, episodeAdapter,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							if (!DimensionUtil.isNetworkAvailable(BVideoPlayActivity.this)) {
								ToastUtil.showAlert(BVideoPlayActivity.this, "提示", getString(R.string.network_exception_message));
								return;
							}
							episodeDialog.dismiss();
							if (episodeAdapter != null) {
								Episode episode = episodeAdapter.getEpisode(position);
								episodeAdapter.setCurrentEpisode(episode.getMediaId());
								if (playRequest.getRequestType() == 0) {
									playRequest.setEpisode(episode);
									playRequest.requestPlayUrl();
								} else {
									playRequest.playFileEpisode(episode);
								}
							}
						}
					});
			episodeDialog.setMediaEntry(mediaEntry);
		}
	}

	public void showEpisodeDialog() {
		ensureEpisodeDialog();
		if (!episodeDialog.isShowing()) {
			episodeDialog.showIn(this);
		}
	}

	/**
	 * Builds the popup and its three lists on the first call only; every call then refreshes the
	 * lists, marks the current quality, ratio and subtitle, and toggles the popup open or closed.
	 */
	private void showPanelWindow() {
		if (panelWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.layout_of_movie_panel_window, null);
			int w_width = (int) DimensionUtil.getScreenWidth(this);
			int w_height = (int) DimensionUtil.getScreenHeight(this);
			panelWindow = new PopupWindow(view, w_width, w_height);
			panelWindow.setOutsideTouchable(true);
			panelWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			panelWindow.update();
			panelWindow.setTouchable(true);
			panelWindow.setFocusable(true);
			panelWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_music_playmode_change));

			resolutionList = (PhotoScrollView) view.findViewById(R.id.resolution_listview);
			screenScaleList = (PhotoScrollView) view.findViewById(R.id.screenscale_listview);
			subtitleList = (PhotoScrollView) view.findViewById(R.id.moviesrt_listview);
			ArrayList items = new ArrayList();
			items.add("原始比例");
			items.add("自动全屏");
			screenScaleList.setAdapter(panelAdapters.getScaleAdapter());
			panelAdapters.getScaleAdapter().setData(items);
			resolutionList.setAdapter(panelAdapters.getResolutionAdapter());
			panelAdapters.getResolutionAdapter().setData(playRequest.getMovieInfo().getSources());
			subtitleList.setAdapter(panelAdapters.getSubtitleAdapter());
			panelAdapters.getSubtitleAdapter().notifyDataSetChanged();

			// The three scroll listeners keep focus on one list at a time by clearing the flag on
			// the other two adapters.
			panelAdapters.getSubtitleAdapter().setScrollListener(new PanelScrollListener() {
				@Override
				public void onFocus(int position) {
					panelAdapters.getResolutionAdapter().setFocused(false);
					panelAdapters.getScaleAdapter().setFocused(false);
					panelAdapters.getSubtitleAdapter().setFocused(true);
					subtitleList.requestItemFocus(position);
				}

				@Override
				public void onSelectionChanged(int position) {
					subtitleList.updateSelection(position);
				}
			});

			panelAdapters.getScaleAdapter().setScrollListener(new PanelScrollListener() {

				@Override
				public void onFocus(int position) {
					panelAdapters.getResolutionAdapter().setFocused(false);
					panelAdapters.getSubtitleAdapter().setFocused(false);
					panelAdapters.getScaleAdapter().setFocused(true);
					screenScaleList.requestItemFocus(position);
				}

				@Override
				public void onSelectionChanged(int position) {
					screenScaleList.updateSelection(position);
				}
			});

			panelAdapters.getResolutionAdapter().setScrollListener(new PanelScrollListener() {

				@Override
				public void onFocus(int position) {
					panelAdapters.getResolutionAdapter().setFocused(true);
					panelAdapters.getSubtitleAdapter().setFocused(false);
					panelAdapters.getScaleAdapter().setFocused(false);
					resolutionList.requestItemFocus(position);
				}

				@Override
				public void onSelectionChanged(int position) {
					resolutionList.updateSelection(position);
				}
			});
			panelAdapters.setOnAdapterClickListener(panelListener);

			// Closing the panel, by any path, resumes playback paused when it opened.
			panelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					resumeIfPaused();
				}
			});
		}
		panelAdapters.getResolutionAdapter().notifyDataSetChanged();
		panelAdapters.getSubtitleAdapter().notifyDataSetChanged();
		panelAdapters.getScaleAdapter().notifyDataSetChanged();
		panelAdapters.getResolutionAdapter().setFocused(true);
		panelAdapters.getResolutionAdapter().setSelection(playRequest.getCurrentSource().getQuality());
		int ratio = DiskApplication.getInstance().getSettings().getScreenRatio();
		System.out.println("alvin=====ratio="+ratio);
		// Only the two ratios in the scale list are selected; any other stored value leaves the
		// selection unchanged.
		if (ratio == 0 || ratio == 1) {
			panelAdapters.getScaleAdapter().setSelection(ratio);
			screenScaleList.updateSelection(ratio);
		}
		panelAdapters.getSubtitleAdapter().setSelection(panelAdapters.getSubtitleAdapter().getCheckedIndex());
		subtitleList.updateSelection(panelAdapters.getSubtitleAdapter().getCheckedIndex());
		if (!panelWindow.isShowing()) {
			// Playback is paused while the panel is open.
			pauseIfPlaying();
			panelWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		} else {
			panelWindow.dismiss();
		}
	}

	private void pauseIfPlaying() {
		if (videoView.isPlayingNow()) {
			videoView.pausePlayback();
		}
	}

	final void resumeIfPaused() {
		if (!videoView.isPlayingNow()) {
			videoView.resumePlayback();
		}
	}

	/**
	 * 更新字幕
	 * 
	 * @param position
	 */
	private void updateSubtitle(int position) {
		if (subtitleReady.get()) {
			if (subtitleMap.containsKey(position)) {
				subtitleView.setText(Html.fromHtml((String) subtitleMap.get(position)));
			}
		} else {
			subtitleView.setText("");
		}
	}

	AdapterClickListener panelListener = new AdapterClickListener() {

		@Override
		public void onItemClick(BaseAdapter adapter, int position) {
			// A quality change saves the current second, sets pendingAction 1 and stops playback;
			// dropping queued code 0 leaves the restart to onCompletion.
			if (adapter == panelAdapters.getResolutionAdapter()) {// 分辨率设置
				if (!DimensionUtil.isNetworkAvailable(BVideoPlayActivity.this)) {
					ToastUtil.showAlert(BVideoPlayActivity.this, "提示", getString(R.string.network_exception_message));
					if ((panelWindow != null) && (panelWindow.isShowing())) {
						panelWindow.dismiss();
					}
					return;
				}
				MovieSource source = (MovieSource) adapter.getItem(position);
				playRequest.setSource(source);
				DimensionUtil.saveQuality(BVideoPlayActivity.this, source.getQuality());
				if (handler.hasMessages(0)) {
					handler.removeMessages(0);
				}

				int pos = videoView.getCurrentPositionMs() / 1000;
				playRequest.setLastPosition(pos);
				pendingAction = 1;
				videoView.stopPlayback();
			} else if (adapter == panelAdapters.getScaleAdapter()) {// 屏幕比例
				System.out.println("alvin=====setratio="+position);
				DiskApplication.getInstance().getSettings().setScreenRatio(position);
				// Row 0 maps to scaling mode 2 and row 1 to mode 1; any other row is saved but
				// does not change the mode.
				switch (position) {
				case 0:
					videoView.setVideoScalingMode(2);
					break;
				case 1:
					videoView.setVideoScalingMode(1);
					break;
				}

			} else if (adapter == panelAdapters.getSubtitleAdapter()) {// 是否下载字幕
				// Row 0 of type -1 is ignored and leaves the panel open; type 1 toggles subtitle
				// visibility and swaps its label; every other row downloads that subtitle.
				if (position == 0) {
					SubtitleItem item = (SubtitleItem) panelAdapters.getSubtitleAdapter().getItem(0);
					if (item.getType() == -1) {
						return;
					} else if (item.getType() == 1) {
						if (subtitleView.getVisibility() == View.VISIBLE) {
							item.setName("字幕显示状态：关闭");
						} else {
							item.setName("字幕显示状态：打开");
						}
						subtitleList.setItemText(0, item.getName());
						panelAdapters.getSubtitleAdapter().setCheckedIndex(0);
						subtitleView.setVisibility(subtitleView.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
						if ((panelWindow != null) && (panelWindow.isShowing())) {
							panelWindow.dismiss();
						}
						return;
					}
				}
				if (!DimensionUtil.isNetworkAvailable(BVideoPlayActivity.this)) {
					ToastUtil.showAlert(BVideoPlayActivity.this, "提示", getString(R.string.network_exception_message));
					if ((panelWindow != null) && (panelWindow.isShowing())) {
						panelWindow.dismiss();
					}
					return;
				}
				SubtitleItem subtitleItem = (SubtitleItem) adapter.getItem(position);
				ToastUtil.show(BVideoPlayActivity.this, subtitleItem.getName() + " 字幕加载中...");
				subtitleLoading = true;
				// 下载字幕
				playRequest.getLoader().loadSubtitle(subtitleItem.getId(), subtitleItem.getUrl(), subtitleItem.getFormat());
			}
			if ((panelWindow != null) && (panelWindow.isShowing())) {
				panelWindow.dismiss();
			}
		}

		@Override
		public void onCancel() {
			if ((panelWindow != null) && (panelWindow.isShowing())) {
				panelWindow.dismiss();
			}
		};
	};

	@Override
	public void onFlagChanged(boolean isFlag) {
	}

	/**
	 * A null episode is ignored; otherwise the URL is requested as for type 0, whatever the
	 * request type.
	 */
	@Override
	public void onPlayNext(Episode episode) {
		LogUtil.debug("play video","========playNext========");
		if (episode != null) {
			episodeAdapter.setCurrentEpisode(episode.getMediaId());
			playRequest.setEpisode(episode);
			playRequest.requestPlayUrl();
		}
	}

	@Override
	protected void onDestroy() {
		if (playRequest != null) {
			playRequest.release();
		}
		if(videoView!=null){
			pendingAction = 4;
			videoView.stopPlayback();
		}
		handler.removeCallbacksAndMessages(null);
		ActivityStack.activities.remove(this);
		DiskApplication.getInstance().clearPlayCache();
		super.onDestroy();
	}

	@Override
	public void onReset() {
	}
}
