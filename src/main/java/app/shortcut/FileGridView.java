/*
 * GridView for file lists that switches between a one-column list and a grid of columnCount
 * columns, passes the mode on to its DiskFileBaseAdapter, and swallows the down key on the last
 * row.
 */
package app.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public abstract class FileGridView extends GridView {

    protected boolean iconModeEnabled = false; //是图标模式，而非列表模式
    /**
     * Used only when icon mode is turned on; calling setColumnCount on its own does not change the
     * grid.
     */
    protected int columnCount = 5; //列数


    public FileGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 应用滚动条样式的公共方法
     * 可以在子类中调用或重写
     */
    public void applyScrollStyle() {
        // 禁用过度滚动
        setOverScrollMode(OVER_SCROLL_NEVER);
        
        // 禁用渐变效果
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        // 垂直滚动条样式（滚动条开启，不闪现）
        setVerticalScrollBarEnabled(true);
        setScrollbarFadingEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:  //向下键
            {
                //如果处于最后一行，则拦截向下键
                int selectPostion = getSelectedItemPosition();
                int itemCounnt = getCount();
                int columnCount = getNumColumns();
                if (selectPostion >= 0 && itemCounnt > 0) {
                    // Number of items in the last row; a remainder of 0 means that row is full.
                    // Example: 12 items in 5 columns leave 2, so positions 10 and 11 consume the
                    // down key; 10 items leave 0, so the last 5 positions do.
                    int lastRowIndex = itemCounnt % columnCount;
                    if (lastRowIndex == 0) {
                        lastRowIndex = columnCount;
                    }

                    if (selectPostion >= itemCounnt - lastRowIndex) {
                        return true;
                    }
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_UP:  //向上键
            {
                getSelectedItemPosition();
                getNumColumns();
            }
            break;
        }
        return super.onKeyDown(keyCode, keyevent);
    }



    public void setIconMode(boolean iconMode) {

        // The selection is read before the column change and restored after it, so the same item
        // stays selected.
        int selPostion = getSelectedItemPosition();
        this.iconModeEnabled = iconMode;

        if (iconMode) {
            setNumColumns(columnCount);
        } else {
            setNumColumns(1);
        }

        // The cast holds because setAdapter accepts only DiskFileBaseAdapter instances.
        if (getAdapter() != null) {
            ((DiskFileBaseAdapter) getAdapter()).setIconMode(iconMode);
        }

        setSelection(selPostion);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter type throws, and setting the adapter that is already in place is
        // skipped.
        if (!(adapter instanceof DiskFileBaseAdapter)) {
            throw new IllegalArgumentException();
        }
        ListAdapter adp = getAdapter();
        if (adp != adapter) {
            super.setAdapter(adapter);
        }
    }

    public boolean isIconMode() {
        return iconModeEnabled;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
