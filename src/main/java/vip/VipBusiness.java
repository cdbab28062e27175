/*
 * Builds the app's VIP purchase requests, sends each with HttpClient from a task queued on
 * ThreadPools, and turns each JSON reply into a model for resultListener. Each public method only
 * queues a private worker. The worker takes its endpoint from ApiUrls.VipUrls or from a url
 * carried in the model it was given, adds user and device parameters, parses the reply, fills in
 * error fields when the request fails, and reports. The flows chain through the models: placeOrder
 * reports an OrderModel whose url and param drive the submitFor methods, getOrderInfo reports a
 * VipOrderInfo whose status url drives queryStatus, and the SubmitModel from submitForMiPay feeds
 * createShortKey. resultListener is the only shared state, and it is called from whatever thread
 * ThreadPools runs the task on.
 */
package vip;

import android.os.Build;
import android.text.TextUtils;

import tv.TvDeviceInfo;

import com.xiaomi.mitv.client.MitvClient;
import com.xiaomi.mitv.entity.OrderInfoParam;
import com.xiaomi.mitv.exception.MitvCommonException;
import com.xiaomi.mitv.utils.DeviceInfo;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.vip.model.CoocaaPayInfoModel;
import com.melverel.box.androidclient.vip.model.HuanPayInfoModel;
import com.melverel.box.androidclient.vip.model.LePayInfoModel;
import com.melverel.box.androidclient.vip.model.LeSdkConfigModel;
import com.melverel.box.androidclient.vip.model.MiPayShortKey;
import com.melverel.box.androidclient.vip.model.MonthlyRenewModel;
import com.melverel.box.androidclient.vip.model.OrderModel;
import com.melverel.box.androidclient.vip.model.QueryServiceResultModel;
import com.melverel.box.androidclient.vip.model.SubmitModel;
import com.melverel.box.androidclient.vip.model.VipAgreement;
import com.melverel.box.androidclient.vip.model.VipAllTypeInfo;
import com.melverel.box.androidclient.vip.model.VipOrderInfo;
import com.melverel.box.androidclient.vip.model.VipPayQueryStatus;
import com.melverel.box.androidclient.vip.model.VipTargetUserInfo;
import com.melverel.box.androidclient.vip.model.VipType;

import app.files2.ThreadPools;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

import app.http.HttpClient;

import callback.ResultCallback;

import app.util2.JsonUtils;

import app.files2.MediaUtil;

import app.util2.DebugLog2;

import device.AppConfig;

import device.ApiUrls;

import com.melverel.box.base.json.JsonHelper;

/**
 * Runs each VIP request through ThreadPools and reports the outcome through resultListener. The
 * result code identifies the request kind, but 90000003, 90000008 and 90000011 are each shared by
 * two to four requests, so the listener must also check the model's class. Every report happens in a
 * finally block. The listener is called once per request, even when an unchecked exception then
 * propagates, and it must accept error-flagged models and, for types and agreements, null.
 */
public class VipBusiness {

    /**
     * Receives one result code and one model per finished request; it is final and set once in the
     * constructor, so every queued task reports to the same listener.
     */
    final ResultCallback resultListener;

    public VipBusiness(ResultCallback resultListener) {
        this.resultListener = resultListener;
    }

    public void getAllTypes() {
        ThreadPools.submit("VipBusiness.getAllTypes", () -> fetchAllTypes());
    }

    /**
     * toUserId is optional: when it is null or empty, the request carries no to_user_id parameter.
     */
    public void getOrderInfo(String id, String toUserId) {
        ThreadPools.submit("VipBusiness.getOrderInfo", () -> fetchOrderInfo(id, toUserId));
    }

    public void getTargetUserInfo(String name) {
        ThreadPools.submit("VipBusiness.getTargetUserInfo", () -> fetchTargetUserInfo(name));
    }

    /**
     * The product id is copied into the reported OrderModel on every path, and from there it
     * travels on to SubmitModel and MiPayShortKey.
     */
    public void placeOrder(String id) {
        ThreadPools.submit("VipBusiness.order", () -> fetchOrder(id));
    }

    public void queryRenewal() {
        ThreadPools.submit("VipBusiness.queryRenewal", () -> fetchRenewalInfo());
    }

    public void queryServiceResult(String url) {
        ThreadPools.submit("queryServiceResult", () -> fetchServiceResult(url));
    }

    public void submitForCoocaa(OrderModel orderModel) {
        ThreadPools.submit("VipBusiness.submitForCoocaa", () -> submitCoocaaOrder(orderModel));
    }

    public void submitForLePay(OrderModel orderModel) {
        ThreadPools.submit("VipBusiness.submitForLePay", () -> submitLeOrder(orderModel));
    }

    public void getLeSdkConfig() {
        ThreadPools.submit("VipBusiness.getLeSdkConfig", () -> fetchLeSdkConfig());
    }

    public void submitForMiPay(OrderModel orderModel) {
        ThreadPools.submit("VipBusiness.submitForMiPay", () -> submitMiPayOrder(orderModel));
    }

    public void submitForHuanShi(OrderModel orderModel) {
        // Unlike the other entry points, a null order is dropped here with no task and no
        // callback.
        if (orderModel == null) {
            return;
        }

        ThreadPools.submit("VipBusiness.submitForHuanShi", () -> submitHuanOrder(orderModel));
    }
    /**
     * orderInfo must carry a status url, which fetchOrderInfo sets for the renewal id; its id
     * selects which status request is sent.
     */
    public void queryStatus(VipOrderInfo orderInfo) {
        ThreadPools.submit("VipBusiness.queryStatus", () -> fetchOrderStatus(orderInfo));
    }

    /**
     * model.data.orderInfo must be filled in, because the worker reads the app id, order id,
     * amount and description from it.
     */
    public void createShortKey(SubmitModel model) {
        ThreadPools.submit("VipBusiness.createShortKey", () -> createMiPayShortKey(model));
    }

    public void getAgreement(String agreeType) {
        ThreadPools.submit("VipBusiness.getAgreement", () -> fetchAgreement(agreeType));
    }

    private void fetchAllTypes() {
        // Stays null when the request or the parsing fails, because every exception is caught; the
        // listener then gets code 90000001 with null.
        VipAllTypeInfo allTypeInfo = null;
        try {
            HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.VipUrls.getBuySpaceUrl(), null);
            // Any one of the three media flags is enough to add request_from; with none of them
            // set, the request goes out without it.
            if (MediaUtil.isPlaybackLocked() || MediaUtil.isFeatureEnabled() || MediaUtil.isTvMode()) {
                builder.addParam("request_from", "xiaomi");
            }
            builder.setAsync();
            String json = HttpClient.executeForString(builder);
            allTypeInfo = VipAllTypeInfo.fromJson(json);
        } catch (Exception ise) {
            ise.printStackTrace();
        } finally {
            resultListener.onResult(90000001, allTypeInfo);
        }
    }

    private void fetchOrder(String productId) {
        OrderModel orderModel = new OrderModel();
        if (MediaUtil.isPlaybackLocked()) {
            MitvClient.initContext(DiskApplication.getInstance());
        }
        try {
            HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.VipUrls.getSpacePayUrl(), null);
            builder.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId())
                    .addParam("c", productId);
            // The branches are checked in order, and only the first true flag sets payment. With
            // playback locked and TV mode both on, the first branch wins and no huan_device is
            // sent. With no flag set, the request has no payment or mac parameter.
            if (MediaUtil.isPlaybackLocked()) {
                MitvClient.initContext(DiskApplication.getInstance());
                builder.addParam("payment", "xiaomi");
                builder.addParam("mac", DeviceInfo.getInstance().getMac());
            } else if (MediaUtil.isFeatureEnabled()) {
                builder.addParam("payment", "kukai");
            } else if (MediaUtil.isTvMode()) {
                TvDeviceInfo deviceInfo = TvDeviceInfo.getInstance(DiskApplication.getInstance());

                builder.addParam("payment", "huantv");
                builder.addParam("mac", deviceInfo.mac);

                // Map the TV brand to the device code sent to the Huan payment service
                if (TextUtils.equals(Build.BRAND, "TCL")) {
                    builder.addParam("huan_device", "tcl");
                } else if (TextUtils.equals(Build.BRAND, "ChangHong")
                        || TextUtils.equals(Build.BRAND, "Changhong")
                        || TextUtils.equals(Build.BRAND, "CHANGHONG")
                        || TextUtils.equals(Build.BRAND, "changhong")
                        || TextUtils.equals(Build.BRAND, "CH")) {
                    builder.addParam("huan_device", "ch");
                } else {
                    // Any brand not matched above, including other spellings of the first brand,
                    // is passed through unchanged as Build.BRAND.
                    builder.addParam("huan_device", Build.BRAND);
                }
            }
            String json = HttpClient.executeSync(builder);
            orderModel = OrderModel.build(json);
        } catch (IOException ise) {
            // Only IOException is handled here. Because build never returned, the model is still
            // the fresh one from the start, so unless it already holds an error it gets errno -1
            // and the network message.
            if (TextUtils.isEmpty(orderModel.getError())) {
                orderModel.setErrno(-1);
                orderModel.setError(AppConfig.NETWORK_ERROR_MESSAGE);
            }
        } finally {
            // Runs on every path, so the listener always sees which product this order was for.
            orderModel.setProductId(productId);
            resultListener.onResult(90000007, orderModel);
        }
    }

    private void fetchOrderInfo(String id, String toUserId) {
        VipOrderInfo orderInfo = new VipOrderInfo();
        try {
            // The monthly renewal id needs no server call: the QR and status urls are built
            // locally, and the state is set true so that the finally block leaves the result
            // unflagged.
            if (TextUtils.equals(id, VipType.VIP_C_RENEW_MONTH)) {
                orderInfo.setState(true);
                // The user id is appended by plain concatenation, so getRenewalQrUrl must end
                // where the id belongs; debug builds also append one more query parameter.
                orderInfo.qrcode_url = ApiUrls.VipUrls.getRenewalQrUrl() +
                        DiskApplication.getInstance().getAccount().getUserId() +
                        (AppConfig.DEBUG ? "&GIVEMEFIVE=1" : "");
                orderInfo.status_url = ApiUrls.VipUrls.getRenewalUrl();
            } else {
                String json;
                HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.VipUrls.getQrPayUrl(), null);
                builder.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId())
                        .addParam("dpm", "1")
                        .addParam("time", String.valueOf(System.currentTimeMillis() / 1000))
                        .addParam("c", id);

                if (!TextUtils.isEmpty(toUserId)) {
                    builder.addParam("to_user_id", toUserId);
                }

                json = HttpClient.executeSync(builder);
                // For this branch, setJson is what decides isState, which the finally block
                // checks.
                orderInfo.setJson(json);
            }
            // Skipped when the request throws, so a failed report carries no vip id.
            orderInfo.setVipId(id);
        } catch (IOException ise) {
            ise.printStackTrace();
        } finally {
            // Any result not in a good state gets errno -1 and the network message. That includes
            // a parsed reply whose state is false, whose own error text is then replaced.
            if (!orderInfo.isState()) {
                orderInfo.setErrno(-1);
                orderInfo.setError(AppConfig.NETWORK_ERROR_MESSAGE);
            }
            resultListener.onResult(90000002, orderInfo);
        }
    }

    private void fetchTargetUserInfo(String name) {
        VipTargetUserInfo targetUserInfo = new VipTargetUserInfo();
        try {
            String json;
            HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.VipUrls.getAccountUrl(), null);
            builder.addParam("n", name);
            json = HttpClient.executeSync(builder);

            targetUserInfo.setJson(json);
        } catch (IOException ise) {
            ise.printStackTrace();
            if (TextUtils.isEmpty(targetUserInfo.getError())) {
                targetUserInfo.setErrno(-1);
                targetUserInfo.setError(AppConfig.NETWORK_ERROR_MESSAGE);
            }
        } finally {
            resultListener.onResult(90000011, targetUserInfo);
        }
    }

    private void fetchOrderStatus(final VipOrderInfo orderInfo) {
        VipPayQueryStatus payStatus = new VipPayQueryStatus();
        // The order info is attached before the request, so it reaches the listener even when the
        // query fails.
        payStatus.attachOrderInfo(orderInfo);
        try {
            // For the renewal id, fetchOrderInfo points status_url at the renewal endpoint. It is
            // queried with the same three parameters as fetchRenewalInfo and parsed with the
            // two-argument setJson.
            if (TextUtils.equals(orderInfo.getId(), VipType.VIP_C_RENEW_MONTH)) {
                String json;
                HttpClient.RequestBuilder builder = HttpClient.newRequest(orderInfo.getStatus_url(), null);
                builder.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId())
                        .addParam("bus_type", "1")
                        .addParam("renewal_type", "get_info");

                json = HttpClient.executeSync(builder);
                DebugLog2.info("QUERY:" + json);

                payStatus.setJson(json, true);
            } else {
                // Other orders poll their own status url with the same user id, dpm and seconds
                // timestamp as the QR order request.
                HttpClient.RequestBuilder builder = HttpClient.newRequest(orderInfo.getStatus_url(), null);
                builder.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId())
                        .addParam("dpm", "1")
                        .addParam("time", String.valueOf(System.currentTimeMillis() / 1000));

                String json = HttpClient.executeForString(builder);
                DebugLog2.info("QUERY:" + json);
                payStatus.setJson(json);
            }
        } catch (IOException ise) {
            if (TextUtils.isEmpty(payStatus.getError())) {
                payStatus.setErrno(-1);
                payStatus.setError(AppConfig.NETWORK_ERROR_MESSAGE);
            }
        } finally {
            resultListener.onResult(90000003, payStatus);
        }
    }

    private void submitMiPayOrder(final OrderModel orderModel) {
        SubmitModel submitModel = new SubmitModel();
        try {
            HashMap<String, String> params = new HashMap();
            // The OrderModel's param JSON becomes the form parameters and its url becomes the
            // endpoint, so an OrderModel reported by placeOrder decides where and what is
            // submitted.
            JsonUtils.parseJsonToMap(orderModel.getParam(), params);

            HttpClient.RequestBuilder builder = HttpClient.newRequest(orderModel.getUrl(), params);

            String json = HttpClient.executeSync(builder.setAppVersion(false).setAsync());
            submitModel = JsonHelper.parseBaseJson(json, SubmitModel.class);
        } catch (IOException ise) {
            // IOException and every other exception are treated the same way: errno -1 and the
            // network message, unless the fresh model already holds an error.
            if (TextUtils.isEmpty(submitModel.getError())) {
                submitModel.setErrno(-1);
                submitModel.setError(AppConfig.NETWORK_ERROR_MESSAGE);
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(submitModel.getError())) {
                submitModel.setErrno(-1);
                submitModel.setError(AppConfig.NETWORK_ERROR_MESSAGE);
            }
        } finally {
            // Carries the product id forward, so createShortKey can hand it on to MiPayShortKey.
            submitModel.setProductId(orderModel.getProductId());
            resultListener.onResult(90000008, submitModel);
        }
    }

    private void submitHuanOrder(final OrderModel orderModel) {
        HuanPayInfoModel payInfoModel = new HuanPayInfoModel();
        try {
            HashMap<String, String> params = new HashMap<>();
            JsonUtils.parseJsonToMap(orderModel.getParam(), params);

            HttpClient.RequestBuilder builder = HttpClient.newRequest(orderModel.getUrl(), params);

            String json = HttpClient.executeSync(builder.setAppVersion(false).setAsync());
            payInfoModel = JsonHelper.parseBaseJson(json, HuanPayInfoModel.class);

            // The originating order is attached only after a successful parse; on failure the
            // reported model has no orderModel.
            payInfoModel.orderModel = orderModel;
        } catch (IOException ise) {
            // This model records failures only through setMessage, never through errno or error
            // fields.
            payInfoModel.setMessage(AppConfig.NETWORK_ERROR_MESSAGE);
        } catch (Exception e) {
            payInfoModel.setMessage(AppConfig.NETWORK_ERROR_MESSAGE);
        } finally {
            resultListener.onResult(90000008, payInfoModel);
        }
    }

    private void submitCoocaaOrder(final OrderModel orderModel) {
        CoocaaPayInfoModel payInfoModel = new CoocaaPayInfoModel();
        try {
            HashMap<String, String> params = new HashMap();
            JsonUtils.parseJsonToMap(orderModel.getParam(), params);

            HttpClient.RequestBuilder builder = HttpClient.newRequest(orderModel.getUrl(), params);
            String json = HttpClient.executeSync(builder.setAppVersion(false).setAsync());
            // No orderModel is attached here, unlike in submitHuanOrder.
            payInfoModel = JsonHelper.parseBaseJson(json, CoocaaPayInfoModel.class);
        } catch (IOException ise) {
            payInfoModel.setMessage(AppConfig.NETWORK_ERROR_MESSAGE);
        } catch (Exception e) {
            payInfoModel.setMessage(AppConfig.NETWORK_ERROR_MESSAGE);
        } finally {
            resultListener.onResult(90000008, payInfoModel);
        }
    }

    private void submitLeOrder(final OrderModel orderModel) {
        LePayInfoModel payInfoModel = new LePayInfoModel();
        try {
            HashMap<String, String> params = new HashMap<>();
            JsonUtils.parseJsonToMap(orderModel.getParam(), params);
            // Put after the param JSON is copied in, so it replaces any payment value the order's
            // param held.
            params.put("payment", "letv");

            HttpClient.RequestBuilder builder = HttpClient.newRequest(orderModel.getUrl(), params);
            String json = HttpClient.executeSync(builder.setAppVersion(false).setAsync());
            payInfoModel = JsonHelper.parseBaseJson(json, LePayInfoModel.class);
        } catch (Exception e) {
            // Every failure, parsing included, is reported only as error text on the fresh model.
            payInfoModel.setError(AppConfig.NETWORK_ERROR_MESSAGE);
        } finally {
            // Shares code 90000008 with the other store submits.
            resultListener.onResult(90000008, payInfoModel);
        }
    }

    private void fetchLeSdkConfig() {
        LeSdkConfigModel configModel = new LeSdkConfigModel();
        try {
            HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.VipUrls.getLeSdkConfigUrl(), null);
            String json = HttpClient.executeSync(builder);
            configModel = JsonHelper.parseBaseJsonWithData(json, LeSdkConfigModel.class, "");
        } catch (Exception e) {
            configModel.setError(AppConfig.NETWORK_ERROR_MESSAGE);
        } finally {
            // Shares code 90000011 with fetchTargetUserInfo.
            resultListener.onResult(90000011, configModel);
        }
    }

    private void fetchAgreement(final String agreeType) {
        // Left null on any failure, including a parseJson result that is not a VipAgreement,
        // because the cast then throws inside the try.
        VipAgreement vipAgreement = null;
        try {
            String json;
            HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.VipUrls.getAgreementUrl(), null);
            builder.useApiDefaults();
            builder.addParam("type", agreeType);
            // Asks for the agreement as HTML by sending html=1.
            builder.addParam("html", String.valueOf(1));
            json = HttpClient.executeForString(builder);
            vipAgreement = (VipAgreement) new VipAgreement().parseJson(json);
            // The requested type is stamped on the result so the listener can tell the returned
            // agreements apart.
            vipAgreement.type = agreeType;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            resultListener.onResult(90000005, vipAgreement);
        }
    }

    private void fetchRenewalInfo() {
        MonthlyRenewModel renewModel = new MonthlyRenewModel();
        try {
            HttpClient.RequestBuilder builder = HttpClient.newRequest(ApiUrls.VipUrls.getRenewalUrl(), null);
            // These are the same parameters fetchOrderStatus sends for the renewal id, but here
            // the url comes directly from getRenewalUrl instead of from an order's status url.
            builder.addParam("user_id", DiskApplication.getInstance().getAccount().getUserId())
                    .addParam("bus_type", "1")
                    .addParam("renewal_type", "get_info");

            String json = HttpClient.executeSync(builder);
            renewModel.setJson(json);
        } catch (IOException ioe) {
            if (TextUtils.isEmpty(renewModel.getError())) {
                renewModel.setErrno(-1);
                renewModel.setError(AppConfig.NETWORK_ERROR_MESSAGE);
            }
        } finally {
            resultListener.onResult(90000006, renewModel);
        }
    }

    private void fetchServiceResult(String url) {
        QueryServiceResultModel resultModel = new QueryServiceResultModel();
        try {
            HttpClient.RequestBuilder builder = HttpClient.newRequest(url, null);
            String json = HttpClient.executeForString(builder);
            resultModel = JsonHelper.parseBaseJson(json, QueryServiceResultModel.class);
            // The url is set on both paths, so the listener always knows which query this result
            // answers.
            resultModel.url = url;
        } catch (Exception e) {
            e.printStackTrace();
            resultModel.url = url;
            // Failures are marked with setNetworkError instead of errno and error text; this
            // result shares code 90000003 with fetchOrderStatus.
            resultModel.setNetworkError(true);
        } finally {
            resultListener.onResult(90000003, resultModel);
        }
    }

    private void createMiPayShortKey(SubmitModel model) {
        MiPayShortKey miPayShortKey = new MiPayShortKey();
        MitvClient.initContext(DiskApplication.getInstance());
        try {
            OrderInfoParam orderInfo = new OrderInfoParam();
            // Platform, biz, bizChannel and rid are fixed values; only the app id, order id,
            // amount and description come from the submit reply.
            orderInfo.setPlatform("12001");
            orderInfo.setBiz(116);
            orderInfo.setBizChannel("MI_TV");
            // Long.valueOf throws NumberFormatException for a non-numeric app id, and the catch
            // below absorbs it; a missing data or orderInfo likewise ends in the catch.
            orderInfo.setAppId(Long.valueOf(model.data.orderInfo.getAppId()));
            orderInfo.setRid("1");
            orderInfo.setCustomerOrderId(String.valueOf(model.data.orderInfo.getCustomerOrderId()));
            orderInfo.setTrxAmount(model.data.orderInfo.getTrxAmount());
            orderInfo.setOrderDesc(model.data.orderInfo.getOrderDesc());

            String json = MitvClient.createShortkey(orderInfo, 0, 0, false);
            miPayShortKey = JsonHelper.parseBaseJson(json, MiPayShortKey.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On failure the listener gets the empty MiPayShortKey, still tagged with the product
            // id and the SubmitModel it came from.
            miPayShortKey.setProductId(model.getProductId());
            miPayShortKey.setSubmitModel(model);
            resultListener.onResult(90000009, miPayShortKey);
        }
    }
}
