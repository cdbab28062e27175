/*
 * A horizontal marker that stays hidden until it is first positioned, then is centred on the x
 * coordinate passed to setPosition.
 */
package com.melverel.box.androidclient.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.melverel.box.androidclient.R;

/**
 * Selection bar for indexing current position
 */
public class SelectionBar extends FrameLayout{
	
	private View barView;

	public SelectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.selection_bar, this, true);
		barView = v.findViewById(R.id.bar);
		barView.setVisibility(View.INVISIBLE);
	}
	
	public void setPosition(int x){
	    if (barView != null){
	        if (barView.getVisibility() != View.VISIBLE){
	            barView.setVisibility(View.VISIBLE);
	        }
	        // Left and right become x minus and plus half the measured width: a 40 px bar at x 260
	        // spans 240 to 280.
	        barView.setLeft(x-(barView.getMeasuredWidth()>>1));
	        barView.setRight(x+(barView.getMeasuredWidth()>>1));
	    }
	}
	
	

}
