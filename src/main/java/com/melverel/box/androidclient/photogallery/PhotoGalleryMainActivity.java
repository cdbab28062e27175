/*
 * Hosts the photo gallery's main screen: on creation it adds a MainFragment into the container
 * when the settings model reports photo data, and otherwise shows the no-photo view by calling the
 * empty callback directly. Key presses go to the fragment first and reach the default activity
 * handling only when it does not handle them.
 */
package com.melverel.box.androidclient.photogallery;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.callback.EmptyCallback;

import app.ui.BaseActivity;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.photogallery.fragment.MainFragment;

public class PhotoGalleryMainActivity extends BaseActivity {
    MainFragment mainFragment;
    View photoNoView;
    /**
     * Removes the fragment if one is attached and clears the field, so onKeyDown stops forwarding
     * keys to it, then reveals the no-photo view; photoNoView must already be looked up before
     * this runs.
     */
    private EmptyCallback emptyCallback = new EmptyCallback() {
        @Override
        public void onEmpty() {
            if (mainFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mainFragment).commit();
                mainFragment = null;
            }
            photoNoView.setVisibility(View.VISIBLE);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restartIfRecreated returns false, setup stops before the layout or fragment is
        // created.
        if (!restartIfRecreated(savedInstanceState)) return;
        setContentView(R.layout.activity_photo_gallery_main);
        photoNoView = findViewById(R.id.ll_photo_no);
        if(TvSettingsModel.getInstance().isPhotoData()){
            mainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment,"main_fragmet").commit();
        }else{
            emptyCallback.onEmpty();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if(mainFragment!=null){
            boolean handled = mainFragment.handleKey(keyCode,e);
            if(handled)return handled;
        }
       return super.onKeyDown(keyCode, e);
    }
}
