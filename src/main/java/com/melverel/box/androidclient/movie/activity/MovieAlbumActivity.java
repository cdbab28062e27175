/*
 * Hosts the album list fragment under a visible title bar and implements LoadingView with one
 * LoadingDialog. onCreate registers the activity with ActivityStack and inflates the shared
 * fragment layout. It then adds the fragment to the container and moves the container down 50dp.
 * onDestroy unregisters the activity.
 */
package com.melverel.box.androidclient.movie.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import app.files2.ActivityStack;
import com.melverel.box.androidclient.common.DimensionUtil;
import com.melverel.box.androidclient.movie.fragment.LoadingView;
import com.melverel.box.androidclient.movie.fragment.MovieAlbumFragment;
import app.ui.LoadingDialog;

public class MovieAlbumActivity extends FragmentActivity implements LoadingView {
    private MovieAlbumFragment albumFragment;
    private View container;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setContentView(R.layout.layout_of_base_fragment_activity);
        ((TextView) findViewById(R.id.movieAlbumtitle)).setText("我的影集");
        findViewById(R.id.toplayout).setVisibility(View.VISIBLE);
        this.albumFragment = new MovieAlbumFragment();
        // The dialog is built in onCreate because commit() runs asynchronously, so the fragment
        // attaches later, and both loading methods dereference this field without a null check.
        this.loadingDialog = new LoadingDialog(this, R.style.dialog, false);
        getSupportFragmentManager().beginTransaction().add(R.id.container, this.albumFragment).commit();
        this.container = findViewById(R.id.container);
        // The cast requires the container's parent to be a RelativeLayout. The 50dp margin is
        // converted to pixels for the current screen density.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
        layoutParams.topMargin = DimensionUtil.dpToPx(this, 50.0f);
        this.container.setLayoutParams(layoutParams);
    }

    @Override
    public void showLoading() {
        // The isShowing checks make repeated calls harmless: a second show does nothing, and
        // hiding a dialog that is not showing does nothing.
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }
}
