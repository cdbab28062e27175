/*
 * Shows the photos for a location in a full-screen popup grid of five columns. Loading starts at
 * construction, under a cancellable loading dialog. This window acts as the adapter's MessageHost,
 * so the load result arrives in handleMessage2, which either swaps the grid for an empty or error
 * view or focuses the first photo. Cancelling the dialog dismisses the window. Unlike the
 * all-photos window, the shared layout's title is left untouched here. Creation goes only through
 * show, which assigns the activity and the callback.
 */
package app.photo.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverel.box.androidclient.R;
import com.melverel.box.base.json.BaseResult;

import app.files2.MediaUtil;
import photoadapter.LocationPhotosAdapter;
import app.ui.EmptyView2;
import app.ui.LoadingDialog;
import app.ui.MessageHost;
import app.util2.ResourceUtil;

public class LocationPhotosWindow extends PopupWindow implements MessageHost {

    private RecyclerView recyclerView;
    private Activity activity;
    private final View anchorView;

    private LocationPhotosWindow(View contentView, int width, int height, Activity activity) {
        // The final true argument makes the popup focusable.
        super(contentView, width, height, true);

        anchorView = contentView;
        this.adapter = new LocationPhotosAdapter(activity, this);

        recyclerView = contentView.findViewById(R.id.list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 5, LinearLayoutManager.VERTICAL, false);
        this.layoutManager = gridLayoutManager;
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingDecoration(activity));

        loadingDialog = new LoadingDialog(activity, true);
        // Cancelling the loading dialog dismisses this popup through onDialogCancel.
        loadingDialog.setOnCancelListener(this::onDialogCancel);

        adapter.loadData();
        loadingDialog.show();
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(Context context) {
            // Each cell gets half of x18 on every side, so adjacent cells end up a full x18 apart.
            // For example, x18 = 18 px gives 9 px per side and 18 px between cells.
            this.spacing = context.getResources().getDimensionPixelSize(R.dimen.x18) / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    private void focusFirstItem() {
        // Returns quietly when position 0 has no view yet, which happens before the grid has laid
        // it out.
        View itemView = layoutManager.findViewByPosition(0);
        if (itemView != null) {
            itemView.requestFocus();
        }
    }

    /**
     * Sizes the window to the full screen and installs the callback on the adapter. It then
     * applies outside-touch dismissal, the dialog animation and a transparent background, and
     * centers the window on the activity's decor view.
     */
    public static LocationPhotosWindow show(Activity activity, LocationPhotosAdapter.Callback callback) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.photo_location_list_window, null);
        int width = (int) MediaUtil.getScreenWidth(activity);
        int height = (int) MediaUtil.getScreenHeight(activity);
        LocationPhotosWindow window = new LocationPhotosWindow(contentView, width, height, activity);
        window.activity = activity;
        window.adapter.setCallback(callback);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.update();
        window.setTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        View decorView = activity.getWindow().getDecorView();
        window.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        return window;
    }

    private LoadingDialog loadingDialog;
    private EmptyView2 emptyView;

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 130000111: {
                loadingDialog.dismiss();
                BaseResult result = (BaseResult) msg.obj;
                // For an empty grid, the list is hidden and one empty view is created lazily
                // inside the content view, then reused. A successful load shows the no-picture
                // message. A failed load shows the server's error text, or the generic network
                // message when that text is empty.
                if (adapter.getItemCount() == 0) {//没有图片了
                    recyclerView.setVisibility(View.GONE);
                    if (emptyView == null) {
                        emptyView = EmptyView2.create(anchorView.getContext(), (ViewGroup) anchorView);
                    }
                    if (result.isSuccessful()) {
                        emptyView.showMessageRes(R.string.photo_location_no_picture, R.mipmap.box_photo_nopic);
                    } else {
                        emptyView.showMessage(TextUtils.isEmpty(result.getErrorMessage()) ? ResourceUtil.getString(R.string.network_exception_message) : result.getErrorMessage(), R.mipmap.listempty_icon_network_error);
                    }
                } else if (result.isSuccessful()) {
                    // Waits 100 ms so the first cell can be laid out before it takes focus.
                    recyclerView.postDelayed(this::focusFirstItem, 100);
                }
            }
            break;
        }
    }

    private LocationPhotosAdapter adapter;

    private void onDialogCancel(DialogInterface dialog) {
        dismiss();
    }

    RecyclerView.LayoutManager layoutManager;

    @Override
    public boolean isActive() {
        // False once the hosting activity is finishing or destroyed, so late results are ignored.
        return activity == null || (!activity.isFinishing() && !activity.isDestroyed());
    }

}
