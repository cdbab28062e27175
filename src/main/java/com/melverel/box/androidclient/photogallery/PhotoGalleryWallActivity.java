/*
 * Hosts the album wall screen: it adds a WallFragment when the settings model reports photo data
 * and shows the no-photo view otherwise. The fragment is given the empty callback, so it can swap
 * itself out for the no-photo view later, and key presses go to it before the default activity
 * handling.
 */
package com.melverel.box.androidclient.photogallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.callback.EmptyCallback;

import app.ui.BaseActivity;

import app.util3.MemoryCache;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.photogallery.fragment.WallFragment;

import photo2.PhotoNavigator;

 /* 相册墙 */
public class PhotoGalleryWallActivity extends BaseActivity {

    WallFragment wallFragment;
    View photoNoView;

    /**
     * Puts the navigator into MemoryCache and passes what put returns under the wall_collects
     * extra, instead of putting the navigator itself in the Intent.
     */
    public static void launch(Context context, PhotoNavigator navigator) {
        Intent i = new Intent();
        i.setClass(context, PhotoGalleryWallActivity.class);
        i.putExtra("wall_collects",
                MemoryCache.put(navigator)
        );
        context.startActivity(i);
    }

    /**
     * Removes the fragment if present and nulls the field, so onKeyDown stops forwarding to it,
     * then reveals the no-photo view; photoNoView must be looked up before any call.
     */
    private EmptyCallback emptyCallback = new EmptyCallback() {
        @Override
        public void onEmpty() {
            if (wallFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(wallFragment).commit();
                wallFragment = null;
            }
            photoNoView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restartIfRecreated returns false, setup stops before the layout or fragment is
        // created.
        if(!restartIfRecreated(savedInstanceState)) return;
        setContentView(R.layout.activity_photo_wall_main);
        getIntent();

        photoNoView = findViewById(R.id.ll_photo_no);
        if(TvSettingsModel.getInstance().isPhotoData()){
            wallFragment = new WallFragment();
            // Registering the callback lets the fragment report an empty wall later, which removes
            // it and reveals the no-photo view.
            wallFragment.setEmptyListener(emptyCallback);
            getSupportFragmentManager().beginTransaction().add(R.id.container, wallFragment,"wall_fragmet").commit();
        }else{
            emptyCallback.onEmpty();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // The fragment gets first pick of every key; unhandled keys fall through to the default
        // handling.
        if(wallFragment!=null){
            if(wallFragment.handleKey(keyCode,e)) return true;
        }
        return super.onKeyDown(keyCode, e);
    }
}
