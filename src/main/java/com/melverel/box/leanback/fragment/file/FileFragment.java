/*
 * Adds a remote-menu layer over the home disk file list. The MENU key opens a file menu whose
 * choices reset navigation, open search, change sorting or switch to a media category. A sort
 * choice is saved for the current folder through TvSettingsModel, and the reply either refreshes
 * the listing or reports failure. The current sort mode and its title are derived from the current
 * listing's request each time they are needed.
 */
package com.melverel.box.leanback.fragment.file;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.activity.DiskFileSearchActivity;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.base.json.JsonResult;
import com.melverel.box.diskfile.DiskFileRequest;
import com.melverel.box.diskfile.FileCategory;

import java.util.concurrent.TimeUnit;

import app.disk.browse.HomeDiskFileFragment;
import app.module.ModuleType;
import ui.popup.FileMenuDialog;
import ui.popup.FileSortDialog;
import app.util2.ActivityNavigator;
import app.files2.MediaUtil;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

public class FileFragment extends HomeDiskFileFragment {

    @Override
    public boolean onKey2(KeyEvent event, boolean onShowingItem) {
        // MENU is consumed on both key down and key up so the parent never sees it, but the menu
        // opens only on key down, once per press.
        boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                if(isKeyDown) {
                    showFileMenu();
                }
                return true;
            default:
                return super.onKey2(event, onShowingItem);
        }
    }

    private void showFileMenu() {
        FileMenuDialog.showFileMenu(getActivity(), isAtRoot(), getSortTitle()).setListener(this::dispatchMenuAction);
        // About 800 ms after the menu opens, a toast with the back-press tip appears on the main
        // thread; errors are only printed.
        rx.Observable.timer(800L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showBackPressTip, Throwable::printStackTrace);


    }

    private void showBackPressTip(Long time) {
        ToastUtil.showToast(getContext(), ResourceUtil.getString(R.string.press_back_tip));
    }

    /**
     * Each category entry goes to handleRootBack with the matching FileCategory; any entry not
     * listed does nothing.
     */
    private void dispatchMenuAction(FileMenuDialog.FileMenuType actionId) {
        switch (actionId) {
            case HOMEPAGE:
                // 回到初始状态
                resetNavigation();
                break;
            case SEARCH:
                ActivityNavigator.startActivity(getActivity(), DiskFileSearchActivity.class);
                break;

            case SORT: {
                // The dialog starts from the current sort key and flag, and its result is passed
                // to saveSortOrder.
                FileSortDialog.showSortDialog(
                                getActivity(),
                                getSortMode(),
                                isDescending()
                        )
                        .setListener(
                                (sortMode, defaultSort, folderTop, descending) -> {
                                    saveSortOrder(sortMode, defaultSort, folderTop, descending);
                                }
                        );
            }
            break;
        case VIDEO: {
            handleRootBack(FileCategory.VIDEO);
        }
        break;
        case MUSIC: {
            handleRootBack(FileCategory.MUSIC);
        }
        break;
        case PICTURE: {
            handleRootBack(FileCategory.PICTURE);
        }
        break;
        case DOCUMENT: {
            handleRootBack(FileCategory.DOCUMENT);
        }
        break;
        case APPLICATION: {
            handleRootBack(FileCategory.APPLICATION);
        }
        break;
            default:
                        break;
        }
    }

    @SuppressLint("HandlerLeak")
    private void saveSortOrder(int sortMode, String defaultSort, int folderTop, boolean descending) {
        // Without a network connection nothing is sent and only a network error is shown.
        if (MediaUtil.isNetworkConnected(getActivity())) {
            // The setting is stored for the cid of the current listing, and the Handler receives
            // the reply.
            TvSettingsModel.getInstance().saveSort(getCurrentListing().getCid(), defaultSort, folderTop, descending, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // 60001004：排序保存结果
                    if (FileFragment.this.getActivity() != null && !FileFragment.this.getActivity().isFinishing()
                            && message.what == 60001004) {
                        // The check above drops replies that arrive after the activity is gone or
                        // finishing. For the rest, isState on the JsonResult picks the branch, and
                        // only success reloads the listing.
                        if (((JsonResult) message.obj).isState()) {
                            ToastUtil.showToast(FileFragment.this.getActivity(),
                                    FileFragment.this.getString(R.string.file_sort_sync_success));
                            FileFragment.this.refreshListing();
                        } else {
                            ToastUtil.showToast(FileFragment.this.getActivity(),
                                    FileFragment.this.getString(R.string.file_sort_sync_failed));
                        }
                    }
                }
            });
        } else {
            ToastUtil.showNetworkError(getActivity());
        }
    }

    // 获取 FileSortDialog.getSortTitleRes 的资源并转换为字符串
    public String getSortTitle () {
        // Maps the same sort key that getSortMode returns to a string resource and resolves it.
        return getString(FileSortDialog.getSortTitleRes(getSortMode()));
    }

    public int getSortMode () {
        DiskFileRequest request = getCurrentListing();
        // The key combines the current listing's sort order and direction, so it reflects the
        // folder now shown.
        return FileSortDialog.getSortKey(request.getSortOrder(), request.getSortDirection());
    }

    public boolean isDescending () {
        DiskFileRequest request = getCurrentListing();
        return request.isFolderMix();
    }

    @Override
    public ModuleType getCategoryType() {
        // Reports the FILE module type regardless of which category is being browsed.
        return ModuleType.FILE;
    }
}
