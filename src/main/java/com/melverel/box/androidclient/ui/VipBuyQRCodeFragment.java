/*
 * Sells VIP membership types to the current account, or as a gift to another user, by showing one
 * pay QR code per type and polling until the payment completes. Creating the view requests the
 * user card, the type list and, on a first visit, the agreement text; each answer comes back
 * through the handler in handleMessage2. refreshTypeButtons builds one TypeButton per type and
 * requests order info for each type that is not the auto-renew month type. Every order that
 * arrives is stored on its button and polled every five seconds until it is paid, and every ten
 * minutes all orders are requested again. The auto-renew month type stays locked behind a
 * confirmation dialog managed by vipPurchaseHelper, and clearOrderKey locks it again.
 */
package com.melverel.box.androidclient.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.VipAgreement;
import com.melverel.box.androidclient.vip.model.VipAllTypeInfo;
import com.melverel.box.androidclient.vip.model.VipOrderInfo;
import com.melverel.box.androidclient.vip.model.VipPayQueryStatus;
import com.melverel.box.androidclient.vip.model.VipTargetUserInfo;
import com.melverel.box.androidclient.vip.model.VipType;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.user.Account;
import com.melverel.box.view.dialog.ReadAgreementDialog;

import app.ui.BaseFragment;

import callback.ResultCallback;

import device.AppConfig;

import dialog.CommonDialog;

import app.event.ResetEvent;

import app.image.CircleCropTransformation;

import app.image.CookieGlideUrl;

import app.settings.UserSettings;

import app.user.UserPresenter;

import app.util2.ResourceUtil;

import vip.VipBusiness;

import vip.dialog.VipDialogHelper;

import zaltadex.StringPairEvent;

import zaltadex.VipUserEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VipBuyQRCodeFragment extends BaseFragment {
    @BindView(R.id.frame_vipbutton)
    LinearLayout frame_vipbutton;
    @BindView(R.id.tv_not_for_sale)
    TextView tv_not_for_sale;
    @BindView(R.id.img_qrcode)
    ImageView img_qrcode;
    @BindView(R.id.layout_privilege)
    LinearLayout mLayoutPrivilege;
    @BindView(R.id.iv_head)
    RoundedImageView mIvHead;
    @BindView(R.id.iv_vip_icon)
    ImageView mIvVipIcon;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.tv_user_id)
    TextView mTvUserId;
    @BindView(R.id.btn_agreement)
    Button mBtnAgreement;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.btn_gift_other)
    Button mButtonGift;
    @BindView(R.id.tv_pay_way)
    TextView mTvPayWay;
    @BindView(R.id.tv_pay_price)
    TextView mTvPayPrice;
    @BindView(R.id.rl_other_info)
    RelativeLayout rlOtherInfo;
    @BindView(R.id.iv_other_head)
    RoundedImageView ivOtherHead;
    @BindView(R.id.iv_other_vip_icon)
    ImageView ivOtherVipIcon;
    @BindView(R.id.tv_other_id)
    TextView tvOtherId;
    @BindView(R.id.tv_other_name)
    TextView tvOtherName;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.vip_buy_content)
    View vip_buy_content;
    @BindView(R.id.qrcode_layout)
    RelativeLayout mQrcodeLayout;

    /**
     * Card of the signed-in user; replaced only by a successful card result, and its VIP icon is
     * passed to the gift input screen.
     */
    private UserCardInfo userCardInfo;
    /**
     * Type list from the server; every TypeButton looks up its VipType here by id, so it must be
     * set before any button is built.
     */
    private VipAllTypeInfo allTypeInfo;
    /**
     * Buttons in the order the types arrived; cleared and rebuilt by refreshTypeButtons, so a
     * button found earlier can be stale after a rebuild.
     */
    private ArrayList<TypeButton> typeButtons = new ArrayList<>();
    /**
     * Loads the user card and answers through the handler.
     */
    private UserPresenter statusPoller;
    /**
     * Requests type lists, order info, agreements and pay status, and delivers each result to the
     * handler.
     */
    private VipBusiness payPresenter;
    private Account account;
    /**
     * Fragment-wide, not per order: it is true only until the first successful status result for
     * an auto-renew order that is not an early renewal member.
     */
    private boolean firstQuery = true;
    /**
     * Gift recipient from the last accepted VipUserEvent; passed to the result page only while
     * giftUserId is non-empty.
     */
    private VipTargetUserInfo targetUserInfo;
    /**
     * Empty means buying for oneself; otherwise it is the recipient id sent with every order
     * request, and the auto-renew type is left out.
     */
    private String giftUserId = "";
    /**
     * Holds the confirmation state of the auto-renew order: isSameOrder lets that type show its QR
     * code and be polled, and clearOrderKey locks it again.
     */
    private final VipDialogHelper vipPurchaseHelper = new VipDialogHelper();

    /**
     * Set when the first renewal status query already reports a renewal member; polling stops then.
     */
    private boolean renewalHandled;

    String agreementUrl = "https://vip.vendor.example/agreement.html";
    String privacyUrl = "http://vendor.example/privacy.html";

    public VipBuyQRCodeFragment() {
        super(R.layout.fragment_vip_buy_qrcode);
    }

    /**
     * One purchase button for one type id, plus its privilege rows and latest order; it is both
     * focus and click listener for its own root view, and the root view's tag points back to it.
     */
    private class TypeButton implements View.OnFocusChangeListener, View.OnClickListener {
        View rootView;
        TextView tvNotForSaleTips;
        TextView tvVipName;
        TextView tvPrice;
        TextView tvPriceOrig;
        TextView tvInfo;
        ImageView ivHui;
        ImageView ivHot;
        ImageView ivRecommend;
        List<View> privilegeViews = new ArrayList<>();
        String typeId;
        VipOrderInfo orderInfo;
        private RequestListener<CookieGlideUrl, GlideDrawable> requestListener;

        /**
         * Inflates the button hidden and fills name, prices, badges and privilege rows from the
         * VipType with this id, so allTypeInfo must already hold that id.
         */
        @SuppressLint("ResourceType")
        private TypeButton(LayoutInflater inflater, String id) {
            typeId = id;
            rootView = inflater.inflate(R.layout.button_vipbuy, null);
            rootView.setVisibility(View.GONE);
            rootView.setOnFocusChangeListener(this);
            rootView.setOnClickListener(this);
            rootView.setTag(this);
            tvNotForSaleTips = (TextView) rootView.findViewById(R.id.tv_not_for_sale_tips);
            tvVipName = (TextView) rootView.findViewById(R.id.tv_vip_name);
            tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
            tvPriceOrig = (TextView) rootView.findViewById(R.id.tv_price_org);
            tvInfo = (TextView) rootView.findViewById(R.id.tv_info);
            ivHui = (ImageView) rootView.findViewById(R.id.iv_hui);
            ivHot = (ImageView) rootView.findViewById(R.id.iv_hot);
            ivRecommend = (ImageView) rootView.findViewById(R.id.iv_recommend);

            VipType vipType = getVipType();
            tvVipName.setText(vipType.getName());
            tvPrice.setText(formatPrice(vipType.getPrice(), false));
            String price_orig = vipType.getPrice_orig();
            // The struck-through original price and discount badge show only when the original
            // price is non-empty and not "0"; for "0" the text stays INVISIBLE so the layout keeps
            // its space.
            if (!TextUtils.isEmpty(price_orig) && !TextUtils.equals("0", price_orig)) {
                tvPriceOrig.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvPriceOrig.setText(formatPrice(price_orig, true));
                tvPriceOrig.setVisibility(View.VISIBLE);
                ivHui.setVisibility(View.VISIBLE);
            } else {
                tvPriceOrig.setVisibility(View.INVISIBLE);
                ivHui.setVisibility(View.GONE);
            }
            // Without promotion data the description, badges and privilege rows keep their layout
            // defaults and the privilege list stays empty.
            if (vipType.getDpmData() != null) {
                if (TextUtils.isEmpty(vipType.getDpmData().getDesc())) {
                    tvInfo.setVisibility(View.GONE);
                } else {
                    tvInfo.setText(vipType.getDpmData().getDesc());
                }
                ivRecommend.setVisibility(vipType.getDpmData().getRecommend() == 1 ? View.VISIBLE : View.GONE);

                ivHot.setVisibility(vipType.getDpmData().getHot_flag() == 1 ? View.VISIBLE : View.GONE);
                if (vipType.getDpmData().getDetail_icon() != null) {
                    for (VipType.DpmData.detailIcon icon : vipType.getDpmData().getDetail_icon()) {
                        // Each icon row is inflated now but only attached to mLayoutPrivilege when
                        // this button is bound.
                        View view = inflater.inflate(R.layout.vip_privilege_item, null);
                        Glide.with(getContext()).load(icon.getIcon()).into((ImageView) view.findViewById(R.id.icon));
                        ((TextView) view.findViewById(R.id.text)).setText(icon.getIcon_msg());
                        privilegeViews.add(view);
                    }
                }
            }
            // Three type ids get the not-for-sale tip on the button; updateNotForSaleTip shows the
            // page-level tip for the same three ids.
            if (TextUtils.equals(VipType.VIP_C_FOREVER, vipType.getId()) || TextUtils.equals(VipType.VIP_C_SUPERFINE_YEAR, vipType.getId()) ||
                    TextUtils.equals(VipType.VIP_C_SENIOR_YEAR, vipType.getId())) {
                tvNotForSaleTips.setVisibility(View.VISIBLE);
            } else {
                tvNotForSaleTips.setVisibility(View.GONE);
            }

        }

        public List<View> getPrivilegeViews() {
            return privilegeViews;
        }

        public View getRootView() {
            return rootView;
        }

        public void requestButtonFocus() {
            rootView.requestFocus();
        }

        /**
         * Replaced on each order result; handleOrderInfo reads the old value first to tell a first
         * order from a refresh.
         */
        public void setOrderInfo(VipOrderInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        /**
         * The panel shows the rows of one button only: it is emptied and then refilled with the
         * given button's views.
         */
        private void showPrivileges(TypeButton typeButton) {
            mLayoutPrivilege.removeAllViews();
            List<View> list = typeButton.getPrivilegeViews();
            for (View view : list) {
                mLayoutPrivilege.addView(view);
            }
        }

        /**
         * Builds the listener once per button; it reads orderInfo when it runs, so it sees the
         * latest order rather than the one at creation.
         */
        private void ensureRequestListener() {
            if (requestListener != null) {
                return;
            }

            requestListener = new RequestListener<CookieGlideUrl, GlideDrawable>() {

                @Override
                public boolean onException(Exception e, CookieGlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // When the config allows it, a failed QR image for the auto-renew order still
                    // reveals the content instead of leaving the page.
                    if (AppConfig.allowRenewQrcodeLoadFailure) {
                        VipOrderInfo order = orderInfo;
                        if (order != null && TextUtils.equals(order.getId(), VipType.VIP_C_RENEW_MONTH)) {
                            dismissLoading();
                            vip_buy_content.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }
                    // Any other load failure shows the error dialog, which finishes the activity
                    // on OK.
                    showErrorDialog(AppConfig.defaultErrorMessage, true);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, CookieGlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    dismissLoading();
                    vip_buy_content.setVisibility(View.VISIBLE);
                    return false;
                }
            };
        }

        /**
         * Returns the value unchanged as soon as one character is not a digit or '.', so "19.9" is
         * formatted with the price template and "free" is shown as given; an empty string has no
         * such character and is formatted.
         */
        private String formatPrice(String val, boolean orig) {
            for (int i = 0; i < val.length(); i++) {
                char ch = val.charAt(i);
                if (ch == '.' || (ch >= '0' && ch <= '9'))
                    continue;
                return val;
            }

            return orig ?
                    String.format(ResourceUtil.getString(R.string.vip_price_rmb_format_org), val)
                    : String.format(ResourceUtil.getString(R.string.vip_price_rmb_format), val);
        }

        /**
         * Shows this button's order QR code, its privileges and pay text; without a QR URL it
         * either fetches the confirmed auto-renew order or shows the exit error.
         */
        private void bindQrcode(TypeButton typeButton) {
            ensureRequestListener();

            if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getQrcode_url())) {
                String url = orderInfo.getQrcode_url();
                // Except for the auto-renew order, the URL gets the user id (empty with no
                // account), the time in seconds and dpm=1; at 1234567 ms the suffix is
                // "&user_id=42&time=1234&dpm=1" for user 42.
                if (!TextUtils.equals(orderInfo.getId(), VipType.VIP_C_RENEW_MONTH)) {
                    url += "&user_id=" + (account != null ? account.getUserId() : "") + "&time=" + (System.currentTimeMillis() / 1000) + "&dpm=1";
                }
                // Disk caching is off and the time parameter changes, so each bind asks for a
                // fresh image; the listener decides when loading ends.
                Glide.with(getActivity()).load(new CookieGlideUrl(url)).diskCacheStrategy(DiskCacheStrategy.NONE).listener(requestListener).into(img_qrcode);
                showPrivileges(typeButton);

                // The auto-renew type shows its scan tip and a single pay method; every other type
                // hides the tip and names both pay methods.
                if (VipDialogHelper.isRenewMonthVip(typeButton.getVipType())) {
                    mTvTip.setText(R.string.vip_auto_renewal_scan_pay_tip);
                    mTvTip.setVisibility(View.VISIBLE);
                    mTvPayWay.setText(R.string.vip_buy_weixin_pay);
                } else {
                    mTvTip.setText(R.string.vip_buy_tip_txt);
                    mTvTip.setVisibility(View.GONE);
                    mTvPayWay.setText(R.string.vip_buy_weixin_or_ali_pay);
                }

                // The raw price string is shown here, without formatPrice.
                mTvPayPrice.setText(typeButton.getVipType().getPrice());
                updateNotForSaleTip();
            } else {
                // A confirmed auto-renew type with no order yet fetches one; the result reaches
                // handleOrderInfo, which binds again if this button still has focus.
                if (VipDialogHelper.isRenewMonthVip(typeButton.getVipType()) && vipPurchaseHelper.isSameOrder(typeButton.getVipType())) {
                    showLoadingDialog();
                    payPresenter.getOrderInfo(typeId, giftUserId);
                } else {
                    showErrorDialog(AppConfig.defaultErrorMessage, true);
                }
            }
        }

        /**
         * Shown for an auto-renew type that is not confirmed: any pending QR load is cleared and
         * the image emptied, so no code for it can be scanned.
         */
        private void bindLockedState(TypeButton typeButton) {
            Glide.clear(img_qrcode);
            img_qrcode.setImageDrawable(null);
            showPrivileges(typeButton);
            mTvTip.setVisibility(View.GONE);
            mTvPayWay.setText(R.string.vip_auto_renewal_wait_confirm_pay_way);
            mTvPayPrice.setText(typeButton.getVipType().getPrice());

            // Reuses the page's not-for-sale text for the lock message; updateNotForSaleTip sets
            // the text back before its own check.
            tv_not_for_sale.setText(R.string.vip_auto_renewal_qrcode_locked);
            tv_not_for_sale.setVisibility(View.VISIBLE);

            // Reveals the content even when no QR image was ever loaded.
            dismissLoading();
            vip_buy_content.setVisibility(View.VISIBLE);
        }

        /**
         * Sets the text back each time because bindLockedState writes the lock message into the
         * same view.
         */
        private void updateNotForSaleTip() {
            tv_not_for_sale.setText(R.string.vip_buy_not_for_sale);
            if (TextUtils.equals(VipType.VIP_C_FOREVER, typeId) || TextUtils.equals(VipType.VIP_C_SUPERFINE_YEAR, typeId) ||
                    TextUtils.equals(VipType.VIP_C_SENIOR_YEAR, typeId)) {
                tv_not_for_sale.setVisibility(View.VISIBLE);
            } else {
                tv_not_for_sale.setVisibility(View.GONE);
            }
        }

        /**
         * Binding happens on gaining focus, so moving between buttons switches the QR code,
         * privileges and price shown on the page.
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            TypeButton typeButton = (TypeButton) view.getTag();
            // An unconfirmed auto-renew type shows the locked state instead of a QR code.
            if (VipDialogHelper.isRenewMonthVip(typeButton.getVipType()) && !vipPurchaseHelper.isSameOrder(typeButton.getVipType())) {
                bindLockedState(typeButton);
            } else {
                // Focusing any other type drops the auto-renew confirmation, so returning to that
                // type locks it until it is confirmed again.
                if (!VipDialogHelper.isRenewMonthVip(typeButton.getVipType())) {
                    vipPurchaseHelper.clearOrderKey();
                }
                bindQrcode(typeButton);
            }
        }

        /**
         * Linear search by id; returns null when no type in allTypeInfo has this id.
         */
        public VipType getVipType() {
            for (int i = 0; i < allTypeInfo.getTypeCount(); i++) {
                VipType tmp = allTypeInfo.getVipType(i);
                if (TextUtils.equals(tmp.getId(), this.typeId)) {
                    return tmp;
                }
            }
            return null;
        }

        /**
         * Only the auto-renew type reacts to a click; if it is already confirmed it just binds
         * again, otherwise the confirmation dialog opens.
         */
        @Override
        public void onClick(View view) {
            VipType type = getVipType();
            if (!VipDialogHelper.isRenewMonthVip(type)) {
                return;
            }
            if (vipPurchaseHelper.isSameOrder(type)) {
                bindQrcode(this);
                return;
            }

            vipPurchaseHelper.showDialog(getActivity(), type, new VipDialogHelper.VipDialogCallback() {
                @Override
                public void onCancel() {
                    // On cancel, focus returns to this button and it stays locked.
                    requestButtonFocus();
                    bindLockedState(TypeButton.this);
                }

                @Override
                public void onConfirm() {
                    // With a QR URL already present it binds and starts polling at once; otherwise
                    // it fetches the order, and handleOrderInfo binds it and schedules the poll.
                    if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getQrcode_url())) {
                        bindQrcode(TypeButton.this);
                        scheduleOrderQuery(orderInfo);
                    } else {
                        showLoadingDialog();
                        payPresenter.getOrderInfo(typeId, giftUserId);
                    }
                }
            });
        }
    }

    /**
     * Returns the first button with this id; an empty id gives null without a search.
     */
    private TypeButton findTypeButton(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (TypeButton typeButton : typeButtons) {
            if (typeButton.typeId.equals(id)) {
                return typeButton;
            }
        }
        return null;
    }

    private boolean isAnyButtonFocused() {
        for (TypeButton typeButton : typeButtons) {
            if (typeButton.getRootView().isFocused()) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when there are no buttons, so an empty list never reveals the content by this check.
     */
    private boolean areAllTypesAutoRenew() {
        if (typeButtons.isEmpty()) {
            return false;
        }
        for (TypeButton typeButton : typeButtons) {
            if (!VipDialogHelper.isRenewMonthVip(typeButton.getVipType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Toggles gift mode: with no recipient it opens the input screen, whose choice comes back as a
     * VipUserEvent; otherwise it leaves gift mode.
     */
    private void onGiftButtonClick(View view) {
        if (TextUtils.isEmpty(giftUserId)) {
            VipInputActivity.start(getContext(), userCardInfo == null ? 0 : userCardInfo.getVipIcon());
        } else {
            // Leaving gift mode stops every status poll and rebuilds the buttons, which brings the
            // auto-renew type back and requests orders for the buyer's own account.
            giftUserId = "";
            mButtonGift.setText(R.string.vip_gift_other);
            handler.removeMessages(1);
            rlOtherInfo.setVisibility(View.GONE);
            refreshTypeButtons();
            showLoadingDialog();
        }
    }

    /**
     * Fills the header from the current account, wires the two buttons and registers for events,
     * which onDestroy unregisters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        account = DiskApplication.getInstance().ensureAccount();
        if (account != null) {
            // The face image skips the memory and disk caches, so it is loaded again on each
            // visit.
            Glide.with(getActivity()).load(account.getFaceUrl()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).bitmapTransform(new CircleCropTransformation(getActivity(), 1, -1)).into(mIvHead);
            mTvUserName.setText(account.getUserName());
            mTvUserId.setText(account.getUserId());
        }

        mBtnAgreement.setOnClickListener(this::onAgreementButtonClick);

        mButtonGift.setVisibility(View.VISIBLE);
        mButtonGift.setOnClickListener(this::onGiftButtonClick);
        EventBus.getDefault().register(this);
    }

    /**
     * Starts all requests at once; their results come back through the handler in any order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // In the layout editor the view is returned before any request or handler use.
        if (view.isInEditMode()) {
            return view;
        }

        // Content stays INVISIBLE, keeping its layout, until a QR image loads, a locked state
        // shows, or every type is auto-renew.
        vip_buy_content.setVisibility(View.INVISIBLE);

        this.statusPoller = new UserPresenter(handler);
        statusPoller.loadUserCardInfo();
        this.payPresenter = new VipBusiness(new ResultCallback(handler));
        payPresenter.getAllTypes();
        // First ten-minute order refresh; message 2 schedules itself again each time it runs.
        handler.sendEmptyMessageDelayed(2, 600000);
        // The agreement is fetched while the setting is above zero; it is set to 2 when the dialog
        // is shown and to 0 only on confirm, so an unconfirmed agreement is asked for again on the
        // next visit.
        if (UserSettings.getInstance().getFirstEnterVip() > 0) {
            payPresenter.getAgreement("1");
        }
        showLoadingDialog();
        return view;
    }

    /**
     * Drops the auto-renew confirmation, stops polling and refresh, and unregisters from events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        vipPurchaseHelper.clearOrderKey();
        handler.removeMessages(1);
        handler.removeMessages(2);
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected boolean useButterKnife() {
        return true;
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }

    /**
     * Message 1 and 2 are this fragment's own timers; the other codes are results from the two
     * presenters, each carrying its object in msg.obj.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // poll the pay status of an order
            case 1:
                payPresenter.queryStatus((VipOrderInfo) msg.obj);
                break;
            // refresh the order info of all types every ten minutes
            case 2:
                // Pending polls are removed first, because each refreshed order schedules a new
                // poll in handleOrderInfo.
                handler.removeMessages(1);
                if (allTypeInfo != null && allTypeInfo.isState()) {
                    int count = allTypeInfo.getTypeCount();
                    for (int i = 0; i < count; i++) {
                        VipType _type = allTypeInfo.getVipType(i);
                        // Unconfirmed auto-renew orders are not refreshed; in gift mode the
                        // auto-renew order is still requested, but with no button for it
                        // handleOrderInfo ignores it.
                        if (VipDialogHelper.isRenewMonthVip(_type) && !vipPurchaseHelper.isSameOrder(_type)) {
                            continue;
                        }
                        payPresenter.getOrderInfo(_type.getId(), giftUserId);
                    }
                }
                handler.sendEmptyMessageDelayed(2, 600000);
                break;
            case 60001003:
                // Only a non-null, successful card replaces the stored one. The icon is updated
                // only when getContext() is non-null.
                if (msg.obj != null && ((UserCardInfo) msg.obj).isSuccessful()) {
                    userCardInfo = (UserCardInfo) msg.obj;
                    DiskApplication.getInstance().setUserCardInfo(userCardInfo);
                    if (getContext() != null)
                        mIvVipIcon.setImageDrawable(((UserCardInfo) msg.obj).getVipDrawable(getContext()));
                }
                break;
            case 90000001:
                // Rebuilding with a failed or null list shows the exit error dialog.
                allTypeInfo = (VipAllTypeInfo) msg.obj;
                refreshTypeButtons();
                break;
            case 90000002:
                handleOrderInfo((VipOrderInfo) msg.obj);
                break;
            case 90000003:
                handlePayQueryStatus((VipPayQueryStatus) msg.obj);
                break;
            // Shows the agreement; it is passed 3 only when the setting is 1, and otherwise 0.
            case 90000005:
                VipAgreement vipAgreement = (VipAgreement) msg.obj;
                CharSequence msg_ = vipAgreement.getMsg();
                ReadAgreementDialog dialog = new ReadAgreementDialog(getActivity(),
                        getString(R.string.vip_agree_service), msg_
                        , getString(R.string.disagree), getString(R.string.agree_and_enter)
                        , UserSettings.getInstance().getFirstEnterVip() == 1 ? 3 : 0,
                        new ReadAgreementDialog.ReadAgreementCallback() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                UserSettings.getInstance().setFirstEnterVip(0);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                // Declining the agreement leaves the whole purchase screen.
                                getActivity().finish();
                            }
                        });
                dialog.show();
                // Marks the agreement as shown as soon as the dialog opens, before the user
                // answers.
                UserSettings.getInstance().setFirstEnterVip(2);
                break;
        }
    }

    /**
     * Decides after each status result whether to show the result page or poll the same order
     * again in five seconds; failed queries are retried too.
     */
    private void handlePayQueryStatus(VipPayQueryStatus status) {
        if (TextUtils.equals(status.getOrderInfo().getId(), VipType.VIP_C_RENEW_MONTH)) {
            if (status.isState()) {
                // A first successful result that already reports a renewal member ends polling for
                // this order, since nothing is scheduled again.
                if (firstQuery && status.isRenewalMember) {
                    renewalHandled = true;
                    return;
                }
                firstQuery = false;

                if (renewalHandled) {
                    // 已经handle过了， 这里就不再处理
                    return;
                }

                // The auto-renew purchase finishes only when both renewal membership and payment
                // completion are reported.
                if (status.isRenewalMember && status.isPayFinish) {
                    ((VipBuyActivity) getActivity()).showResultPage(TextUtils.isEmpty(giftUserId) ? null : targetUserInfo);
                    ResetEvent.post();
                } else {
                    Message message = Message.obtain(handler, 1, status.getOrderInfo());
                    handler.sendMessageDelayed(message, 5000);
                }
            } else {
                Message message = Message.obtain(handler, 1, status.getOrderInfo());
                handler.sendMessageDelayed(message, 5000);
            }
        } else {
            // Other types finish on a successful query whose pay status is set; anything else,
            // failures included, polls again.
            if (status.isState() && status.isPayStatus()) {
                ((VipBuyActivity) getActivity()).showResultPage(TextUtils.isEmpty(giftUserId) ? null : targetUserInfo);
                ResetEvent.post();
            } else {
                Message message = Message.obtain(handler, 1, status.getOrderInfo());
                handler.sendMessageDelayed(message, 5000);
            }
        }
    }

    /**
     * Stores a new or refreshed order on its button, rebinds it if focused, moves initial focus,
     * and starts polling when the type allows it.
     */
    private void handleOrderInfo(VipOrderInfo orderInfo) {
        if (orderInfo == null || !orderInfo.isState()) {
            // A failed order request shows the error dialog, which leaves the page.
            showErrorDialog(orderInfo == null ? AppConfig.defaultErrorMessage : orderInfo.getError(), true);
            return;
        }
        TypeButton typeButton = findTypeButton(orderInfo.getId());
        // Orders for a type with no button, such as auto-renew in gift mode, are dropped.
        if (typeButton == null) {
            return;
        }

        // True only for the first order of this button since it was built; later ten-minute
        // refreshes are not first.
        boolean typeFirstOrderQuery = true;
        if (typeButton.orderInfo != null) {
            typeFirstOrderQuery = false;
        }

        typeButton.setOrderInfo(orderInfo);

        // A refreshed order for the focused button replaces the QR code on screen.
        if (typeButton.getRootView().isFocused()) {
            focusTypeButton(typeButton);
        }

        // A first order for an unfocused button tries to give initial focus, which also binds that
        // button's QR code.
        if (typeFirstOrderQuery && !typeButton.getRootView().isFocused()) {
            showNextPendingButton();
        }

        // Polling starts for every type except an auto-renew type that is not confirmed.
        if (!VipDialogHelper.isRenewMonthVip(typeButton.getVipType())
                || vipPurchaseHelper.isSameOrder(typeButton.getVipType())) {
            scheduleOrderQuery(orderInfo);
        }
    }

    /**
     * Calls the focus handler directly so binding happens even when the view already had focus and
     * no focus event follows.
     */
    private void focusTypeButton(TypeButton typeButton) {
        typeButton.onFocusChange(typeButton.getRootView(), true);
    }

    /**
     * Runs only while no button has focus: it focuses the first non-auto-renew button that has an
     * order, which triggers its binding.
     */
    private void showNextPendingButton() {
        if (isAnyButtonFocused()) {
            return;
        }
        for (TypeButton typeButton : typeButtons) {
            if (!VipDialogHelper.isRenewMonthVip(typeButton.getVipType()) && typeButton.orderInfo != null) {
                typeButton.requestButtonFocus();
                return;
            }
        }
        // With only auto-renew types no order arrives on its own, so the content is shown here
        // without a QR code.
        if (areAllTypesAutoRenew()) {
            dismissLoading();
            vip_buy_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each order has its own poll chain, since the order rides in the message; removeMessages(1)
     * stops all of them at once.
     */
    private void scheduleOrderQuery(VipOrderInfo orderInfo) {
        Message message = Message.obtain(handler, 1, orderInfo);
        handler.sendMessageDelayed(message, 5000);
    }

    /**
     * Ends loading and shows a one-button dialog; with exitPage set, OK finishes the activity, and
     * every call here passes true.
     */
    private void showErrorDialog(String msg, boolean exitPage) {
        dismissLoading();
        new CommonDialog.Builder(getActivity())
                .setTipMode(true)
                .setMessage(msg)
                .setNegativeButton(R.string.ok, (dialog, button) -> onErrorConfirmClick(exitPage, dialog, button))
                .show();
    }

    /**
     * Accepts a successful recipient, shows it in the gift panel and rebuilds the buttons without
     * the auto-renew type.
     */
    public void onEventMainThread(VipUserEvent event) {
        if (event != null && event.getUserInfo() != null && event.getUserInfo().isState()) {
            targetUserInfo = event.getUserInfo();
            // Content is hidden until the rebuilt buttons load a QR code for the recipient.
            vip_buy_content.setVisibility(View.GONE);
            giftUserId = targetUserInfo.getUserId();
            Glide.with(getActivity()).load(targetUserInfo.getFace()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).bitmapTransform(new CircleCropTransformation(getActivity(), 1, -1)).into(ivOtherHead);
            tvOtherId.setText(targetUserInfo.getUserId());
            tvOtherName.setText(targetUserInfo.getUserName());
            mButtonGift.setText(R.string.vip_cancel_gift);
            Glide.with(getActivity()).load(R.raw.vip_give).into(ivArrow);
            rlOtherInfo.setVisibility(View.VISIBLE);

            // Polls for orders made for the previous buyer are stopped before new orders are
            // requested for the recipient.
            handler.removeMessages(1);
            refreshTypeButtons();
            showLoadingDialog();
        }
    }

    /**
     * The second value either reports a completed pay or, in any other case, the first value is a
     * type id whose order is fetched again.
     */
    public void onEventMainThread(StringPairEvent event) {
        if (event == null) {
            return;
        }
        if (event.getSecond().equals("dpm_qrcode_pay_success")) {
            ((VipBuyActivity) getActivity()).showResultPage(TextUtils.isEmpty(giftUserId) ? null : targetUserInfo);
            ResetEvent.post();
        } else {
            String id = event.getFirst();
            if (!TextUtils.isEmpty(id)) {
                TypeButton typeButton = findTypeButton(id);
                // An unconfirmed auto-renew type is not refetched; an id with no button is still
                // requested, and handleOrderInfo then drops the result.
                if (typeButton != null && VipDialogHelper.isRenewMonthVip(typeButton.getVipType()) && !vipPurchaseHelper.isSameOrder(typeButton.getVipType())) {
                    return;
                }

                payPresenter.getOrderInfo(id, giftUserId);
            }
        }
    }

    /**
     * Rebuilds every button from allTypeInfo and requests the orders; on a missing or failed list
     * it shows the exit error instead.
     */
    private void refreshTypeButtons() {
        if (allTypeInfo == null || !allTypeInfo.isState()) {
            showErrorDialog(AppConfig.defaultErrorMessage, true);
            return;
        }

        // Rebuilding always locks the auto-renew type again.
        vipPurchaseHelper.clearOrderKey();

        int count = allTypeInfo.getTypeCount();
        typeButtons.clear();
        frame_vipbutton.removeAllViews();
        for (int i = 0; i < count; i++) {
            VipType _type = allTypeInfo.getVipType(i);
            // In gift mode the auto-renew type gets no button.
            if (TextUtils.equals(_type.getId(), VipType.VIP_C_RENEW_MONTH)) {
                if (!TextUtils.isEmpty(giftUserId))
                    continue;
            }

            TypeButton typeButton = new TypeButton(LayoutInflater.from(getActivity()), _type.getId());
            typeButtons.add(typeButton);
            frame_vipbutton.addView(typeButton.getRootView());

            // The lookup returns the first button with this id, so with duplicate ids only the
            // earlier button is shown and the later one stays GONE.
            TypeButton typeButton2 = findTypeButton(_type.getId());
            if (typeButton2 != null) {
                typeButton2.getRootView().setVisibility(View.VISIBLE);
                // Auto-renew orders are fetched only after confirmation, through the click dialog
                // or bindQrcode.
                if (!VipDialogHelper.isRenewMonthVip(_type)) {
                    payPresenter.getOrderInfo(_type.getId(), giftUserId);
                }
            }
        }
    }

    private void onAgreementButtonClick(View view) {
        UserServicePrivacyProtocolActivity.start(getActivity(), "1");
    }

    /**
     * Only exitPage matters; the dialog and button arguments are not used.
     */
    private void onErrorConfirmClick(boolean exitPage, DialogInterface dialog, int button) {
        if (exitPage) {
            getActivity().finish();
        }
    }
}
