/*
 * Hosts the movie list fragment in R.id.container, keeps itself in ActivityStack while alive, and
 * turns the menu key into a jump to the search screen.
 */
package com.melverel.box.androidclient.movie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melverel.box.androidclient.R;
import app.files2.ActivityStack;
import com.melverel.box.androidclient.movie.fragment.MovieListFragment2;
import com.melverel.box.base.BaseActivity2;

/**
 * <p>
 * Description:电影入口
 * </p>
 * 
 */
public class MovieMainActivity extends BaseActivity2 {
    private MovieListFragment2 listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        ActivityStack.addActivity(this);
        listFragment = new MovieListFragment2();
        // 将列表页放入容器
        getSupportFragmentManager().beginTransaction().add(R.id.container, listFragment).commit();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens MovieSearchActivity and is consumed; all other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent();
            intent.setClass(this, MovieSearchActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
