/*
 * A popup that slides in from the left and shows a grid of songs. The constructor inflates the
 * layout, binds the adapter and click listener, and reads the activity's decor size to make the
 * popup full height. setBlurBackground uses that same size to cut a matching strip from a bitmap
 * for the background. showAtActivity anchors the popup to the left edge, selects the playing song
 * and lets the Menu key close it. The context must be an Activity, since the constructor casts it.
 */
package app.ui3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import callback.MusicHost;
import app.ui4.MusicListAdapter;
import music.Song;

/**
 * 从左侧弹出的歌曲列表
 */
public class MusicPlayPopup extends PopupWindow {

    private WeakReference<Drawable> blurSourceRef;

    private Context context;

    private GridView songList;

    private MusicListAdapter adapter;

    private TextView titleView;


    public MusicPlayPopup(Context context, String title, ArrayList<Song> songlist, final AdapterView.OnItemClickListener clickListener, MusicHost album) {
        this.context = context;
        // Must be set before applyWindowSettings, which uses it as the popup width.
        popupWidth = (int) context.getResources().getDimension(R.dimen.x320);
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.music_play_pop_list, null);
        songList = (GridView) popupView.findViewById(R.id.music_list);
        titleView = (TextView) popupView.findViewById(R.id.tv_title);
        titleView.setText(title);
        adapter = new MusicListAdapter(context, songlist, album);
        songList.setAdapter(adapter);
        songList.setOnItemClickListener(clickListener);
        setContentView(popupView);
        applyWindowSettings((Activity) context);
    }

    /**
     * 主窗口宽
     */
    private int decorWidth;

    /**
     * 主窗口高
     */
    private int decorHeight;

    /**
     * 弹出窗口容器宽度
     */
    private int popupWidth;

    private void applyWindowSettings(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // The size is read once at construction. If the window has not been laid out yet, getWidth
        // and getHeight return 0.
        decorWidth = decorView.getWidth();
        decorHeight = decorView.getHeight();
        setWidth(popupWidth);
        setHeight(decorHeight);
        // A background drawable is set so the PopupWindow can dismiss on outside touches;
        // setBlurBackground may replace it later.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popAnimationLeftPush);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        // Applies the size, focus and touch settings to the popup.
        update();
    }


    public void setBlurBackground(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            // The weak reference only remembers the last drawable, so the same one is not cropped
            // twice, without keeping it alive.
            if (blurSourceRef != null && blurSourceRef.get() == drawable) {
                return;
            }
            blurSourceRef = new WeakReference<>(drawable);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {

                int originW = bitmap.getWidth();
                int originH = bitmap.getHeight();
                float whRatio = decorHeight * 1.0f / decorWidth;
                // The strip has the decor's aspect ratio and the popup's share of its width, taken
                // from the right edge. A 1920x1080 bitmap and decor with a 320 blur width gives
                // targetH 1080, popW 320, x 1600, y 0.
                int targetH = (int) (originW * whRatio);
                float popRatio = context.getResources().getDimension(R.dimen.music_play_pop_window_blur_bg_width) * 1.0f / decorWidth;
                int popW = (int) (originW * popRatio);
                int x = originW - popW;
                int y = (originH - targetH) / 2;
                // When the computed strip is wider or taller than the bitmap, the negative origin
                // is clamped to 0.
                if (x <= 0) {
                    x = 0;
                }
                if (y <= 0) {
                    y = 0;
                }
                setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(bitmap, x, y, popW, targetH)));
            }
        }
    }

    public void showAtActivity(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        showAtLocation(decorView, Gravity.LEFT, 0, 0);

        // Selects the playing song's row so it is visible when the list opens.
        int index = adapter.findPlayingIndex();
        songList.setSelection(index);

        songList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Menu down, the popup closes and this listener is removed so it does not
                // outlive the dismissed popup.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isShowing()) {
                        dismiss();
                        songList.setOnKeyListener(null);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void refreshList(){
        adapter.notifyDataSetChanged();
    }
}
