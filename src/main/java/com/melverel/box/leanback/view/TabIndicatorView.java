/*
 * Displays a horizontal row of tabs supplied by a TabFactory and paints a selection indicator
 * behind them that follows a pager as it moves. The inner TabAdapter asks the factory for the
 * count, views and bindings, and sends tab clicks back to factory.selectTab. The factory reports
 * pager progress through notifyScrolled, notifyScrollState and notifyPageSelected. These calls
 * update indicatorLeft and indicatorWidth and invalidate the view. setCurrentTab marks the chosen
 * tab and posts the final indicator placement to run after layout. ViewPagerTabFactory connects
 * all of this to a ViewPager. initView must run before any other method, because it creates the
 * paint, adapter and layout manager that the rest read.
 */
package com.melverel.box.leanback.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.files2.MediaUtil;
import app.util2.ResourceUtil;
import com.melverel.box.androidclient.R;

public class TabIndicatorView extends RecyclerView {
    private Paint paint;
    private int color = 0xFF2D6DFF;
    /**
     * Adapter position of the current tab. Every indicator refresh looks up this position's view,
     * which is null while that tab is scrolled out of the laid-out range.
     */
    private int selectPosition;
    private RecyclerView.LayoutManager layoutManager;
    private boolean rtl;
    /**
     * The posted selection runnable. It is kept so that a newer selection, or detaching from the
     * window, can cancel it, and attaching again can repost it.
     */
    private Runnable pendingSelect;

    /**
     * Ignores positions outside the adapter and cancels any earlier pending runnable, so only the
     * latest request runs. It defers selectTabView to the message queue so the tab's view has been
     * laid out first. For example, calling this for 2 and then 5 before the queue runs leaves only
     * the runnable for 5.
     */
    private void scheduleSelect(final int position) {
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        if (pendingSelect != null) {
            removeCallbacks(pendingSelect);
        }
        post(pendingSelect = () -> selectTabView(position));
    }

    /**
     * While the pager is dragging or settling, updateIndicatorOffset drives the indicator and
     * handleScrollState snaps it at idle, so it is only placed here when not scrolling. Clearing
     * pendingSelect afterwards stops onAttachedToWindow from posting it again.
     */
    private void selectTabView(int position) {
        View selectView = layoutManager.findViewByPosition(position);
        if (!scrolling) {
            updateIndicator(selectView);
        }
        smoothScrollToPosition(selectPosition);
        pendingSelect = null;
    }

    /**
     * Stores the horizontal span that draw paints, then requests a redraw.
     */
    private void setIndicator(int left, int width) {
        indicatorLeft = left;
        indicatorWidth = width;
        invalidate();
    }

    /**
     * With no view for the position, the indicator is parked at the right edge with zero width
     * instead of keeping its old span. A found view also gets the factory's selected styling.
     */
    private void updateIndicator(View selectView) {
        if (selectView != null) {
            setIndicator(selectView.getLeft(), selectView.getMeasuredWidth());
            tabFactory.setTabSelected(selectView, true);
        } else {
            setIndicator(getWidth(), 0);
        }
    }

    class TabViewHolder extends RecyclerView.ViewHolder {

        public TabViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The index loop visits only the attributes actually set in the XML or style, so every unset
     * one keeps the value already in its field.
     */
    protected void readStyleAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabIndicatorView, defStyle, defStyleRes);
        int count = a.getIndexCount();
        for (int index = 0; index < count; index++) {
            int attr = a.getIndex(index);
            switch (attr) {
                case R.styleable.TabIndicatorView_tivTextColorSelected:
                    textColorSelected = a.getColor(attr, textColorSelected);
                    break;
                case R.styleable.TabIndicatorView_tivGradientStartColor:
                    gradientStartColor = a.getColor(attr, gradientStartColor);
                    break;
                case R.styleable.TabIndicatorView_tivIndicatorMode:
                    indicatorMode = a.getInt(attr, indicatorMode);
                    break;
                case R.styleable.TabIndicatorView_tivGradientEndColor:
                    gradientEndColor = a.getColor(attr, gradientEndColor);
                    break;
                case R.styleable.TabIndicatorView_tivIndicatorHeight:
                    indicatorHeight = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.TabIndicatorView_tivTextSize:
                    textSize = a.getDimensionPixelSize(attr, textSize);
                    break;
                case R.styleable.TabIndicatorView_tivIndicatorColor:
                    color = a.getColor(attr, 0xFF2D6DFF);
                    break;

                case R.styleable.TabIndicatorView_tivTabPadding:
                    tabPadding = a.getDimensionPixelSize(attr, tabPadding);
                    break;
                case R.styleable.TabIndicatorView_tivTabPaddingTop:
                    tabPaddingTop = a.getDimensionPixelSize(attr, tabPaddingTop);
                    break;
                case R.styleable.TabIndicatorView_tivTextColorNormal:
                    textColorNormal = a.getColor(attr, textColorNormal);
                    break;
                case R.styleable.TabIndicatorView_tivTabPaddingRight:
                    tabPaddingRight = a.getDimensionPixelSize(attr, tabPaddingRight);
                    break;
                case R.styleable.TabIndicatorView_tivTabPaddingLeft:
                    tabPaddingLeft = a.getDimensionPixelSize(attr, tabPaddingLeft);
                    break;
                case R.styleable.TabIndicatorView_tivTabPaddingBottom:
                    tabPaddingBottom = a.getDimensionPixelSize(attr, tabPaddingBottom);
                    break;
            }
        }

        a.recycle();
    }

    /**
     * Defaults are assigned before readStyleAttributes so the XML can override them. The paint is
     * created afterwards so it picks up the styled indicator color. indicatorHeight stays -1
     * unless the style gives a height. The layout manager's reverseLayout flag follows rtl, which
     * starts false and is changed later only by onRtlPropertiesChanged.
     */
    protected void initView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        setHorizontalScrollBarEnabled(false);
        centerSelectedTab = false;
        indicatorHeight = -1;
        indicatorAtTop = false;
        scrolling = false;
        rtl = false;

        readStyleAttributes(context, attrs, defStyle, defStyleRes);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        adapter = new TabAdapter();
        setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context, LinearLayout.HORIZONTAL, rtl);
        setLayoutManager(layoutManager);
        setItemAnimator(new DefaultItemAnimator());
        // This view's own scrolling moves the tab views, so the indicator is re-read from the
        // selected tab's current bounds on every scroll step and again at idle. This listener does
        // so regardless of the scrolling flag.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateIndicator(layoutManager.findViewByPosition(selectPosition));
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateIndicator(layoutManager.findViewByPosition(selectPosition));
            }
        });
    }

    /**
     * Bridges the RecyclerView to the current TabFactory. Item count, view types, creation and
     * binding all come from the factory, and the adapter itself is the click listener for every
     * tab.
     */
    class TabAdapter extends RecyclerView.Adapter<TabViewHolder> implements View.OnClickListener {
        TabFactory factory;
        /**
         * When tabWidth is positive, every tab is given tabWidth and the last one gets
         * lastTabWidth. At 0, tabs wrap their content.
         */
        int lastTabWidth, tabWidth;

        /**
         * Order matters because getItemCount reads the factory. The removed range is counted while
         * the old factory is still installed, and the inserted range after the new one is. The old
         * factory is detached so its notify calls stop reaching this view. The new factory's
         * current index is then applied as the selection, and passing null empties the list.
         */
        public void setFactory(TabFactory factory) {
            if (this.factory != null) {
                this.factory.attach(null);
            }
            int oc = getItemCount();
            if (oc > 0) {
                notifyItemRangeRemoved(0, oc);
            }
            this.factory = factory;

            if (this.factory != null) {
                this.factory.attach(TabIndicatorView.this);
            }
            int nc = getItemCount();
            if (nc > 0) {
                notifyItemRangeInserted(0, nc);
            }
            if (this.factory != null) {
                onTabSelected(this.factory.getCurrentIndex());
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks a tab the factory reports as custom and 0 a regular one. The type is
            // handed to createTab, and the RecyclerView recycles views only within the same type.
            return factory.isTabCustom(position) ? 1 : 0;
        }

        /**
         * The holder is stored as the view's tag so onClick can find its adapter position. Each
         * tab is made focusable, including in touch mode, so it can take focus itself.
         */
        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = factory.createTab(viewType);
            TabViewHolder holder = new TabViewHolder(v);
            v.setTag(holder);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            v.setOnClickListener(this);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            MediaUtil.setViewsNotFocusable(v);
            v.setOnFocusChangeListener((tabView, hasFocus) -> handleFocusChange(tabView, hasFocus));
            return holder;
        }

        private void handleFocusChange(View tabView, boolean hasFocus) {
            if (!hasFocus) {
                if (!(tabView.getTag() instanceof TabViewHolder)) {
                    setSelectedMode(hasFocus);
                }
            }
        }

        /**
         * Example: with tabWidth 200, lastTabWidth 260 and 4 items, positions 0 to 2 are bound 200
         * pixels wide and position 3 is bound 260 wide.
         */
        @Override
        public void onBindViewHolder(TabViewHolder tabViewHolder, int position) {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) tabViewHolder.itemView.getLayoutParams();
            if (tabWidth > 0) {
                params.width = position == getItemCount() - 1 ? lastTabWidth : tabWidth;
            } else {
                params.width = RecyclerView.LayoutParams.WRAP_CONTENT;
            }
            tabViewHolder.itemView.setLayoutParams(params);
            tabViewHolder.itemView.setTag(tabViewHolder);
            factory.bindTab(tabViewHolder.itemView, position);
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position rather than one captured at bind time, so
            // the index stays right after items shift. The factory decides what selecting means.
            TabViewHolder holder = (TabViewHolder) v.getTag();
            factory.selectTab(holder.getAdapterPosition());
        }

        @Override
        public int getItemCount() {
            // Returns zero while no factory is set, so the list stays empty until
            // setTabIndicatorFactory is called.
            return factory == null ? 0 : factory.getCount();
        }
    }

    /**
     * Receives RecyclerView scroll constants translated from the pager's state. Any non-idle state
     * sets scrolling, which stops selectTabView from snapping the indicator mid-swipe. On idle the
     * indicator is snapped to the selected tab's final bounds.
     */
    protected void handleScrollState(int newState) {
        if (centerSelectedTab) {
            // centerScrolled limits this to one centering scroll per settle. It is set once
            // smoothScrollBy starts and cleared only when the pager drags or settles again.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !centerScrolled) {
                View selectView = layoutManager.findViewByPosition(selectPosition);
                if (selectView != null) {
                    // distance between the tab center and the visible center of this view
                    int dx = (selectView.getLeft() + selectView.getRight()) / 2 - (getLeft() + getPaddingLeft()+getRight() - getPaddingRight()) / 2;
                    if (dx != 0) {
                        smoothScrollBy(dx, 0);
                        centerScrolled = true;
                    }
                }
            }
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                centerScrolled = false;
            }
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scrolling = false;
            updateIndicator(layoutManager.findViewByPosition(selectPosition));
        } else {
            scrolling = true;
        }
    }

    /**
     * Interpolates the indicator from tab position toward the next tab as positionOffset goes from
     * 0 to 1. The width blends linearly, and the centre moves by half the sum of both widths.
     * Example: with widths 100 and 140 and the first tab's left at 0, offset 0.5 gives width 120
     * and centre 50 + 120 × 0.5 = 110, so left 50. Offset 1 gives width 140 and left 100, which is
     * the next tab's left. The added 0.5f rounds to the nearest pixel, and nothing changes if
     * either tab is not laid out.
     */
    protected void updateIndicatorOffset(int position, float positionOffset) {
        View selectView = layoutManager.findViewByPosition(position);
        View nextView = layoutManager.findViewByPosition(position + 1);
        if (selectView != null && nextView != null) {
            int selectWidth = selectView.getMeasuredWidth();
            int nextWidth = nextView.getMeasuredWidth();

            int iw = (int) (selectWidth + (nextWidth - selectWidth) * positionOffset + 0.5f);
            int il = (int) (selectView.getLeft() + (float) selectWidth / 2 + ((float) (selectWidth + nextWidth) / 2) * positionOffset - iw / 2f + 0.5f);
            setIndicator(il, iw);
        }
    }

    /**
     * The indicator is painted before super.draw so the tabs are drawn over it. It is painted only
     * when the built-in style is in use and at least one tab is attached.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!customTabStyle && getChildCount() > 0) {
            int c = indicatorLeft;
            // Selected mode fills a full-height rounded rectangle spanning the indicator.
            // Otherwise a bar of width x24 and height indicatorHeight is drawn at the top or
            // bottom edge, starting x12 left of the indicator's centre. Mode 1 fills either shape
            // with a gradient from gradientStartColor to gradientEndColor.
            if (selectedMode) {
                RectF background = new RectF(c, 0, indicatorWidth + c, getHeight() + 0);
                if (indicatorMode == 1) {
                    LinearGradient gradient = new LinearGradient(background.left, background.top, background.left + indicatorWidth, background.bottom, gradientStartColor, gradientEndColor, Shader.TileMode.REPEAT);
                    paint.setShader(gradient);
                }
                canvas.drawRoundRect(background, 24, 24, paint);
            } else {
                int left = c + (indicatorWidth / 2 - ResourceUtil.getDimensionPixelSize(R.dimen.x12));
                int top = indicatorAtTop ? 0 : getHeight() - indicatorHeight;
                if (indicatorMode == 1) {
                    LinearGradient linearGradient = new LinearGradient(left, top, left + ResourceUtil.getDimensionPixelSize(R.dimen.x24), top + indicatorHeight,
                            gradientStartColor, gradientEndColor, Shader.TileMode.REPEAT);
                    paint.setShader(linearGradient);
                }
                RectF background = new RectF(left, top, left + ResourceUtil.getDimensionPixelSize(R.dimen.x24), top + indicatorHeight);
                canvas.drawRoundRect(background, 2, 2, paint);
            }
        }
        super.draw(canvas);

    }

    /**
     * Left edge and width of the indicator in this view's coordinates, written only through
     * setIndicator.
     */
    private int indicatorLeft;
    private int indicatorWidth;
    /**
     * Thickness in pixels of the bar drawn when not in selected mode.
     */
    private int indicatorHeight;
    private TabFactory tabFactory;

    private boolean indicatorAtTop;

    private boolean centerSelectedTab;
    /**
     * True while the pager reports dragging or settling; only handleScrollState changes it after
     * init.
     */
    private boolean scrolling;

    private TabAdapter adapter;

    /**
     * Instance field initializers run after the super call and before initView, so the styling
     * defaults are in place when the XML attributes are read.
     */
    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    private int textColorSelected = 0xFFFFFFFF;
    private int textSize = 20;
    private int textColorNormal = 0xFF999999;
    private int tabPadding = 0;
    private int tabPaddingTop = 0;
    private int tabPaddingRight = 0;
    private int tabPaddingBottom = 0;
    private int tabPaddingLeft = 0;
    private int indicatorMode = 0;
    private int gradientStartColor = 0xFF0080FF;
    private int gradientEndColor = 0xFF004FFF;

    public int getColor() {
        return color;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Returns null when the selected tab is not currently laid out.
     */
    public View getSelectTab() {
        return layoutManager.findViewByPosition(selectPosition);
    }

    /**
     * Supplies tabs to the view and receives clicks, while subclasses push pager events back
     * through the final notify methods. The adapter calls attach when the factory is installed.
     * Before that, or after a newer factory replaces it, the notify methods do nothing.
     */
    public abstract static class TabFactory {
        public abstract View createTab(int index);

        public abstract void bindTab(View tab, int index);

        public abstract void setTabSelected(View tab, boolean selected);

        public abstract int getCount();

        public abstract int getCurrentIndex();

        public abstract void selectTab(int index);

        public abstract boolean isTabCustom(int index);

        private TabIndicatorView owner;

        protected void attach(TabIndicatorView view) {
            owner = view;
        }

        public final void notifyScrollState(int state) {
            if (owner != null) {
                owner.handleScrollState(state);
            }
        }

        public final void notifyScrolled(int position, float positionOffset) {
            if (owner != null) {
                owner.updateIndicatorOffset(position, positionOffset);
            }
        }

        public final void notifyPageSelected(int index) {
            if (owner != null) {
                owner.onTabSelected(index);
            }
        }
    }

    public int getTabPadding() {
        return tabPadding;
    }

    public int getTabPaddingBottom() {
        return tabPaddingBottom;
    }

    public int getTabPaddingLeft() {
        return tabPaddingLeft;
    }

    public int getTabPaddingRight() {
        return tabPaddingRight;
    }

    public int getTabPaddingTop() {
        return tabPaddingTop;
    }

    public int getTextColorNormal() {
        return textColorNormal;
    }

    public int getTextColorSelected() {
        return textColorSelected;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Child positions shift when the view's size changes, so the indicator is recomputed from the
     * selected tab's new bounds.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateIndicator(layoutManager.findViewByPosition(selectPosition));
    }

    /**
     * The pending selection removed on detach is posted again here, so a selection is not lost
     * across a detach and reattach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingSelect != null) {
            post(pendingSelect);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingSelect != null) {
            removeCallbacks(pendingSelect);
        }
    }

    /**
     * A new horizontal layout manager, whose reverseLayout matches the direction, replaces the old
     * one only when the direction actually flips. The field is updated too, because every position
     * lookup goes through it.
     */
    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        boolean rtl = layoutDirection == LayoutDirection.RTL;
        if (this.rtl != rtl) {
            this.rtl = rtl;
            layoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, this.rtl);
            setLayoutManager(layoutManager);
            requestLayout();
        }
    }

    /**
     * Adapts a ViewPager. Tab text comes from the pager adapter's page titles, and clicks set the
     * current item with smooth scrolling. The constructor registers this object as a page-change
     * listener, so pager movement drives the indicator through the notify methods. It reads the
     * indicator's styling fields directly.
     */
    public static class ViewPagerTabFactory extends TabFactory implements ViewPager.OnPageChangeListener {
        ViewPager viewPager;
        TabIndicatorView indicator;

        public ViewPagerTabFactory(TabIndicatorView tabView, ViewPager viewPager) {
            indicator = tabView;
            this.viewPager = viewPager;
            this.viewPager.addOnPageChangeListener(this);
        }

        @Override
        public View createTab(int index) {
            TextView textView = new TextView(viewPager.getContext());
            // The starting text color depends on the indicator's mode; setTabSelected and
            // setSelectedMode change it later.
            textView.setTextColor(indicator.selectedMode ? indicator.textColorNormal : 0xBFFFFFFF);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, indicator.textSize);
            // A positive uniform tabPadding overrides the four per-side paddings.
            if (indicator.tabPadding > 0) {
                textView.setPadding(indicator.tabPadding, indicator.tabPadding,
                        indicator.tabPadding, indicator.tabPadding);
            } else {
                textView.setPadding(indicator.tabPaddingLeft, indicator.tabPaddingTop,
                        indicator.tabPaddingRight, indicator.tabPaddingBottom);
            }
            return textView;
        }

        @Override
        public void bindTab(View tab, int index) {
            TextView tabView = (TextView) tab;
            // The pager must already have an adapter; its page title at the same index becomes the
            // tab's text.
            PagerAdapter adapter = viewPager.getAdapter();
            CharSequence title = adapter.getPageTitle(index);
            tabView.setText(title);
        }

        @Override
        public void setTabSelected(View tab, boolean selected) {
            // In selected mode every tab uses the normal color, whatever selected is. Otherwise
            // the selected tab gets textColorSelected and every other tab gets the fixed
            // unselected color also used in createTab.
            if (indicator.isSelectedMode()) {
                ((TextView) tab).setTextColor(indicator.textColorNormal);
            } else {
                ((TextView) tab).setTextColor(selected ? indicator.textColorSelected : 0xBFFFFFFF);

            }
        }

        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public int getCurrentIndex() {
            return viewPager.getCurrentItem();
        }

        @Override
        public void selectTab(int index) {
            viewPager.setCurrentItem(index, true);
        }

        @Override
        public boolean isTabCustom(int index) {
            return false;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            notifyScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            notifyPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Maps each ViewPager scroll state to the RecyclerView constant that handleScrollState
            // compares against; other values are ignored.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    notifyScrollState(RecyclerView.SCROLL_STATE_IDLE);
                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:
                    notifyScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    notifyScrollState(RecyclerView.SCROLL_STATE_SETTLING);
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Chooses between the full-height highlight and the thin bar in draw, and changes the tab text
     * colors used in createTab, setTabSelected and setSelectedMode.
     */
    private boolean selectedMode = false;

    public boolean isSelectedMode() {
        return selectedMode;
    }

    /**
     * Recolors every attached tab for the new mode, casting each one to TextView. It then either
     * focuses the selected tab or gives it the selected color back. Invalidation is skipped when
     * there are no children, since draw paints nothing then.
     */
    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;

        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            ((TextView) layoutManager.getChildAt(i)).setTextColor(selectedMode ? textColorNormal : 0xBFFFFFFF);

        }
        if (getChildCount() > 0) {
            View view = layoutManager.findViewByPosition(selectPosition);

            if (selectedMode) {
                if (view != null) {
                    view.requestFocus();
                }
            } else if (view != null) {
                ((TextView) view).setTextColor(textColorSelected);
            }
            invalidate();
        }

    }

    public void setUseCustomTabStyle(boolean customTabStyle) {
        this.customTabStyle = customTabStyle;
    }

    /**
     * When true, draw paints no indicator.
     */
    private boolean customTabStyle;
    private boolean centerScrolled = false;

    public void setTabIndicatorFactory(TabFactory factory) {
        tabFactory = factory;
        adapter.setFactory(factory);
    }

    protected void onTabSelected(int position) {
        setCurrentTab(position);
    }

    public void setCurrentTab(int position) {

        // The previous tab loses its selected styling only when the position really changes, so
        // selecting the same tab again keeps its styling.
        if (selectPosition != position) {
            View selectView = layoutManager.findViewByPosition(selectPosition);
            if (selectView != null) {
                tabFactory.setTabSelected(selectView, false);
            }
        }

        selectPosition = position;
        View selectView = layoutManager.findViewByPosition(position);

        // Every attached child loses its selected state before the new tab is marked, so at most
        // one laid-out tab ends up selected.
        int count = layoutManager.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = layoutManager.getChildAt(i);
            if (v != null) {
                v.setSelected(false);
            }
        }
        if (selectView != null) {
            tabFactory.setTabSelected(selectView, true);
            selectView.setSelected(true);
        }

        // If the tab is not laid out, selectView is null here; the posted step scrolls it into
        // view and places the indicator.
        scheduleSelect(position);
    }
}
