/*
 * Exposes the items of a paged file request to a paged list: the request supplies items and
 * counts, selecting a page near the end triggers the next load, and handler messages refresh the
 * list and notify an optional load listener. The owner host decides whether the adapter counts as
 * active.
 */
package app.list;

import android.content.Context;
import android.os.Message;

import app.paging.PageListener;
import app.paging.PagedListBase;
import app.ui.ItemProvider;
import app.ui.MessageHost;

import app.util2.NetworkUtils;
import app.util2.ToastUtil;

import callbacks.LoadListener;

import com.melverel.box.diskfile.PagedFileRequest;

public class PagedAdapter<REQ extends PagedFileRequest> extends PagedListBase implements MessageHost, ItemProvider, PageListener {
    protected Context context;
    protected REQ request;
    protected LoadListener listener;
    protected MessageHost owner;

    public PagedAdapter(Context context, MessageHost owner) {
        this.context = context;
        this.owner = owner;
    }

    public void setRequest(REQ request) {
        this.request = request;
        setItems(request.getItems());
    }

    @Override
    public void onPageSelected(int position) {
        // Nothing happens without a request or when the request's shouldLoadMore check, given the
        // position and 5, says no.
        if (request == null || !request.shouldLoadMore(position, 5)) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(context)) {
            request.loadNext();
        } else {
            ToastUtil.showNetworkErrorAlt(context);
        }
    }

    @Override
    public Object getItem(int index) {
        // Out-of-range indexes and a missing request give null instead of throwing; without a
        // request getCount is 0, so every index is out of range.
        if (index < 0 || index >= getCount() || request == null) {
            return null;
        }

        return request.getItems().get(index);
    }

    @Override
    public void handleMessage2(Message message) {
        switch (message.what) {
            case 10000004:
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case 10000005:
                Object obj = message.obj;
                // Compared by identity, so only a load result for the exact current request object
                // refreshes the list.
                if (obj == null || obj != getRequest()) {
                    return;
                }

                //如果当前页码是最后一页，重置为第一页
                int page = getPage();
                if (page >= getMaxPage()) {
                    setPage(0);
                }
                reset();
                if (listener != null) {
                    listener.onLoaded(getRequest());
                }
                break;
            // Resets the list with no request check and no listener call.
            case 10000006:
                reset();
                break;
        }
    }


    public REQ getRequest() {
        return request;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return request == null ? 0 : request.getItemCount();
    }

    @Override
    public boolean isActive() {
        // Delegates to the owner, which must be non-null or this throws.
        return owner.isActive();
    }

}
