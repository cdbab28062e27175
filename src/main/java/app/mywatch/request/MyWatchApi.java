/*
 * Wraps a web API's multimedia watch endpoints in asynchronous calls that run as ThreadPools tasks
 * and report back through the Handler given at construction. Each loader builds a parameter map,
 * fetches the body as a string through HttpClient, turns it into a MyWatchModels object and posts
 * it as a Message whose what names the request. The codes are 150000001 to 150000004 for the four
 * list categories, 150000005 for other list types, 150000006 for detail, 150000007 for related
 * files, 150000008 for related details and 150000009 for watch-time updates. Exceptions come back
 * as state-false responses under the same what, while an empty body sends nothing.
 * fetchPlayHistoryTime answers through a callback instead, and markFilesVisited reports nothing.
 */
package app.mywatch.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melverel.box.androidclient.mywatch.model.MyWatchModels;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.ui.MessageHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyWatchApi {
    /**
     * Every result Message goes to this Handler, and each send checks it for null, so without a
     * handler results are dropped; fetchPlayHistoryTime then runs its callback on the worker
     * thread instead.
     */
    private Handler handler;
    private MessageHost listener;

    /**
     * Receives the play position from fetchPlayHistoryTime; 0 is given both for a real zero and
     * for every failure (empty pick code, empty body, state false, missing data, any exception),
     * so callers cannot tell them apart.
     */
    public interface TimeCallback { void onTime(int time); }


    public MyWatchApi(Handler handler, MessageHost listener) {
        this.handler = handler;
        this.listener = listener;
    }
    /**
     * Each call below is its own pool task with its own what code, 150000001 to 150000004, so
     * receivers must match replies by what rather than by arrival order; all four use offset 0 and
     * limit 15.
     */
    public void loadHomeLists() {
        // 拉取四个常用分类的第一页
        loadList("recent_watch", 0, 15);
        loadList("collection", 0, 15);
        loadList("recent_add", 0, 15);
        loadList("not_watched", 0, 15);
    }

    /**
     * For a null or empty pickCode the callback runs at once on the caller's thread with 0 and no
     * task is submitted; otherwise the answer arrives later, posted through the handler when there
     * is one.
     */
    public void fetchPlayHistoryTime(final String pickCode, final TimeCallback callback) {
        if (pickCode == null || pickCode.isEmpty()) {
            if (callback != null) callback.onTime(0);
            return;
        }
        ThreadPools.submit("GetPlayHistory", new Runnable() {
            @Override
            public void run() {
                try {
                    // The query asks the history endpoint for one record (fetch=one) of category 1
                    // for this pick code; only the time field of its data is read.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("pick_code", pickCode);
                    params.put("fetch", "one");
                    params.put("category", "1");
                    
                    String url = "https://webapi.115.com/files/history";
                    String result = HttpClient.executeForString(HttpClient.newRequest(url, params).attachCancel(null));
                    
                    if (!TextUtils.isEmpty(result)) {
                        MyWatchModels.PlayHistoryResponse response = MyWatchModels.parsePlayHistory(result);
                        // All three checks must pass for the time to be used: a non-null parse
                        // result, state true and a data object; any failed check falls through to
                        // the 0 reply below.
                        if (response != null && response.isState() && response.getData() != null) {
                            final int time = response.getData().getTime();
                            if (callback != null) {
                                // Posting makes the callback run on the handler's thread; with no
                                // handler it runs here on the pool thread.
                                if (handler != null) handler.post(() -> callback.onTime(time)); else callback.onTime(time);
                            }
                            // The early return keeps the fall-through from sending a second reply
                            // of 0 after the real time.
                            return;
                        }
                    }
                    if (callback != null) {
                        if (handler != null) handler.post(() -> callback.onTime(0)); else callback.onTime(0);
                    }
                } catch (Exception e) {
                    // 忽略异常，回调 0
                    if (callback != null) {
                        if (handler != null) handler.post(() -> callback.onTime(0)); else callback.onTime(0);
                    }
                }
            }
        });
    }
    
    /**
     * Builds the failure message for a request type: a state-false MyWatchResponse carrying the
     * exception text, or a fixed default text when that is null, routed by getMessageCode so it
     * arrives under the same what as a success would. No data is set on it here, unlike the empty
     * ListData that loadList attaches on a parse failure.
     */
    private void sendErrorResponse(String type, String errorMessage) {
        MyWatchModels.MyWatchResponse response = new MyWatchModels.MyWatchResponse();
        response.setState(false);
        response.setError(errorMessage != null ? errorMessage : "网络请求失败");
        
        Message msg = Message.obtain();
        msg.what = getMessageCode(type);
        msg.obj = response;
        if ("detail".equals(type)) {
            // The detail page reads only a MyWatchDetailResponse under 150000006.
            MyWatchModels.MyWatchDetailResponse detail = new MyWatchModels.MyWatchDetailResponse();
            detail.setError(response.getError());
            msg.obj = detail;
        }
        // Without a handler the obtained Message is simply not sent.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Only recent_watch and collection have endpoints of their own; recent_add, not_watched and
     * any other type share the watch endpoint, and loadList tells them apart by parameters, e.g.
     * "not_watched" gets the watch URL plus sort=2 and visit_type=2.
     */
    private String getListUrl(String type) {
        switch (type) {
            case "recent_watch":
                return "https://webapi.115.com/multimedia/recent_watch";
            case "collection":
                return "https://webapi.115.com/multimedia/collection_watch";
            case "recent_add":
            case "not_watched":
            default:
                return "https://webapi.115.com/multimedia/watch";
        }
    }
    
    /**
     * Types without their own case fall to 150000005. "detail" and "relate_files" from the error
     * paths map to 150000006 and 150000007, the same what their success messages use. A null type
     * throws here, because a switch on a null String throws.
     */
    private int getMessageCode(String type) {
        // Example: loadList("foo", 0, 15) reports under 150000005 because "foo" has no case;
        // 150000009 is absent here because updateWatchTime sets it directly.
        switch (type) {
            case "recent_watch":
                return 150000001;
            case "collection":
                return 150000002;
            case "recent_add":
                return 150000003;
            case "not_watched":
                return 150000004;
            case "detail":
                return 150000006;
            case "relate_files":
                return 150000007;
            case "related_details":
                return 150000008;
            default:
                return 150000005;
        }
    }
    
    /**
     * Fetches one item's detail with multimedia_id and channel_id 5, maps the whole body onto
     * MyWatchDetailResponse with fastjson and posts it under 150000006. An empty body sends no
     * message; a network or parse exception goes through sendErrorResponse("detail"), which still
     * delivers a MyWatchDetailResponse under the same what.
     */
    public void getWatchDetail(int multimediaId) {
        ThreadPools.submit("MyWatchRequest", new java.lang.Runnable() {
            public void run() {
                try {
                    java.util.HashMap<String, String> params = new java.util.HashMap<>();
                    params.put("multimedia_id", String.valueOf(multimediaId));
                    params.put("channel_id", "5");
                    
                    String url = "https://webapi.115.com/multimedia/watch";
                    String result = app.http.HttpClient.executeForString(app.http.HttpClient.newRequest(url, params).attachCancel(null));
                    
                    if (!TextUtils.isEmpty(result)) {
                        // The parsed response is posted without checking its state, so a
                        // server-side failure reaches the receiver as an ordinary 150000006
                        // message.
                        MyWatchModels.MyWatchDetailResponse response = com.alibaba.fastjson.JSON.parseObject(result, MyWatchModels.MyWatchDetailResponse.class);
                        
                        Message msg = Message.obtain();
                        msg.what = 150000006;
                        msg.obj = response;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyWatchApi.this.sendErrorResponse("detail", e.getMessage());
                }
            }
        });
    }
    
    /**
     * Fetches one page of a list category and, whenever the body is non-empty, answers under the
     * type's own what even if parsing fails; an empty body sends nothing. Types outside the four
     * known ones send no offset at all.
     */
    public void loadList(String type, int offset, int limit) {
        ThreadPools.submit("MyWatchRequest", new java.lang.Runnable() {
            public void run() {
                try {
                    String url = getListUrl(type);
                    
                    // 构建请求参数
                    java.util.HashMap<String, String> params = new java.util.HashMap<>();
                    params.put("channel_id", "5");
                    params.put("limit", String.valueOf(limit));
                    // 四个已知分类带 offset 参数，其他类型只带 limit
                    switch (type) {
                        case "recent_watch":
                            params.put("offset", String.valueOf(offset));
                            break;
                        case "collection":
                            params.put("offset", String.valueOf(offset));
                            break;
                        case "recent_add":
                            params.put("sort", "1");
                            params.put("offset", String.valueOf(offset));
                            break;
                        case "not_watched":
                            params.put("sort", "2");
                            params.put("visit_type", "2");
                            params.put("offset", String.valueOf(offset));
                            break;
                        default:
                            break;
                    }
                    
                    
                    // A network error thrown here skips parsing and reaches the outer catch, which
                    // reports through sendErrorResponse under the type's what.
                    String result = app.http.HttpClient.executeForString(app.http.HttpClient.newRequest(url, params).attachCancel(null));
                    
                    // 打印 recent_watch 接口的原始返回内容
                    if ("recent_watch".equals(type)) {
                        android.util.Log.d("MyWatchRequest", "recent_watch API response: " + result);
                    }
                    
                    if (!TextUtils.isEmpty(result)) {
                        MyWatchModels.MyWatchResponse response;
                        // The inner try separates parse failures from network failures: a
                        // malformed body becomes a state-false response that still carries an
                        // empty ListData, so list receivers can read data without a null check.
                        try {
                            // 手动解析 JSON 响应
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(result);
                            response = new MyWatchModels.MyWatchResponse();
                            // fastjson's getBooleanValue and getIntValue give false and 0 for
                            // missing keys, so a body without these fields reads as state false,
                            // errno 0.
                            response.setState(json.getBooleanValue("state"));
                            response.setErrno(json.getIntValue("errno"));
                            response.setError(json.getString("error"));
                            
                            // 解析 data 字段
                            // 检查 data 字段是否存在且不为 null
                            if (json.containsKey("data") && json.get("data") != null) {
                                com.alibaba.fastjson.JSONObject dataJson = json.getJSONObject("data");
                                MyWatchModels.ListData listData = new MyWatchModels.ListData();
                                listData.setCount(dataJson.getIntValue("count"));
                                
                                // 检查 list 字段是否存在
                                if (dataJson.containsKey("list")) {
                                    // The list is written back to a JSON string and parsed again
                                    // as typed MyWatchItem objects; a null list value gives null
                                    // here, which is then replaced by an empty list.
                                    List<MyWatchModels.MyWatchItem> list = com.alibaba.fastjson.JSON.parseArray(
                                        dataJson.getString("list"), 
                                        MyWatchModels.MyWatchItem.class
                                    );
                                    listData.setList(list != null ? list : new ArrayList<>());
                                } else {
                                    listData.setList(new ArrayList<>());
                                }
                                
                                response.setData(listData);
                            } else {
                                // 没有 data 字段时设置一个空的 ListData
                                MyWatchModels.ListData listData = new MyWatchModels.ListData();
                                listData.setCount(0);
                                listData.setList(new ArrayList<>());
                                response.setData(listData);
                            }
                        } catch (Exception parseException) {
                            android.util.Log.e("MyWatchRequest", "Parse error: " + parseException.getMessage(), parseException);
                            // 如果解析失败，创建一个空的响应对象
                            response = new MyWatchModels.MyWatchResponse();
                            response.setState(false);
                            response.setError("数据解析失败: " + parseException.getMessage());
                            // 设置一个空的 ListData
                            MyWatchModels.ListData listData = new MyWatchModels.ListData();
                            listData.setCount(0);
                            listData.setList(new ArrayList<>());
                            response.setData(listData);
                        }
                        
                        Message msg = Message.obtain();
                        // Success and parse failure share the type's code, so receivers must check
                        // state, not what, to detect an error.
                        msg.what = getMessageCode(type);
                        msg.obj = response;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    android.util.Log.e("MyWatchRequest", "Exception in getListData: " + e.getMessage(), e);
                    MyWatchApi.this.sendErrorResponse(type, e.getMessage());
                }
            }
        });
    }
    
    /**
     * Loads up to 500 related files of one item in a single request at offset 0, so nothing past
     * the first 500 is fetched; sortField and sortDirection pass through unchanged as o and asc.
     */
    public void loadRelateFiles(int multimediaId, String sortField, int sortDirection) {
        ThreadPools.submit("MyWatchRequest", new java.lang.Runnable() {
            public void run() {
                try {
                    // 构建请求参数
                    java.util.HashMap<String, String> params = new java.util.HashMap<>();
                    params.put("multimedia_id", String.valueOf(multimediaId));
                    params.put("o", sortField); // 排序字段
                    params.put("asc", String.valueOf(sortDirection)); // 排序方式
                    params.put("limit", "500"); // 限制数量
                    params.put("offset", "0"); // 偏移量
                    
                    String url = "https://webapi.115.com/multimedia/relate_file";
                    String result = app.http.HttpClient.executeForString(app.http.HttpClient.newRequest(url, params).attachCancel(null));
                    
                    if (!TextUtils.isEmpty(result)) {
                        // The TypeReference keeps the generic argument so data is parsed into
                        // FileListData; a parse failure throws to the catch below and is reported
                        // as "relate_files" under 150000007.
                        MyWatchModels.MyWatchResponse<MyWatchModels.FileListData> response = 
                            com.alibaba.fastjson.JSON.parseObject(result, 
                                new com.alibaba.fastjson.TypeReference<MyWatchModels.MyWatchResponse<MyWatchModels.FileListData>>() {});
                        
                        Message msg = Message.obtain();
                        msg.what = 150000007;
                        msg.obj = response;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyWatchApi.this.sendErrorResponse("relate_files", e.getMessage());
                }
            }
        });
    }
    
    /**
     * Loads the first 20 children of parentId from the watch endpoint; no offset is sent, so there
     * is no paging. Parsing has no inner try here, so a malformed body ends in sendErrorResponse,
     * whose response carries no ListData.
     */
    public void loadRelatedDetails(int parentId, String sortField, int sortDirection) {
        ThreadPools.submit("MyWatchRequest", new Runnable() {
            public void run() {
                try {
                    // 构建请求参数
                    java.util.HashMap<String, String> params = new java.util.HashMap<>();
                    params.put("channel_id", "5"); // 频道ID
                    params.put("parent_id", String.valueOf(parentId)); // 父级别ID
                    // sort参数：根据排序字段选择不同的值，file_name 和 title 使用 "5"
                    String sortValue = "5";
                    if ("created_time".equals(sortField)) {
                        sortValue = "1";
                    } else if (!"file_name".equals(sortField) && !"title".equals(sortField)) {
                        if ("custom_sort".equals(sortField)) {
                            sortValue = "6";
                        } else {
                            sortValue = "0";
                        }
                    }
                    params.put("sort", sortValue); // 排序字段
                    params.put("asc", String.valueOf(sortDirection)); // 排序方式
                    params.put("limit", "20"); // 限制数量（每页20个）
                    
                    String url = "https://webapi.115.com/multimedia/watch";
                    String result = app.http.HttpClient.executeForString(app.http.HttpClient.newRequest(url, params).attachCancel(null));
                    
                    if (!TextUtils.isEmpty(result)) {
                        // 手动解析 JSON 响应（类似 loadList 的方式）
                        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(result);
                        MyWatchModels.MyWatchResponse response = new MyWatchModels.MyWatchResponse();
                        response.setState(json.getBooleanValue("state"));
                        response.setErrno(json.getIntValue("errno"));
                        response.setError(json.getString("error"));
                        
                        // 解析 data 字段
                        if (json.containsKey("data") && json.get("data") != null) {
                            com.alibaba.fastjson.JSONObject dataJson = json.getJSONObject("data");
                            MyWatchModels.ListData listData = new MyWatchModels.ListData();
                            listData.setCount(dataJson.getIntValue("count"));
                            
                            // 检查 list 字段是否存在
                            if (dataJson.containsKey("list")) {
                                List<MyWatchModels.MyWatchItem> list = com.alibaba.fastjson.JSON.parseArray(
                                    dataJson.getString("list"), 
                                    MyWatchModels.MyWatchItem.class
                                );
                                listData.setList(list != null ? list : new ArrayList<>());
                            } else {
                                listData.setList(new ArrayList<>());
                            }
                            
                            response.setData(listData);
                        } else {
                            // 没有 data 字段时设置一个空的 ListData
                            MyWatchModels.ListData listData = new MyWatchModels.ListData();
                            listData.setCount(0);
                            listData.setList(new ArrayList<>());
                            response.setData(listData);
                        }
                        
                        Message msg = Message.obtain();
                        msg.what = 150000008;
                        msg.obj = response;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    android.util.Log.e("MyWatchRequest", "Exception in getRelatedDetails: " + e.getMessage(), e);
                    MyWatchApi.this.sendErrorResponse("related_details", e.getMessage());
                }
            }
        });
    }
    
    /**
     * 更新观看时间
     * @param multimediaId 多媒体ID
     * @param fileIds 文件ID
     */
    public void updateWatchTime(int multimediaId, String fileIds) {
        // Marks the listed files of multimediaId as visited on the relate_file endpoint and posts
        // a BaseResponse under 150000009 on both the reply and the exception path; only an empty
        // body sends nothing. The message goes out before the log lines, so logging does not
        // affect delivery.
        ThreadPools.submit("MyWatchRequest", new Runnable() {
            public void run() {
                try {
                    // 构建请求参数
                    java.util.HashMap<String, String> params = new java.util.HashMap<>();
                    params.put("multimedia_id", String.valueOf(multimediaId));
                    params.put("file_ids", fileIds);
                    params.put("op", "update");
                    params.put("visited", "1");
                    
                    String url = "https://webapi.115.com/multimedia/relate_file";
                    String result = app.http.HttpClient.executeSync(app.http.HttpClient.newRequest(url, params).attachCancel(null));
                    
                    if (!TextUtils.isEmpty(result)) {
                        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(result);
                        MyWatchModels.BaseResponse response = new MyWatchModels.BaseResponse();
                        // Only state, errno and error are read; any data in the reply is ignored.
                        response.setState(json.getBooleanValue("state"));
                        response.setErrno(json.getIntValue("errno"));
                        response.setError(json.getString("error"));
                        
                        Message msg = Message.obtain();
                        msg.what = 150000009;
                        msg.obj = response;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        
                        if (response.isState()) {
                            android.util.Log.d("MyWatchRequest", "更新观看时间成功 - multimediaId: " + multimediaId + ", fileIds: " + fileIds);
                        } else {
                            android.util.Log.e("MyWatchRequest", "更新观看时间失败 - error: " + response.getError());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    android.util.Log.e("MyWatchRequest", "更新观看时间异常: " + e.getMessage(), e);
                    
                    // sendErrorResponse does not fit here: getMessageCode has no case that gives
                    // 150000009 and would route this type to 150000005, so the failure response is
                    // built and sent directly.
                    MyWatchModels.BaseResponse response = new MyWatchModels.BaseResponse();
                    response.setState(false);
                    response.setError("更新观看时间失败: " + e.getMessage());
                    
                    Message msg = Message.obtain();
                    msg.what = 150000009;
                    msg.obj = response;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    // 后台上报已看，不触发UI消息
    public void markFilesVisited(final int multimediaId, final String fileIds) {
        // A null fileIds returns before any task is submitted, while an empty string is still
        // sent. The request matches updateWatchTime's parameters, but the reply is discarded and
        // every exception swallowed, so the caller never learns whether the report succeeded.
        if (fileIds == null) return;
        ThreadPools.submit("UpdateWatchTime", new Runnable() {
            public void run() {
                try {
                    // 构建请求参数
                    java.util.HashMap<String, String> params = new java.util.HashMap<>();
                    params.put("multimedia_id", String.valueOf(multimediaId));
                    params.put("file_ids", fileIds);
                    params.put("op", "update");
                    params.put("visited", "1");
                    
                    String url = "https://webapi.115.com/multimedia/relate_file";
                    app.http.HttpClient.executeSync(app.http.HttpClient.newRequest(url, params).attachCancel(null));
                } catch (Exception ignored) {
                }
            }
        });
    }
}
