/*
 * An image view that paints up to three stacked layer drawables given in XML and, on focus, scales
 * itself up while crossfading two of them. Layer sizes come from their bitmaps or the view size.
 * Placement comes from per-layer insets, where -65536 marks a side as unset, and layer 0 is
 * centered inside layer 1. maxWidth and maxHeight start as the largest bitmap size and are
 * replaced by exact measure specs; onMeasure then computes drawBounds, which onDraw uses. The
 * focus animation's fraction feeds setAlphaFraction so the fade tracks the scale.
 */
package com.melverel.box.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melverel.box.androidclient.R;

public class ZoomShadowView extends ImageView {

    /**
     * Animates scaleX and scaleY together from start to end over duration ms; the caller must
     * start it.
     */
    public static ObjectAnimator createScaleAnimator(View view, long duration, float start, float end) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", start, end);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", start, end);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    Context context;
    int duration=200;
    float scale=1.1f;
    boolean zoomOnFocus=true;
    /**
     * Each of these arrays is indexed by layer number 0 to 2.
     */
    Rect[] insets=new Rect[3];
    Rect[] drawBounds=new Rect[3];
    Drawable[] drawables=new Drawable[3];
    Point[] sizes=new Point[3];
    /**
     * Layer alphas: layer 0 stays opaque, layer 1 starts visible and layer 2 starts hidden.
     */
    int[] alphas=new int[3];
    /**
     * Multiplies layer 1's alpha only; for example, 0.5 gives alpha 127 in place of 255.
     */
    float baseScale=1f;
    int maxWidth=0,maxHeight=0;



    public ZoomShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        context=ctx;
        alphas[0]=255;
        alphas[1]=255;
        alphas[2]=0;
        // Without attrs nothing is loaded and all drawables stay null, so every layer is skipped
        // when measuring and drawing and the null insets are never read.
        TypedArray a = attrs == null ? null : ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.ZoomShadowView, 0, 0);
        // The field default of 200 is replaced here, so animations run for 150 ms unless
        // setDuration changes it.
        duration = 150;
        if (a!=null) {
            scale = a.getFloat(R.styleable.ZoomShadowView_zsvScale, 1.1f);
            zoomOnFocus = a.getBoolean(R.styleable.ZoomShadowView_zsvZoomOnFocus, true);
            drawables[0] = a.getDrawable(R.styleable.ZoomShadowView_zsvLayer0Src);
            drawables[1] = a.getDrawable(R.styleable.ZoomShadowView_zsvLayer1Src);
            drawables[2] = a.getDrawable(R.styleable.ZoomShadowView_zsvLayer2Src);
            baseScale = a.getFloat(R.styleable.ZoomShadowView_zsvBaseScale, 1.0f);

            alphas[1] = (int) (alphas[1] * baseScale);

            insets[0] = new Rect(-65536, -65536, -65536, -65536);
            insets[0].left = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer0Left, -65536);
            insets[0].top = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer0Top, -65536);
            insets[0].right = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer0Right, -65536);
            insets[0].bottom = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer0Bottom, -65536);

            insets[1] = new Rect(-65536, -65536, -65536, -65536);
            insets[1].left = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer1Left, -65536);
            insets[1].top = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer1Top, -65536);
            insets[1].right = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer1Right, -65536);
            insets[1].bottom = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer1Bottom, -65536);

            insets[2] = new Rect(-65536, -65536, -65536, -65536);
            insets[2].left = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer2Left, -65536);
            insets[2].top = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer2Top, -65536);
            insets[2].right = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer2Right, -65536);
            insets[2].bottom = (int) a.getDimension(R.styleable.ZoomShadowView_zsvLayer2Bottom, -65536);
            a.recycle();

        }
        getWidth();
        getHeight();
        // Only BitmapDrawable layers count; for example, bitmaps of 200x100 and 220x120 give a
        // base size of 220x120.
        for (int i=0; i<3; ++i) {
            Drawable drawable=drawables[i];
            if (drawable!=null && drawable instanceof BitmapDrawable) {
                Bitmap bm=((BitmapDrawable) drawable).getBitmap();
                maxWidth = (int) Math.max(maxWidth, bm.getWidth());
                maxHeight = (int) Math.max(maxHeight, bm.getHeight());
            }
        }
        // With zoomOnFocus false no listener is set, so focus changes neither scale nor fade
        // unless animateScale is called directly.
        if (zoomOnFocus) this.setOnFocusChangeListener(focusListener);
        setWillNotDraw(false);
    }

    OnFocusChangeListener focusListener =new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            animateScale(hasFocus);
        }
    };

    /**
     * Gaining focus fades layer 1 out and layer 2 in, and losing focus does the reverse. Example:
     * focused at fraction 0.25 gives layer 1 alpha 191 and layer 2 alpha 63 before baseScale
     * scales layer 1.
     */
    public void setAlphaFraction(boolean focused, float fraction) {
        if (focused) {
            alphas[1] = (int) (255*(1-fraction));
            alphas[2] = (int) (255*fraction);
        } else {
            alphas[1] = (int) (255*fraction);
            alphas[2] = (int) (255*(1-fraction));
        }
        alphas[1] = (int) (alphas[1] * baseScale);
        invalidate();
    }

    /**
     * Starts from the natural size at the origin; a set right or bottom inset replaces the width
     * or height rather than giving an edge. A set left or top inset is used as is; otherwise the
     * box is centered in maxWidth by maxHeight. Example: 100x50 in 220x120 with no insets gives
     * (60, 35, 160, 85). When boundToCenters is given, only the size is kept and the box is
     * re-centered in that rect.
     */
    Rect computeBounds(Point size, Rect inset, Rect boundToCenters) {
        Rect bounds=new Rect(0, 0, size.x, size.y);
        if (inset.right!=-65536) bounds.right=bounds.left+inset.right;
        if (inset.bottom!=-65536) bounds.bottom=bounds.top+inset.bottom;
        int left0 = inset.left==-65536 ? (maxWidth-bounds.width())/2 : inset.left;
        int top0 = inset.top==-65536 ? (maxHeight-bounds.height())/2 : inset.top;
        bounds.offset(left0, top0);

        if (boundToCenters!=null) {
            int left = (boundToCenters.width()-bounds.width())/2+boundToCenters.left;
            int top = (boundToCenters.height()-bounds.height())/2+boundToCenters.top;
            bounds = new Rect(left, top, left+bounds.width(), top+bounds.height());
        }
        return bounds;
    }

    Point getDrawableSize(Drawable drawable) {
        if (drawable!=null && drawable instanceof BitmapDrawable) {
            Bitmap bm=((BitmapDrawable) drawable).getBitmap();
            return new Point(bm.getWidth(), bm.getHeight());
        }
        // A null or non-bitmap drawable takes the full base size.
        return new Point(maxWidth, maxHeight);
    }

    public void animateScale(final boolean focused)
    {
        ObjectAnimator animator;
        if (focused) {
            animator=createScaleAnimator(this, duration, 1f, scale);
        } else {
            animator=createScaleAnimator(this, duration, scale, 1f);
        }
        // Each update passes the animated fraction rather than the scale, so the fade runs from 0
        // to 1 in step with the zoom in either direction.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                setAlphaFraction(focused, fraction);
            }
        });
        animator.start();
    }

    void computeDrawBounds() {
        // Layer 1 is computed before layer 0 because layer 0 is centered in drawBounds[1]; if
        // layer 1 has no drawable, that slot stays null and layer 0 keeps its own placement.
        for (int i=2; i>=0; --i) {
            Drawable drawable=drawables[i];
            if (drawable!=null) {
                if (i==0)
                    drawBounds[i] = computeBounds(getDrawableSize(drawable), insets[i], drawBounds[1]);
                else drawBounds[i] = computeBounds(getDrawableSize(drawable), insets[i], null);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painting from 2 down to 0 puts layer 0 on top; super.onDraw is not called, so only the
        // layers appear.
        for (int i=2; i>=0; --i) {
            Drawable drawable=drawables[i];
            if (drawable!=null) {
                // The drawable's own bounds are restored after drawing; with no computed dest, it
                // is drawn at those bounds.
                Rect rect=drawable.getBounds();
                Rect dest=drawBounds[i];
                if (dest!=null) drawables[i].setBounds(dest);
                drawables[i].setAlpha(alphas[i]);
                drawables[i].draw(canvas);
                drawables[i].setBounds(rect);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Exact sizes override the bitmap-based size and so move every centered layer; otherwise
        // the bitmap-based size is reported even under an AT_MOST limit.
        if (widthSpecMode==MeasureSpec.EXACTLY) maxWidth=widthSpecSize;
        if (heightSpecMode==MeasureSpec.EXACTLY) maxHeight=heightSpecSize;
        computeDrawBounds();
        setMeasuredDimension(maxWidth, maxHeight);

    }

    public int getDuration() {
        return duration;
    }

    public float getScale() {
        return scale;
    }

    public void setDuration(int duration) {
        this.duration=duration;
    }

    public void setScale(float scale) {
        this.scale=scale;
    }
}
