/*
 * Hosts an inflated bar view that stays hidden until a position is set, and then lays it out
 * horizontally centred on that x coordinate. The initial centre comes from a dimension attribute,
 * and setPosition triggers the relayout in which onLayout places the bar.
 */
package com.melverel.box.androidclient.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.ViewStyleables;

public class SelectionBar extends FrameLayout {
	/** 该View的位置 */
	private int centerX = 0;
	private int offsetX = 0;

	/** 选择条的View */
	private View barView;

	public SelectionBar(Context context, AttributeSet attrs) {
		super(context, attrs) ;

		TypedArray ta = context.obtainStyledAttributes(attrs, ViewStyleables.AlbumSelectionBar);
		for (int i = 0; i < ta.getIndexCount(); i++) {
			int index = ta.getIndex(i);

			// Only the attribute at styleable index 0 is read, and it becomes the initial centre x
			// in pixels.
			if(index == 0) {
				centerX = (int) ta.getDimension(index, 0);
			}
		}

		ta.recycle();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		barView = inflater.inflate(R.layout.music_main_album_selector, this, true).findViewById(R.id.bar);
		barView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (barView != null) {
			// The bar spans half its measured width on each side of centerX plus offsetX, and it
			// keeps the vertical placement the frame layout gave it.
			final int l = centerX - (barView.getMeasuredWidth() >> 1) + offsetX;
			final int r = centerX + (barView.getMeasuredWidth() >> 1) + offsetX;
			final int t = barView.getTop();
			final int b = barView.getBottom();

			barView.layout(l, t, r, b);
		}
	}

	public void setPosition(int centerX) {
		this.centerX = centerX;

		// The bar is revealed on the first call, and requestLayout then leads onLayout to recentre
		// it.
		if (barView.getVisibility() != View.VISIBLE) {
			barView.setVisibility(View.VISIBLE);
		}

		barView.requestLayout();
	}
}
