/*
 * Pages video or picture entries from the media list endpoint, for a folder, a single file or a
 * share. It can instead hand paging to an attached clone of a DiskFileRequest. In direct mode,
 * loadPage records pendingOffset to block duplicate requests, fetchPage runs the HTTP call on a
 * pool thread, and the result reaches handleMessage2 as 40000099. In folder mode this object
 * listens to the clone: its 40000108 results copy counts and items over, and getOffset and
 * canLoadMore defer to it. Progress goes to the LoadListener when one is set, otherwise to
 * notifyLoadStart and sendMessage.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;
import app.util2.ResourceUtil;
import callbacks.LoadListener;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.DiskMediaBaseList;
import com.melverel.box.androidclient.disk.model.DiskMediaVideoList;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.photogallery.request.DiskMediaImageList;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.user.Account;
import device.ApiUrls;

import java.util.HashMap;
import java.util.List;

public abstract class DiskMediaBaseRequest<J extends DiskMediaBaseList, T>
		extends PagedFileRequest<J, T> {


	protected final FileCategory type;

	// 单文件模式
	protected String pickCode;

	// 文件夹模式
	protected String cid;
	// 外链模式
	protected String shareId;

	// 文件夹请求
	protected DiskFileRequest folderRequest;

	protected LoadListener callback;

	protected Attribute.SORT_ORDER sortOrder;

	protected Attribute.SORT_KEY sortKey;

	/**
	 * Null means the cur parameter is not sent at all.
	 */
	protected Boolean cursor = null;

	protected FileAid aid = FileAid.FILE;

	public DiskMediaBaseRequest(Handler handler, MessageHost host, FileCategory type) {
		super(handler, host);
		this.type = type;
		// Pages start at 16 entries; handleMessage2 raises this to 60 after the first successful
		// media page.
		pageSize = 16;
	}

	/**
	 * Runs on a pool thread. A non-empty pickCode takes precedence over cid. Types other than
	 * VIDEO and PICTURE throw and become an error result. Without an account it dispatches an
	 * error result without requesting.
	 */
	private void loadPage(int offset, int limit) {
		J result = null;

		final HashMap<String, String> params = new HashMap<>();
		Account act = DiskApplication.getInstance().getAccount();
		if (act == null){
			result = (J) new DiskMediaBaseList<>();
			result.setExcepton(new IllegalStateException("No account"));
			// The error result takes pendingOffset before it is cleared, so handleMessage2 can
			// match it to the current offset.
			result.setOffset(pendingOffset);
			pendingOffset = -1;
			dispatchEvent(40000099, result);
			return;
		}
		params.put("user_id", act.getUserId());
		params.put("aid", aid.getValue());
		if (!TextUtils.isEmpty(shareId)) {
			params.put("share_id", shareId);
		}
		if (TextUtils.isEmpty(pickCode)) {
			// String.valueOf turns a null cid into the text "null".
			params.put("cid", String.valueOf(cid));
		} else {
			params.put("pick_code", pickCode);
		}
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		params.put("type", String.valueOf(type.getValue()));
		if (cursor != null) {
			params.put("cur", cursor ? "1" : "0");
		}
		if (sortOrder != null) {
			// The sort order's code is sent as asc and the sort key's column as o, each only when
			// set.
			params.put("asc", String.valueOf(sortOrder.getCode()));
		}
		if (sortKey != null) {
			params.put("o", sortKey.getColumn());
		}

		try {

			final String ret = HttpClient.executeForString(HttpClient.newRequest(ApiUrls.FileUrls.getMediaListUrl(), params));
			switch (type) {
			case VIDEO:
				result = (J) JsonHelper.parseBaseJson(ret, DiskMediaVideoList.class);
				break;
			case PICTURE:
				result = (J) JsonHelper.parseBaseJson(ret, DiskMediaImageList.class);
				break;
			default:
				throw new IllegalArgumentException("NOT IMPLEMENT");
			}

		} catch (Exception e) {
			// Only exception results get pendingOffset here; a parsed result keeps whatever offset
			// it was parsed with.
			result = (J) new DiskMediaBaseList<>();
			result.setExcepton(e);
			result.setOffset(pendingOffset);
		} finally {
			// Clears pendingOffset and dispatches on every path after the account check, so the
			// same offset can be requested again afterwards.
			pendingOffset = -1;
			dispatchEvent(40000099, result);
		}
	}

	/**
	 * -1 means no direct request is in flight; otherwise it holds the offset being fetched.
	 */
	protected int pendingOffset = -1;

	@Override
	public void loadPage(final int limit) {
		if (folderRequest != null) {
			if (folderRequest.canLoadMore()) {
				if (callback != null)
					callback.onStart();
				else 
					notifyLoadStart();
				
				folderRequest.loadPage(limit);
			}

		} else if (canLoadMore()) {
			int offset = this.getOffset();
			// Skips a second request for an offset whose fetch has not returned yet.
			if (offset == pendingOffset) {
				return;
			}

			if (callback != null)
				callback.onStart();
			else 
				notifyLoadStart();

			this.pendingOffset = offset;
			this.fetchPage(offset, limit);
		}
	}

	protected void fetchPage(final int offset, final int limit) {
		// Moves the private two-argument loadPage onto the pool so the HTTP call stays off the
		// caller's thread.
		ThreadPools.submit("DiskMediaBaseRequest", () -> loadPage(offset, limit));
	}

	public String getShareId() {
		return shareId;
	}

	public void addFile(final RemoteFile f) {

	}

	public void addFiles(final List<RemoteFile> items) {
		for (final RemoteFile item : items) {
			this.addFile(item);
		}
	}

	public void attachFolderRequest(final DiskFileRequest folderRequest) {
		if (folderRequest != null) {
			// The given request is cloned, detached from its handler and made to report to this
			// object, so the caller's instance keeps its own wiring. Its loaded items are passed
			// to addFiles.
			this.folderRequest = (DiskFileRequest) folderRequest.clone();
			this.folderRequest.setHandler(null);
			this.folderRequest.setListener(this);
			this.addFiles(folderRequest.getItems());
		} else {
			this.folderRequest = null;
		}
	}

	@Override
	public Object clone() {
		DiskMediaBaseRequest<?, ?> clone = (DiskMediaBaseRequest<?, ?>) super.clone();
		// The clone gets its own folder clone, which reports to the clone and not to this request.
		if (clone != null && this.folderRequest != null) {
			clone.folderRequest = (DiskFileRequest) this.folderRequest.clone();
			clone.folderRequest.setHandler(null);
			clone.folderRequest.setListener(clone);
		}
		return clone;
	}

	@Override
	public int getOffset() {
		if (folderRequest != null)
			return folderRequest.getOffset();

		// loadedCount is absolute here (see handleMessage2), so the offset is baseOffset plus
		// everything loaded.
		return baseOffset + loadedCount;
	}

	@Override
	public void handleMessage2(Message msg) {
		final BaseResult result = (BaseResult) msg.obj;
		int what = msg.what;
		this.setErrorInfo(result.getErrorCode(), result.getErrorMessage());
		this.setState(result.isSuccessful());

		switch (msg.what) {
		// A folder request's 40000108 copies its totals and items, then goes out as 40000099.
		case 40000108:
			if (result.isSuccessful()) {
				totalCount = this.folderRequest.getTotalCount();
				loadedCount = this.folderRequest.getItemCount();
				this.addFiles(folderRequest.getItems());
			}
			what = 40000099;
			break;
		case 40000099:
			if (result.isSuccessful()) {
				final J media = (J) msg.obj;
				// A page whose offset differs from the current one is ignored, but listeners are
				// still notified.
				if (media.getOffset() == this.getOffset()) {
					if (result.isSuccessful()) {
						this.setPageSize(60);
						this.response = media;
						this.totalCount = media.getTotalCount();
						// loadedCount becomes absolute: a page at offset 16 with 16 items gives
						// 32.
						this.loadedCount = media.getItemCount() + media.getOffset();
						this.addAll2(media.getData());
					}
					// 单文件模式下目标文件尚未加载时继续加载
					if (!TextUtils.isEmpty(pickCode) && !this.contains(pickCode)) {
						if (this.canLoadMore()) {
							this.loadNext();
							return;
						} else {
							this.setErrorInfo(20018, ResourceUtil.getString(R.string.common_data_file_not_found));
							this.setState(false);
						}
					}
				}
			}
			break;
		default:
			break;
		}

		// Returns early only when another page was requested for pickCode; in every other case the
		// listener or handler is told.
		if (callback != null) {
			callback.onLoaded(this);
		} else {
			this.sendMessage(what, this);
		}

	}

	@Override
	public int indexOf(Object object) {
		int idx = 0;
		// Linear search with equals; -1 when the object is not found.
		for (final T item : items) {
			if (item.equals(object))
				return idx;

			idx++;
		}
		return -1;
	}

	@Override
	public boolean canLoadMore() {
		if (folderRequest != null) {
			return folderRequest.canLoadMore();
		}
		return super.canLoadMore();
	}

	public void setAid(FileAid aid) {
		this.aid = aid;
	}

	public void setCursor(Boolean cursor) {
		this.cursor = cursor;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getPickCode() {
		return pickCode;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setPickCode(String pickCode) {
		this.pickCode = pickCode;
	}

}
