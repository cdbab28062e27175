/*
 * Pages a file list from a URL supplied by the caller, sending offset, limit and format=json and
 * parsing the reply into a RemoteFileList through JsonHelper. The call runs on a pool thread and
 * the result comes back through the dispatcher as 40000107 to handleMessage2. handleMessage2
 * accepts it only if its offset still matches, appends the items, copies the server's sort and
 * folder-mix settings and signals 40000108.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.base.json.JsonHelper;

import java.util.HashMap;

public class CustomApiFileRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {
	private String apiUrl;

	public CustomApiFileRequest(Handler handler, MessageHost host, String apiUrl) {
		super(handler, host);
		this.apiUrl = apiUrl;
	}

	@Override
	public void loadPage(final int limit) {
		if (!canLoadMore())
			return;

		notifyLoadStart();
		final int offset = getOffset();
		final String url = this.apiUrl;

		// A null or empty URL takes a short path: the error result is handed straight to
		// handleMessage2 on the calling thread, with no pool task and no dispatcher.
		if (TextUtils.isEmpty(url)) {
			RemoteFileList result = new RemoteFileList();
			result.setState(false);
			result.setError("API URL不能为空");
			result.setOffset(offset);
			handleMessage2(Message.obtain(null, 40000107, result));
			return;
		}

		ThreadPools.submit("CustomApiFileRequest", new Runnable() {
			public void run() {
				RemoteFileList fileList;
				try {
					HashMap<String, String> params = new HashMap<>();
					params.put("offset", String.valueOf(offset));
					params.put("limit", String.valueOf(limit));
					// 添加可能需要的其他参数
					params.put("format", "json");

					String ret = HttpClient.executeForString(HttpClient.newRequest(url, params).attachCancel(createRequest(null)));

					// 使用JsonHelper解析返回的JSON数据
					fileList = JsonHelper.parseBaseJson(ret, RemoteFileList.class);
					// The offset is stamped after parsing so handleMessage2 can match the result
					// to the current position.
					fileList.setOffset(offset);

				} catch (Exception e) {
					fileList = new RemoteFileList();
					fileList.setExcepton(e);
					fileList.setOffset(offset);
				}

				getDispatcher().dispatch(40000107, fileList);
			}
		});
	}

	@Override
	public Object clone() {
		// The URL is copied onto the clone explicitly; a null clone is returned unchanged.
		CustomApiFileRequest request = (CustomApiFileRequest) super.clone();
		if (request != null) {
			request.apiUrl = this.apiUrl;
		}
		return request;
	}

	@Override
	public void handleMessage2(Message msg) {
		if (msg.what != 40000107)
			return;

		RemoteFileList result = (RemoteFileList) msg.obj;
		if (result == null || result.getOffset() != getOffset())
			return;

		this.response = result;
		this.setState(result.isSuccessful());
		setErrorInfo(result.getErrno(), result.getError());

		if (result.isSuccessful()) {
			this.totalCount = result.getCount();
			if (result.getData() != null) {
				this.loadedCount += result.getData().size();
				this.items.addAll(result.getData());

				// Clamps totalCount to loadedCount on an empty page that falls short of the total,
				// or when the total is below pageSize.
				if ((result.getData().size() == 0 && totalCount > loadedCount) || totalCount < pageSize)
					this.totalCount = this.loadedCount;
			}

			sortOrder = result.sortOrder;
			// The server's sortAsc flag maps to 1 for true and 0 for false.
			sortAsc = result.sortAsc ? 1 : 0;
			// fc_mix 0 sets folderMix to true; any other value sets it to false.
			folderMix = result.fc_mix == 0;
		}

		notifyResult(40000108);
	}
}
