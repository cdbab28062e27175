package com.melverel.box.androidclient.disk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.adapter.DiskFileAdapter;
import com.melverel.box.androidclient.disk.adapter.DiskFileListView;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.androidclient.disk.model.RemoteFilePath;
import com.melverel.box.androidclient.interfaces.listener.DirectoryChangeListener;
import com.melverel.box.diskfile.DiskType;
import com.melverel.box.diskfile.DiskFileNavigator;
import com.melverel.box.diskfile.DiskFileNode;
import com.melverel.box.diskfile.FileSource;
import com.melverel.box.diskfile.FilterType;
import com.melverel.box.diskfile.RemoteFileType;

import common.library.base.util.settings.DisplaySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Directory browser whose back navigation keeps a stack of directory states, each with its own
 * navigator and saved list position.
 */
public class DiskFileFragment extends BaseDiskFragment<DiskFileListView, DiskFileAdapter> {

    public DiskFileFragment() {
        super(R.layout.frag_of_disk_file);
    }

    /**
     * 文件记录的文件夹状态
     */
    public class DirectoryState {

        String title;

        DiskFileNavigator navigator;

        int firstVisiblePosition;

        int selectedPosition;

        boolean hadFocus;

        public DirectoryState(DiskType diskType, String directoryId, FilterType filterType) {
            navigator = new DiskFileNavigator(null, adapter);
            navigator.setDiskType(diskType);
            navigator.setDirectoryId(directoryId);
            navigator.setFilterType(filterType);
            navigator.setFlags(16);
        }

        /**
         * Joins the loaded path names with " > ", e.g. names "root", "a", "b" give "root > a > b";
         * falls back to the title, or returns "" when neither exists.
         */
        public String getPathText() {
            StringBuilder textBuilder = new StringBuilder(512);

            List<RemoteFilePath> pathInfoList = null;
            if (navigator != null && navigator.getFileList() != null) {
                pathInfoList = ((RemoteFileList) navigator.getFileList()).getPathList();
            }

            if (pathInfoList != null && !pathInfoList.isEmpty()) {
                for (int i = 0; i < pathInfoList.size(); i++) {
                    textBuilder.append(pathInfoList.get(i).getName());

                    if (i != pathInfoList.size() - 1) {
                        textBuilder.append(" > ");
                    }
                }
            } else if (!TextUtils.isEmpty(title)) {
                textBuilder.append(title);
            }

            return textBuilder.toString();
        }

        /**
         * Returns the filter type's name, not the disk type's.
         */
        public String getDiskName() {
            return navigator.getFilterType().getName();
        }
    }

    /**
     * 目录历史记录, 与浏览器一样
     */
    public class DirectoryHistory {
        DirectoryState current;

        List<DirectoryState> backStack = new ArrayList<>();

        DirectoryHistory() {
        }

        public boolean isEmpty() {
            return backStack.isEmpty();
        }

        /**
         * Returns null on an empty stack. The previous current state is dropped, so there is no
         * forward history.
         */
        public DirectoryState pop() {
            if (backStack.size() == 0) {
                return null;
            }

            DirectoryState directoryState = backStack.get(backStack.size() - 1);
            backStack.remove(backStack.size() - 1);

            current = directoryState;

            return directoryState;
        }

        /**
         * Saves the outgoing view's selection, scroll and focus into its state before stacking it.
         * The first push stacks nothing, so the root leaves the history empty.
         */
        public void push(DirectoryState newState) {
            if (current != null) {
                current.selectedPosition = listView.getSelectedItemPosition();
                current.firstVisiblePosition = listView.getFirstVisiblePosition();
                current.hadFocus = listView.hasItemFocus();

                backStack.add(current);
            }

            current = newState;
        }
    }

    private DirectoryHistory history;

    private DirectoryChangeListener changeListener;

    private void notifyDirectoryChanged() {
        if (changeListener != null) {
            changeListener.onDirectoryChanged(history.current.getPathText(), history.current.getDiskName());
        }
    }

    /**
     * Returns false at the root so the caller can handle Back itself. The stored navigator is
     * reused without reloading.
     */
    public boolean goBack() {
        if (history.isEmpty()) {
            return false;
        } else {
            DirectoryState directoryState = history.pop();

            adapter.setNavigator(directoryState.navigator);
            adapter.notifyDataSetChanged();

            listView.setSelection(directoryState.selectedPosition);
            listView.requestFocus();

            if (adapter.getCount() != 0) {
                showContent();
            }

            notifyDirectoryChanged();

            return true;
        }
    }

    /**
     * Filtering from ALL pushes a new state, so Back returns to the unfiltered list. Otherwise the
     * filter is replaced in place, so filters never stack.
     */
    public void changeFilter(FilterType filterType) {
        DiskFileNavigator currentNavigator = history.current.navigator;
        if (currentNavigator.getFilterType() == FilterType.ALL) {
            openDirectory(null, currentNavigator.getDirectoryId(), currentNavigator.getDiskType(), filterType);
        } else {
            final DiskFileNavigator navigator = history.current.navigator;
            navigator.beginChange();
            navigator.setFilterType(filterType);
            navigator.commitChange();
        }
    }

    /**
     * When remoteFile is given, the other arguments are ignored and the folder opens unfiltered.
     */
    public void openDirectory(RemoteFile remoteFile, String directoryId, DiskType diskType, FilterType filterType) {
        DirectoryState directoryState;
        if (remoteFile == null) {
            directoryState = new DirectoryState(diskType, directoryId, filterType);
        } else {
            directoryState = new DirectoryState(remoteFile.getDiskType(), remoteFile.getFileId(), FilterType.ALL);
            if (remoteFile.getSource() == FileSource.GIFT) {
                directoryState.navigator.setShowGift(true);
            }
        }

        adapter.setNavigator(directoryState.navigator);
        adapter.notifyDataSetChanged();

        history.push(directoryState);

        final DiskFileNavigator navigator = adapter.getNavigator();
        // Committing starts the load only after the push, because onDirectoryLoaded reads
        // history.current.
        navigator.commitChange();

    }

    public void setChangeListener(DirectoryChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onDirectoryLoaded(DiskFileNode node) {
        // The path text is only available once the list has loaded, so the listener is notified
        // here.
        super.onDirectoryLoaded(node);

        listView.requestFocus();

        notifyDirectoryChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();

        // Defaults open the root of the file disk, unfiltered. Both to_aid and to_cid must be
        // present to override them.
        String directoryId = "0";
        DiskType diskType = DiskType.FILE;
        FilterType filterType = FilterType.ALL;
        if (intent.hasExtra("to_aid") && intent.hasExtra("to_cid")) {
            diskType = DiskType.fromString(intent.getStringExtra("to_aid"));
            directoryId = intent.getStringExtra("to_cid");
        }
        if (intent.hasExtra("filter_type")) {
            // The filter extra is a string and must parse as a decimal integer.
            filterType = FilterType.fromValue(Integer.parseInt(intent.getStringExtra("filter_type")));
        }

        useDiskFileList = intent.getBooleanExtra("use_diskfile_list", false);

        // 初始化数据源
        adapter = new DiskFileAdapter(getActivity(), this);
        adapter.setFragment(this);

        history = new DirectoryHistory();

        int style = DisplaySettings.getInstance().getListStyle();

        listView.setAdapter(adapter);
        setGridMode(style == 2, false);

        // Must run last: it needs both the adapter and the history.
        openDirectory(null, directoryId, diskType, filterType);

    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object resultObj = parent.getItemAtPosition(position);
        // Items that are not RemoteFile, and file types other than FOLDER and FILE, are ignored.
        if (resultObj != null) {
            if (resultObj instanceof RemoteFile) {
                RemoteFile remoteFile = (RemoteFile) resultObj;

                if (remoteFile.getType() == RemoteFileType.FOLDER) {
                    openDirectory(remoteFile, null, null, null);
                } else if (remoteFile.getType() == RemoteFileType.FILE) {
                    openFile(remoteFile);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
    }
}
