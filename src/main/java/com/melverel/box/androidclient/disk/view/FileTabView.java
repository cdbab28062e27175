/*
 * A horizontal tab bar for remote-control and touch input whose tabs are built from a title array
 * passed to setTabs. Click, DPAD_CENTER/ENTER and gaining focus all funnel into setSelectedTab.
 * setSelectedTab restyles every tab, records selectedIndex and notifies the listener only when the
 * index actually changes. Left/right keys are handled at the bar level by moving focus to the
 * neighbouring tab, and the focus listener then selects it. setTabs must run before selection or
 * key handling touches tabViews.
 */
package com.melverel.box.androidclient.disk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

/**
 * 文件 Tab 视图
 */
public class FileTabView extends LinearLayout {

    public interface TabChangeListener {
        void onTabChanged(int position);
    }

    private String[] tabTitles;
    private TextView[] tabViews;
    /**
     * Starts at 0, so the first setTabs call, which selects tab 0, does not fire onTabChanged.
     */
    private int selectedIndex = 0;
    private TabChangeListener tabChangeListener;

    public FileTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }
    
    /**
     * The index is captured per tab so each of its three listeners selects that tab's position in
     * tabViews, not its child position in this layout.
     */
    private TextView createTab(final String title, final int index) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextSize(16);
        tab.setPadding(dpToPx(24), dpToPx(8), dpToPx(24), dpToPx(8));
        tab.setGravity(Gravity.CENTER);
        tab.setFocusable(true);
        tab.setFocusableInTouchMode(true);
        
        // 点击事件 - 直接切换Tab
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedTab(index);
            }
        });
        
        // 按键事件 - 支持 DPAD_CENTER 和 ENTER 键
        tab.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        setSelectedTab(index);
                        return true;
                    }
                }
                return false;
            }
        });
        
        // 焦点变化事件 - 焦点到达时直接选中并高亮
        tab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelectedTab(index);
                    // 添加焦点背景色
                    if (!v.isSelected()) {
                        v.setBackgroundColor(0x33FFFFFF); // 半透明白色
                    }
                } else {
                    if (!v.isSelected()) {
                        v.setBackgroundResource(0);
                    }
                }
            }
        });
        
        return tab;
    }
    
    private void setupViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(8));
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 处理左右键切换
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Moves focus to the neighbour rather than selecting directly; selection follows
            // through the focus listener. At the edges the event falls to super, so the default
            // focus search can move out of the bar. Example: with 3 tabs and selectedIndex 2,
            // RIGHT fails the check 2 < 2 and goes to super.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && selectedIndex > 0) {
                tabViews[selectedIndex - 1].requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && selectedIndex < tabViews.length - 1) {
                tabViews[selectedIndex + 1].requestFocus();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * 设置选中的 Tab
     */
    public void setSelectedTab(int index) {
        // Out-of-range indices are ignored silently, leaving styles and selectedIndex unchanged.
        if (index < 0 || index >= tabViews.length) return;
        
        // Every tab is restyled even when index equals the current selection, so repeated calls
        // reapply styles without firing the callback.
        for (int i = 0; i < tabViews.length; i++) {
            if (i == index) {
                tabViews[i].setTextColor(0xFFFFFFFF);
                tabViews[i].setBackgroundResource(R.drawable.bg_tab_selected);
                tabViews[i].setSelected(true);
            } else {
                tabViews[i].setTextColor(0xFFB7C1DB);
                tabViews[i].setBackgroundResource(0);
                tabViews[i].setSelected(false);
            }
        }

        int oldIndex = selectedIndex;
        selectedIndex = index;

        // 触发Tab切换回调
        if (tabChangeListener != null && oldIndex != index) {
            tabChangeListener.onTabChanged(index);
        }
    }

    /**
     * 设置Tab数量和标题（动态）
     * @param titles Tab标题数组
     */
    public void setTabs(String[] titles) {
        this.tabTitles = titles;

        // 清空现有视图
        removeAllViews();

        // 创建新的Tab视图
        tabViews = new TextView[titles.length];
        // Child views interleave tabs and 12dp empty spacer views, so with 3 titles the layout
        // holds 5 children (tab, spacer, tab, spacer, tab); tabViews keeps the tab-only indexing
        // used everywhere else.
        for (int i = 0; i < titles.length; i++) {
            TextView tab = createTab(titles[i], i);
            tabViews[i] = tab;
            addView(tab);

            // 添加分隔线（除了最后一个）
            if (i < titles.length - 1) {
                View divider = new View(getContext());
                LayoutParams params = new LayoutParams(dpToPx(12), LayoutParams.MATCH_PARENT);
                addView(divider, params);
            }
        }

        // 默认选中第一个
        setSelectedTab(0);
    }
    
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    
    public int getSelectedTab() {
        return selectedIndex;
    }

    public void setOnTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }
}
