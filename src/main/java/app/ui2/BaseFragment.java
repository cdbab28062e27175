package app.ui2;

import android.view.KeyEvent;

/**
 * Item 每页的基Fragment
 */

public abstract class BaseFragment extends app.ui.BaseFragment {
    /**
     * Subclasses supply their page layout resource, which is forwarded unchanged to the parent
     * fragment.
     */
    public BaseFragment(int layoutId) {
        super(layoutId);
    }

    /**
     * item页按下事件处理
     *
     * @param keyCode 键盘code
     * @param event   键盘Event
     * @return true 已处理
     */
    public abstract boolean onKey(int keyCode, KeyEvent event);

    /**
     * item 获得焦点
     *
     * @param position 第几页
     */
    public abstract void onPageFocus(int position);
}
