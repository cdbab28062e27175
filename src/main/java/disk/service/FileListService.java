/*
 * Issues the disk file-list, search, star and sort-saving HTTP requests and hands their parsed
 * results to a ResultCallback. Each async entry point submits a dispatch method to ThreadPools.
 * The dispatch method calls a blocking worker, which builds a parameter map, runs the request
 * through HttpClient, parses the reply with JsonHelper, and then sends the result under a fixed
 * message id. The workers turn exceptions into a result object that carries the exception instead
 * of throwing. The file-list and search workers return null once the CancelHandle is no longer
 * active, and their dispatchers then send nothing; the star dispatcher checks the handle itself
 * after the request.
 */
package disk.service;

import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.disk.model.RemoteFileList;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.BaseResult;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.diskfile.FileAid;
import com.melverel.box.diskfile.FileCategory;

import app.files2.ThreadPools;
import app.http.CancelHandle;
import app.http.HttpClient;
import app.util2.DebugLog2;
import device.ApiUrls;
import callback.ResultCallback;
import app.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no fields, and every method is static.
 */
public class FileListService {

    /**
     * Wraps a single id in a one-element list and goes through the same background path as
     * changeStarAsync, so the result's user data is that list.
     */
    public static void changeStar(String fileId, boolean add, CancelHandle cancelHandle,
                                  ResultCallback dispatcher) {
        ArrayList<String> fileIds = new ArrayList<String>();
        fileIds.add(fileId);
        changeStarAsync(fileIds, add, cancelHandle, dispatcher);
    }

    /**
     * Blocks the calling thread until the server replies. No cancel handle is attached to this
     * request, so cancellation only takes effect afterwards, in dispatchChangeStar.
     */
    private static BaseJson changeStarSync(List<String> fileIds, boolean add) {
        HashMap<String, String> params = new HashMap<String, String>();
        // star is "1" to add the mark and "0" to remove it.
        params.put("star", add ? "1" : "0");
        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas and no trailing separator, e.g. ["a", "b", "c"] becomes
        // "a,b,c"; an empty list sends an empty file_id.
        for (String fileId : fileIds) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(fileId);
        }
        params.put("file_id", sb.toString());
        HttpClient.RequestBuilder request = HttpClient.newRequest(ApiUrls.FileUrls.getStarUrl(),params);
        BaseJson jsonObject;
        try {
            String result = HttpClient.executeSync(request);

            jsonObject = JsonHelper.parseBaseJson(result, BaseJson.class);
            DebugLog2.verbose("DiskFileBusiness", "change_star: file_id=" + sb.toString() + ", star=" + (add ? "1" : "0") + ", response=" + result);
        } catch (Exception e) {
            jsonObject = new BaseJson();
            jsonObject.setExcepton(e);
            DebugLog2.error("DiskFileBusiness", "change_star failed", e);
        }
        return jsonObject;
    }

    /**
     * Blocking file-list request: builds the query from the filters and sort settings, sends it,
     * and sends it again to the nat-sort URL when the reply carries errno 20130827. Returns null
     * when the cancel handle has gone inactive, even if a response or exception was obtained, so
     * callers treat null as cancelled.
     */
    public static RemoteFileList getFileList(FileAid aid, String cid, FileCategory category,
                                             int offset, int limit, String filterSuffix,
                                             String allValues, String searchCode, String searchSnapId,
                                             boolean taskSearch, String userOrder, int userAsc,
                                             boolean userSpecifiedSort, boolean showFolderTop, String codeCid,
                                             CancelHandle cancelHandle) {
        RemoteFileList fileList = null;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
            params.put("offset", Integer.toString(offset));
            params.put("limit", Integer.toString(limit));
            params.put("show_dir", "1");
            params.put("aid", aid.getValue());
            params.put("cid", cid);
            params.put("ver", "2");
            // FileCategory.ALL adds no filter, FAVORITE asks for starred files, and every other
            // category passes its numeric value as type.
            if (category != FileCategory.ALL) {
                if (category == FileCategory.FAVORITE) {
                    params.put("star", "1");
                    // The sort branch below puts custom_order in each of its cases, so this value
                    // is replaced before the request is sent.
                    params.put("custom_order", "2");
                } else {
                    params.put("type", Integer.toString(category.getValue()));
                }
            }
            if (taskSearch) {
                params.put("stdir", "1");
            }
            // Optional filters go out only when non-empty: codeCid is sent as suffix and
            // filterSuffix as scid.
            if (!TextUtils.isEmpty(codeCid)) {
                params.put("suffix", codeCid);
            }
            if (!TextUtils.isEmpty(filterSuffix)) {
                params.put("scid", filterSuffix);
            }
            if (!TextUtils.isEmpty(searchCode)) {
                params.put("code", searchCode);
            }
            if (!TextUtils.isEmpty(searchSnapId)) {
                params.put("snap", searchSnapId);
            }

            // Sort selection, first match wins. Any non-null allValues, even an empty one, gives
            // custom_order 2 alone. A user-specified "custom_order" also gives 2. Any other user
            // field gives custom_order 1 with o, asc and fc_mix. Otherwise custom_order is 0 with
            // fc_mix. fc_mix is "0" when folders are shown on top and "1" when they are mixed in.
            if (allValues!= null) {
                params.put("custom_order", "2");
            } else if (userSpecifiedSort && userOrder != null) {
                if ("custom_order".equals(userOrder)) {
                    params.put("custom_order", "2");
                } else {
                    params.put("custom_order", "1");
                    params.put("o", userOrder);
                    params.put("asc", String.valueOf(userAsc));
                    params.put("fc_mix", showFolderTop ? "0" : "1");
                }
            } else {
                params.put("custom_order", "0");
                params.put("fc_mix", showFolderTop ? "0" : "1");
            }
            params.put("natsort", "1");

            AppLog.debug("DiskFileBusiness", "getFileList params: custom_order=" + params.get("custom_order") +
                    ", fc_mix=" + params.get("fc_mix") + ", isFolderTop=" + showFolderTop +
                    ", isUserSpecifiedSort=" + userSpecifiedSort + ", sortField=" + userOrder + ", cid=" + cid);
            
            // executeRequest attaches the cancel handle, so an inactive handle can stop the
            // request itself.
            String json = executeRequest(ApiUrls.FileUrls.getFilesUrl(), params, false, cancelHandle);
            fileList = JsonHelper.parseBaseJson(json, RemoteFileList.class);
            // Retry with explicit sort parameters, preferring the order returned by the server
            if (fileList.getErrno() == 20130827) {
                // The second request first takes the sort keys from the caller's values. order,
                // is_asc and fc_mix from the error reply then override them, but only when order
                // is present and non-empty; e.g. a reply with order "name" and is_asc 1 sends
                // o=name, asc=1.
                params.put("o", userOrder);
                params.put("asc", String.valueOf(userAsc));
                params.put("fc_mix", showFolderTop ? "0" : "1");
                JSONObject err = new JSONObject(json);
                if (err.has("order") && !TextUtils.isEmpty(err.optString("order"))) {
                    params.put("o", err.optString("order"));
                    if (err.has("is_asc")) {
                        params.put("asc", String.valueOf(err.optInt("is_asc")));
                    }
                    if (err.has("fc_mix")) {
                        params.put("fc_mix", String.valueOf(err.optInt("fc_mix")));
                    }
                }
                json = executeRequest(ApiUrls.FileUrls.getNatSortUrl(), params, false, cancelHandle);
                fileList = JsonHelper.parseBaseJson(json, RemoteFileList.class);
            }
        } catch (Exception e) {
            fileList = new RemoteFileList();
            fileList.setExcepton(e);
        } finally {
            // Checked in finally, so a cancelled request returns null whether it succeeded or
            // failed.
            if (cancelHandle != null && !cancelHandle.isActive()) {
                fileList = null;
            }
            return fileList;
        }
    }

    /**
     * Runs on a pool thread. The result is dropped when the handle went inactive during the
     * request. Otherwise it carries the id list as user data, so the receiver can tell which files
     * changed, and is sent as message 40000111.
     */
    private static void dispatchChangeStar(List fileList, boolean isAdd, CancelHandle cancelHandle, ResultCallback dispatcher) {
        BaseResult result = changeStarSync(fileList, isAdd);
        if (cancelHandle != null && !cancelHandle.isActive()) {
            return;
        }
        result.setUserData(fileList);
        dispatcher.send(40000111, result);
    }

    /**
     * Shared by fetchFileList on the caller's thread and by getFilesAsync on a pool thread; a null
     * list, as on cancellation, means nothing is sent.
     */
    private static void dispatchFileList(FileAid aid, String cid, FileCategory category, int offset,
                                         int limit, String filterSuffix, String allValues,
                                         String searchCode, String searchSnapId, boolean taskSearch,
                                         String userOrder, int userAsc, boolean userSpecifiedSort,
                                         boolean showFolderTop, String codeCid, CancelHandle cancelHandle,
                                         ResultCallback dispatcher) {
        RemoteFileList fileList = getFileList(aid, cid, category, offset, limit, filterSuffix, allValues, searchCode,
                searchSnapId, taskSearch, userOrder, userAsc, userSpecifiedSort, showFolderTop, codeCid, cancelHandle);

        if (fileList != null) {
            // Search results are sent under this same message id, so receivers take both through
            // one path.
            dispatcher.send(40000107, fileList);
        }
    }

    /**
     * Sends the save-sort reply as message 40000115 and skips a null reply.
     */
    private static void dispatchSaveSort(String cid, String userOrder, int userAsc, int fcMix, CancelHandle cancelHandle, ResultCallback dispatcher) {
        BaseJson baseJson = saveSortSync(cid, userOrder, userAsc, fcMix, cancelHandle);
        if (baseJson != null) {
            dispatcher.send(40000115, baseJson);
        }
    }

    /**
     * A null list, as returned on cancellation, sends nothing; otherwise the list is sent,
     * possibly carrying an exception.
     */
    private static void dispatchSearch(String searchValue, int offset, String cid, String cateType, CancelHandle cancelHandle, ResultCallback dispatcher) {
        RemoteFileList list = searchSync(searchValue, offset, cid, cateType, cancelHandle);
        if (list != null) {
            dispatcher.send(40000107, list);
        }
    }

    /**
     * Stores a folder's sort preference, with cid sent as file_id. The cancel handle is attached
     * to the request, but the result is returned either way, and dispatchSaveSort does not check
     * the handle again.
     */
    private static BaseJson saveSortSync(String cid, String userOrder, int userAsc, int fcMix, CancelHandle cancelHandle) {
        BaseJson jsonObject;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("file_id", cid);
            params.put("user_order", userOrder);
            params.put("user_asc", String.valueOf(userAsc));
            params.put("fc_mix", String.valueOf(fcMix));

            AppLog.debug("DiskFileBusiness", "saveSort_sync: file_id=" + cid + ", user_order=" + userOrder +
                    ", user_asc=" + userAsc + ", fc_mix=" + fcMix);

            String json = HttpClient.executeSync(HttpClient.newRequest(ApiUrls.FileUrls.getOrderUrl(), params).attachCancel(cancelHandle));

            jsonObject = JsonHelper.parseBaseJson(json, BaseJson.class);
            AppLog.debug("DiskFileBusiness", "saveSort_sync result: " + json);
        } catch (Exception e) {
            jsonObject = new BaseJson();
            jsonObject.setExcepton(e);
            AppLog.error("DiskFileBusiness", "saveSort_sync failed", e);
        }

        return jsonObject;
    }

    /**
     * Blocking search for a page of 20 results starting at offset. cid narrows the folder only
     * when non-empty, while cateType is sent as fc whenever it is non-null, including an empty
     * string.
     */
    private static RemoteFileList searchSync(String searchValue, int offset, String cid, String cateType, CancelHandle cancelHandle) {
        RemoteFileList list = null;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("search_value", searchValue);
            params.put("user_id", DiskApplication.getInstance().getAccount().getUserId());
            if (!TextUtils.isEmpty(cid)) {
                params.put("cid", cid);
            }
            if (cateType != null) {
                params.put("fc", cateType);
            }
            params.put("limit", "20");
            params.put("offset", "" + offset);
            params.put("version", "3.1");

            String json = requestSearch(params, cancelHandle);

            list = JsonHelper.parseBaseJson(json, RemoteFileList.class);
        } catch (Exception e) {
            list = new RemoteFileList();
            list.setExcepton(e);
        } finally {
            // As in getFileList, an inactive handle turns any outcome into null.
            if (cancelHandle != null && !cancelHandle.isActive()) {
                list = null;
            }
            return list;
        }
    }

    /**
     * Runs the request and the dispatch on the calling thread, so it blocks; unlike getFilesAsync,
     * it does not skip a null dispatcher.
     */
    public static void fetchFileList(FileAid aid, String cid, FileCategory category, int offset,
                                     int limit, String filterSuffix, String allValues,
                                     String searchCode, String searchSnapId, boolean taskSearch,
                                     String userOrder, int userAsc, boolean userSpecifiedSort,
                                     boolean showFolderTop, String codeCid, CancelHandle cancelHandle,
                                     ResultCallback dispatcher) {

        dispatchFileList(aid, cid, category, offset, limit, filterSuffix, allValues, searchCode, searchSnapId,
                taskSearch, userOrder, userAsc, userSpecifiedSort, showFolderTop,
                codeCid, cancelHandle, dispatcher);
    }

    /**
     * Returns at once; the star change and its dispatch run as a ThreadPools task.
     */
    public static void changeStarAsync(List<String> fileIds, boolean add, CancelHandle cancelHandle, ResultCallback dispatcher) {
        ThreadPools.submit("DiskFileBusiness.changeFilesStar", () -> dispatchChangeStar(fileIds, add, cancelHandle, dispatcher));
    }

    /**
     * Builds the request, attaches the cancel handle and returns the body text from
     * executeForString.
     */
    public static String executeRequest(String url, HashMap<String, String> params, boolean isLongConnect, CancelHandle cancelHandle) {
        HttpClient.RequestBuilder req = HttpClient.newRequest(url, params);
        return HttpClient.executeForString(req.attachCancel(cancelHandle));
    }

    /**
     * Returns without doing anything when dispatcher is null; otherwise it queues the request and
     * dispatch as a ThreadPools task.
     */
    public static void getFilesAsync(FileAid aid, String cid, FileCategory category, int offset, int limit, String filterSuffix, String allValues, String searchCode, String searchSnapId, boolean taskSearch, String userOrder, int userAsc, boolean userSpecifiedSort, boolean showFolderTop, String codeCid, CancelHandle cancelHandle, ResultCallback dispatcher) {
        if (dispatcher == null)
            return;
        ThreadPools.submit("FileListService.sendGetFiles",() -> dispatchFileList(aid,cid,category,offset,limit,filterSuffix,allValues,searchCode,searchSnapId,taskSearch,userOrder,userAsc,userSpecifiedSort,showFolderTop,codeCid,cancelHandle,dispatcher));
    }


    /**
     * Same pattern: a null dispatcher means nothing is queued.
     */
    public static void saveSortAsync(String cid, String userOrder, int userAsc, int fcMix, CancelHandle cancelHandle, ResultCallback dispatcher) {
        if (dispatcher == null) {
            return;
        }
        ThreadPools.submit("DiskFileBusiness.saveSort", () -> dispatchSaveSort(cid, userOrder, userAsc, fcMix, cancelHandle, dispatcher));
    }

    /**
     * Sends the search parameters to the search URL with the cancel handle attached and returns
     * the raw response text.
     */
    public static String requestSearch(HashMap<String, String> param,CancelHandle cancelHandle){
        HttpClient.RequestBuilder reqBuilder = HttpClient.newRequest(ApiUrls.FileUrls.getSearchUrl(),param);
        String result = HttpClient.executeForString(reqBuilder.attachCancel(cancelHandle));
        return result;
    }

    /**
     * Queues searchSync and its dispatch on a pool thread unless dispatcher is null.
     */
    public static void searchAsync(String searchValue, int offset, String cid, String cateType, CancelHandle cancelHandle, ResultCallback dispatcher) {
        if (dispatcher == null) {
            return;
        }
        ThreadPools.submit("FileListService.search", () -> dispatchSearch(searchValue, offset, cid, cateType, cancelHandle, dispatcher));
    }
}
