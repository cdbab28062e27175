/*
 * Runs a file search screen that has an on-screen keyboard fragment beside a result fragment. Text
 * typed on the keyboard reaches the result fragment through onSearchTextChanged, and the menu key
 * deletes the last character. The optional "to_aid" and "to_cid" extras are passed on as the
 * result fragment's arguments. D-pad focus between the two panes is linked up after a short delay,
 * once the fragments' views exist.
 */
package com.melverel.box.androidclient.disk.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.fragment.FileSearchFragment;

import app.search.SearchKeyboardFragment;
import app.ui.BaseActivity;

public class DiskFileSearchActivity extends BaseActivity implements SearchKeyboardFragment.SearchListener {

    private SearchKeyboardFragment keyboardFragment;
    private FileSearchFragment resultFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restartIfRecreated returns false, setup stops here with no layout and no fragments.
        if (!restartIfRecreated(savedInstanceState)) {
            return;
        }
        setContentView(R.layout.file_serach2);

        keyboardFragment = new SearchKeyboardFragment();
        // commitAllowingStateLoss commits even after the state has been saved, at the risk of the
        // transaction not being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_keyboard, keyboardFragment).commitAllowingStateLoss();

        resultFragment = new FileSearchFragment();
        Bundle arguments = new Bundle();
        String to_aid = getIntent().getStringExtra("to_aid");
        String to_cid = getIntent().getStringExtra("to_cid");
        // A key is put only when its extra exists, so the fragment sees a missing key rather than
        // a null value.
        if (to_aid!=null) {
            arguments.putString("to_aid", to_aid);
        }
        if (to_cid != null) {
            arguments.putString("to_cid", to_cid);
        }
        resultFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_result, resultFragment).commitAllowingStateLoss();
        setupFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Returning true consumes the menu key, so it acts only as backspace.
                keyboardFragment.deleteLastChar();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The 200 ms delay gives the committed fragments time to create their views, and each lookup
     * is still null-checked. The list's left focus goes to the keyboard and the keyboard's right
     * focus goes to the list, while the result container is made unfocusable so that focus lands
     * on the list.
     */
    private void setupFocus() {
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.list);
                if(view != null) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(false);
                    view.setNextFocusLeftId(R.id.fragment_keyboard);
                }
                view = findViewById(R.id.fragment_result);
                if(view != null) {
                    view.setFocusable(false);
                }
                view = findViewById(R.id.fragment_keyboard);
                if(view != null) {
                    view.setNextFocusRightId(R.id.list);
                }
            }
        }, 200);
    }

    @Override
    public void onSearchTextChanged(CharSequence newText) {
        // newText is forwarded as a String on every change, so each keystroke triggers a new
        // query.
        resultFragment.onQueryChanged(newText.toString());
    }
}
