/*
 * Base for paged, server-backed file lists: it holds the items loaded so far, the paging counters
 * and the result state, and sends progress messages to a listener. A subclass implements loadPage,
 * starts the network call and posts the parsed page through the dispatcher, which is bound to this
 * object through messageBus; the subclass's handleMessage2 merges the page and reports via
 * notifyResult. getOffset, canLoadMore and shouldLoadMore decide which page comes next and whether
 * to ask for it.
 */
package com.melverel.box.diskfile;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import callback.ResultCallback;
import app.http.CancelHandle;
import app.ui.MessageHost;
import app.ui.WeakHandler;

import com.melverel.box.base.json.JsonResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class PagedFileRequest<J, T> extends JsonResult implements MessageHost, Cloneable {

    private Handler handler;
    /**
     * Weak so this request does not keep its listener alive; once the listener is collected its
     * messages are dropped and isActive returns false.
     */
    private WeakReference<MessageHost> listenerRef;

    protected String sortOrder;        // 排序字段
    protected int sortAsc;              // 排序类型(1 asc,0 desc)
    protected boolean folderMix;        // 箱子与文件是否可以混排

    protected SearchFileType category;

    protected List<T> items;        // 当前所有已加载的文件列表
    protected boolean hasMore = true;        // 当前文件夹是否还可以加载更多条目
    protected int pageSize = 20;        // 分页大小
    protected int baseOffset = 0;        // 基准偏移
    /**
     * -1 means not yet known; canLoadMore ignores the count until a page sets it.
     */
    protected int totalCount = -1;        // 当前文件夹总文件个数
    protected int loadedCount = 0;        // 已加载的文件个数
    protected int pageCounter = 0;        // 获取当前是第几页
    protected boolean loading = false;        // 正在加载中

    protected J response;
    protected CancelHandle request;

    /**
     * Built around this object and wrapped by dispatcher; clone rebuilds both so a copy's results
     * reach the copy.
     */
    private WeakHandler messageBus;
    private ResultCallback dispatcher;

    /**
     * Prefers the Handler, which queues the message; when it is null the listener's handleMessage2
     * runs at once on the current thread.
     */
    protected void sendMessage(int what, Object param) {
        if (handler != null) {
            handler.obtainMessage(what, param).sendToTarget();
        } else {
            MessageHost host = listenerRef.get();
            if (host != null) {
                host.handleMessage2(Message.obtain(null, what, param));
            }
        }
    }

    public PagedFileRequest(Handler handler, MessageHost owner) {
        this.handler = handler;
        this.listenerRef = new WeakReference<>(owner);
        this.items = new ArrayList<>();
        this.category = SearchFileType.ALL;
        this.messageBus = new WeakHandler<>(this);
        this.dispatcher = new ResultCallback(this.messageBus);
    }

    public void setListener(MessageHost listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Cancels the previous handle first, so only the newest network call stays cancellable.
     */
    protected CancelHandle createRequest(Object tag) {
        if (this.request != null) {
            this.request.cancel();
        }
        this.request = new CancelHandle(tag);
        return this.request;
    }

    /**
     * Next server offset: baseOffset 0 with 40 items loaded gives 40. Subclasses also use it to
     * recognise stale replies.
     */
    public int getOffset() {
        return this.baseOffset + this.items.size();
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public Object getUserObject() {
        return super.getUserObject();
    }

    public void notifyLoadComplete() {
        sendMessage(10000005, null);
    }

    /**
     * Puts paging back to the start; sort settings, response and the pending request are left as
     * they are.
     */
    public void reset() {
        this.items.clear();
        this.hasMore = true;
        this.baseOffset = 0;
        this.totalCount = -1;
        this.loadedCount = 0;
    }

    /**
     * Returns the removed position, or -1 when no element equals item.
     */
    public int removeItem(Object item) {
        int pos = indexOf(item);
        if (pos >= 0) {
            this.items.remove(pos);
        }
        return pos;
    }

    public void addItem(T item) {
        if (!contains(item)) {
            this.items.add(item);
        }
    }

    /**
     * Skips elements already present by equals, checking each against the whole list.
     */
    public void addAll2(List<T> newItems) {
        for (T item : newItems) {
            if (!contains(item)) {
                this.items.add(item);
            }
        }
    }

    protected void dispatchEvent(int what, Object param) {
        if (this.dispatcher != null) {
            this.dispatcher.post(what, param);
        }
    }

    public int indexOf(Object item) {
        if (this.items == null) {
            return -1;
        }
        int pos = 0;
        for (T e : this.items) {
            if (e.equals(item)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    public T getItem(int position) {
        if (this.items == null || this.items.isEmpty() || position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    public boolean isActive() {
        MessageHost host = listenerRef.get();
        return host != null && host.isActive();
    }

    public void loadNext() {
        loadPage(pageSize);
    }

    public abstract void loadPage(int pageSize);

    protected void notifyLoadStart() {
        sendMessage(10000004, this);
    }

    protected void notifyResult(int msgId) {
        sendMessage(msgId, this);
    }

    /**
     * state is true when errno is 0 or the message is empty, so errno 5 with an empty message
     * still counts as success.
     */
    public void setErrorInfo(int errno, String error) {
        if (errno == 0 || TextUtils.isEmpty(error)) {
            this.state = true;
        } else {
            this.state = false;
        }
        this.errno = errno;
        this.error = error;
    }

    public void cancel() {
        if (this.request != null && this.request.isActive()) {
            this.request.cancel();
        }
    }

    /**
     * super.clone copies every field shallowly, so handler, listener, request and response are
     * shared; items gets its own list of the same elements. Returns null if super.clone throws.
     */
    public Object clone() {
        PagedFileRequest<J, T> result = null;
        try {
            result = (PagedFileRequest<J, T>) super.clone();
            
            // 拷贝items列表，避免多个实例共享同一个列表
            result.items = new ArrayList<>();
            result.items.addAll(this.items);
            
            result.messageBus = new WeakHandler<>(result);
            result.dispatcher = new ResultCallback(result.messageBus);
        } catch (CloneNotSupportedException e) {}
        return result;
    }

    /**
     * Stops when hasMore is cleared, or when the known total has been reached, e.g. total 45 with
     * 45 loaded.
     */
    public boolean canLoadMore() {
        if (!hasMore) {
            return false;
        }

        if (totalCount >= 0 && loadedCount >= totalCount) {
            return false;
        }

        return true;
    }

    public boolean isFolderMix() {
        return folderMix;
    }

    public J getResult() {
        return this.response;
    }

    public List<T> getItems() {
        return items;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public boolean contains(Object item) {
        return indexOf(item) >= 0;
    }

    protected ResultCallback getDispatcher() {
        return this.dispatcher;
    }

    /**
     * True when the last visible row reaches the end of the loaded list: first 15 plus 6 visible
     * is 21, at least 20 items, so load.
     */
    public boolean shouldLoadMore(int firstVisible, int visibleCount) {
        if (!canLoadMore()) {
            return false;
        }
        int visibleLast = firstVisible + visibleCount;
        if (visibleLast >= items.size()) {
            return true;
        }
        return false;
    }
}
