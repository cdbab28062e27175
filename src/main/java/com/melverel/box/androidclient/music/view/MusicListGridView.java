package com.melverel.box.androidclient.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.GridView;

public class MusicListGridView extends GridView {
	public MusicListGridView(Context context) {
		super(context);
	}

	public MusicListGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicListGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves D-pad left and right unhandled by the grid, so they pass on.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
