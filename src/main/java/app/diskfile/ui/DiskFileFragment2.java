/*
 * Shows the favorites file list as a home-screen fragment built on HomeDiskFileFragment, and
 * reports its module as ModuleType.RECENT. The menu key opens a FileMenuDialog, and
 * handleMenuAction acts on the choice: it resets navigation, opens search for the current folder,
 * switches category through handleRootBack, or opens a sort dialog. saveSortOrder stores the sort
 * result through TvSettingsModel and then reloads the list. notifyPathChanged turns the navigation
 * stack into a breadcrumb for pathListener, and handleMessage2 drops deleted records from the
 * adapter while at the root. The sort paths read getCurrentListing() directly, so a listing must
 * be loaded before they run.
 */
package app.diskfile.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.disk.browse.HomeDiskFileFragment;
import app.module.ModuleType;
import app.util2.ActivityNavigator;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileSearchActivity;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.JsonResult;
import com.melverel.box.diskfile.DiskFileRequest;
import com.melverel.box.diskfile.FileCategory;
import com.melverel.box.diskfile.PagedFileRequest;
import com.melverel.box.leanback.view.NavigationMenuBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ui.popup.FileMenuDialog;
import ui.popup.FileSortDialog;

/**
 * 收藏文件列表界面Fragment
 * 支持文件的浏览、搜索和排序
 */
public class DiskFileFragment2 extends HomeDiskFileFragment {

    public DiskFileFragment2() {
        setTitle(R.string.file_fav);
        setSelectMode(true);
    }

    /** 获取当前文件夹的 cid */
    private String getSearchCid() {
        DiskFileRequest listing = getCurrentListing();
        return listing != null ? listing.getCid() : null;
    }

    /** 聚焦第一个列表项 */
    private void focusFirstItem() {
        // getPage is used here as the selected item index; any value outside 0..itemCount-1 is
        // reset to the first item, such as -1, or 5 when only 3 items remain.
        if (adapter.getPage() < 0 || adapter.getPage() >= adapter.getItemCount()) {
            adapter.setPage(0); // 设置默认选中项
        }

        // Before the RecyclerView has laid out children, getChildAt(0) is null, so focus goes to
        // the list itself instead.
        if (listView.getChildAt(0) != null) {
            listView.getChildAt(0).requestFocus();
        } else {
            listView.requestFocus();
        }
    }

    /** 请求子项焦点 */
    private void requestFirstChildFocus() {
        if (listView.getChildAt(0) != null) {
            listView.getChildAt(0).requestFocus();
        }
    }

    /** 处理菜单项点击 */
    private void handleMenuAction(FileMenuDialog.FileMenuType menuTag) {
        switch (menuTag) {
            case HOMEPAGE: // 返回首页
                resetNavigation();
                break;
            case SEARCH: // 搜索功能
                String cid = getSearchCid();
                // With a null or empty cid, including when no listing is loaded, the search
                // activity starts without a folder argument.
                if (!TextUtils.isEmpty(cid)) {
                    ActivityNavigator.startActivityWithCid(getActivity(), DiskFileSearchActivity.class, cid);
                } else {
                    ActivityNavigator.startActivity(getActivity(), DiskFileSearchActivity.class);
                }
                break;

            // 分类快速筛选
            case VIDEO:
                handleRootBack(FileCategory.VIDEO);
                break;
            case MUSIC:
                handleRootBack(FileCategory.MUSIC);
                break;
            case PICTURE:
                handleRootBack(FileCategory.PICTURE);
                break;
            case DOCUMENT:
                handleRootBack(FileCategory.DOCUMENT);
                break;
            case APPLICATION:
                handleRootBack(FileCategory.APPLICATION);
                break;

            // isFolderMix is read straight from getCurrentListing(); showOptionsMenu opens this
            // menu only after hasListing() returns true.
            case SORT: // 排序设置
                FileSortDialog.showSortDialog(getActivity(), getSortType(), getCurrentListing().isFolderMix())
                        .setListener((sortKey, folderTop, sortOrder, ascending) -> saveSortOrder(sortKey, folderTop, sortOrder, ascending));
                break;
        }
    }

    /** 保存排序设置 */
    @SuppressLint("HandlerLeak")
    private void saveSortOrder(int sortKey, String folderTop, int sortOrder, boolean ascending) {
        // Without a network nothing is sent and only the network error toast shows, so the choice
        // made in the dialog is dropped.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // new Handler() binds to the calling thread's looper, so handleMessage runs on that
            // thread; it checks that the activity is still alive because the reply can arrive
            // after the screen has closed.
            TvSettingsModel.getInstance().saveSort(getCurrentListing().getCid(), folderTop, sortOrder, ascending, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Only the save-settings reply is handled; on success, refreshListing reloads
                    // the list so the saved order is shown.
                    if(msg.what == R.id.id_msg_disk_save_seting) {
                        JsonResult jr = (JsonResult) msg.obj;
                        if (jr.isState()) {
                            ToastUtil.showToast(getActivity(), getString(R.string.file_sort_sync_success));
                            refreshListing(); // 刷新列表
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.file_sort_sync_failed));
                        }
                    }
                }
            });
        } else {
            ToastUtil.showNetworkErrorAlt(getActivity());
        }
    }

    @Override
    public void notifyPathChanged() {
        if (pathListener != null) {
            List<String> path = new ArrayList<>();
            List<String> paramTitles = new ArrayList<>();
            String title = ResourceUtil.getString(R.string.file_fav);
            path.add(title);
            paramTitles.add(title);
            if (!isAtRoot() && navigationStack != null) {
                List<String> pathNames = navigationStack.getPathNames();
                if (pathNames != null && pathNames.size() > 0) {

                    // Index 0 of pathNames is skipped because the favorites title added above
                    // takes its place; for example, [root, A, B] gives the breadcrumb [favorites,
                    // A, B].
                    for (int i = 1; i < pathNames.size(); i++) {
                        String name = pathNames.get(i);
                        path.add(name);
                        paramTitles.add(name);
                    }
                }

                // Inside a folder the category comes from the current listing's type; at the root,
                // or when the stack has no current listing, FAVORITE is reported.
                if (navigationStack.current != null && navigationStack.current.listing != null) {
                    FileCategory paramCategory = navigationStack.current.listing.getType();
                    pathListener.onDirectoryChanged(this, path, paramTitles, paramCategory);
                    return;
                }

            }
            pathListener.onDirectoryChanged(this, path, paramTitles, FileCategory.FAVORITE);
        }
    }

    @Override
    public void onLoaded(PagedFileRequest pagedRequest) {
        super.onLoaded(pagedRequest);
        if (pagedRequest.isSuccessful() && adapter != null && adapter.getItemCount() > 0
                && NavigationMenuBar.recentTipShown) {
            // Posted so focusing runs after this call returns; only done for a successful,
            // non-empty load once the user has entered Recent, as the parent's onLoaded does.
            listView.post(this::focusFirstItem);
        }
    }

    @Override
    public boolean onKey2(KeyEvent event, boolean fly) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // 处理菜单键显示选项菜单
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // MENU is consumed on both down and up so the parent never sees it, but the menu opens
            // only on the down event, once per press.
            if (down) {
                showOptionsMenu();
            }
            return true;
        }
        return super.onKey2(event, fly);
    }

    /** 获取当前排序方式 */
    public int getSortType() {
        DiskFileRequest listing = getCurrentListing();
        // FileSortDialog folds the listing's sort order and direction into one key, which both
        // getSortTitle and the sort dialog use.
        return FileSortDialog.getSortKey(listing.getSortOrder(), listing.getSortDirection());
    }

    public boolean isListAtTop2() {
        // Also true when there is no list or the layout manager is not linear; with no items,
        // findFirstVisibleItemPosition returns NO_POSITION, so an empty list reports false.
        return listView == null || !(listView.getLayoutManager() instanceof LinearLayoutManager) || ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
    }

    @Override
    public void handleMessage2(Message message) {
        super.handleMessage2(message);
        switch (message.what) {
            case R.id.id_msg_new_view_del_record:
                BaseJson baseJson = (BaseJson) message.obj;
                // Removal runs only at the root and only for a successful reply; the user object
                // is read as the list of deleted ids.
                if (baseJson.isSuccessful() && isAtRoot()) {
                   List<String> id = (List<String>) baseJson.getUserObject();
                    // 从列表中移除返回的 id 对应的文件
                   Iterator<RemoteFile> it  = adapter.getRequest().getItems().iterator();
                    // Each item is compared with every id, and break stops after the first match
                    // so each item is removed at most once, through the iterator.
                    while ( it.hasNext()) {
                        RemoteFile item = it.next();
                        for ( String key  : id) {
                            if (item.getId().equals(key)){
                                it.remove();
                                // When the removed item was the last one left to iterate, the page
                                // is set to getCount() - 1 so the selection moves back from the
                                // removed end.
                                if (!it.hasNext()){
                                    adapter.setPage(adapter.getCount() - 1);
                                }
                                break;
                            }
                        }
                    }
                    // An emptied list goes back through onLoaded with the same request, so the
                    // loaded-list handling runs again for the now empty list.
                    if (adapter.getItemCount() == 0){
                        onLoaded(adapter.getRequest());
                    }


                }


                break;
        }
    }

    /** 请求列表焦点 */
    public void requestListFocus() {
        // Focus goes to the list at once, and the first child is focused in a posted step, after
        // layout has created it.
        if (listView != null) {
            listView.requestFocus();
            if (adapter != null && adapter.getItemCount() > 0) {
                listView.post(this::requestFirstChildFocus);
            }
        }
    }

    /** 显示选项菜单 */
    public void showOptionsMenu() {
        if (!hasListing()) {
            return;
        }
        FileMenuDialog.showFileMenu(getActivity(), isAtRoot(), getSortTitle())
                .setListener(this::handleMenuAction);
        // 800 ms after the menu opens, the back-key tip is shown on the main thread; errors from
        // the timer are only printed.
        rx.Observable.timer(800L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showBackPressTip, Throwable::printStackTrace);
    }

    /** 显示返回键提示 */
    private void showBackPressTip(Long aLong) {
        ToastUtil.showToast(getContext(), ResourceUtil.getString(R.string.press_back_tip));
    }

    @Override
    public ModuleType getCategoryType() {
        return ModuleType.RECENT;
    }

    /** 获取排序标题 */
    public String getSortTitle() {
        return getString(FileSortDialog.getSortTitleRes(getSortType()));
    }
}
