/*
 * Shows the VIP purchase screen for the LeIntermodalSdk channel and drives the whole buy flow
 * through messages posted to the fragment's handler. onCreateView hides the content and asks for
 * the user card and the SDK config. The config reply initialises the SDK and logs in, and a
 * successful login requests the VIP type list and the monthly-renewal flag. The type list builds
 * one VipTypeButton per type. Clicking one places an order, the order reply fetches pay info, the
 * pay info starts LeIntermodalSdk.pay, and a successful payment starts result queries that repeat
 * every 5000 ms until both payment and service are reported done.
 */
package com.melverel.box.androidclient.ui;

import android.annotation.SuppressLint;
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

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.listener.LePayListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.LePayInfoModel;
import com.melverel.box.androidclient.vip.model.MonthlyRenewModel;
import com.melverel.box.androidclient.vip.model.OrderModel;
import com.melverel.box.androidclient.vip.model.QueryServiceResultModel;
import com.melverel.box.androidclient.vip.model.VipAllTypeInfo;
import com.melverel.box.androidclient.vip.model.VipType;
import com.melverel.box.androidclient.vip.model.LeSdkConfigModel;
import app.event.ResetEvent;
import app.image.CircleCropTransformation;
import app.ui.BaseFragment;
import app.user.UserPresenter;
import app.util2.ClickThrottle;
import app.util2.NetworkUtils;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;
import callback.ResultCallback;
import device.AppConfig;
import dialog.CommonDialog;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.user.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import vip.VipBusiness;

/**
 * Each server reply arrives in handleMessage keyed by msg.what, with the parsed model in msg.obj;
 * the fragment keeps the type list and the created buttons so later callbacks can look them up.
 */
public class VipBuyLeChannelFragment extends BaseFragment {

    @BindView(R.id.vip_buy_content)
    View vip_buy_content;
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
     * Buttons in the order the type list gave them; index 0 is the one that gets initial focus,
     * and findButtonByType searches this list.
     */
    private ArrayList<VipTypeButton> vipButtons = new ArrayList<>();
    /**
     * Set only when the type-list message arrives; VipTypeButton.getVipType reads it, so buttons
     * must be built after it is assigned.
     */
    private VipAllTypeInfo vipTypeInfo;
    private VipBusiness presenter;
    private boolean renewalMember; // 包月用户标识


    public VipBuyLeChannelFragment() {
        // The layout given here must contain every @BindView id above, since the binding class
        // looks each one up as required.
        super(R.layout.fragment_vip_buy_letv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Returns early in the layout editor's preview, before any presenter starts network
        // requests.
        if (view.isInEditMode()) {
            return view;
        }

        // The content stays invisible until showVipTypes has built the buttons.
        vip_buy_content.setVisibility(View.INVISIBLE);

        // Both presenters report back through the same handler; the user card reply sets the VIP
        // icon, and the getLeSdkConfig reply starts SDK init and login.
        new UserPresenter(handler).loadUserCardInfo();
        presenter = new VipBusiness(new ResultCallback(handler));
        presenter.getLeSdkConfig();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When there is no account the header is left as the layout defines it.
        Account account = DiskApplication.getInstance().getAccount();
        if (account != null) {
            // Memory and disk caches are skipped, so the avatar is fetched from its URL on each
            // load.
            Glide.with(getActivity()).load(account.getFaceUrl()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .bitmapTransform(new CircleCropTransformation(getActivity(), 1, -1)).into(mIvHead);
            mTvUserName.setText(account.getUserName());
            mTvUserId.setText(account.getUserId());
        }

        mBtnAgreement.setOnClickListener(view -> startActivity(new Intent(getContext(), VipAgreementActivity.class)));
    }

    @Override
    public void handleMessage(Message msg) {
        // Every case casts msg.obj to the model it expects; the replies come in order: SDK config,
        // then type list and renewal, then order, pay info and result queries.
        switch (msg.what) {
            case 90000003:        // 支付结果查询
                QueryServiceResultModel queryServiceResultModel = (QueryServiceResultModel) msg.obj;
                // Payment counts as done only when the call succeeded and both payStatus and
                // serviceStatus equal 1; e.g. payStatus 1 with serviceStatus 0 is still pending
                // and schedules another query.
                if (queryServiceResultModel.isState() && queryServiceResultModel.getPayStatus() == 1 && queryServiceResultModel.getServiceStatus() == 1) {     //根据接口返回判断用户订单支付完成，跳转到完成界面
                    ((VipBuyActivity) getActivity()).showResultPage(null);
                    ResetEvent.post();
                    // Drops any delayed query already queued so no request follows the result
                    // page.
                    handler.removeMessages(1001);
                } else {      //否则继续给接口发送请求
                    // Re-queries the same url after 5000 ms; this loops until the success
                    // condition holds.
                    queryPayResultDelayed(queryServiceResultModel.url);
                }
                break;
            case 90000007:   // 下单结果
                OrderModel orderModel = (OrderModel) msg.obj;
                // An order needs both an id and a sign before it can go to submitForLePay; either
                // one empty counts as failure and the dialog is shown without closing the screen.
                if (orderModel.isState() && !TextUtils.isEmpty(orderModel.getOrderId()) && !TextUtils.isEmpty(orderModel.getSign())) {  //初始化成功，调用乐视支付
                    presenter.submitForLePay(orderModel);
                    // Loading stays up until the pay-info reply arrives.
                    showLoading();
                } else { //初始化失败
                    showErrorDialog(orderModel.getErrorMessage(), false);
                    hideLoading();
                }
                break;
            case 90000008:   // 乐视支付信息
                LePayInfoModel payInfo = (LePayInfoModel) msg.obj;
                // data and orderInfo are checked because the SDK call reads five fields from
                // orderInfo and the success callback reads data.queryUrl.
                if (payInfo.isState() && payInfo.data != null && payInfo.data.orderInfo != null) {
                    LePayInfoModel.Data.OrderInfo orderInfo = payInfo.data.orderInfo;
                    LeIntermodalSdk.pay(orderInfo.getSku(), orderInfo.getProductName(), orderInfo.getPrice(),
                            orderInfo.getOrderNo(), orderInfo.getExtra(), new LePayListener() {
                                @Override
                                public void onLePaySuccess() {
                                    // Starts the first result query at once; later ones come
                                    // through queryPayResultDelayed.
                                    presenter.queryServiceResult(payInfo.data.queryUrl);
                                }

                                @Override
                                public void onLePayFailure(int errorCode, String errorMsg) {
                                    // On failure only a toast is shown and no result query is
                                    // started, so the user can pick a type again.
                                    ToastUtil.showToast(getContext(), errorMsg);
                                }
                            });
                } else {
                    showErrorDialog(payInfo.getErrorMessage(), false);
                }
                // Loading is hidden in both branches; after the SDK pay call the fragment waits on
                // the SDK's callbacks instead.
                hideLoading();
                break;
            case 90000006:   // 包月信息
                MonthlyRenewModel monthlyRenewModel = (MonthlyRenewModel) msg.obj;
                // The flag is set only when the reply succeeded and the user is a renewal member;
                // nothing here ever sets it back to false.
                if (monthlyRenewModel.isState() && monthlyRenewModel.isRenewalMember) {
                    renewalMember = true;
                }
                break;
            case 90000011: {   // 乐视SDK初始化参数
                LeSdkConfigModel leAuthModel = (LeSdkConfigModel) msg.obj;
                if (leAuthModel.isState()) {
                    initLeSdkAndLogin(leAuthModel);
                } else {
                    // Passing true closes the activity when the dialog's button is pressed, since
                    // without the config the SDK is never initialised.
                    showErrorDialog(leAuthModel.getErrorMessage(), true);
                }
            }
            break;
            case 1001:   // 延时查询支付结果
                // msg.obj is the query url that queryPayResultDelayed stored in the message.
                String payReq = (String) msg.obj;
                presenter.queryServiceResult(payReq);
                break;
            case 90000001:   // VIP类型列表
                // Kept in a field because each VipTypeButton looks up its VipType from it by id.
                this.vipTypeInfo = (VipAllTypeInfo) msg.obj;
                showVipTypes();
                break;
            case 60001003:
                UserCardInfo userCardInfo = (UserCardInfo) msg.obj;
                // A null or failed card leaves the VIP icon from the layout unchanged.
                if (userCardInfo != null && userCardInfo.isSuccessful()) {
                    mIvVipIcon.setImageDrawable(userCardInfo.getVipDrawable(getContext()));
                }
                break;
        }
    }

    /**
     * 初始化乐视SDK 并且进行登陆
     */
    private void initLeSdkAndLogin(LeSdkConfigModel model) {
        // Login is started 500 ms after init on an Rx timer; its callbacks then drive the type
        // list and renewal requests.
        LeIntermodalSdk.init(getContext(), model.getAppId(), model.getAppKey(), model.getAppSecret());
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> LeIntermodalSdk.login(new LeLoginCallback() {
                    @Override
                    public void onLeLoginSuccess(UserInfo userInfo) {
                        // Both requests go out together; showVipTypes later hides the loading
                        // shown here.
                        presenter.getAllTypes();
                        presenter.queryRenewal();
                        showLoading();
                    }

                    @Override
                    public void onLeLoginFailure(int errorCode, String errorMsg) {
                        ToastUtil.showToast(getContext(), errorMsg);
                        // The activity is finished only if it still exists and is not already
                        // finishing, since the callback may arrive after the user left.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            //登录失败，则返回到上一界面
                            getActivity().finish();
                        }
                    }
                })
                , Throwable::printStackTrace);
    }

    /**
     * The message carries the url so case 1001 can resend it; handler.removeMessages(1001) cancels
     * it after success.
     */
    private void queryPayResultDelayed(String payReq) {
        Message msg = Message.obtain(handler, 1001, payReq);
        handler.sendMessageDelayed(msg, 5000);
    }

    @Override
    protected boolean useButterKnife() {
        return true;
    }


    private void showVipTypes() {
        // Without a valid list there is nothing to buy, so the error dialog closes the activity.
        if (vipTypeInfo == null || !vipTypeInfo.isState()) {
            showErrorDialog(AppConfig.defaultErrorMessage, true);
            return;
        }
        int count = vipTypeInfo.getTypeCount();
        for (int i = 0; i < count; i++) {
            VipType vipType = vipTypeInfo.getVipType(i);
            // Each button is built from its type id and stays hidden until the lookup below makes
            // it visible.
            VipTypeButton vipButton = new VipTypeButton(LayoutInflater.from(getActivity()),
                    vipType.getId());
            vipButtons.add(vipButton);
            frameVipButton.addView(vipButton.getView());

            // Finds the first button with this id; with distinct ids that is the one just added.
            VipTypeButton button = findButtonByType(vipType.getId());
            if (button != null) {
                button.getView().setVisibility(View.VISIBLE);
                // 第一个按钮获取焦点
                if (vipButtons.get(0).getVipType().getId().equals(button.getVipType().getId())) {
                    // Focus goes to the button whose id matches vipButtons index 0, the first
                    // type; gaining focus also fills the privilege panel through onFocusChange.
                    button.requestButtonFocus();
                }
            }
        }

        hideLoading();
        // Shown only after every button has been added.
        vip_buy_content.setVisibility(View.VISIBLE);
    }


    private VipTypeButton findButtonByType(String typeCode) {
        // Empty or null codes match nothing and return null.
        if (TextUtils.isEmpty(typeCode)) {
            return null;
        }
        for (VipTypeButton btn : vipButtons) {
            // Returns the first match in insertion order; e.g. ids a, b, b return the second
            // button for b.
            if (btn.typeCode.equals(typeCode)) {
                return btn;
            }
        }
        return null;
    }

    private void showErrorDialog(String errMsg, boolean finish) {
        hideLoading();
        // An empty message falls back to the network-retry string; pressing OK closes the activity
        // only when finish is true.
        new CommonDialog.Builder(getActivity()).setCancelable(true).setTitle(TextUtils.isEmpty(errMsg) ? ResourceUtil.getString(R.string.network_exception_retry) : errMsg).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            if (finish)
                getActivity().finish();
        }).show();
    }


    /**
     * One purchasable VIP type: its view is tagged with this object so focus callbacks can get
     * back to it, and it holds the privilege views shown for it.
     */
    private class VipTypeButton implements View.OnClickListener, View.OnFocusChangeListener {
        View buttonView;
        TextView nameView;
        TextView priceView, priceOrgView;
        TextView infoView;
        ImageView hotIcon, recommendIcon;
        ImageView huiIcon, arrowIcon;
        /**
         * Inflated once in the constructor and moved into mLayoutPrivilege whenever this button
         * gains focus.
         */
        List<View> privilegeViews = new ArrayList<>();
        String typeCode;

        @SuppressLint("ResourceType")
        private VipTypeButton(LayoutInflater inflater, String typeCode) {
            this.typeCode = typeCode;

            // Inflated without a parent; the fragment adds it to frameVipButton afterwards.
            buttonView = inflater.inflate(R.layout.button_vipbuy, null);
            buttonView.setVisibility(View.GONE);
            buttonView.setOnFocusChangeListener(this);
            buttonView.setOnClickListener(this);
            // The tag lets onFocusChange recover this button from the focused view.
            buttonView.setTag(this);

            nameView = (TextView) buttonView.findViewById(R.id.tv_vip_name);
            priceView = (TextView) buttonView.findViewById(R.id.tv_price);
            priceOrgView = (TextView) buttonView.findViewById(R.id.tv_price_org);
            infoView = (TextView) buttonView.findViewById(R.id.tv_info);
            huiIcon = (ImageView) buttonView.findViewById(R.id.iv_hui);
            hotIcon = (ImageView) buttonView.findViewById(R.id.iv_hot);
            arrowIcon = (ImageView) buttonView.findViewById(R.id.iv_arrow);
            recommendIcon = (ImageView) buttonView.findViewById(R.id.iv_recommend);

            // Reads vipTypeInfo, so the constructor only works once the type list has been stored.
            VipType vipType = getVipType();
            arrowIcon.setVisibility(View.GONE);
            nameView.setText(vipType.getName());
            priceView.setText(formatPrice(vipType.getPrice(), false));
            String orgPrice = vipType.getPrice_orig();
            if (TextUtils.isEmpty(orgPrice)) {
                // INVISIBLE rather than GONE keeps the original price's space in the layout.
                priceOrgView.setVisibility(View.INVISIBLE);
                huiIcon.setVisibility(View.GONE);
            } else {
                // Draws the original price struck through.
                priceOrgView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                priceOrgView.setText(formatPrice(orgPrice, true));
                priceOrgView.setVisibility(View.VISIBLE);
                huiIcon.setVisibility(View.VISIBLE);
            }
            if (vipType.getDpmData() != null) {    //权益描述
                if (TextUtils.isEmpty(vipType.getDpmData().getDesc())) {
                    infoView.setVisibility(View.GONE);
                } else {
                    infoView.setText(vipType.getDpmData().getDesc());
                }
                // Recommend and hot icons show only for the value 1; any other value hides them.
                recommendIcon.setVisibility(vipType.getDpmData().getRecommend() == 1 ? View.VISIBLE : View.GONE);
                hotIcon.setVisibility(vipType.getDpmData().getHot_flag() == 1 ? View.VISIBLE : View.GONE);
                // One privilege item per detail icon, with the icon loaded by Glide and its
                // message as the text.
                for (VipType.DpmData.detailIcon info : vipType.getDpmData().getDetail_icon()) {
                    View privilegeIcon = inflater.inflate(R.layout.vip_privilege_item, null);
                    Glide.with(getContext()).load(info.getIcon()).into((ImageView) privilegeIcon.findViewById(R.id.icon));
                    ((TextView) privilegeIcon.findViewById(R.id.text)).setText(info.getIcon_msg());
                    privilegeViews.add(privilegeIcon);
                }
            }
        }

        public View getView() {
            return this.buttonView;
        }

        public List<View> getPrivilegeViews() {
            return this.privilegeViews;
        }

        public void requestButtonFocus() {
            buttonView.requestFocus();
        }

        public VipType getVipType() {
            // Linear search by id over the fragment's vipTypeInfo; returns null when no type has
            // this code.
            for (int i = 0; i < VipBuyLeChannelFragment.this.vipTypeInfo.getTypeCount(); i++) {
                VipType type = vipTypeInfo.getVipType(i);
                if (type.getId().equals(typeCode)) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                VipTypeButton vipTypeButton = (VipTypeButton) view.getTag();
                // Clears the previous button's items first, so only the focused type's privileges
                // are shown; losing focus changes nothing.
                mLayoutPrivilege.removeAllViews();
                for (View v : vipTypeButton.getPrivilegeViews()) {
                    mLayoutPrivilege.addView(v);
                }
            }

        }

        private String formatPrice(String price, boolean priceOrg) {
            // 仅由数字和小数点组成时才按人民币格式显示
            for (int i = 0; i < price.length(); i++) {
                char c = price.charAt(i);
                // Any char other than a digit or '.' returns the text unchanged; e.g. "19.9" gets
                // the RMB format while "free" is shown as is.
                if (c != '.' && (c < '0' || c > '9')) {
                    return price;
                }
            }

            // priceOrg picks the separate format string used for the struck-through original
            // price.
            return priceOrg ? String.format(ResourceUtil.getString(R.string.vip_price_rmb_format_org), price) : String.format(ResourceUtil.getString(R.string.vip_price_rmb_format), price);
        }

        @Override
        public void onClick(View v) {
            // A click that ClickThrottle.isFrequentClick reports within its 2000 ms window is
            // ignored, so one press creates only one order.
            if (!ClickThrottle.isFrequentClick(2000)) {
                // The order reply in handleMessage continues the flow after placeOrder.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    presenter.placeOrder(typeCode);
                    showLoading();
                } else {
                    ToastUtil.showNetworkError(getContext());
                }
            }
        }
    }
}
