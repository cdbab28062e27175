/*
 * Pages the contents of a disk folder, a keyword search, or upload and receive records. loadPage
 * picks the source from keyword, transferMode and localOnly. Each source delivers a RemoteFileList
 * as 40000107 to handleMessage2, which appends pages with a matching offset and reconciles the
 * folder-top setting with the server's fc_mix. notifyLoadComplete reloads everything already shown
 * in one request and hands the reply to ListUpdateHandler, which replaces the items as a whole.
 * folderMix starts from the folder_top_enabled preference, and pendingFolderTop holds a client
 * choice until the server echoes the same value.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import callback.ResultCallback;
import app.log.AppLog;
import app.ui.MessageHost;
import app.ui.WeakHandler;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.video.nearlyrecord.NearlyRecordBusiness;
import disk.service.FileListService;
import disk.service.UploadRecordBusiness;

public class DiskFileRequest extends PagedFileRequest<RemoteFileList, RemoteFile> {
    private FileAid aid = FileAid.FILE;
    private String cid;
    // 过滤条件
    private FileCategory type = FileCategory.ALL;
    private String keyword;

    private boolean showHidden = false;

    // 排序选项
    private String sortColumn = "file_name";
    /**
     * Starts at 1 and is sent with each listing; every successful page overwrites it from the
     * server's sortAsc.
     */
    private int sortDirection = 1;

    /**
     * Set to true by the sort setters and passed with every listing request; only setOptionsDirty
     * can clear it.
     */
    private boolean optionsDirty = false;
    // 记录待确认的服务器返回值
    private Boolean pendingFolderTop = null; // null表示没有待确认的值
    /**
     * Together with localOnly this picks the source: RECEIVE or UPLOAD without localOnly go to the
     * record services, and every other combination goes to the file list.
     */
    private UploadSource transferMode = UploadSource.NONE;
    private boolean localOnly;
    private String sortKey;
    private String extension;

    private String fileSuffix;
    private String extraParam;
    private boolean subFolders;
    private String receiveCode;

    private String shareCode;

    public DiskFileRequest(Handler handler, MessageHost host) {
        super(handler, host);
        // 从SharedPreferences加载初始值
        try {
            // Reads folder_top_enabled from the unified_file_options preferences; any exception
            // falls back to false.
            android.content.Context context = DiskApplication.getInstance().getApplicationContext();
            android.content.SharedPreferences prefs = context.getSharedPreferences("unified_file_options", android.content.Context.MODE_PRIVATE);
            folderMix = prefs.getBoolean("folder_top_enabled", false);
            AppLog.debug("DiskFileRequest", "Constructor: initialized isFolderTop from SharedPreferences = " + folderMix);
        } catch (Exception e) {
            AppLog.error("DiskFileRequest", "Failed to load folder top preference from SharedPreferences", e);
            folderMix = false; // 默认值
        }
    }

    @Override
    public void loadPage(final int limit) {
        if (!canLoadMore()) {
            return;
        }
        notifyLoadStart();
        // A non-empty keyword always switches to search, which uses neither the folder, type, sort
        // nor transfer options.
        if (TextUtils.isEmpty(keyword)) {
            if (transferMode == UploadSource.RECEIVE && !localOnly){
                NearlyRecordBusiness business = new NearlyRecordBusiness(this.getDispatcher());
                business.loadReceiveList(getOffset(), limit,createRequest(null));
            } else if (transferMode == UploadSource.UPLOAD && !localOnly){
                UploadRecordBusiness business = new UploadRecordBusiness(this.getDispatcher());
                business.loadUploadRecord(getOffset(), limit,createRequest(null));
            }else {
                // In receive mode with localOnly, extraParam is withheld as null; subFolders is
                // sent as "1" or null.
                FileListService.getFilesAsync(
                        aid, cid, type, getOffset(), limit,fileSuffix,
                        (transferMode == UploadSource.RECEIVE && localOnly) ? null : extraParam, extension,
                        subFolders ? "1" : null, showHidden, sortColumn, sortDirection, optionsDirty,
                        folderMix, sortKey, createRequest(null), getDispatcher()
                );
            }
        } else {
            // Search pages by offset only, scoped by shareCode and receiveCode.
            FileListService.searchAsync(keyword, getOffset(), shareCode, receiveCode, createRequest(null), getDispatcher());
        }
    }

	public void setKeyword(String keyword) {
		// Null clears the keyword and notifies 40000108 without resetting or reloading, so the
		// items already loaded stay.
		if (keyword == null) {
			this.keyword = null;
			notifyResult(40000108);
			return;
		}

		// Setting the same keyword again does nothing. A new keyword resets paging; a non-empty
		// one loads the first page, while an empty string reports success without loading.
		if (!keyword.equals(this.keyword)) {
			this.reset();
			hasMore = !TextUtils.isEmpty(keyword);
			this.keyword = keyword;

			if (hasMore)
				loadNext();
			else {
				this.setState(true);
				notifyResult(40000108);
			}
		}
	}

    /**
     * 设置文件夹置顶选项
     *
     * @param folderTop true表示开启文件夹置顶，false表示关闭
     */
    public void setFolderTop(boolean folderTop) {
        // 设置当前值，同时记录客户端设置的值，用于与服务端返回值比较
        this.folderMix = folderTop;
        // Remembered until a server response with the matching fc_mix confirms it; handleMessage2
        // keeps folderMix at this value in the meantime.
        this.pendingFolderTop = folderTop;
        AppLog.debug("DiskFileRequest", "setFolderTop: set pending value = " + folderTop);
    }

    public void setSortColumn(String sortColumn) {
        this.sortColumn = sortColumn;
        optionsDirty = true;
    }

    public void setSortDirection(int sortDirection) {
        this.sortDirection = sortDirection;
        optionsDirty = true;
    }

    @Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!(obj instanceof DiskFileRequest))
			return false;

		DiskFileRequest request = (DiskFileRequest) obj;
		// A request with a null cid equals only itself, even against another request whose cid is
		// also null. Otherwise only cid, aid and type are compared.
		if (cid == null)
			return false;
		return cid.equals(request.cid) && aid == request.aid && type == request.type;
	}

	@Override
	public void notifyLoadComplete() {

		// A refresh runs only for a non-search list, after at least one page has arrived
		// (handleMessage2 increments pageCounter), and while no earlier refresh is pending.
		if (!TextUtils.isEmpty(keyword))
			return;

		if (pageCounter <= 0)
			return;

		if (loading)
			return;

		// Set before the request; ListUpdateHandler clears it, and so does the next 40000107 in
		// handleMessage2.
		loading = true;

		if (transferMode == UploadSource.RECEIVE && !localOnly){
            // Each branch asks for offset 0 with getItemCount() entries, which covers everything
            // loaded so far. The reply goes to ListUpdateHandler instead of the dispatcher, so it
            // replaces the items instead of appending.
            NearlyRecordBusiness business = new NearlyRecordBusiness(new ResultCallback(new ListUpdateHandler()));
            business.loadReceiveList(0, getItemCount(),createRequest(null));

        } else if (transferMode == UploadSource.UPLOAD && !localOnly){
            UploadRecordBusiness business = new UploadRecordBusiness(new ResultCallback(new ListUpdateHandler()));
            business.loadUploadRecord(0, getItemCount(),createRequest(null));
        }else {
            FileListService.getFilesAsync(
                    aid, cid, type, 0, getItemCount(),fileSuffix,
                    (transferMode == UploadSource.RECEIVE && localOnly) ? null : extraParam, extension,
                    subFolders ? "1":null, showHidden, sortColumn, sortDirection, optionsDirty,
                    folderMix, sortKey, createRequest(null), new ResultCallback(new ListUpdateHandler())
            );
        }
	}

	@Override
	public void handleMessage2(Message msg) {
        if (msg.what != 40000107)
            return;
        // loading and pageCounter change before the offset check, so even a stale page re-enables
        // refresh.
        loading = false;
        pageCounter ++;
        RemoteFileList result = (RemoteFileList) msg.obj;
        if (result == null || result.getOffset() != getOffset())
            return;

        this.response = result;
        this.setState(result.isSuccessful());
        setErrorInfo(result.getErrorCode(), result.getError());

        if (result.isSuccessful()) {
            this.totalCount = result.getCount();
            if (result.getData() != null) {
                this.loadedCount += result.getData().size();
                this.items.addAll(result.getData());

                if ((result.getData().size() == 0 && totalCount > loadedCount) || totalCount < pageSize)
                    this.totalCount = this.loadedCount;
            }

            sortOrder = result.sortOrder;
            // The server's sort direction replaces the local one: sortAsc true becomes 1, false
            // becomes 0.
            sortDirection = result.sortAsc ? 1 : 0;

            // 服务器返回数据后，比较客户端设置的值与服务器返回的值
            boolean serverFolderTop = result.fc_mix == 0; // fc_mix=0表示开启文件夹置顶
            AppLog.debug("DiskFileRequest", "Server response: fc_mix=" + result.fc_mix + ", sortOrder=" + result.sortOrder + ", sortAsc=" + result.sortAsc + ", before isFolderTop=" + folderMix + ", pendingValue=" + pendingFolderTop);

            // A pending client choice wins until the server reports the same value. For example,
            // setFolderTop(true) followed by fc_mix=1 keeps folderMix true and leaves it pending;
            // a later fc_mix=0 confirms it and clears the pending value. With nothing pending, the
            // server value is ignored.
            if (pendingFolderTop != null) {
                // 如果服务端返回值与客户端设置的值一致，清空待确认值
                if (pendingFolderTop.booleanValue() == serverFolderTop) {
                    AppLog.debug("DiskFileRequest", "Server confirmed pending value: " + serverFolderTop);
                    pendingFolderTop = null;
                    folderMix = serverFolderTop; // 使用服务器返回的值更新
                } else {
                    // 如果服务端返回值与客户端设置的值不一致，保持客户端设置的值
                    AppLog.warn("DiskFileRequest", "Server not synced, keeping client value: " + pendingFolderTop + " (server=" + serverFolderTop + ")");
                    folderMix = pendingFolderTop; // 保持客户端设置的值
                }
            } else {
                // 如果没有待确认值，保持客户端的值
                AppLog.debug("DiskFileRequest", "No pending value, keeping client value: " + folderMix + " (ignoring server=" + serverFolderTop + ")");
                // folderMix保持不变，不使用服务器返回的值
            }
        }

        notifyResult(40000108);
    }
	@Override
    public void reset() {
        super.reset();
    }

    public void setAid(FileAid aid) {
        this.aid = aid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setType(FileCategory type) {
        this.type = type;
    }

    public FileAid getAid() {
        return aid;
    }

    public String getCid() {
        return cid;
    }

    public FileCategory getType() {
        return type;
    }

    public int getSortDirection() {
        return sortDirection;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public void setTransferMode(UploadSource transferMode) {
        this.transferMode = transferMode;
    }

    public void setOptionsDirty(boolean optionsDirty) {
        this.optionsDirty = optionsDirty;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    /**
     * Lists only the part of the folder under this sub-category id (sent as scid); null lists it
     * all.
     */
    public void setPathFilter(String pathFilter) {
        this.fileSuffix = pathFilter;
    }

    public void setSubFolders(boolean subFolders) {
        this.subFolders = subFolders;
    }

    /**
     * Receives the full-list refresh started by notifyLoadComplete; it is constructed with the
     * enclosing request as its WeakHandler target.
     */
    private class ListUpdateHandler extends WeakHandler {

        public ListUpdateHandler() {
            super(DiskFileRequest.this);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 40000107){
                return;
            }
            loading = false;
            RemoteFileList result = (RemoteFileList) msg.obj;
            // A failed or missing refresh leaves the items alone; it sends 10000005 only when
            // nothing is shown.
            if (result == null || !result.isSuccessful()) {
                if (DiskFileRequest.this.getItems() == null || DiskFileRequest.this.getItems().isEmpty()) {
                    DiskFileRequest.this.sendMessage(10000005, DiskFileRequest.this);
                }
                return;
            }
            setState(result.isSuccessful());
            setErrorInfo(result.getErrorCode(), result.getError());
            try {
                // When count, size and list equality all match the current state, entries are also
                // compared pairwise by id and mark flag before the list is treated as unchanged.
                if (result.getCount() == totalCount && result.getData() != null && result.getData().size() == getItemCount() && result.getData().equals(getItems())) {
                    int i = 0;
                    final int c = result.getCount();
                    for (; i < c; i++) {
                        final RemoteFile n = (RemoteFile) result.getData().get(i);
                        final RemoteFile o = items.get(i);
                        if (!n.getId().equals(o.getId()) || n.isMark() != o.isMark()) {
                            break;
                        }
                    }

                    // 列表没有变化时不更新
                    if (i == c) {
                        // Skips replacing the items, but the finally block still sends 10000005
                        // after this return.
                        return;
                    }
                }

                totalCount = result.getCount();
                sortOrder = result.sortOrder;
                sortDirection = result.sortAsc ? 1 : 0;

                // Otherwise the items are replaced as a whole and loadedCount is reset to the new
                // size, or to 0 when there is no data.
                items.clear();
                if (result.getData() != null) {
                    loadedCount = result.getData().size();
                    items.addAll(result.getData());
                } else {
                    loadedCount = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path past the failure check, including an unchanged list and a
                // caught exception.
                DiskFileRequest.this.sendMessage(10000005, DiskFileRequest.this);
            }
        }
    }
}
