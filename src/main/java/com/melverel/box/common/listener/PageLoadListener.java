package com.melverel.box.common.listener;

/**
 * Told when a paged list shows its last items and wants the next page.
 */
public interface PageLoadListener {
    void onLoadMore(int pageSize);
}
