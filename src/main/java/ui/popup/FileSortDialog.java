/*
 * Centred dialog fragment that lists six sort choices (time, name and size, each ascending or
 * descending) and a folder-on-top toggle. showSortDialog stores the current sort key and toggle
 * state as arguments, and onCreate reads them back. onCreateView maps each key to its row and
 * focuses the current one, then onActivityCreated underlines that row and sets the toggle text.
 * Any click, including the toggle, sends the resulting key, field name, order and toggle state to
 * the listener and closes the dialog. The static helpers convert a field name and order into a
 * key, and a key into its title resource.
 */
package ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.RemoteKeyMapper;

import app.files2.MediaUtil;

import java.util.HashMap;

/***
 * 弹出排序选择列表
 */
public class FileSortDialog extends DialogFragment {

    /**
     * Maps each sort key from 1 to 6 to its row. It is filled in onCreateView and read in
     * onActivityCreated, so it must be filled before onActivityCreated runs.
     */
    HashMap<Integer, FrameLayout> layoutsByKey = new HashMap<Integer, FrameLayout>();
    // Sort keys: 1 time asc, 2 time desc, 3 name asc, 4 name desc, 5 size asc, 6 size desc; 0 means unset
    private int sortKey = 2;
    /**
     * Starts true, is replaced by the argument in onCreate, and is flipped by the folder-on-top
     * row.
     */
    private boolean folderTop = true;
    private TextView folderTopText;

    /**
     * onCreateView looks up the row for sortMode and calls requestFocus on it, so sortMode needs
     * to be between 1 and 6; 0 or any other value matches no row.
     */
    public static FileSortDialog showSortDialog(Activity activity, int sortMode, boolean folderTop) {
        Bundle bundle = new Bundle();
        FileSortDialog sortDialog = new FileSortDialog();
        bundle.putInt("sort_key", sortMode);
        bundle.putBoolean("is_folder_top", folderTop);
        sortDialog.setArguments(bundle);
        sortDialog.show(activity.getFragmentManager(), FileSortDialog.class.getSimpleName());
        return sortDialog;
    }

    // order: 0 is descending, any other value ascending
    public static int getSortKey(String name, int order) {
        // For example, ("file_name", 0) gives 4, ("file_size", 7) gives 5 and ("user_ptime", 0)
        // gives 2. Any other name gives 2 whatever the order is.
        if ("file_name".equals(name)) {
            return order == 0 ? 4 : 3;
        }

        if ("file_size".equals(name)) {
            return order == 0 ? 6 : 5;
        }

        return "user_ptime".equals(name) ? (order == 0 ? 2 : 1) : 2;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An unset key of 0 is treated as time descending. Clicking a sort row replaces the
            // key, while the folder row keeps the current key and only flips the flag.
            int newSortKey = sortKey == 0 ? 2 : sortKey;
            switch (v.getId()) {
                case R.id.item_sort_time_desc:
                    newSortKey = 2;
                    break;
                case R.id.item_sort_time_asc:
                    newSortKey = 1;
                    break;
                case R.id.item_sort_name_asc:
                    newSortKey = 3;
                    break;
                case R.id.item_sort_name_desc:
                    newSortKey = 4;
                    break;
                case R.id.item_sort_size_asc:
                    newSortKey = 5;
                    break;
                case R.id.item_sort_size_desc:
                    newSortKey = 6;
                    break;
                case R.id.fl_sort_folder_top:
                    //切换目录置顶状态
                    folderTop = !folderTop;
                    folderTopText.setText(getString(folderTop ? R.string.file_sort_folder_top_turn_on : R.string.file_sort_folder_top_turn_off));
                    break;
            }

            // Because every click reports and closes, toggling folder-on-top also closes the
            // dialog. For example, with key 3 and folder-on-top set to true, clicking the toggle
            // reports (3, "file_name", 1, false).
            if (listener != null) {
                listener.onSortChanged(newSortKey, getSortName(newSortKey), getSortOrder(newSortKey), folderTop);
            }
            dismiss();
        }
    };

    /**
     * Any key outside 1 to 6, including 0, falls back to the time-descending title, which matches
     * the fallback of 2 used by getSortKey and the click handler.
     */
    public static int getSortTitleRes(int sortKey) {
        switch (sortKey) {
            case 2:
                return R.string.file_sort_time_desc;
            case 1:
                return R.string.file_sort_time_asc;
            case 3:
                return R.string.file_sort_name_asc;
            case 4:
                return R.string.file_sort_name_desc;
            case 5:
                return R.string.file_sort_size_asc;
            case 6:
                return R.string.file_sort_size_desc;
        }
        return R.string.file_sort_time_desc;
    }

    /**
     * Draws an x6-high bar along the bottom edge of the given row. A null row, for a key that has
     * no row, is ignored.
     */
    private void addDivider(FrameLayout item) {
        if (item == null) return;
        View divider = new View(getActivity());
        divider.setBackgroundColor(Color.parseColor("#FF00A1FF"));
        int height = (int) getResources().getDimension(R.dimen.x6);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.BOTTOM;
        item.addView(divider, params);
    }

    /**
     * MENU is consumed on both press and release but closes the dialog only on press. Other keys
     * return false so the dialog handles them as usual, including BACK.
     */
    private boolean onMenuKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        RemoteKeyMapper.KeyAction keyAction = RemoteKeyMapper.fromKeyCode(keyCode);
        if (keyAction == RemoteKeyMapper.KeyAction.MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                dismiss();
            }
            return true;
        }
        return false;
    }

    private OnSortChangedListener listener;

    public interface OnSortChangedListener {
        void onSortChanged(int sortKey, String sortName, int sortOrder, boolean folderTop);
    }

    /**
     * Keys 3 and 4 map to "file_name" and keys 5 and 6 to "file_size". Every other key, including
     * 1, 2 and 0, maps to "user_ptime".
     */
    private String getSortName(int sortKey) {
        switch (sortKey) {
            case 4:
            case 3:
                return "file_name";
            case 6:
            case 5:
                return "file_size";
            default:
                return "user_ptime";
        }
    }

    // 1 for ascending, 0 for descending
    private int getSortOrder(int sortKey) {
        // The odd keys 1, 3 and 5 are ascending and everything else is descending. Together with
        // getSortName this reverses getSortKey: key 4 gives ("file_name", 0), and getSortKey turns
        // that back into 4.
        switch (sortKey) {
            case 3:
            case 1:
            case 5:
                return 1;
        }
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key defaults to time descending. getArguments() must not be null, which
        // showSortDialog ensures.
        sortKey = getArguments().getInt("sort_key", 2);
        folderTop = getArguments().getBoolean("is_folder_top", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.menu_file_sort_pop, container, false);
        FrameLayout itemTimeDesc = (FrameLayout) root.findViewById(R.id.item_sort_time_desc);
        FrameLayout itemTimeAsc = (FrameLayout) root.findViewById(R.id.item_sort_time_asc);
        FrameLayout itemNameAsc = (FrameLayout) root.findViewById(R.id.item_sort_name_asc);
        FrameLayout itemNameDesc = (FrameLayout) root.findViewById(R.id.item_sort_name_desc);
        FrameLayout itemSizeDesc = (FrameLayout) root.findViewById(R.id.item_sort_size_desc);
        FrameLayout itemSizeAsc = (FrameLayout) root.findViewById(R.id.item_sort_size_asc);
        FrameLayout itemFolderTop = (FrameLayout) root.findViewById(R.id.fl_sort_folder_top);
        folderTopText = (TextView) root.findViewById(R.id.tv_sort_folder_top);
        MediaUtil.setViewsNotFocusable(itemTimeDesc, itemTimeAsc, itemNameDesc, itemNameAsc, itemSizeDesc, itemSizeAsc);
        layoutsByKey.put(2, itemTimeDesc);
        layoutsByKey.put(1, itemTimeAsc);
        layoutsByKey.put(3, itemNameAsc);
        layoutsByKey.put(4, itemNameDesc);
        layoutsByKey.put(6, itemSizeDesc);
        layoutsByKey.put(5, itemSizeAsc);
        bindClick(itemTimeDesc);
        bindClick(itemTimeAsc);
        bindClick(itemNameAsc);
        bindClick(itemNameDesc);
        bindClick(itemSizeDesc);
        bindClick(itemSizeAsc);
        bindClick(itemFolderTop);
        // The row for the current key takes focus before the window is shown.
        layoutsByKey.get(sortKey).requestFocus();

        getDialog().setOnKeyListener((dialog, keyCode, event) -> onMenuKey(dialog, keyCode, event));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the row for the initial key is underlined, and the underline does not move when
        // focus moves.
        addDivider(layoutsByKey.get(sortKey));
        // The toggle text reflects the initial state here, and the click handler updates it again
        // on each toggle.
        folderTopText.setText(getString(folderTop ? R.string.file_sort_folder_top_turn_on : R.string.file_sort_folder_top_turn_off));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has started. The dialog is centred and full
        // width, with its height left as the window's default.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.dimAmount = getResources().getInteger(R.integer.window_background_dim) / 100f;
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void bindClick(View item) {
        item.setOnClickListener(itemClickListener);
    }

    /**
     * Unlike FileMenuDialog, this setter does not return the dialog, so it has to be called on the
     * instance returned by showSortDialog.
     */
    public void setListener(OnSortChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
