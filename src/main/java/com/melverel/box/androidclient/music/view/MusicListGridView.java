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
		// 21 and 22 are the D-pad left and right key codes. Returning false leaves them unhandled
		// by the grid, so they pass on.
		if (keyCode == 21 || keyCode == 22) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
