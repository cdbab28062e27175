/*
 * Shows a playlist grid as a popup on the right edge of an activity, and drives a loading dialog
 * and error toasts from events the adapter reports. The constructor inflates the layout, wires the
 * adapter and item clicks to the grid, registers an internal callback on the adapter and sizes the
 * popup from the activity's decor view. Dismissal detaches that callback from the adapter, then
 * forwards to any listener given through setOnDismissListener. That setter is overridden, so
 * callers can't replace the internal dismiss handling.
 */
package movie.subtitle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.BaseResult;

import listener.PlayListListener;
import app.movie.popup.PlayListAdapter;
import app.ui.LoadingDialog;
import app.util2.ToastUtil;

public class MovieSubWindow extends PopupWindow {

    private Activity activity = null;

    private ViewGroup listBackground = null;
    private GridView listView = null;
    private PlayListAdapter adapter = null;
    private PopupWindow.OnDismissListener dismissListener = null;

    LoadingDialog loadingDialog;

    /**
     * The context must be an Activity; it is cast both to size the popup and to show toasts.
     */
    public MovieSubWindow(Context context, PlayListAdapter adapter, AdapterView.OnItemClickListener listener) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_of_movie_sub_window, null);
        listBackground = (ViewGroup) root.findViewById(R.id.list_bg_layout);
        listView = (GridView) root.findViewById(R.id.list);

        this.adapter = adapter;
        adapter.setListener(callback);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);


        setContentView(root);
        activity = (Activity) context;
        configure((Activity) context);

        loadingDialog = new LoadingDialog(context, false);
    }

    /**
     * 关闭加载框对话框
     */
    private void dismissLoading() {
        // Guarded so a completion or error event with no dialog on screen does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void configure(Activity context) {
        View view = context.getWindow().getDecorView();
        // The decor view should already be laid out, since its current size sets the popup; e.g.
        // 1920x1080 gives width 960 + 70 = 1030 and height 1080.
        int w = view.getWidth(), h = view.getHeight();
        int fix = 70;

        // 设置显示尺寸
        setWidth((int) (w * 0.5F) + fix);
        setHeight(h);
        // 设置背景、动画、焦点、Touch模式、屏幕外消失
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popAnimationRightPush);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        // 刷新范围
        update();

        // Calls the superclass setter directly because this class's own setOnDismissListener only
        // stores the external listener.
        super.setOnDismissListener(() -> onDismissed());
    }

    private void onDismissed() {
        // Detaching the callback stops adapter events from opening the dialog or toasts while the
        // popup is closed.
        adapter.setListener(null);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Field initialisers run before the constructor body, so this is already non-null when the
     * constructor hands it to the adapter.
     */
    private PlayListListener callback = (int what, Object data) -> onEvent(what, data);

    // 1: 开始加载, 2: 加载完成, 3: 加载出错
    private void onEvent(int what, Object data) {
        // For what == 3, data must be a BaseResult.
        if (what == 1) {
            showLoading();
        } else if (what == 2) {
            dismissLoading();
        } else if (what == 3) {
            dismissLoading();
            ToastUtil.showToast(activity, ((BaseResult) data).getErrorMessage());
        }
    }

    private void showLoading() {
        // A repeated start event leaves a dialog already on screen alone.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Each call scrolls to the adapter's current index and installs a fresh key listener on the
     * grid.
     */
    public void show(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
        listView.setSelection(adapter.findCurrentIndex());

        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a MENU key-down while showing closes the popup; the listener then removes
                // itself and consumes the event, and other keys go on to the grid.
                if (keyCode == KeyEvent.KEYCODE_MENU &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        isShowing()) {
                    dismiss();
                    listView.setOnKeyListener(null);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // Stored rather than passed to the superclass; onDismissed calls it after detaching the
        // adapter callback.
        this.dismissListener = listener;
    }
}
