/*
 * Folder browsing on top of the paged list fragment. Each opened directory gets a BrowseState with
 * its own DiskFileRequest, pushed onto PathStack, and the adapter is pointed at the current
 * state's request. The back key, path clicks and navigateBack pop the stack and restore the saved
 * page, while resetNavigation jumps back to the first state. After loads and navigation,
 * notifyPathChanged reports path names to the registered listener. A long press toggles an item's
 * star through FileListService, with the result arriving in handleMessage2; a DownloadEvent
 * updates a matching item's playback progress.
 */
package app.disk.browse;

import app.binder.OnItemLongClickListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.RemoteFilePath;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.diskfile.DiskFileRequest;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.diskfile.FileNodeType;
import com.melverel.box.diskfile.FileOrigin;
import com.melverel.box.diskfile.PagedFileRequest;
import com.melverel.box.diskfile.UploadSource;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.fragment.FocusGridLayoutManager;
import com.melverel.box.leanback.view.DirPathIndicator;
import com.melverel.box.leanback.view.KeyRecyclerView;
import com.melverel.box.leanback.view.NavigationMenuBar;
import com.melverel.box.leanback.viewbinder.BaseItemViewBinder;
import com.melverel.box.leanback.viewbinder.FileInfoViewBinder;

import java.util.ArrayList;
import java.util.List;

import app.event.DownloadEvent;
import app.http.CancelHandle;
import app.list.DiskListAdapter;
import app.module.ModuleType;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import disk.service.FileListService;
import callback.ResultCallback;
import ui.popup.StarToast;

public abstract class FileBrowseFragment extends BaseFilePagerFragment<DiskListAdapter, KeyRecyclerView>
        implements DirectoryChangeNotifier, DirPathIndicator.PathClickListener, OnItemLongClickListener {
    /**
     * Created in initViews, so it is null before onCreateView; hasNavigationState tests exactly
     * this.
     */
    protected PathStack navigationStack;
    protected DirectoryChangeNotifier.OnDirectoryChangeListener pathListener;
    /**
     * Long presses do nothing unless this is enabled through setSelectMode.
     */
    private boolean selectMode = false;
    /**
     * Replaced on every long press that reaches the service call.
     */
    private CancelHandle pendingMarkTask = null;
    /**
     * Like pathFilter and folderNavigated, this is copied into a request only when a BrowseState
     * is constructed, so changes affect only directories opened afterwards.
     */
    public UploadSource sortType = UploadSource.NONE;
    private String pathFilter;
    /**
     * 列表是否已打开过非根目录的文件夹
     */
    private boolean folderNavigated;

    public FileBrowseFragment(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void initViews(View rootView) {
        adapter = new DiskListAdapter(getActivity(), this);
        BaseItemViewBinder itemViewBinder = new FileInfoViewBinder(this, listView, getCategoryType());
        itemViewBinder.setLongClickListener(this);
        adapter.registerBinder(RemoteFile.class, itemViewBinder);
        layoutManager = new FocusGridLayoutManager(rootView.getContext(), 1, listView);
        navigationStack = new PathStack();
    }

    public boolean navigateBack() {
        // At root nothing is popped and false is returned, letting callers fall back to other back
        // handling.
        if (navigationStack.isHistoryEmpty()) return false;
        // popState has already put the saved position back into the adapter, which the scroll
        // below relies on.
        BrowseState state = navigationStack.popState();
        adapter.setRequest(state.listing);
        adapter.refresh();
        listView.scrollToPosition(adapter.getPage());
        listView.requestFocusIfEnabled();
        if (adapter.getCount() != 0) {
            hideEmptyView();
        }
        notifyPathChanged();
        return true;
    }

    public void resetNavigation() {
        if (navigationStack.isHistoryEmpty()) {
            return;
        }

        // The oldest history entry becomes current and every other level is dropped. Unlike
        // navigateBack, the adapter's page is not restored here.
        BrowseState state = navigationStack.collapseHistory();
        adapter.setRequest(state.listing);
        adapter.refresh();
        listView.requestFocusIfEnabled();
        if (adapter.getCount() != 0) {
            hideEmptyView();
        }
        notifyPathChanged();
    }

    public void handleRootBack(FileCategory category) {
        // For an ALL listing, a new root-level state is pushed with the same cid and aid, so the
        // previous listing stays in history. Otherwise the current request is reused with the new
        // category and reloaded from the start.
        DiskFileRequest currentListing = navigationStack.current.listing;
        if (currentListing.getType() == FileCategory.ALL) {
            openDirectory(null, currentListing.getCid(), currentListing.getAid(), category);
        } else {
            currentListing.reset();
            currentListing.setType(category);
            currentListing.loadNext();
        }
        ToastUtil.showToast(getContext(), ResourceUtil.getString(R.string.press_back_tip));
    }

    public void openDirectory(RemoteFile dir, String cid, FileAid aid, FileCategory category) {
        // With dir null, the state is built from the explicit aid, cid and category. With a
        // folder, its area id and category id are used with ALL. A GIFT-marked folder also lists
        // subfolders.
        BrowseState state;
        if (dir == null) {
            state = new BrowseState(aid, cid, category);
        } else {
            state = new BrowseState(dir.getAreaId(), dir.getCategoryId(), FileCategory.ALL);
            if (dir.getCateMark() == FileOrigin.GIFT) state.listing.setSubFolders(true);
        }
        adapter.setRequest(state.listing);
        adapter.refresh();
        // Must run before setPage(0): pushState saves the adapter's current page as the parent's
        // position for returning later.
        navigationStack.pushState(state);
        adapter.setPage(0);
        adapter.getRequest().loadNext();
    }

    public void refreshListing() {
        // Requires a current state. Reset then loadNext reloads from the first page.
        DiskFileRequest listing = getCurrentListing();
        listing.reset();
        listing.loadNext();
    }

    public void notifyPathChanged() {
        if (pathListener != null) {
            // The first list is the current listing's full path. The second holds one last-segment
            // name per stack level.
            pathListener.onDirectoryChanged(this, navigationStack.current.getPathNames(), navigationStack.getPathNames(), navigationStack.current.listing.getType());
        }

        if (isAtRoot()) {// 如果是根目录，重置请求参数
            folderNavigated = false;
        }
    }

    @Override
    public void onLoaded(PagedFileRequest request) {
        super.onLoaded(request);

        if ((getCategoryType() == ModuleType.RECENT && NavigationMenuBar.recentTipShown) ||
                (getCategoryType() == ModuleType.FILE && NavigationMenuBar.fileTipShown) ||
                (getCategoryType() == ModuleType.PHOTO && NavigationMenuBar.photoTipShown)) {
            listView.requestFocusIfEnabled();
        }

        notifyPathChanged();
    }

    @Override
    public void onItemLongClick(int index, View ignored) {
        if (!selectMode) {
            return;
        }

        if (!NetworkUtils.isConnected(getContext())) {
            ToastUtil.showNetworkErrorAlt(getContext());
            return;
        }

        if (pendingMarkTask != null) {
            // 取消上次需要执行 handler 任务
            pendingMarkTask.isActive();
        }

        pendingMarkTask = new CancelHandle();
        showLoadingDialog();
        RemoteFile item = adapter.getRequest().getItem(index);
        FileListService.changeStar(item.getId(), !item.isMark(), pendingMarkTask, new ResultCallback(handler));
    }

    @Override
    public boolean onKey2(KeyEvent e, boolean handled) {
        int action = e.getAction();
        boolean keyDown = action == KeyEvent.ACTION_DOWN;
        RemoteKeyMapper.KeyAction keyAction = RemoteKeyMapper.fromKeyCode(e.getKeyCode());
        switch (keyAction) {
            case BACK:
                // Back goes up a level only below root, on the first press, and when the list is
                // scrolled to its top or has no items. Otherwise the key falls through to the base
                // handling.
                if (!isAtRoot() && keyDown
                        && e.getRepeatCount() == 0
                        && ((((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition() == 0)
                        || (listView.getAdapter().getItemCount() == 0))) {
                    navigateBack();
                    return true;
                }

                break;

            case OK:
                // OK is consumed only when the subclass's enter action reports it acted.
                if (keyDown && performEnterAction()) {
                    return true;
                }
                break;
        }
        return super.onKey2(e, handled);
    }

    @Override
    public void handleMessage2(Message msg) {
        // 收藏状态变更的结果
        if (msg.what != 40000111) {
            super.handleMessage2(msg);
            return;
        }

        dismissLoading();

        BaseJson result = (BaseJson) msg.obj;
        if (result.isSuccessful()) {
            boolean mark = false;
            List<String> idList = (List<String>) result.getUserObject();
            for (String pickCode : idList) {
                for (RemoteFile file : adapter.getRequest().getItems()) {
                    if (file.getId().equals(pickCode)) {
                        file.setMark(!file.isMark());
                        mark = file.isMark();
                    }
                }
            }

            StarToast.showStar(getActivity(), mark);

            adapter.refresh();
        }
    }

    public void onEventMainThread(DownloadEvent event) {
        // The event's name is matched against item pick codes. Nameless events and lists without
        // loaded items are ignored.
        if (event == null || TextUtils.isEmpty(event.getName())) {
            return;
        }
        if (adapter == null || adapter.getRequest() == null || adapter.getRequest().getItems() == null) {
            return;
        }

        try {
            RemoteFile item = null;
            RemoteFile itemTmp = null;
            int itemPosition = adapter.getPage();

            // Fast path: the adapter's current page is checked first, after a bounds check, before
            // scanning the whole list.
            if (adapter.getPage() >= 0 && adapter.getRequest().getItems().size() > adapter.getPage()) {
                itemTmp = adapter.getRequest().getItem(adapter.getPage());
            }

            if (itemTmp != null && TextUtils.equals(itemTmp.getPickCode(), event.getName())) {
                item = adapter.getRequest().getItem(adapter.getPage());
            } else {
                int scanIndex = 0;
                // The scan stops at the first match and records its index, so the right row is
                // redrawn below.
                for (RemoteFile remoteFile : adapter.getRequest().getItems()) {
                    if (TextUtils.equals(remoteFile.getPickCode(), event.getName())) {
                        item = remoteFile;
                        itemPosition = scanIndex;
                        break;
                    }
                    scanIndex++;
                }
            }

            if (item != null) {
                // Stores the event index as the current time, 1 or 0 as the played-to-end flag,
                // and now in whole epoch seconds as the last time.
                item.setCurrentTime(event.getIndex());
                item.setPlayedEnd(event.isEnabled() ? 1 : 0);
                item.setLastTime((int) (System.currentTimeMillis() / 1000));
                adapter.setEnabled(true);
                adapter.notifyItemChanged(itemPosition);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int index, View view) {
        if (!NetworkUtils.isConnected(getContext())) {
            ToastUtil.showNetworkErrorAlt(getContext());
            return;
        }

        final DiskFileRequest request = adapter.getRequest();
        final Object item = request.getItem(index);
        if (item != null && (item instanceof RemoteFile)) {
            RemoteFile remoteFile = (RemoteFile) item;

            if (remoteFile.getType() == FileNodeType.FOLDER || remoteFile.getType() == FileNodeType.MULTI_FILE) {
                folderNavigated = true;
                openDirectory(remoteFile, null, null, null);
            } else if (remoteFile.getType() == FileNodeType.FILE) {
                openFileIfUploaded(remoteFile);
            }
        }
    }

    @Override
    public void onPathClick(View v) {
        // A path click goes up exactly one level, never straight to root.
        if (!isAtRoot()) {
            navigateBack();
        }
    }

    @Override
    public void onStartLoad(Bundle savedInstanceState) {
        super.onStartLoad(savedInstanceState);
    }

    @Override
    public void setDirectoryListener(OnDirectoryChangeListener listener) {
        pathListener = listener;
    }

    public DiskFileRequest getCurrentListing() {
        // Throws if no directory has been opened yet; check hasListing first.
        return navigationStack.current.listing;
    }

    public abstract ModuleType getCategoryType();

    public boolean hasListing() {
        return navigationStack.current != null;
    }

    public boolean hasNavigationState() {
        return navigationStack != null;
    }

    // 是否在根目录
    public boolean isAtRoot() {
        // Root means no history, even though a current state exists.
        return navigationStack.isHistoryEmpty();
    }

    public void setPathFilter(String filter) {
        this.pathFilter = filter;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setSortType(UploadSource sortType) {
        this.sortType = sortType;
    }

    public void setOpenInPlace(boolean openInPlace) {
        this.openInPlace = openInPlace;
    }

    @Override
    public boolean isListBelowFirstRow() {
        return listView != null && !listView.isFirstRow();
    }

    /**
     * history holds ancestor states with the oldest first, and current is never inside it. Being
     * an inner class, it saves and restores positions directly on the fragment's adapter.
     */
    public class PathStack {

        public BrowseState current;
        List<BrowseState> history = new ArrayList<>();

        PathStack() {
        }

        public BrowseState collapseHistory() {
            // history[0] is the first directory opened. With empty history, current is kept as it
            // is.
            if (history.size() > 0) {
                current = history.get(0);
            }

            history.clear();
            return current;
        }

        private void appendPathName(List<String> result, BrowseState browseState) {
            // Adds only the last path segment's name, and nothing when the state has no loaded
            // result or an empty path.
            if (browseState == null) return;
            if (browseState.listing == null || browseState.listing.getResult() == null) return;
            List<RemoteFilePath> paths = browseState.listing.getResult().getPath();
            if (paths != null && paths.size() > 0) {
                int lastIndex = paths.size() - 1;
                result.add(paths.get(lastIndex).getName());
            }
        }

        public List<String> getPathNames() {
            // Example: two history levels plus a current ALL listing give three names, or two if
            // the current listing has another category.
            ArrayList<String> pathNames = new ArrayList<>();
            for (BrowseState state : history) {
                appendPathName(pathNames, state);
            }

            if (current.listing.getType() == FileCategory.ALL) {
                appendPathName(pathNames, current);
            }
            return pathNames;
        }

        public BrowseState popState() {
            // Returns null with empty history, leaving current unchanged.
            if (history.size() == 0) return null;
            BrowseState state = history.get(history.size() - 1);
            history.remove(history.size() - 1);

            current = state;
            // Puts the adapter back on the item that was selected when this level was left.
            adapter.setPage(state.position);
            return state;
        }

        public void pushState(BrowseState next) {
            // Records the adapter's page on the outgoing state so popState can restore it.
            // scrollOffset and expanded are reset each time.
            if (current != null) {
                current.position = adapter.getPage();
                current.scrollOffset = 0;
                current.expanded = false;
                history.add(current);
            }
            current = next;
        }

        public boolean isHistoryEmpty() {
            return history.isEmpty();
        }

    }

    public class BrowseState {
        int position;
        int scrollOffset;
        boolean expanded;
        public DiskFileRequest listing;

        /**
         * Pulls pathFilter, sortType and folderNavigated at construction time. The request uses
         * pages of 16 and reports back to the adapter.
         */
        public BrowseState(FileAid aid, String cid, FileCategory category) {
            this.listing = new DiskFileRequest(null, adapter);
            this.listing.setAid(aid);
            this.listing.setCid(cid);
            this.listing.setType(category);
            this.listing.setPageSize(16);
            this.listing.setPathFilter(pathFilter);
            this.listing.setTransferMode(sortType);
            this.listing.setLocalOnly(folderNavigated);
        }

        public List<String> getPathNames() {
            // Returns every segment of this listing's path, and an empty list before its first
            // successful result.
            List<String> pathNames = new ArrayList<>();
            List<RemoteFilePath> paths = null;
            if (listing != null && listing.getResult() != null) {
                paths = listing.getResult().getPath();
            }
            if (paths != null) {
                for (int i = 0; i < paths.size(); i++) {
                    pathNames.add(paths.get(i).getName());
                }
            }
            return pathNames;
        }

    }

}
