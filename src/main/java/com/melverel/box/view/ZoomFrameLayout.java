/*
 * A FrameLayout that keeps its Context and an optional ZoomListener; onMeasure only defers to
 * FrameLayout.
 */
package com.melverel.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public  class ZoomFrameLayout  extends FrameLayout {

	public ZoomListener listener;
	private Context context;

	public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	public ZoomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public ZoomFrameLayout(Context context) {
		super(context);
		initContext(context);
	}

	private void initContext(Context context) {
		this.context = context;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The interface declares no methods, so a listener carries no callbacks; setListener just
	 * stores it in the public field.
	 */
	public interface  ZoomListener{
		
	}
	public void setListener(ZoomListener listener) {
		this.listener = listener;
	}
}
