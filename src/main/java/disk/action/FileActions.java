/*
 * Handles the file-list actions on remote files. Two blocking lookups turn a server JSON reply
 * into a RemoteFile. A background folder query hands its result to a ResultCallback. Opening a
 * file sends it to the video player, the music starter or the photo slideshow according to its
 * type. The static methods keep no instance state, and both lookups call
 * HttpClient.executeForString synchronously, so they block their caller. An instance belongs to
 * one Activity and implements MessageHost; its handleMessage2 takes messages carrying a
 * DownloadTask2 and updates the progress dialog, shows the error, or opens the finished file.
 */
package disk.action;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import callback.ResultCallback;
import app.disk.transfer.FileTaskStarter;
import app.download2.DownloadManager;
import app.download2.DownloadTask2;
import app.files2.ThreadPools;
import app.gallery.list.ImageListRequest;
import app.http.CancelHandle;
import app.http.HttpClient;
import app.shortcut.DiskFileListAdapter;
import app.ui.ItemProvider;
import app.ui.LoadingDialog;
import app.ui.MessageHost;
import app.ui.WeakHandler;
import app.util2.FileTypes;
import app.util2.FileUtils;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.FolderCid;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileInfo;
import com.melverel.box.androidclient.movie.model.ApartOfMovie;
import com.melverel.box.androidclient.photogallery.PhotoSlideShowActivity;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.diskfile.DiskMediaVideoRequest;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.UploadSource;
import com.melverel.box.video.play.VideoPlayActivity;
import com.melverel.box.video.play.VideoPlayRequest;

import dialog.CommonDialog;

import device.ApiUrls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileActions implements MessageHost {

	private VideoPlayRequest playerHelper = null;

	private DownloadTask2 downloadTask = null;

	/**
	 * Reset to null after every finished download, whether or not it completed.
	 */
	private RemoteFile currentFile = null;

	/**
	 * Read by the progress and dismiss helpers, which both do nothing while this is null, so a
	 * subclass that wants download progress has to assign it.
	 */
	protected CommonDialog progressDialog;

	private LoadingDialog loader;

	private Activity activity;

	/**
	 * Dispatcher built on a WeakHandler that holds this object as its MessageHost.
	 */
	private final ResultCallback callbackDispatcher;

	public FileActions(Activity activity) {
		this.activity = activity;
		this.callbackDispatcher = new ResultCallback(new WeakHandler(this));
        this.loader = new LoadingDialog(activity, true);
	}

	/**
	 * Blocking network call. Returns null on any failure.
	 */
	public static RemoteFile getRemoteFileByPickCode(String pick_code) {
		HttpClient.RequestBuilder request = HttpClient.newRequest(ApiUrls.FileUrls.getFileInfoUrl(), null);
		request.addParam("pick_code", pick_code).addUserId();
		try {
			String json = HttpClient.executeForString(request);

			// Parses the reply into a RemoteFileInfo keyed by the file_id field, then copies it
			// into a new RemoteFile; any parse error lands in the catch below.
			return JsonHelper.parseBaseJsonWithData(json, RemoteFileInfo.class, "file_id")
					.toRemoteFile(new RemoteFile());
        } catch (Exception e) {
            // the helpers throw IOException and JSONException without declaring them
            e.printStackTrace();
        }
		return null;
	}

    /**
     * Fetches file details by id and maps the short JSON keys of the data object onto a RemoteFile
     * by hand. Returns null when the request or parsing throws, when the state check fails, or
     * when data is absent.
     */
    public static RemoteFile loadFileInfo(String fileId) {

        HttpClient.RequestBuilder request = HttpClient.newRequest("https://proapi.example/android/1.0/files/getinfo", null);
        request.addParam("file_id", fileId).addUserId();
        try {
            String json = HttpClient.executeForString(request);
            JSONObject root = new JSONObject(json);
            // Accepts either a boolean true state or a numeric state of 1; any other reply ends
            // the lookup with null.
            if(!root.optBoolean("state", false) && root.optInt("state",0) != 1) {
                return null;
            }
            JSONObject data = root.optJSONObject("data");
            if(data == null) {
                return null;
            }
            RemoteFile f = new RemoteFile();
            f.setFileId(data.optString("fid"));
            f.setCategoryId(data.optString("cid"));
            f.setParentId(data.optString("pid"));
            f.setSha1(data.optString("sha1"));
            f.setPickCode(data.optString("pc"));
            f.setFileName(data.optString("fn"));
            f.setType(data.optInt("fc"));
            try {
                // The size arrives as a string. An empty or unparsable value leaves the size
                // unset, and a value beyond the int range is clamped, so 3000000000 is stored as
                // 2147483647.
                String sz = data.optString("fs");
                if(!TextUtils.isEmpty(sz)) {
                    long size = Long.parseLong(sz);
                    f.setFileSize((int)Math.min(size, Integer.MAX_VALUE));
                }
            } catch (Exception e){}
            String ico = data.optString("ico");
            if(!TextUtils.isEmpty(ico)) {
                f.setIco(ico);
            }
            f.setMark(data.optInt("ism",0) == 1);//1为星标
            f.setFileStatus("1");

            try {
                // Only a positive play length is kept, truncated to a whole number, so 95.7
                // becomes 95.
                double playLong =  data.optDouble("play_long",0);
                if(playLong > 0) {
                    f.setPlayLong((int)playLong);
                }
            } catch (Exception e){}

            // A def2 key marks the file as video and carries its top definition. An isv key is
            // checked afterwards and overrides the video flag either way, so isv 0 clears a flag
            // set by def2.
            if(data.has("def2")) {
                f.setVideo(true);
                f.setMaxDefinition(data.optInt("def2"));
            }
            if(data.has("isv")) {
                f.setVideo(data.optInt("isv") == 1);
            }

            // A non-empty v_img sets the thumbnail, but a thumb key below replaces it.
            String vImg = data.optString("v_img");
            if(!TextUtils.isEmpty(vImg)) {
                f.setThumbUrl(vImg);
            }

            // Builds all four image URLs from the thumb domain, the sha1 and the extension found
            // in thumb, using the suffixes _200s, _480, _800 and _1440. A sha1 shorter than five
            // characters makes substring throw, and the method then returns null.
            if(data.has("thumb")) {
                String uid = DiskApplication.getInstance().getThumbDomain();
                String sha1 = f.getSha1();
                // 缩略图地址按sha1前几位分目录
                String p = uid + sha1.substring(0,1) + "/" +sha1.substring(1,3) + "/" + sha1.substring(3,5) + "/" + sha1;
                String ext = data.optString("thumb");
                f.setThumbUrl(p+"_200s"+ext);
                f.setThumbUrl480(p+"_480"+ext);
                f.setThumbUrl800(p+"_800"+ext);
                f.setSourcesUrl(p+"_1440"+ext);
            }
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

	/**
	 * Makes an existing regular file readable and executable for all users before passing the path
	 * to FileUtils.openFile; the open is attempted even when the file is missing.
	 */
	public static void openLocalFile(Context context,String fileName, final String mimeType){
        File file = new File(fileName);
        if(file.exists() && file.isFile()) {
        	file.setExecutable(true, false);
        	file.setReadable(true, false);
        }

		FileUtils.openFile(context, fileName, mimeType);
	}

	/**
	 * 设置进度条信息
	 * @param download 已下载字节数
	 * @param total 下载总字节数
	 */
	private void updateDownloadProgress(long download, long total) {
		// Copies the field once, so the null check and the later calls use the same dialog.
		// Nothing happens while the dialog is missing or hidden; otherwise the message becomes the
		// downloading text, a newline, then the downloaded and total sizes separated by a slash.
		CommonDialog progress = this.progressDialog;
		if (progress == null) {
			return;
		}
		if (!progress.isShowing()) {
			return;
		}
		String downloadStr = FileUtils.formatFileSize(download);
		String totalStr = FileUtils.formatFileSize(total);
		progress.setMessage(ResourceUtil.getString(R.string.common_downloading)
				+ "\n" + downloadStr + " / " + totalStr);
	}

	/**
	 * 在后台获取文件夹信息，结果通过dispatcher分发
	 */
	public static void runInBackground(final ResultCallback dispatcher,
									   final CancelHandle cancelHandle,
									   final String parentId, final String path,
									   final UploadSource sysDir) {
		// Runs the folder query on a ThreadPools worker so the caller returns at once; the result
		// arrives only through the dispatcher.
		ThreadPools.submit("", new Runnable() {

			@Override
			public void run() {
				 loadFolderInfo(cancelHandle, parentId, path, sysDir, dispatcher);
			}
		});
	}

	/**
	 * An empty parentId, an empty path and UploadSource.NONE are left out of the request. The
	 * finally block dispatches code 40000110 on every path, carrying either the parsed FolderCid
	 * result or a new BaseJson that holds the exception.
	 */
	private static void loadFolderInfo(CancelHandle cancelHandle,
									   String parentId, String path,
									   UploadSource sysDir,
									   ResultCallback dispatcher) {
		HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.FileUrls.getPackageUrl(),
				null).attachCancel(cancelHandle).addUserId();
		if (!TextUtils.isEmpty(parentId)) {
			builder.addParam("parent_id", parentId);
		}
		if (!TextUtils.isEmpty(path)) {
			builder.addParam("path", path);
		}
		if (sysDir != UploadSource.NONE) {
			builder.addParam("sys_dir", sysDir.getCode());
		}

		BaseJson folder = null;
		try {
			String json = HttpClient.executeForString(builder);
			folder = JsonHelper.parseBaseJson(json, FolderCid.class);

		} catch (Exception e) {
			folder = new BaseJson();
			folder.setExcepton(e);

		}finally {
			dispatcher.dispatch(40000110, folder);
		}
	}


	/**
	 * 下载完成后需要进行的操作
	 */
	private void onDownloadFinished(DownloadTask2 task) {
		// The dialog and the task reference are cleared first, whatever the outcome; only a task
		// whose isComplete(true) holds triggers the toast and the opening of its saved file.
		dismissProgress();
		downloadTask = null;
		if (task.isComplete(true)) {
			ToastUtil.showToast(getActivity(),
					ResourceUtil.getString(R.string.file_downloaded_opening));
			openLocalFile(getActivity(), task.getFullPath(),
					task.getFileName());
		}
		currentFile = null;
	}

	/**
	 * 创建适配器
	 */
	public FileAdapter createAdapter(final List<RemoteFile> data) {
		FileAdapter adapter = new FileAdapter();
		adapter.setFiles(data);
		return adapter;
	}

	/**
	 * 适配器
	 */
	public class FileAdapter extends BaseAdapter implements ItemProvider {

		/**
		 * The adapter owns this list: setFiles clears it and copies the given entries in, so later
		 * edits to the caller's list do not show here until setFiles runs again.
		 */
		List<RemoteFile> files = new ArrayList<RemoteFile>();

		FileAdapter() {

		}

		public void setFiles(List<RemoteFile> files) {

			this.files.clear();
			this.files.addAll(files);
		}

		@Override
		public int getCount() {

			return this.files.size();
		}

		@Override
		public Object getItem(int position) {
			return this.files.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids do not follow an entry across setFiles calls.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	protected void dismissProgress() {
		if (progressDialog == null) {
			return;
		}

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 打开文件
	 */
	public void openFile(RemoteFile file, ItemProvider itemProvider, boolean useDiskFileList) {
		// Video is checked first, so a file flagged as video is played even if its name looks like
		// audio or an image. Audio opens only when FileTypes.hasCustomIcon accepts the file;
		// otherwise a toast says it cannot be played. Names that are neither audio nor image get a
		// toast saying they cannot be previewed.
		if (file.isVideo()) {
			playVideo(file, itemProvider, file.getAreaId(), file.getCategoryId(),
					Integer.toString(file.getType().getValue()), useDiskFileList);
			return;
		} else if (FileTypes.isAudio(file.getFileName())) {
			if (FileTypes.hasCustomIcon(file)) {
				openMusicPlayer(file, itemProvider);
			} else {
				ToastUtil.showToastOnce(getActivity(),
						ResourceUtil.getString(R.string.file_not_support_play), 1001);
			}
		} else if (FileTypes.isImage(file.getFileName())) {
			showPhotoSlideShow(file, itemProvider, file.getAreaId(), file.getCategoryId(),
					Integer.toString(file.getType().getValue()));
			return;

		} else {
			ToastUtil.showToastOnceWithText(getActivity(),
					ResourceUtil.getString(R.string.tip),
					ResourceUtil.getString(R.string.file_not_support_preview_this), 1001);
		}
	}

	/**
	 * 播放音乐
	 */
	protected void openMusicPlayer(RemoteFile file, ItemProvider adapter) {

		// Without a network connection only a toast is shown; otherwise FileTaskStarter launches
		// the file with a null second argument.
		if (!NetworkUtils.isNetworkAvailable(DiskApplication.getInstance())) {
			ToastUtil.showToast(
					DiskApplication.getInstance(),
					DiskApplication.getInstance().getResources().getString(
							R.string.network_exception_message));
		} else {

			new FileTaskStarter(activity).launch(file, null);
		}
	}

	/**
	 * 显示图片幻灯片
	 */
	protected void showPhotoSlideShow(RemoteFile file, ItemProvider itemProvider, FileAid areaId, String cid,
			String filterType) {
		// Collects only the image entries from the provider, in order, and records where the
		// opened file falls among them. For example, items [doc, A, B] opened at B give start
		// position 1, because only A was added before it. If the file is not found, or there is no
		// provider, the start stays at 0.
		int startPostion = 0;
		ImageListRequest request = new ImageListRequest(null, null);
		if (itemProvider != null) {
			RemoteFile item;
			int count = itemProvider.getCount();
			for (int i = 0; i < count; i++) {
				Object obj = itemProvider.getItem(i);
				if (obj != null && obj instanceof RemoteFile) {
					item = (RemoteFile) obj;
					if (!item.isImage()) {
						continue;
					}
					if (file.equals(item)) {
						startPostion = request.getItemCount();
					}
					request.addFile(item);
				}
			}
		} else {
			request.addFile(file);
		}
		request.setPickCode(file.getPickCode());
		PhotoSlideShowActivity.startFromFileList(getActivity(), request, startPostion);
	}

	/**
	 * 播放视频
	 */
	protected void playVideo(RemoteFile file, ItemProvider itemProvider,
			FileAid areaId, String cid, String filterType, boolean useDiskFileList) {
		DiskMediaVideoRequest request = new DiskMediaVideoRequest(null, null);
		request.setAid(areaId);
		request.setCid(cid);
		// The cursor is null only for cid "0" together with filter type "4"; every other pair sets
		// it to TRUE.
		request.setCursor("0".equals(cid) && "4".equals(filterType) ? null : Boolean.TRUE);

		// Folder context is attached only when the caller asks for it and the provider is a
		// DiskFileListAdapter; any other provider is ignored here.
		if (useDiskFileList && (itemProvider instanceof DiskFileListAdapter)) {
			request.attachFolderRequest(((DiskFileListAdapter) itemProvider).getRequest());
		}
		request.setPickCode(file.getPickCode());

		ApartOfMovie movie = new ApartOfMovie().fromRemoteFile(file);
		VideoPlayActivity.startWithMovie(getActivity(), movie, request);

	}

	@Override
	public boolean isActive() {
		// Reports the host as active until the activity starts finishing.
		return !activity.isFinishing();
	}

	@Override
	public void handleMessage2(Message msg) {

		// Each handled code expects msg.obj to be a DownloadTask2; any other code is ignored.
		switch (msg.what) {

			case 100000002: {
				onDownloadFinished((DownloadTask2) msg.obj);
			}
				break;

			case 100000003: {
				onDownloadProgress((DownloadTask2) msg.obj);
			}
				break;

			case 100000004: {
				DownloadTask2 task = (DownloadTask2) msg.obj;
				// The error text is looked up from the task's flags through DownloadManager.
				int flags = task.getFlags();
				String error = DownloadManager.getInstance().getErrorMessage(flags);
				ToastUtil.showToast(getActivity(), error);
			}
				break;
		}
	}

	private Activity getActivity() {
		return activity;
	}

	/**
	 * Feeds the task's last downloaded byte count and its total size to the progress text.
	 */
	private void onDownloadProgress(DownloadTask2 task) {
		updateDownloadProgress(task.getLastDownloadSize(), task.getFileSize());
	}
}
