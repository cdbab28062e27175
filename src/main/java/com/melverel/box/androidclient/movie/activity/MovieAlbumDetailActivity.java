/*
 * Shows one album's detail fragment, built from the "cid" intent extra, with the "title" extra as
 * the top bar text. The layout, the ActivityStack registration and the 50dp container offset
 * follow the same steps as the album list activity.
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
import com.melverel.box.androidclient.movie.fragment.MovieAlbumDetailFragment;

public class MovieAlbumDetailActivity extends FragmentActivity {
    private View container;
    private MovieAlbumDetailFragment fragment;
    private String cid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setContentView(R.layout.layout_of_base_fragment_activity);
        // getStringExtra returns null when the extra is absent, and the value is passed unchecked
        // to newInstance.
        this.cid = getIntent().getStringExtra("cid");
        ((TextView) findViewById(R.id.movieAlbumtitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.toplayout).setVisibility(View.VISIBLE);
        this.fragment = MovieAlbumDetailFragment.newInstance(this.cid);
        getSupportFragmentManager().beginTransaction().add(R.id.container, this.fragment).commit();
        this.container = findViewById(R.id.container);
        // The cast requires a RelativeLayout parent. The margin is in pixels, converted from 50dp.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
        layoutParams.topMargin = DimensionUtil.dpToPx(this, 50.0f);
        this.container.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        // Unlike the album list activity, this one unregisters from ActivityStack after
        // super.onDestroy rather than before it.
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}
