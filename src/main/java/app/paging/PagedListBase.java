/*
 * Adds a current page number and an enabled flag, which starts true, to BaseListAdapter for the
 * paged lists.
 */
package app.paging;

import adapter.BaseListAdapter;

public abstract class PagedListBase extends BaseListAdapter
{
    protected int page;
    protected boolean enabled;

    public PagedListBase()
    {
        this.page = 0;
        this.enabled = true;
    }


    public int getPage() {
        return page;
    }

    /**
     * 设置当前页
     */
    public void setPage(int page) {
        // A negative page is ignored, and the previous value stays.
        if(page >= 0)
            this.page = page;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }
}
