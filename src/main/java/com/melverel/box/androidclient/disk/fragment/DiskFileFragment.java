/*
 * Browses remote files as a stack of levels. onActivityCreated builds the first level's request
 * from the launching intent. openLevel pushes a level, saving the covered level's selection, and
 * starts its first page. handleBackPressed pops a level, cancels its request and shows the level
 * below with the items it already holds. Sort and filter changes reset and reload only the top
 * level's request. Title, folder-top and sort info go to the ResultListener, and only for loads of
 * the current level's request.
 */
package com.melverel.box.androidclient.disk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.settings.UserSettings;
import app.shortcut.DiskFileListAdapter;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.adapter.DiskFileListView;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.androidclient.disk.model.RemoteFilePath;
import com.melverel.box.diskfile.CloudDownloadFileRequest;
import com.melverel.box.diskfile.CustomApiFileRequest;
import com.melverel.box.diskfile.DiskFileRequest;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.diskfile.FileNodeType;
import com.melverel.box.diskfile.PagedFileRequest;
import com.melverel.box.diskfile.RecentOperationsRequest;
import com.melverel.box.diskfile.RecentReceiveFileRequest;
import com.melverel.box.diskfile.RecentUploadFileRequest;
import com.melverel.box.diskfile.RecycleBinFileRequest;
import com.melverel.box.diskfile.StarredFileRequest;
import com.melverel.box.diskfile.TagSearchFileRequest;

import callbacks.ResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder browser of DiskFileActivity. Back walks a stack of folder levels, each keeping its own
 * request (loaded items, paging, sort) and list position. The first level is what the intent asks
 * for: a folder (to_aid/to_cid/filter_type), or one of the home cards' lists (starred, recycle
 * bin, recent operations/uploads/received, cloud download, files of a tag, a custom api_url).
 */
public class DiskFileFragment extends BaseFileListFragment<DiskFileListView, DiskFileListAdapter> {

    public DiskFileFragment() {
        super(R.layout.frag_of_disk_file);
    }

    /**
     * One folder level: its title and the request that lists it.
     */
    private static class DirLevel {
        String title;
        PagedFileRequest request;
        /**
         * Set from getSelectedItemPosition when a deeper level is opened over this one; a negative
         * value means no selection and is not restored on back.
         */
        int selectedPosition;

        DirLevel(String title, PagedFileRequest request) {
            this.title = title;
            this.request = request;
        }
    }

    /**
     * Stack of levels whose last element is the current one; current() and the methods using it
     * assume at least one level, which onActivityCreated adds.
     */
    private final List<DirLevel> levels = new ArrayList<>();

    private ResultListener resultListener;

    /**
     * Read once from the intent; every folder request built by newFolderRequest takes this aid and
     * this category, so subfolders inherit them.
     */
    private FileAid aid = FileAid.FILE;

    private FileCategory category = FileCategory.ALL;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // Used unless the intent carries both to_aid and to_cid; with only one of them, aid and
        // cid keep their defaults.
        String cid = "0";
        if (intent.hasExtra("to_aid") && intent.hasExtra("to_cid")) {
            aid = FileAid.fromAid(intent.getStringExtra("to_aid"));
            cid = intent.getStringExtra("to_cid");
        }
        if (intent.hasExtra("filter_type")) {
            // filter_type arrives as a string, and parseInt throws if it is not a decimal integer.
            category = FileCategory.fromValue(Integer.parseInt(intent.getStringExtra("filter_type")));
        }
        useDiskFileList = intent.getBooleanExtra("use_diskfile_list", false);
        String name = intent.getStringExtra("name");
        String apiUrl = intent.getStringExtra("api_url");
        String fileLabel = intent.getStringExtra("file_label");

        // the recycle bin shows when each file was deleted
        adapter = new DiskFileListAdapter(getActivity(), intent.getBooleanExtra("is_recycle_bin", false), this);
        adapter.setCallback(this);

        PagedFileRequest request;
        // the starred files and the recycle bin list in the sort last chosen there (DiskFileActivity saves it)
        android.content.SharedPreferences sorts = getActivity().getSharedPreferences("DiskFileSortPrefs", Context.MODE_PRIVATE);
        // The flags are tested in this order and the first match wins; for example, an intent with
        // both is_starred and api_url lists starred files. The folder request is the fallback when
        // no flag is set and file_label and api_url are empty.
        if (intent.getBooleanExtra("is_starred", false)) {
            request = new StarredFileRequest(null, adapter);
            ((StarredFileRequest) request).setSortField(sorts.getString("sort_field_starred", null));
            ((StarredFileRequest) request).setSortAsc(sorts.getInt("sort_asc_starred", 0));
        } else if (intent.getBooleanExtra("is_recycle_bin", false)) {
            // Unlike the other list types, the recycle bin request also gets apiUrl, which may be
            // null.
            request = new RecycleBinFileRequest(null, adapter, apiUrl);
            ((RecycleBinFileRequest) request).setSortField(sorts.getString("sort_field_recycle_bin", null));
            ((RecycleBinFileRequest) request).setSortAsc(sorts.getInt("sort_asc_recycle_bin", 0));
        } else if (intent.getBooleanExtra("is_recent_operations", false)) {
            request = new RecentOperationsRequest(null, adapter);
        } else if (intent.getBooleanExtra("is_recent_upload", false)) {
            request = new RecentUploadFileRequest(null, adapter);
        } else if (intent.getBooleanExtra("is_recent_receive", false)) {
            request = new RecentReceiveFileRequest(null, adapter);
        } else if (intent.getBooleanExtra("is_cloud_download", false)) {
            request = new CloudDownloadFileRequest(null, adapter);
        } else if (!TextUtils.isEmpty(fileLabel)) {
            request = new TagSearchFileRequest(null, adapter, fileLabel, name);
        } else if (!TextUtils.isEmpty(apiUrl)) {
            request = new CustomApiFileRequest(null, adapter, apiUrl);
        } else {
            request = newFolderRequest(cid);
        }

        // The adapter is attached and the display mode applied before the first level opens, so
        // openLevel's first load fills a list that is already wired; display model 2 selects grid
        // mode.
        listView.setAdapter(adapter);
        setGridMode(UserSettings.getInstance().getDiskDisplayModel() == 2, false);
        // The first level's title is the intent's name, which may be null; notifyTitle then sends
        // an empty string unless a folder path has loaded.
        openLevel(new DirLevel(name, request));
    }

    /**
     * Callers may override the type after this, as enterDir does with its filter.
     */
    private DiskFileRequest newFolderRequest(String cid) {
        DiskFileRequest request = new DiskFileRequest(null, adapter);
        request.setAid(aid);
        request.setCid(cid);
        request.setType(category);
        return request;
    }

    private void openLevel(DirLevel level) {
        // Saves where the user was in the level being covered, for handleBackPressed to restore.
        if (!levels.isEmpty()) {
            levels.get(levels.size() - 1).selectedPosition = listView.getSelectedItemPosition();
        }
        levels.add(level);
        // The adapter switches to the new request before its first page is requested.
        showLevel(level);
        level.request.loadNext();
    }

    private void showLevel(DirLevel level) {
        // Folder requests go to the adapter through setRequestData and all other request types
        // through setRequest.
        if (level.request instanceof DiskFileRequest) {
            adapter.setRequestData((DiskFileRequest) level.request);
        } else {
            adapter.setRequest(level.request);
        }
        adapter.notifyDataSetChanged();
        notifyTitle();
    }

    private DirLevel current() {
        // Throws if no level has been opened yet.
        return levels.get(levels.size() - 1);
    }

    /**
     * Opens a folder below the current level: cid is the folder's id, title its name (the
     * folder's own name when null), category a type filter (none when null).
     */
    public void enterDir(RemoteFile dir, String cid, String title, FileCategory filter) {
        DiskFileRequest request = newFolderRequest(cid);
        if (filter != null) {
            request.setType(filter);
        }
        openLevel(new DirLevel(title != null ? title : dir.getFileName(), request));
    }

    /**
     * Back goes up one level; false at the first level, so the activity closes.
     */
    public boolean handleBackPressed() {
        if (levels.size() <= 1) {
            return false;
        }
        // The popped request is cancelled; if a load of it still completes, onLoaded skips the
        // title and sort callbacks because it is no longer current().
        levels.get(levels.size() - 1).request.cancel();
        levels.remove(levels.size() - 1);
        DirLevel level = current();
        // No new load is started here: the level below shows the items its request already holds.
        showLevel(level);
        hideEmptyView();
        if (level.selectedPosition >= 0) {
            listView.setSelection(level.selectedPosition);
        }
        listView.requestFocus();
        return true;
    }

    public String getCurrentCid() {
        // Null for levels that are not folders, such as starred, recycle bin or recent lists.
        return current().request instanceof DiskFileRequest ? ((DiskFileRequest) current().request).getCid() : null;
    }

    public DiskFileListView getFileListView() {
        return listView;
    }

    public boolean isStarredDir() {
        // Returns false before the first level is opened instead of failing in current().
        return !levels.isEmpty() && current().request instanceof StarredFileRequest;
    }

    public boolean isRecycleBin() {
        return !levels.isEmpty() && current().request instanceof RecycleBinFileRequest;
    }

    /**
     * Lists the current level again from the start, sorted by sortKey (asc 1 ascending, 0
     * descending), folders first when folderTop.
     */
    public void reloadWithSort(String sortKey, int asc, boolean folderTop) {
        // Only folder, starred and recycle bin requests take the new sort; other types are
        // reloaded with their sort unchanged.
        PagedFileRequest request = current().request;
        if (request instanceof DiskFileRequest) {
            DiskFileRequest folder = (DiskFileRequest) request;
            folder.setSortColumn(sortKey);
            folder.setSortDirection(asc);
            folder.setFolderTop(folderTop);
        } else if (request instanceof StarredFileRequest) {
            ((StarredFileRequest) request).setSortField(sortKey);
            ((StarredFileRequest) request).setSortAsc(asc);
        } else if (request instanceof RecycleBinFileRequest) {
            ((RecycleBinFileRequest) request).setSortField(sortKey);
            ((RecycleBinFileRequest) request).setSortAsc(asc);
        }
        reload(request);
    }

    /**
     * Shows only files of this type in the current folder (ALL shows everything again).
     */
    public void setFilterCategory(FileCategory filter) {
        PagedFileRequest request = current().request;
        // Non-folder levels ignore the filter and are not reloaded.
        if (request instanceof DiskFileRequest) {
            ((DiskFileRequest) request).setType(filter);
            reload(request);
        }
    }

    private void reload(PagedFileRequest request) {
        // Cancel, then reset to drop loaded pages, notify so the list empties, then load the first
        // page again.
        request.cancel();
        request.reset();
        adapter.notifyDataSetChanged();
        request.loadNext();
    }

    /**
     * The title is the loaded path ("root > a > b"), else the level's own title.
     */
    private void notifyTitle() {
        if (resultListener == null || levels.isEmpty()) {
            return;
        }
        DirLevel level = current();
        String title = level.title;
        Object result = level.request.getResult();
        // The joined path is used only for folder levels whose result is a RemoteFileList with a
        // non-empty path; path entries root, a, b give "root > a > b".
        if (level.request instanceof DiskFileRequest && result instanceof RemoteFileList) {
            List<RemoteFilePath> path = ((RemoteFileList) result).getPath();
            if (path != null && !path.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (RemoteFilePath p : path) {
                    if (sb.length() > 0) {
                        sb.append(" > ");
                    }
                    sb.append(p.getName());
                }
                title = sb.toString();
            }
        }
        resultListener.onResult(title == null ? "" : title, null);
    }

    @Override
    public void onLoaded(PagedFileRequest request) {
        super.onLoaded(request);
        // Ignores loads of requests that are not on top, such as a page arriving for a popped or
        // covered level.
        if (levels.isEmpty() || request != current().request) {
            return;
        }
        notifyTitle();
        if (resultListener != null && request.isSuccessful() && request instanceof DiskFileRequest) {
            DiskFileRequest folder = (DiskFileRequest) request;
            // isFolderMix is reported as the folder-top state.
            resultListener.onFolderTopInfoChanged(folder.isFolderMix());
            if (!TextUtils.isEmpty(folder.getSortOrder())) {
                // Direction 1 is reported as ascending and any other value as descending; the sort
                // is not reported when the order string is empty.
                resultListener.onSortInfoChanged(folder.getSortOrder(), folder.getSortDirection() == 1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof RemoteFile) {
            RemoteFile file = (RemoteFile) obj;
            // Folders and MULTI_FILE entries both open as a new level, with getCategoryId as the
            // cid and the file's own name as the title.
            if (file.getType() == FileNodeType.FOLDER || file.getType() == FileNodeType.MULTI_FILE) {
                enterDir(file, file.getCategoryId(), null, null);
            } else {
                onFileSelected(file);
            }
        }
    }
}
