/*
 * Loads the photo timeline page by page, and can later re-read it from page 1 to detect changes.
 * loadPage asks for the page after pageIndex under message id 1, and loading2 keeps it to one page
 * load at a time. handleMessage2 applies a page only if it is exactly the next one.
 * notifyLoadComplete starts a refresh: a PageAccumulator gathers pages under id 2 until it holds
 * as many items as are already loaded, and its verdict decides whether the visible list is
 * replaced. A non-null accumulator marks a refresh in progress.
 */
package app.gallery.list;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.photogallery.adapter.MainListUIItem;
import com.melverel.box.androidclient.photogallery.model.MainRecordList;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.PagedFileRequest;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;
import device.ApiUrls;
import app.util2.UniqueCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


public class MainRecordRequest extends PagedFileRequest<MainRecordList, MainListUIItem> {


    /**
     * The last page number accepted into items; 0 until the first page is applied.
     */
    private int pageIndex = 0;
    private int pendingPage = -1;
    private PageAccumulator accumulator = null;
    /**
     * Set by loadPage and cleared when an id 1 reply is handled, whatever its outcome, so loadPage
     * never starts a second page load before the first reply arrives.
     */
    AtomicBoolean loading2 = new AtomicBoolean(false);
    private FileAid sourceType = FileAid.FILE;
    private Long cid = null;

    public MainRecordRequest(Handler result, MessageHost host) {
        super(result, host);
        this.pageSize = 115;
        pageIndex = 0;
    }

    @Override
    public void loadPage(int page) {

        if (canLoadMore() && !loading2.get()) {
            loading2.set(true);
            notifyLoadStart();
            runRequest(getOffset(), 1);
        }

    }

    /**
     * The verdict of a refresh round: EQUAL keeps the list, CHANGED replaces it, and NEXT means
     * another page was requested, so the accumulator must be kept.
     */
    private enum MergeResult {EQUAL, CHANGED, NEXT}

    @Override
    public void reset() {
        super.reset();
        pageIndex = 0;
    }

    /**
     * str_pos, type and client are sent as fixed values, page as given, and cid only when it is
     * non-null. A failure becomes a BaseJson holding the exception, and the finally block
     * dispatches the result under msgID.
     */
    private void requestPage(int page, int msgID) {
        String url = ApiUrls.PhotoUrls.getPhotoTimelineUrl();
        HttpClient.RequestBuilder request = HttpClient.newRequest(url, null);
        request.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId());
        request.addParam("aid", sourceType.getValue());
        request.addParam("str_pos", "1");
        request.addParam("type", "2");
        request.addParam("client", "box");
        request.addParam("page", String.valueOf(page));
        request.addParam("version", ApiUrls.PhotoUrls.version);
        request.addParam("_", String.valueOf(SystemClock.uptimeMillis()));
        if (cid != null) {
            request.addParam("cid", cid.toString());
        }
        request.attachCancel(createRequest(null));
        BaseJson result = null;
        try {
            String response = HttpClient.executeForString(request);
            result = JsonHelper.parseBaseJson(response, MainRecordList.class);
        } catch (Exception e) {
            result = new BaseJson();
            result.setExcepton(e);
        } finally {
            dispatchEvent(msgID, result);
        }
    }


    private class PageAccumulator {
        int count, page, total;
        boolean hasNext;
        List<MainListUIItem> items = new ArrayList<>();
        MainRecordList lastResult;

        /**
         * Always records the result. On success it takes the page, total and item count, adds the
         * items through UniqueCollector.addAllUnique, and stores isLastPage in hasNext. Returns
         * whether the result was successful.
         */
        boolean accept(MainRecordList result) {
            lastResult = result;
            if (result.isSuccessful()) {
                page = result.page;
                total = result.getTotalCount();
                count += result.getItemCount();
                hasNext = result.isLastPage();
                UniqueCollector<MainListUIItem> collector = new UniqueCollector<>(items);
                collector.addAllUnique(result.getData());
                return true;
            }
            return false;
        }


        /**
         * While fewer items have been gathered than loadedCount, a result whose hasNext (from
         * isLastPage) is true ends the round as CHANGED; otherwise page+1 is requested and NEXT is
         * returned. Once enough items are gathered, the lists are compared. For example, with 230
         * loaded and 115 items per page, page 1 gives 115, so page 2 is fetched, and at 230 the
         * comparison runs.
         */
        MergeResult decide() {
            if (count < loadedCount) {
                if (hasNext) {
                    return MergeResult.CHANGED;
                } else {
                    runRequest(page+1,2);
                    return MergeResult.NEXT;
                }
            } else {
                List<MainListUIItem> curItems = items;
                if (curItems.size() == MainRecordRequest.this.items.size() && curItems.equals(MainRecordRequest.this.items)) {
                    return MergeResult.EQUAL;
                } else {
                    return MergeResult.CHANGED;
                }
            }
        }

    }

    @Override
    public void notifyLoadComplete() {
        if(pageCounter<=0)return;
        // No refresh is started while one is running, nor before any page has been handled.
        if(accumulator!=null)return;
        accumulator = new PageAccumulator();
        runRequest(1, 2);
    }

    @Override
    public void handleMessage2(Message msg) {
        BaseResult result = (BaseResult) msg.obj;
        switch (msg.what) {
            case 1:
                pageCounter++;
                loading2.set(false);
                setState(result.isSuccessful());
                setErrorInfo(result.getErrorCode(), result.getErrorMessage());
                if (result.isSuccessful()) {
                    MainRecordList list = (MainRecordList) msg.obj;
                    // Only the page right after pageIndex is applied. With pageIndex 2, page 3 is
                    // appended and becomes pageIndex, while a repeated page 2 or a skipped page 4
                    // is ignored, though loading2 has already been cleared.
                    if (pageIndex + 1 == list.page) {
                        pageIndex = list.page;
                        totalCount = list.getTotalCount();
                        loadedCount += list.getItemCount();
                        // totalCount is raised to loadedCount when the server reports fewer items,
                        // so it never reads below what is held.
                        if (totalCount < loadedCount) totalCount = loadedCount;
                        this.response = list;
                        if (list.isLastPage()) {
                            setHasMore(false);
                        }
                        addAll2(list.getData());
                    }
                }
                notifyResult(130000102);
                break;
            case 2:
                // A failed refresh page, or a reply that arrives with no accumulator, ends the
                // refresh and notifies once.
                if(!result.isSuccessful()||accumulator==null){
                    accumulator = null;
                    notifyResult(130000102);
                    break;
                }
                accumulator.accept((MainRecordList) result);
                MergeResult r = accumulator.decide();
                // On CHANGED the accumulator's page, counts and items become the list's state, so
                // the next loadPage continues after the last refreshed page.
                if (r == MergeResult.CHANGED) {
                    this.pageIndex = accumulator.page;
                    this.loadedCount = accumulator.count;
                    this.totalCount = accumulator.total;
                    this.response = accumulator.lastResult;
                    if (accumulator.lastResult.isLastPage()) {
                        this.setHasMore(false);
                    }
                    this.items.clear();
                    addAll2(accumulator.items);
                    notifyResult(130000102);

                }
                //null state represents to make request again;
                if (r != MergeResult.NEXT) {
                    accumulator = null;
                }

                break;
        }


    }


    private void runRequest(int page, int msgID) {
        ThreadPools.submit("MainRecordRequest.request", () -> this.requestPage(page, msgID));
    }

    @Override
    public int getOffset() {
        // The next page number to request. With baseOffset 0 and pageIndex 0 this is 1; after page
        // 3 has been applied it is 4.
        return this.baseOffset + pageIndex + 1;
    }


    /**
     * Only hasMore decides here; loadPage adds the loading2 check itself.
     */
    @Override
    public boolean canLoadMore() {
        return this.hasMore;
    }
}
