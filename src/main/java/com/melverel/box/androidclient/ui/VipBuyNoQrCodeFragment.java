/*
 * Shows the signed-in user and a list of purchasable VIP types, and carries a purchase from button
 * click through order, payment and result polling. Every async reply arrives as a Message in
 * handleMessage2. The type list builds one VipButton per type, an order reply triggers a
 * payment-info request, and the payment info starts either a PayManager payment or
 * HuanPayActivity, depending on the device mode. After payment succeeds, a 1001 message is posted
 * 5 seconds ahead to query the service result, until it confirms or ten attempts fail.
 * dialogHelper's order key is shared by the buttons and the order handler and gates monthly-renew
 * purchases behind a confirmation dialog.
 */
package com.melverel.box.androidclient.ui;

import pay.PayManager;
import pay.PayOrderInfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.CoocaaPayInfoModel;
import com.melverel.box.androidclient.vip.model.HuanPayInfoModel;
import com.melverel.box.androidclient.vip.model.MonthlyRenewModel;
import com.melverel.box.androidclient.vip.model.OrderModel;
import com.melverel.box.androidclient.vip.model.QueryServiceResultModel;
import com.melverel.box.androidclient.vip.model.VipAgreement;
import com.melverel.box.androidclient.vip.model.VipAllTypeInfo;
import com.melverel.box.androidclient.vip.model.VipType;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.user.Account;
import com.melverel.box.view.dialog.ReadAgreementDialog;

import app.ui.BaseFragment;
import app.user.UserPresenter;
import app.util2.ClickThrottle;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import app.files2.MediaUtil;
import app.settings.UserSettings;
import app.event.ResetEvent;
import app.image.CircleCropTransformation;
import device.AppConfig;
import vip.VipBusiness;
import vip.dialog.VipDialogHelper;
import dialog.CommonDialog;
import callback.ResultCallback;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class VipBuyNoQrCodeFragment extends BaseFragment {

    /**
     * Hidden in onCreateView and made visible only once rebuildButtons has built the button list.
     */
    @BindView(R.id.vip_buy_content)
    View vip_buy_content;

    //存放购买信息按钮
    @BindView(R.id.frame_vipbutton)
    LinearLayout frameVipButton;

    @BindView(R.id.iv_head)
    RoundedImageView mIvHead;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.iv_vip_icon)
    ImageView mIvVipIcon;
    @BindView(R.id.tv_user_id)
    TextView mTvUserId;
    @BindView(R.id.btn_agreement)
    Button mBtnAgreement;
    @BindView(R.id.layout_privilege)
    LinearLayout mLayoutPrivilege;

    /**
     * Latest type list. VipButton.findVipType searches it, so it must be set before any button is
     * built.
     */
    private VipAllTypeInfo typeInfo;
    /**
     * Failed result queries since polling last started. It is reset to 0 on success, on reaching
     * 10, and whenever startQuery runs.
     */
    private int queryCount = 0;
    private VipBusiness business;
    private boolean renewalMember;
    /**
     * Holds one entry per type in typeInfo, in list order, and is rebuilt from scratch by
     * rebuildButtons.
     */
    private ArrayList<VipButton> buttons = new ArrayList<>();
    /**
     * Saved by startHuanPay so onActivityResult can start polling after HuanPayActivity reports
     * success.
     */
    private String payReturnUrl;
    private final VipDialogHelper dialogHelper = new VipDialogHelper();
    /**
     * Created in onCreateView only in feature-enabled or TV mode, and used by submitCoocaaPay.
     */
    private PayManager payManager;

    /**
     * Returns the first button whose vipTypeId equals the given id, or null for an empty id or
     * when nothing matches.
     */
    private VipButton findButton(String vipTypeId) {
        if (TextUtils.isEmpty(vipTypeId)) {
            return null;
        }

        for (VipButton vp : buttons) {
            if (vp.vipTypeId.equals(vipTypeId)) {
                return vp;
            }
        }

        return null;
    }

    /**
     * Lets focusFirstUnpaid leave alone any focus the user already has on a button.
     */
    private boolean hasFocusedButton() {
        for (VipButton vb : buttons) {
            if (vb.getView().isFocused()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-checks the click-time rule when an order reply arrives. It is true when the product is a
     * monthly-renew type and dialogHelper does not report the same order, and the reply is then
     * dropped. An unknown product id gives false.
     */
    private boolean isRenewMonthBlocked(String productId) {
        VipButton btn = findButton(productId);
        if (btn != null) {
            VipType type = btn.findVipType();
            if (VipDialogHelper.isRenewMonthVip(type) && !dialogHelper.isSameOrder(type)) {
                return true;
            }
        }
        return false;
    }

    public VipBuyNoQrCodeFragment() {
        super(R.layout.fragment_vip_buy_no_qr_code);
    }

    /**
     * One purchase button for one VIP type. It builds its view from the matching VipType in
     * typeInfo, keeps its privilege rows for the shared mLayoutPrivilege panel, and starts an
     * order on click. The root view carries this object as its tag, which onFocusChange reads
     * back.
     */
    private class VipButton implements View.OnFocusChangeListener, View.OnClickListener {
        View root;

        TextView notForSaleTips;//不支持续费的会员提醒
        TextView nameView; //vip名字
        TextView priceView; //vip价格
        TextView priceOrgView; // vip原本价格
        TextView infoView; // vip描述信息
        ImageView huiIcon; //会字图标
        ImageView hotIcon; //热字图标
        ImageView arrowIcon; //向右箭头图标
        ImageView recommendIcon; //推荐字体图标
        List<View> privilegeViews = new ArrayList<>(); //储存VIP特权信息

        String vipTypeId; //当前按钮代表的 商品id

        @SuppressLint("ResourceType")
        private VipButton(LayoutInflater inflater, String vipTypeId) {
            this.vipTypeId = vipTypeId;

            // Starts GONE; rebuildButtons makes it visible after adding it to frameVipButton.
            root = inflater.inflate(R.layout.button_vipbuy, null);
            root.setVisibility(View.GONE);
            root.setOnFocusChangeListener(this);
            root.setOnClickListener(this);
            root.setTag(this);

            notForSaleTips = root.findViewById(R.id.tv_not_for_sale_tips);

            nameView = root.findViewById(R.id.tv_vip_name);
            priceView = root.findViewById(R.id.tv_price);
            priceOrgView = root.findViewById(R.id.tv_price_org);
            infoView = root.findViewById(R.id.tv_info);

            huiIcon = root.findViewById(R.id.iv_hui);
            hotIcon = root.findViewById(R.id.iv_hot);
            arrowIcon = root.findViewById(R.id.iv_arrow);
            recommendIcon = root.findViewById(R.id.iv_recommend);

            // The type is looked up by id in typeInfo, so typeInfo must already list this id.
            VipType type = findVipType();
            arrowIcon.setVisibility(View.GONE);

            nameView.setText(type.getName());
            priceView.setText(formatPrice(type.getPrice(), false));

            String orgPrice = type.getPrice_orig();
            // The original price is shown struck through, with the hui icon, only when it is
            // non-empty and not the string "0". Otherwise the view goes INVISIBLE, so it still
            // takes layout space, while the icon goes GONE.
            if (!TextUtils.isEmpty(orgPrice) && !TextUtils.equals("0", orgPrice)) {
                priceOrgView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
                priceOrgView.setText(formatPrice(orgPrice, true));
                priceOrgView.setVisibility(View.VISIBLE);
                huiIcon.setVisibility(View.VISIBLE);
            } else {
                priceOrgView.setVisibility(View.INVISIBLE);
                huiIcon.setVisibility(View.GONE);
            }

            // Without DpmData the description, recommend and hot views keep their layout defaults,
            // and no privilege rows are built.
            if (type.getDpmData() != null) {
                if (TextUtils.isEmpty(type.getDpmData().getDesc())) {
                    infoView.setVisibility(View.GONE);
                } else {
                    infoView.setText(type.getDpmData().getDesc());
                }

                // A flag value of 1 shows the icon; any other value hides it.
                recommendIcon.setVisibility(type.getDpmData().getRecommend() == 1 ? View.VISIBLE : View.GONE);
                hotIcon.setVisibility(type.getDpmData().getHot_flag() == 1 ? View.VISIBLE : View.GONE);

                if (type.getDpmData().getDetail_icon() != null) {
                    // Each detail icon becomes one inflated privilege row. The rows are kept here
                    // and attached to mLayoutPrivilege only when this button gains focus.
                    for (VipType.DpmData.detailIcon detailIcon : type.getDpmData().getDetail_icon()) {
                        View view = inflater.inflate(R.layout.vip_privilege_item, null);
                        ImageView icon = view.findViewById(R.id.icon);
                        TextView msg = view.findViewById(R.id.text);

                        Glide.with(getContext()).load(detailIcon.getIcon()).into(icon);
                        msg.setText(detailIcon.getIcon_msg());
                        privilegeViews.add(view);
                    }
                }
            }

            // These three type ids are listed but not sold: the tip is shown here and onClick
            // refuses them.
            if (TextUtils.equals(VipType.VIP_C_FOREVER, type.getId())
                    || TextUtils.equals(VipType.VIP_C_SUPERFINE_YEAR, type.getId())
                    || TextUtils.equals(VipType.VIP_C_SENIOR_YEAR, type.getId())) {
                notForSaleTips.setVisibility(View.VISIBLE);
            } else {
                notForSaleTips.setVisibility(View.GONE);
            }
        }

        /**
         * Applies the price resource format only when every char is a digit or '.'. So "19.9" is
         * formatted, while text such as "free" is returned unchanged. org selects the format used
         * for the struck-through original price.
         */
        private String formatPrice(String price, boolean org) {
            boolean numberWithPoint = true;
            for (int i = 0; i < price.length(); i++) {
                char c = price.charAt(i);
                if (!(c == '.' || (c >= '0' && c <= '9'))) {
                    numberWithPoint = false;
                    break;
                }
            }
            if (numberWithPoint) {
                if (org) {
                    return String.format(ResourceUtil.getString(R.string.vip_price_rmb_format_org), price);
                }

                return String.format(ResourceUtil.getString(R.string.vip_price_rmb_format), price);
            }

            return price;
        }

        /**
         * Linear search of typeInfo by id; it returns null when the id is no longer listed.
         */
        public VipType findVipType() {
            for (int i = 0; i < typeInfo.getTypeCount(); i++) {
                VipType type = typeInfo.getVipType(i);
                if (TextUtils.equals(type.getId(), vipTypeId)) {
                    return type;
                }
            }

            return null;
        }

        /**
         * Places the order and shows loading; the reply comes back as message 90000007. Without a
         * network only a toast is shown.
         */
        private void purchase() {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                business.placeOrder(vipTypeId);
                showLoadingDialog();
            } else {
                ToastUtil.showNetworkError(getContext());
            }
        }

        @Override
        public void onClick(View v) {
            // Not-for-sale types are refused before the throttle check.
            if (TextUtils.equals(VipType.VIP_C_FOREVER, vipTypeId) || TextUtils.equals(VipType.VIP_C_SUPERFINE_YEAR, vipTypeId) || TextUtils.equals(VipType.VIP_C_SENIOR_YEAR, vipTypeId)) {
                ToastUtil.showToast(getContext(), getString(R.string.vip_buy_not_for_sale));
                return;
            }

            // A tap that the throttle reports as frequent, given a 2000 ms window, is dropped
            // before any order is placed.
            if (ClickThrottle.isFrequentClick(2000L)) {
                return;
            }

            VipType type = findVipType();
            // A monthly-renew type needs confirmation unless dialogHelper already reports the same
            // order. Confirm places the order; cancel returns focus to this button.
            if (VipDialogHelper.isRenewMonthVip(type) && !dialogHelper.isSameOrder(type)) {
                dialogHelper.showDialog(getActivity(), type, new VipDialogHelper.VipDialogCallback() {
                    @Override
                    public void onConfirm() {
                        purchase();
                    }

                    @Override
                    public void onCancel() {
                        focus();
                    }
                });
            } else {
                purchase();
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focusing a non-renew type clears the stored order key, so a later renew click asks
            // again. The panel is then refilled with the focused button's privilege rows.
            if (hasFocus) {
                VipButton btn = (VipButton) v.getTag();
                if (!VipDialogHelper.isRenewMonthVip(btn.findVipType())) {
                    dialogHelper.clearOrderKey();
                }

                // removeAllViews detaches the previous button's rows first; Android throws when
                // adding a view that still has a parent.
                mLayoutPrivilege.removeAllViews();
                for (View view : btn.getPrivilegeViews()) {
                    mLayoutPrivilege.addView(view);
                }
            }
        }

        public List<View> getPrivilegeViews() {
            return privilegeViews;
        }

        public View getView() {
            return root;
        }

        public void focus() {
            root.requestFocus();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Account account = DiskApplication.getInstance().ensureAccount();
        if (account != null) {
            // Memory and disk caching are turned off for the avatar, so each load fetches the
            // image again.
            Glide.with(getActivity())
                    .load(account.getFaceUrl())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .bitmapTransform(new CircleCropTransformation(getActivity(), 1, -1))
                    .into(mIvHead);
            mTvUserName.setText(account.getUserName());
            mTvUserId.setText(account.getUserId());
        }
        mBtnAgreement.setOnClickListener(view -> UserServicePrivacyProtocolActivity.start(getActivity(), "1"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so any other result, including a cancel, is ignored.
        if (-1 != resultCode) return;
        // 2401 is the request code startHuanPay uses. A returned state of 0 means failure and any
        // other value means success, after which polling starts from the saved return url.
        if (2401 == requestCode) {
            int state = data.getIntExtra("state", 0);
            if (state == 0) {
                Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                if (business != null && !TextUtils.isEmpty(payReturnUrl)) {
                    startQuery(payReturnUrl);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // In the layout editor the bare view is returned without touching data or services.
        if (v.isInEditMode()) {
            return v;
        }
        // Stays hidden until rebuildButtons runs. The user card info arrives as message 60001003.
        vip_buy_content.setVisibility(View.INVISIBLE);
        new UserPresenter(handler).loadUserCardInfo();

        business = new VipBusiness(new ResultCallback(handler));
        // The agreement is fetched only when getFirstEnterVip is above 0; its reply, message
        // 90000005, opens the agreement dialog.
        if (UserSettings.getInstance().getFirstEnterVip() > 0) {
            business.getAgreement("1");
        }
        // Both branches do the same work. In any other mode no PayManager exists and the type list
        // is never requested, so the content stays hidden.
        if (MediaUtil.isFeatureEnabled()) {
            payManager = new PayManager(getContext());
            business.getAllTypes();
            business.queryRenewal();
            showLoadingDialog();
        } else if (MediaUtil.isTvMode()) {
            payManager = new PayManager(getContext());
            business.getAllTypes();
            business.queryRenewal();
            showLoadingDialog();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending 1001 messages stops result polling once the view is gone.
        dialogHelper.clearOrderKey();
        handler.removeMessages(1001);
    }

    /**
     * A PayManager state of 0 counts as paid and starts polling with the order's return url; any
     * other state shows the returned message.
     */
    private void onCoocaaPayResult(CoocaaPayInfoModel.Data data, int state, String appCode, String message, String thirdParams) {
        if (state == 0) {
            startQuery(data.getReturnUrlPayment());
        } else {
            showErrorDialog(message, false);
        }
    }

    private void submitCoocaaPay(CoocaaPayInfoModel payinfo) {
        if (payinfo.isState() && payinfo.getData() != null) {
            PayOrderInfo info = new PayOrderInfo();
            CoocaaPayInfoModel.Data data = payinfo.getData();
            info.setAppCode(data.getAppCode());
            info.setProductName(data.getProductName());
            info.setProductType(getString(R.string.virtual));
            // The server's notify url is inserted into the notify_url string resource format.
            info.setNotifyUrl(getString(R.string.notify_url, data.getNotifyUrl()));
            info.setTradeId(data.getTradeId());
            // pay_money arrives as a string and is parsed into the double amount.
            info.setAmount(Double.parseDouble(data.getPay_money()));
            // The callback captures data so that onCoocaaPayResult can poll its return url.
            PayManager.PayCallback callback = (state, appCode, message, thirdParams) -> onCoocaaPayResult(data, state, appCode, message, thirdParams);
            payManager.pay(info, callback);
        } else {
            showErrorDialog(payinfo.getMessage(), false);
        }
    }

    private void startHuanPay(HuanPayInfoModel payinfo) {
        if (payinfo.isState() && payinfo.getData() != null) {
            HuanPayInfoModel.Data data = payinfo.getData();
            // Saved before launch, because the outcome comes back only through onActivityResult.
            payReturnUrl = data.returnUrlPayment;
            Intent intent = new Intent(getActivity(), HuanPayActivity.class);
            intent.putExtra("huan", 1);
            intent.putExtra("productName", data.productName);
            intent.putExtra("productCount", data.productCount);
            intent.putExtra("productPrice", data.productPrice);
            intent.putExtra("appSerialNo", data.appSerialNo);
            intent.putExtra("appPayKey", data.appPayKey);
            intent.putExtra("noticeUrl", data.noticeUrl);
            intent.putExtra("signType", data.signType);
            intent.putExtra("validateType", data.validateType);
            startActivityForResult(intent, 2401);
        } else {
            showErrorDialog(payinfo.getMessage(), false);
        }
    }

    /**
     * Queues the next poll without resetting queryCount or clearing pending polls, unlike
     * startQuery. It is used between retries.
     */
    private void scheduleQuery(String url) {
        Message m = Message.obtain(handler, 1001, url);
        handler.sendMessageDelayed(m, 5000);
    }

    /**
     * Does nothing if a button already has focus. Otherwise it focuses the first button whose type
     * is not monthly-renew, and none when every type is.
     */
    private void focusFirstUnpaid() {
        if (hasFocusedButton()) {
            return;
        }

        for (VipButton btn : buttons) {
            if (!VipDialogHelper.isRenewMonthVip(btn.findVipType())) {
                btn.focus();
                break;
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // User card reply. The VIP badge is updated only on success and only while a context
            // is attached.
            case 60001003: {
                UserCardInfo info = (UserCardInfo) msg.obj;
                if (info != null && info.isSuccessful()) {
                    DiskApplication.getInstance().setUserCardInfo(info);
                    if (getContext() != null) {
                        mIvVipIcon.setImageDrawable(info.getVipDrawable(getContext()));
                    }
                }
                break;
            }
            case 90000001: {
                // A new type list replaces the old one and rebuilds every button.
                typeInfo = (VipAllTypeInfo) msg.obj;
                rebuildButtons();
                break;
            }

            // Order reply. It is rejected when null, when it is a blocked monthly-renew order, or
            // when its state is false or its param or url is empty. Otherwise the payment-info
            // request for the current mode is sent and loading stays on.
            case 90000007: {
                OrderModel order = (OrderModel) msg.obj;
                if (order == null) {
                    showErrorDialog(AppConfig.DEFAULT_ERROR_MSG, false);
                    dismissLoading();
                    return;
                }
                if (isRenewMonthBlocked(order.getProductId())) {
                    dismissLoading();
                    return;
                }

                if (!order.isState() || TextUtils.isEmpty(order.getParam()) || TextUtils.isEmpty(order.getUrl())) {
                    showErrorDialog(order.getErrorMessage(), false);
                    dismissLoading();
                    return;
                }

                //查询支付信息
                if (MediaUtil.isFeatureEnabled()) {
                    business.submitForCoocaa(order);
                } else if (MediaUtil.isTvMode()) {
                    business.submitForHuanShi(order);
                }
                showLoadingDialog();
                break;
            }

            case 90000008: {
                // The payload is cast using the same mode test as the order step, so the two tests
                // must stay in step. Loading is dismissed whatever the outcome.
                if (MediaUtil.isFeatureEnabled()) {
                    CoocaaPayInfoModel payinfo = (CoocaaPayInfoModel) msg.obj;
                    submitCoocaaPay(payinfo);
                } else if (MediaUtil.isTvMode()) {
                    HuanPayInfoModel payinfo = (HuanPayInfoModel) msg.obj;
                    startHuanPay(payinfo);
                }
                dismissLoading();
                break;
            }
            case 90000006: {
                MonthlyRenewModel model = (MonthlyRenewModel) msg.obj;
                // renewalMember is only ever set to true here and never cleared.
                if (model.isState() && model.isRenewalMember) {
                    renewalMember = true;
                }
                break;
            }

            case 90000003: {
                // Poll result. When both pay status and service status are 1, the result page
                // opens, ResetEvent is posted and polling stops. Otherwise at most 10 queries run
                // per startQuery, about 5 s apart. The 10th failure stops polling with an error
                // toast on a network failure or a timeout toast otherwise; earlier failures queue
                // the next poll with the result's url.
                QueryServiceResultModel result = (QueryServiceResultModel) msg.obj;
                if (result.isState() && result.getPayStatus() == 1
                        && result.getServiceStatus() == 1) {
                    queryCount = 0;
                    ((VipBuyActivity) getActivity()).showResultPage(null);
                    ResetEvent.post();
                    handler.removeMessages(1001);
                } else {
                    if (++queryCount >= 10) {
                        queryCount = 0;
                        handler.removeMessages(1001);
                        if (result.isNetworkError()) {
                            ToastUtil.showToast(getActivity(), getString(R.string.vip_result_query_error));
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.vip_result_query_timeout));
                        }
                    } else {
                        scheduleQuery(result.url);
                    }
                }

                break;
            }
            case 90000005: {
                VipAgreement ve = (VipAgreement) msg.obj;
                CharSequence info = ve.getMsg();
                // The fifth argument depends on whether getFirstEnterVip is exactly 1. The
                // agreement state is set to 2 once shown and to 0 on agree, and declining finishes
                // the activity.
                ReadAgreementDialog dialog = new ReadAgreementDialog(getActivity(),
                        getString(R.string.vip_agree_service),
                        info,
                        getString(R.string.disagree),
                        getString(R.string.agree_and_enter),
                        UserSettings.getInstance().getFirstEnterVip() == 1 ?
                                3 : 0, new ReadAgreementDialog.ReadAgreementCallback() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        UserSettings.getInstance().setAgreementState(0);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        getActivity().finish();
                    }
                });
                dialog.show();
                UserSettings.getInstance().setAgreementState(2);
                break;
            }

            // Delayed poll posted by startQuery or scheduleQuery; obj carries the url to query.
            case 1001: {
                business.queryServiceResult((String) msg.obj);
                break;
            }

        }
    }

    @Override
    protected boolean useButterKnife() {
        return true;
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    private void rebuildButtons() {
        // Runs for each type-list reply. Null or failed data shows an error dialog that finishes
        // the activity on OK.
        if (typeInfo == null || !typeInfo.isState()) {
            showErrorDialog(AppConfig.DEFAULT_ERROR_MSG, true);
            return;
        }

        // The stored order key is dropped along with the old buttons.
        dialogHelper.clearOrderKey();

        buttons.clear();
        frameVipButton.removeAllViews();

        int typeCount = typeInfo.getTypeCount();
        for (int i = 0; i < typeCount; i++) {
            VipType type = typeInfo.getVipType(i);
            VipButton btn = new VipButton(LayoutInflater.from(getActivity()), type.getId());
            buttons.add(btn);
            frameVipButton.addView(btn.getView());

            // findButton returns the first button with this id, which is the one just added unless
            // an earlier type shared the id.
            VipButton oldBtn = findButton(type.getId());
            if (oldBtn != null) {
                oldBtn.getView().setVisibility(View.VISIBLE);
            }
        }

        // Focus is placed before the content is revealed.
        focusFirstUnpaid();

        dismissLoading();
        vip_buy_content.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses loading first, and an empty message falls back to the pay_exception_retry string.
     * With finishAtOk set, pressing OK also closes the activity.
     */
    private void showErrorDialog(String errorMsg, final boolean finishAtOk) {
        dismissLoading();

        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity()).setTipMode(true);
        if (TextUtils.isEmpty(errorMsg))
            errorMsg = ResourceUtil.getString(R.string.pay_exception_retry);
        builder.setMessage(errorMsg)
                .setNegativeButton(R.string.ok, (dialog, which) -> {
                    if (finishAtOk) {
                        getActivity().finish();
                    }
                })
                .show();

    }

    /**
     * Starts a fresh poll cycle: it resets the attempt count and drops any pending poll so only
     * one chain runs, then queries after 5000 ms.
     */
    private void startQuery(String url) {
        queryCount = 0;
        handler.removeMessages(1001);
        Message m = Message.obtain(handler, 1001, url);
        handler.sendMessageDelayed(m, 5000);
    }
}
