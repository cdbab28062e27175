/*
 * Runs a timed photo slideshow on a custom View. The first photo fills the screen. Each interval,
 * the current screen is shrunk into a random quadrant of an off-screen composite while three
 * preloaded photos fill the other quadrants, and the view zooms from that quadrant out to the
 * whole composite. Photos come from an IndexedImageSource through Glide into PageSlot targets,
 * indexed by the shared running counter currentIndex. A Handler takes two messages: 1 starts a
 * transition once all slots hold bitmaps, and 2 steps the 30-frame zoom; building the composite
 * and promoting the frame run on ThreadPools. attach must precede startAt, which needs the
 * laid-out size.
 */
package com.melverel.box.androidclient.photogallery.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;

import app.files2.ThreadPools;

import app.gallery.list.IndexedImageSource;

import java.util.Random;

import app.util2.DebugLog2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

public class PhotoSlideShowView extends View {

    /**
     * Records the last placement passed to transitionTo; the transition itself uses the argument,
     * not this field.
     */
    Placement position = Placement.RIGHTBOTTOM;
    private IndexedImageSource provider;

    /**
     * Must be called before startAt, since PageSlot.loadPage reads provider and uses activity both
     * to check finishing and to bind Glide.
     */
    public void attach(Activity activity, IndexedImageSource provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public enum Placement {
        LEFTTOP, TOPRIGHT, LEFTBOTTOM, RIGHTBOTTOM, LEFT, RIGHT, TOP, BOTTOM,
        SMALL00, SMALL01, SMALL02, SMALL03,
        SMALL10, SMALL11, SMALL12, SMALL13,
        FULL
    }

    /**
     * 表示要展示的当前图片位置
     */
    private int currentIndex = -1;
    /**
     * Holds the first photo, which is drawn full screen before any transition can run.
     */
    private FirstPageSlot firstSlot = new FirstPageSlot();
    /**
     * currentFrame is the full-screen still on display; nextFrame is the composite being zoomed
     * to, copied into currentFrame by prepareNextFrame after each animation.
     */
    private FrameBuffer currentFrame = new FrameBuffer();
    private FrameBuffer nextFrame = new FrameBuffer();
    /**
     * Three slots of preloaded photos, created by the first startAt; a transition needs all three
     * to hold bitmaps.
     */
    private PageSlot[] slots = null;

    /**
     * 表示当前动画进度位置
     */
    private int animProgress = -1;
    /**
     * Reused by each onDraw as the source rectangle of nextFrame for the current animProgress.
     */
    private Rect animRect = new Rect();
    private ObjectAnimator rotationAnimator;
    private ValueAnimator fadeAnimator = null;
    /**
     * Counts animation messages since the last restart; step 30 is the last drawn one.
     */
    private int animStep = 0;
    private int animDuration = 500;
    private int viewWidth;
    private int viewHeight;

    /**
     * 画面空间管理
     */
    SlotGrid grid = new SlotGrid();
    private Activity activity;
    private Rect frameRect;
    private long lastSwitchTime = 0;
    private int intervalMillis = 5000;
    // 表示无图的时候空白占位图
    private Drawable loadingPlaceholder, loadingDrawable;
    private float loadingRotation = 0f;

    /**
     * Message 1 starts a transition when the slots are ready, otherwise polls again a second
     * later; message 2 advances the zoom one step. With no Looper argument the Handler binds to
     * the thread that constructs the view.
     */
    private Handler handler = new Handler() {
        private void restartCycle() {
            checkSlotsReady();
            animStep = 0;
        }

        // Runs on ThreadPools after the last step. Copying nextFrame into currentFrame at full
        // view size makes the finished composite the new still; clearing nextFrame's target hides
        // it in onDraw, and animProgress -1 lets transitionTo run again.
        private void prepareNextFrame() {
            Rect target = new Rect(0, 0, viewWidth, viewHeight);
            currentFrame.drawBitmap(nextFrame.getBitmap(), target, false);
            currentFrame.targetRect.set(target);
            nextFrame.clearTarget();
            animProgress = -1;
            lastSwitchTime = System.currentTimeMillis();
            // Back on the UI thread this starts loads for the slots the transition emptied and
            // resets the step counter.
            activity.runOnUiThread(() -> restartCycle());
            handler.sendEmptyMessageDelayed(1, intervalMillis);
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // MESSAGE_TRANSITION:
                    if (checkSlotsReady()) {
                        transitionRandomly();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    // MESSAGE_ANIMATION:
                    animStep++;
                    DebugLog2.info("MESSAGE_ANIMATION ..." + animStep);
                    // With animDuration 500 each step waits 500/30 = 16 ms, so 30 steps take about
                    // half a second. Pending transition messages are removed before
                    // prepareNextFrame schedules a fresh one.
                    if (animStep > 30) {
                        handler.removeMessages(1);
                        ThreadPools.submit("AnimatorListener.onAnimationEnd", () -> prepareNextFrame());
                    } else {
                        // Maps steps to percent, e.g. step 15 gives 15*100/30 = 50 and step 30
                        // gives 100.
                        animProgress = animStep * 100 / 30;
                        invalidate();
                        handler.sendEmptyMessageDelayed(2, animDuration / 30);
                    }
                    break;
            }
        }
    };
    /**
     * Returning false from both callbacks lets Glide go on to deliver the result to the PageSlot
     * target.
     */
    private RequestListener<String, Bitmap> imageListener = new RequestListener<String, Bitmap>() {
        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    };

    private void initDrawables(Context context) {
        loadingPlaceholder = context.getResources().getDrawable(R.drawable.img_loading_placeholder);
        loadingDrawable = context.getResources().getDrawable(R.mipmap.dialog_loading_circle);
    }

    public PhotoSlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    /**
     * Gives each slot emptied by buildTransition the next unread page index, then starts the zoom
     * with message 2. The new pages are fetched later, when checkSlotsReady calls loadPage.
     */
    private void fillSlots() {
        for (int i = 0; i < 3; i++) {
            if (!slots[i].hasBitmap()) {
                slots[i].setPageIndex(currentIndex);
                currentIndex++;
            }
        }
        handler.sendEmptyMessage(2);
    }

    /**
     * Draws the composite into nextFrame on a 4x4 grid over the view: the current screen goes into
     * the 2x2 corner for position, and the other 12 cells take the three slot photos by
     * orientation. The quadrant has the view's aspect ratio, so the old screen fits it uncropped.
     * Photos taken from slots are cleared so fillSlots refills them.
     */
    private void buildTransition(Placement position) {
        grid.reset();
        Rect anchor = new Rect(), target = new Rect();
        anchor.set(nextFrame.getRect());

        // 填充主屏幕
        grid.allocateCorner(position, anchor, target);
        nextFrame.drawBitmap(currentFrame.getBitmap(), target, false);
        currentFrame.clearTarget();

        // takeLoadedBitmap(false) takes a portrait or square photo; when none exists, all three
        // photos are wider than tall and each gets a 2x2 block.
        Bitmap landscapeBmp = takeLoadedBitmap(false);
        if (landscapeBmp == null) {
            for (int i = 0; i < 3; i++) {
                grid.allocate(2, 2, anchor, target);
                nextFrame.drawBitmap(slots[i].getBitmap(), target, false);
                slots[i].clearBitmap();
            }
        } else {
            // The first extent passed to allocate becomes the height in cells, so the portrait
            // gets a block 4 tall and 2 wide; with RIGHTBOTTOM as corner it lands on the left
            // half, leaving the top-right quadrant.
            grid.allocate(4, 2, anchor, target);
            nextFrame.drawBitmap(landscapeBmp, target, false);

            // After the portrait, a photo at least as wide as tall takes the remaining 2x2 block;
            // otherwise the two remaining portraits share it as blocks 2 tall and 1 wide.
            Bitmap portraitBmp = takeLoadedBitmap(true);
            if (portraitBmp != null) {
                grid.allocate(2, 2, anchor, target);
                nextFrame.drawBitmap(portraitBmp, target, false);
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null) {
                        PageSlot temp = slots[0];
                        slots[0] = slots[i];
                        slots[i] = temp;
                        break;
                    }
                }
            } else {
                // Non-null when all three slots held bitmaps, since takeLoadedBitmap(true) found
                // neither remaining photo at least as wide as tall.
                portraitBmp = takeLoadedBitmap(false);
                grid.allocate(2, 1, anchor, target);
                nextFrame.drawBitmap(portraitBmp, target, false);
                portraitBmp = takeLoadedBitmap(false);
                grid.allocate(2, 1, anchor, target);
                nextFrame.drawBitmap(portraitBmp, target, false);
            }
        }
        // The zoom ends on the whole composite and starts from the corner quadrant that
        // setPlacement sets as anchor.
        nextFrame.targetRect.set(nextFrame.getRect());
        nextFrame.setPlacement(position);
        activity.runOnUiThread(() -> fillSlots());
    }

    /**
     * Drives setLoadingRotation through the "loadingRotation" property, one turn per second,
     * repeating until cancelled.
     */
    private void startLoadingAnimation() {
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(this, "loadingRotation", 0, 360f);
            rotationAnimator.setDuration(1000);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotationAnimator.setInterpolator(new LinearInterpolator());
        }
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    private void stopLoadingAnimation() {
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // onDraw starts the spinner again if the loading screen is drawn after reattaching.
        stopLoadingAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Paints the first photo center-cropped to fill currentFrame, sizes nextFrame for later
     * composites and hides it, then schedules the first transition. Needs firstSlot to hold a
     * bitmap.
     */
    private void initFirstFrame() {
        currentFrame.drawScaled(firstSlot.getBitmap(), viewWidth, viewHeight);
        currentFrame.targetRect.set(0, 0, viewWidth, viewHeight);
        nextFrame.ensureSize(viewWidth, viewHeight);
        nextFrame.clearTarget();
        invalidate();
        startSlideShow();
    }

    /**
     * True only when every slot holds a bitmap. Otherwise it requests each slot's page; loadPage
     * returns early for loaded slots and starts no second request while one is in flight, so
     * repeated polling is cheap.
     */
    private boolean checkSlotsReady() {
        boolean ready = true;
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].hasBitmap()) {
                ready = false;
                break;
            }
        }
        if (ready) {
            return true;
        } else {
            for (int i = 0; i < slots.length; i++) {
                slots[i].loadPage();
            }
        }
        return false;
    }

    public void transitionRandomly() {
        // nextInt can be negative, so k ranges from -3 to 3; 0 and the negative values all keep
        // LEFTTOP.
        int k = (new Random(System.currentTimeMillis()).nextInt()) % 4;
        Placement pos = Placement.LEFTTOP;
        switch (k) {
            case 1:
                pos = Placement.TOPRIGHT;
                break;
            case 2:
                pos = Placement.LEFTBOTTOM;
                break;
            case 3:
                pos = Placement.RIGHTBOTTOM;
                break;
        }
        transitionTo(pos);
    }

    /**
     * Ignored while an animation runs (animProgress >= 0) or until all three slots are loaded;
     * otherwise the composite is built off the UI thread.
     */
    public void transitionTo(Placement position) {
        if (animProgress >= 0) {
            return;
        }
        this.position = position;
        if (!checkSlotsReady()) {
            return;
        }
        ThreadPools.submit("", () -> buildTransition(position));
    }

    public void stopSlideShow() {
        handler.removeMessages(1);
        setKeepScreenOn(false);
    }

    /**
     * Does nothing until the first photo is loaded. Removing pending message 1 first keeps a
     * single transition scheduled; the screen stays on while the show runs.
     */
    public void startSlideShow() {
        if (!firstSlot.hasBitmap()) {
            return;
        }
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, intervalMillis);
        setKeepScreenOn(true);
    }

    /**
     * A negative index resumes from currentIndex, or from 0 if nothing was shown. The view must
     * already be laid out: its size is read here and currentFrame's first bitmap is created at
     * that size, which Bitmap.createBitmap rejects when zero. If firstSlot still holds a bitmap,
     * loadPage returns true and the frame is drawn at once; otherwise
     * FirstPageSlot.onResourceReady draws it.
     */
    public void startAt(int index) {
        if (index < 0) {
            index = currentIndex;
            if (index < 0) {
                index = 0;
            }
        }
        currentIndex = index;
        animProgress = -1;
        viewWidth = getWidth();
        viewHeight = getHeight();
        frameRect = new Rect(0, 0, viewWidth, viewHeight);

        if (slots == null) {
            slots = new PageSlot[3];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new PageSlot();
            }
        }

        // 需要准备第一张图
        currentFrame.ensureSize(viewWidth, viewHeight);

        firstSlot.setPageIndex(currentIndex++);
        if (firstSlot.loadPage()) {
            initFirstFrame();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shows the placeholder and spinning loader until startAt has run and a frame is ready;
        // the spinner is restarted on every such draw.
        if (currentIndex < 0 || (!currentFrame.isReady() && !nextFrame.isReady())) {
            int width = getWidth();
            int height = getHeight();
            if (width > 0 && height > 0) {
                if (loadingPlaceholder != null) {
                    loadingPlaceholder.setBounds(0, 0, width, height);
                    loadingPlaceholder.draw(canvas);
                }

                if (loadingDrawable != null) {
                    // The spinner square is a sixth of the shorter side wide, e.g. 1080x1920 gives
                    // radius 180 and bounds 450..630 by 870..1050.
                    int radius = Math.min(width, height) / 6;
                    int x = width / 2;
                    int y = height / 2;
                    canvas.save();
                    canvas.rotate(loadingRotation, x, y);
                    loadingDrawable.setBounds(x - radius / 2, y - radius / 2, x + radius / 2, y + radius / 2);
                    loadingDrawable.draw(canvas);
                    canvas.restore();
                    startLoadingAnimation();
                }
            }
            return;
        }
        stopLoadingAnimation();

        if (currentFrame.isReady()) {
            canvas.drawBitmap(currentFrame.getBitmap(), 0, 0, null);
        }
        if (!nextFrame.isReady()) {
            return;
        }
        // Crops nextFrame at the interpolated rectangle and stretches it over the whole view, so
        // at 0% the corner quadrant holding the old screen fills the view and at 100% the full
        // composite does.
        nextFrame.interpolateRect(animProgress, animRect);
        canvas.drawBitmap(nextFrame.getBitmap(), animRect, frameRect, null);
    }

    /**
     * Called by rotationAnimator; redraws only while the loading screen can be showing.
     */
    public void setLoadingRotation(float rotation) {
        this.loadingRotation = rotation;
        if (currentIndex < 0 || !currentFrame.isReady()) {
            invalidate();
        }
    }

    /**
     * A Glide target holding one page's bitmap; index is the page it loads. currentIndex is shared
     * with the other slots, so skipping a bad page takes the next unread index.
     */
    private class PageSlot extends SimpleTarget<Bitmap> {
        protected Bitmap bitmap;
        protected boolean loading;
        protected int index;
        private int failCount = 0;
        private int emptyCount = 0;

        /**
         * Clearing also resets loading so the next poll retries. A second failure for the same
         * index moves the slot to the next unread page and resets both counters.
         */
        @Override
        public void onLoadFailed(Exception error, Drawable errorDrawable) {
            clearBitmap();
            failCount++;
            if (failCount >= 2) {
                DebugLog2.info("PHOTO FILE ERROR ... NEXT: " + index);
                setPageIndex(currentIndex);
                currentIndex++;
            }
        }

        /**
         * Returns true only when a bitmap is held; every other path returns false after at most
         * starting a request. A missing item or empty thumbnail URL counts a miss, and the 20th
         * miss for one index moves to the next page.
         */
        public boolean loadPage() {
            if (activity != null && activity.isFinishing()) {
                return false;
            }
            if (!hasBitmap()) {
                RemoteFile item = provider.getItemAt(index, true);
                String url = item == null ? null : item.getThumbUrl800();
                if (TextUtils.isEmpty(url)) {
                    emptyCount++;
                    if (emptyCount >= 20) {
                        DebugLog2.info("PHOTO FILE EMPTY ... NEXT: " + index);
                        setPageIndex(currentIndex++);
                    }
                } else if (!loading) {
                    loading = true;
                    // Glide is bound to the activity when attached, else to the view's context.
                    Glide.with(activity == null ? getContext() : activity)
                            .load(url)
                            .asBitmap()
                            .listener(imageListener)
                            .into(this);
                }
                return false;
            }
            return true;
        }

        @Override
        public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> t) {
            this.bitmap = bmp;
            loading = false;
        }

        public void clearBitmap() {
            this.bitmap = null;
            loading = false;
        }

        public void setPageIndex(int index) {
            this.index = index;
            failCount = 0;
            emptyCount = 0;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public boolean isLandscape() {
            return bitmap != null && bitmap.getWidth() >= bitmap.getHeight();
        }

        public boolean isPortrait() {
            return bitmap != null && bitmap.getWidth() <= bitmap.getHeight();
        }

        public boolean hasBitmap() {
            return bitmap != null;
        }
    }

    /**
     * On failure the show restarts from currentIndex, which already points past this slot's page:
     * after startAt(0), a failed page 0 moves on to page 1. On success the three slots take the
     * next three indexes and the first frame is drawn.
     */
    private class FirstPageSlot extends PageSlot {
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            startAt(currentIndex);
        }

        @Override
        public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> t) {
            super.onResourceReady(bmp, t);
            for (int i = 0; i < slots.length; i++) {
                slots[i].setPageIndex(currentIndex++);
            }
            initFirstFrame();
        }
    }

    /**
     * Takes the first loaded slot matching the orientation and empties it; a square bitmap matches
     * both. Returns null when no slot matches.
     */
    Bitmap takeLoadedBitmap(boolean landscape) {
        int k = -1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].bitmap == null) {
                continue;
            }
            if (landscape && slots[i].isLandscape()
                    || (!landscape && slots[i].isPortrait())) {
                k = i;
                break;
            }
        }
        if (k < 0) {
            return null;
        }
        Bitmap bmp = slots[k].getBitmap();
        slots[k].clearBitmap();
        return bmp;
    }


    /**
     * Grid of 4x4 cells over the composite. A true cell is free: reset marks all cells true and
     * markOccupied sets taken ones false. The first array index maps to the vertical position in
     * pixels.
     */
    private class SlotGrid {
        boolean[][] occupied = new boolean[4][4];

        /**
         * Rejects areas past the grid edge, then requires true cells along the area's first entry
         * of each array index, at occupied[col][row..] and occupied[col..][row].
         */
        private boolean isAreaFree(int col, int row, int extenCol, int extendRow) {
            if (col + extenCol > 4) {
                return false;
            }
            if (row + extendRow > 4) {
                return false;
            }
            for (int r = row; r < row + extendRow; r++) {
                if (!occupied[col][r]) {
                    return false;
                }
            }
            for (int c = col; c < col + extenCol; c++) {
                if (!occupied[c][row]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Integer cell sizes, e.g. bounds 1080x1920 give 270x480 cells, so row 2, col 2 with
         * extent 2x2 yields (540, 960, 1080, 1920).
         */
        private Rect toRect(int row, int col, int extendRow, int extendCol, Rect bounds, Rect ret) {
            if (ret == null) {
                ret = new Rect();
            }
            int maxCols = 4, maxRows = 4;
            int gridWidth = bounds.width() / maxCols;
            int gridHeight = bounds.height() / maxRows;

            ret.left = bounds.left + col * gridWidth;
            ret.right = ret.left + extendCol * gridWidth;

            ret.top = bounds.top + row * gridHeight;
            ret.bottom = ret.top + extendRow * gridHeight;
            return ret;
        }

        /**
         * First fit: scans positions in array order and marks and returns the first free area.
         * toRect receives extendCol as the height in cells and extendRow as the width. If nothing
         * fits, ret comes back unchanged.
         */
        Rect allocate(int extendCol, int extendRow, Rect bounds, Rect ret) {
            if (ret == null) {
                ret = new Rect();
            }
            for (int col = 0; col < 4; col++) {
                for (int row = 0; row < 4; row++) {
                    if (!isAreaFree(col, row, extendCol, extendRow)) {
                        continue;
                    }
                    markOccupied(col, row, extendCol, extendRow);
                    ret = toRect(col, row, extendCol, extendRow, bounds, ret);
                    return ret;
                }
            }

            return ret;
        }

        /**
         * Marks the 2x2 quadrant named by pos without checking it, so it belongs right after
         * reset; values other than the four corners fall back to the top-left.
         */
        Rect allocateCorner(Placement pos, Rect bounds, Rect ret) {
            int startCol = 0, startRow = 0;
            switch (pos) {
                case LEFTTOP:
                    startCol = startRow = 0;
                    break;
                case TOPRIGHT:
                    startCol = 2;
                    startRow = 0;
                    break;
                case LEFTBOTTOM:
                    startCol = 0;
                    startRow = 2;
                    break;
                case RIGHTBOTTOM:
                    startCol = startRow = 2;
                    break;
            }
            markOccupied(startRow, startCol, 2, 2);
            ret = toRect(startRow, startCol, 2, 2, bounds, ret);
            return ret;
        }

        void reset() {
            for (int row = 0; row < occupied.length; row++) {
                for (int col = 0; col < occupied[0].length; col++) {
                    occupied[row][col] = true;
                }
            }
        }

        private void markOccupied(int col, int row, int extendCol, int extendRow) {
            for (int c = col; c < col + extendCol; c++) {
                for (int r = row; r < row + extendRow; r++) {
                    occupied[c][r] = false;
                }
            }
        }
    }

    /**
     * An off-screen bitmap with three rectangles: sourceRect is the used size, anchorRect the
     * start of the zoom and targetRect its end. An empty targetRect hides the buffer from onDraw.
     */
    private class FrameBuffer {
        Rect sourceRect = new Rect();
        Rect anchorRect = new Rect();
        Rect targetRect = new Rect();

        Bitmap bitmap;

        /**
         * Reallocates only when the bitmap is missing or too small, so a larger one is reused;
         * sourceRect still records the requested size. Returns whether a new bitmap was made.
         */
        boolean ensureSize(int w, int h) {
            boolean reset = bitmap == null || bitmap.getWidth() < w || bitmap.getHeight() < h;
            if (reset) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            sourceRect.right = w;
            sourceRect.bottom = h;
            return reset;
        }

        /**
         * Center-crops bmp to target's aspect ratio and draws it into target. With resize, the
         * buffer first grows to reach target's right and bottom edges.
         */
        void drawBitmap(Bitmap bmp, Rect target, boolean resize) {
            if (resize) {
                ensureSize(target.right, target.bottom);
            }
            Rect source = fitRect(bmp, target.width(), target.height(), null);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.drawBitmap(bmp, source, target, null);
        }

        /**
         * Example: a 4000x3000 photo into a 540x960 area has ratio 1.33 against 0.5625, so width
         * becomes (int)(3000*0.5625) = 1687 and the crop is (1156, 0, 2843, 3000).
         */
        Rect fitRect(Bitmap bmp, int viewWidth, int viewHeight, Rect ret) {
            if (ret == null) {
                ret = new Rect();
            }
            int imgWidth = bmp.getWidth();
            int imgHeight = bmp.getHeight();
            float picRatio = 1.0f * imgWidth / imgHeight;
            float viewRatio = 1.0f * viewWidth / viewHeight;
            int xOffset = 0, yOffset = 0;

            if (picRatio > viewRatio) {
                // 图片比视图宽，裁掉左右两边
                imgWidth = (int) (imgHeight * viewRatio);
                xOffset = (bmp.getWidth() - imgWidth) / 2;
            } else {
                imgHeight = (int) (imgWidth / viewRatio);
                yOffset = (bmp.getHeight() - imgHeight) / 2;
            }

            ret.set(xOffset, yOffset, xOffset + imgWidth, yOffset + imgHeight);
            return ret;
        }

        /**
         * Moves each edge linearly from anchorRect at 0 to targetRect at 100; for RIGHTBOTTOM on
         * 1080x1920, 50 gives (270, 480, 1080, 1920).
         */
        Rect interpolateRect(int percent, Rect ret) {
            if (ret == null) {
                ret = new Rect();
            }
            ret.left = lerp(anchorRect.left, targetRect.left, percent);
            ret.top = lerp(anchorRect.top, targetRect.top, percent);
            ret.right = lerp(anchorRect.right, targetRect.right, percent);
            ret.bottom = lerp(anchorRect.bottom, targetRect.bottom, percent);
            return ret;
        }

        /**
         * -1 marks the edges the corner leaves open; each is then set half the view size from the
         * fixed edge. TOPRIGHT on 1080x1920: right 1080 and top 0, then left 540 and bottom 960.
         */
        void setPlacement(Placement placement) {
            int w = viewWidth, h = viewHeight;
            targetRect.set(0, 0, w, h);
            anchorRect.set(-1, -1, -1, -1);
            switch (placement) {
                case LEFTTOP:
                    anchorRect.left = 0;
                    anchorRect.top = 0;
                    break;
                case TOPRIGHT:
                    anchorRect.right = w;
                    anchorRect.top = 0;
                    break;
                case LEFTBOTTOM:
                    anchorRect.left = 0;
                    anchorRect.bottom = h;
                    break;
                default:
                    anchorRect.right = w;
                    anchorRect.bottom = h;
                    break;
            }
            if (anchorRect.left < 0) {
                anchorRect.left = anchorRect.right - w / 2;
            } else {
                anchorRect.right = anchorRect.left + w / 2;
            }

            if (anchorRect.top < 0) {
                anchorRect.top = anchorRect.bottom - h / 2;
            } else {
                anchorRect.bottom = anchorRect.top + h / 2;
            }
        }

        boolean isReady() {
            return bitmap != null && !sourceRect.isEmpty() && !targetRect.isEmpty();
        }

        /**
         * Integer math, e.g. lerp(540, 0, 50) = 540 + (-540*50)/100 = 270.
         */
        private int lerp(int begin, int end, int percent) {
            int interval = end - begin;
            return begin + interval * percent / 100;
        }

        void drawScaled(Bitmap image, int viewWidth, int viewHeight) {
            drawBitmap(image, new Rect(0, 0, viewWidth, viewHeight), true);
        }

        void clearTarget() {
            targetRect.set(0, 0, 0, 0);
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        Rect getRect() {
            return sourceRect;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public float getLoadingRotation() {
        return loadingRotation;
    }
}
