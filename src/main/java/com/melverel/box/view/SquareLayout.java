/*
 * A LinearLayout made square, with each side equal to its measured height.
 */
package com.melverel.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

  public SquareLayout(Context context) {
    super(context);
  }

  public SquareLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Setting the width and height values to be equal
    int width=getDefaultSize(0, widthMeasureSpec);
    int height=getDefaultSize(0, heightMeasureSpec);
    setMeasuredDimension(width,height);
    // Example: a 300 by 200 default size gives EXACTLY 200 for both specs, so super.onMeasure ends
    // at 200 by 200, replacing the earlier setMeasuredDimension.
    int chileWidthSpec=MeasureSpec.makeMeasureSpec(getMeasuredHeight(),MeasureSpec.EXACTLY);
    super.onMeasure(chileWidthSpec,chileWidthSpec);
    
  }
}
