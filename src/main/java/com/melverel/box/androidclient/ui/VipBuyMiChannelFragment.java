/*
 * Runs a VIP purchase page with a user header, one focusable button per VIP type, and a QR code
 * built from a pay short key for the focused type. All presenter results arrive on the fragment's
 * handler and are dispatched in handleMessage2. A type list rebuilds the buttons and, unless
 * AppConfig.orderOnClick is set, places one order per non-renewal type. Each order then goes
 * through a submit step and a short-key step; handleShortKey stores the key on its button, redraws
 * the QR if that button is focused, and starts five-second status polling. Monthly renewal types
 * get an order only after renewalState confirms the same order through a dialog, and show a locked
 * placeholder until then. Polling stops, and the result page opens, once payment and service
 * status both report 1.
 */
package com.melverel.box.androidclient.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.vip.model.MiPayShortKey;
import com.melverel.box.androidclient.vip.model.MonthlyRenewModel;
import com.melverel.box.androidclient.vip.model.OrderModel;
import com.melverel.box.androidclient.vip.model.QueryServiceResultModel;
import com.melverel.box.androidclient.vip.model.SubmitModel;
import com.melverel.box.androidclient.vip.model.VipAgreement;
import com.melverel.box.androidclient.vip.model.VipAllTypeInfo;
import com.melverel.box.androidclient.vip.model.VipType;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.user.Account;
import com.melverel.box.view.dialog.ReadAgreementDialog;

import callback.ResultCallback;
import app.event.ResetEvent;
import app.image.CircleCropTransformation;
import app.settings.UserSettings;
import app.ui.BaseFragment;
import app.user.UserPresenter;
import app.util2.ResourceUtil;
import app.util3.QrCodeUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import device.AppConfig;

import dialog.CommonDialog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.request.RequestListener;

import vip.VipBusiness;
import vip.dialog.VipDialogHelper;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * BaseFragment is told to bind views with ButterKnife and to provide a handler, since
 * useButterKnife and usesHandler both return true. UserPresenter and VipBusiness both post their
 * results to that handler.
 */
public class VipBuyMiChannelFragment extends BaseFragment {
    @BindView(R.id.iv_head)
    RoundedImageView mIvHead;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.tv_user_id)
    TextView mTvUserId;
    @BindView(R.id.layout_privilege)
    LinearLayout mLayoutPrivilege;
    @BindView(R.id.img_qrcode)
    ImageView img_qrcode;
    @BindView(R.id.btn_agreement)
    Button mBtnAgreement;
    @BindView(R.id.tv_pay_way)
    TextView mTvPayWay;
    @BindView(R.id.tv_pay_price)
    TextView mTvPayPrice;
    @BindView(R.id.iv_vip_icon)
    ImageView mIvVipIcon;

    @BindView(R.id.vip_buy_content)
    View vip_buy_content;

    @BindView(R.id.frame_vipbutton)
    android.widget.LinearLayout frameVipButton;

    @BindView(R.id.tv_not_for_sale)
    TextView tv_not_for_sale;

    @BindView(R.id.tv_tip)
    TextView mTvTip;

    /**
     * Assigned only in message 90000006, and only to true, when the renewal query succeeds and
     * reports membership.
     */
    private boolean renewalMember;

    /**
     * 单个 vip 类型按钮类
     */
    private class VipTypeButton implements View.OnFocusChangeListener,View.OnClickListener{

        /**
         * Key for the whole button. getVipType resolves it against typeInfo on every call, and
         * findButton matches the product ids of orders and short keys against it.
         */
        String typeId;
        View view;
        TextView tvNotForSaleTips;
        TextView tvVipName;
        TextView tvPrice;
        TextView tvPriceOrg;
        TextView tvInfo;
        ImageView ivPromo;
        ImageView ivHot;
        ImageView ivArrow;
        ImageView ivRecommend;
        /**
         * Built once in the constructor from the type's detail icons. fillPrivileges moves these
         * same view instances into the shared privilege panel on each focus.
         */
        List<View> privilegeViews = new ArrayList<>();


        /**
         * Stays null until handleShortKey stores the first successful short key, and is replaced
         * by later refreshes. showQrCode draws a QR only when this key has a non-empty short key.
         */
        private MiPayShortKey payKey;
        /**
         * Blocks a second requestPayStatus while an order for this button is in flight.
         * handleShortKey, resetButton and resetRenewing clear it.
         */
        private boolean pending;

        /**
         * Created lazily once per button and reused for every QR image load into img_qrcode.
         */
        private RequestListener imageListener;

        private void fillPrivileges(VipTypeButton button){
            // The panel is emptied first so the previous button's rows are detached. The same rows
            // can then be added again when focus returns to their button.
            mLayoutPrivilege.removeAllViews();
            for (View v: button.getPrivilegeViews()) {
                mLayoutPrivilege.addView(v);
            }
        }

        private void updatePayInfo(VipTypeButton button){

            //填充权益
            fillPrivileges(button);

            // Renewal types show the scan tip and a single pay-way text. Other types hide the tip
            // and show the combined pay-way text.
            if (VipDialogHelper.isRenewMonthVip(button.getVipType())){
                mTvTip.setText(R.string.vip_auto_renewal_scan_pay_tip);
                mTvTip.setVisibility(View.VISIBLE);
                mTvPayWay.setText(R.string.vip_buy_weixin_pay);
            }else{
                mTvTip.setText(R.string.vip_buy_tip_txt);
                mTvTip.setVisibility(View.GONE);
                mTvPayWay.setText(R.string.vip_buy_weixin_or_ali_pay);
            }

            mTvPayPrice.setText(button.getVipType().getPrice());

            // Must run after the price update because showLockedQr reuses tv_not_for_sale for its
            // locked message. This call restores the not-for-sale text and its visibility.
            updateNotForSale();
        }

        private void ensureImageListener() {
            if (this.imageListener != null) {
                return;
            }

            imageListener = new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean fromCache, boolean isFirstResource) {
                    // The first QR image that is ready ends the loading state and reveals the page
                    // content. Returning false lets Glide put the image into img_qrcode as usual.
                    dismissLoading();
                    vip_buy_content.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    // Passing true makes the error dialog's OK button finish the activity, so a QR
                    // load failure is treated as fatal for the page.
                    showErrorDialog(AppConfig.defaultErrorMessage, true);
                    return false;
                }

            };

        }


        /**
         * Formats the price only if every character is a digit or '.'. For example, "19.9" passes
         * and goes through the RMB format string (the strike-through variant when isOrg), while
         * "free" fails at 'f' and is returned unchanged. An empty string passes the loop and is
         * formatted.
         */
        private String formatPrice(String price,boolean isOrg){
            boolean ok = true;
            for(int i=0;i<price.length();i++){
                char c = price.charAt(i);
                if(c != '.' && (c < '0' || c>'9')){
                    ok = false;
                    break;
                }
            }
            if(ok){
                return isOrg ? String.format(ResourceUtil.getString(R.string.vip_price_rmb_format_org),price) : String.format(ResourceUtil.getString(R.string.vip_price_rmb_format),price);
            }else{
                return price;
            }
        }

        private void buildQrCode(Subscriber<? super Bitmap> emitter){
            // The QR is sized to img_qrcode's current width and height, so it is only correct
            // after layout. It appends the short key to the fixed URL prefix and draws black on
            // white.
            Bitmap bitmap = QrCodeUtil.encodeQrBitmap("https://h5.tv.mi.com/store/thirdparty/pricetag/shortkey/" + payKey.getData().getShortKey(),img_qrcode.getWidth(),img_qrcode.getHeight(),Color.BLACK,Color.WHITE, 3);
            emitter.onNext(bitmap);
            emitter.onCompleted();
        }

        private void requestPayStatus(){
            // An order for this button is already in flight, so no second one is placed.
            if(pending){
                return;
            }
            pending = true;
            showLoadingDialog();
            // Places an order for this button's type; the reply starts the order, submit and
            // short-key chain in handleMessage2.
            payPresenter.placeOrder(getVipType().getId());
        }

        private void showQrCode(VipTypeButton button){

            ensureImageListener();

            // With no usable short key yet, only the price panel is refreshed. A confirmed renewal
            // type places its order here, because rebuildButtons never orders renewal types up
            // front.
            if(payKey == null || payKey.getData()==null || TextUtils.isEmpty(payKey.getData().getShortKey())){
                updatePayInfo(button);
                if(VipDialogHelper.isRenewMonthVip(button.getVipType()) && renewalState.isSameOrder(button.getVipType())){
                    requestPayStatus();
                }
                return;
            }

            // The QR is encoded on the io scheduler and delivered to the subscriber on the main
            // thread.
            Observable.<Bitmap>create(emitter -> buildQrCode(emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Bitmap>(){

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showErrorDialog(AppConfig.defaultErrorMessage, true);

                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            // If focus moved to another button while encoding, the bitmap is
                            // dropped so it cannot replace the newly focused type's QR.
                            if(!VipTypeButton.this.getView().isFocused()){
                                return;
                            }
                            try {
                                ByteArrayOutputStream b = new ByteArrayOutputStream();
                                // The bitmap is re-encoded as PNG bytes so Glide can load it with
                                // imageListener attached. The disk cache is disabled because each
                                // key yields a fresh image.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
                                byte[] bytes = b.toByteArray();
                                Glide.with(getContext())
                                        .load(bytes)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .listener(imageListener)
                                        .into(img_qrcode);
                                b.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });



            // Runs right away, before the QR arrives, so price and pay-way text switch as soon as
            // focus changes.
            updatePayInfo(button);
        }

        /**
         * Glide.clear cancels any request targeting img_qrcode, so an in-flight QR cannot land on
         * the locked placeholder. Unlike the QR path, this reveals the content directly because no
         * image load will do it.
         */
        private void showLockedQr(VipTypeButton button){

            Glide.clear(img_qrcode);
            img_qrcode.setImageDrawable(null);
            //填充权益
            fillPrivileges(button);

            mTvTip.setVisibility(View.GONE);
            mTvPayWay.setText(R.string.vip_auto_renewal_wait_confirm_pay_way);
            mTvPayPrice.setText(button.getVipType().getPrice());
            tv_not_for_sale.setText(R.string.vip_auto_renewal_qrcode_locked);
            tv_not_for_sale.setVisibility(View.VISIBLE);

            dismissLoading();
            vip_buy_content.setVisibility(View.VISIBLE);
        }

        private void updateNotForSale(){
            tv_not_for_sale.setText(R.string.vip_buy_not_for_sale);
            // These three type ids show the not-for-sale notice; the constructor applies the same
            // check to the button's own tip.
            if (TextUtils.equals(VipType.VIP_C_FOREVER,typeId) || TextUtils.equals(VipType.VIP_C_SUPERFINE_YEAR,typeId) || TextUtils.equals(VipType.VIP_C_SENIOR_YEAR,typeId)){
                tv_not_for_sale.setVisibility(View.VISIBLE);
            }else{
                tv_not_for_sale.setVisibility(View.GONE);
            }
        }

        /**
         * Linear search through typeInfo in list order; returns null when typeId is not present.
         */
        public VipType getVipType(){
            for(int i=0;i<typeInfo.getTypeCount();++i){
                VipType type = typeInfo.getVipType(i);
                if(TextUtils.equals(type.getId(),typeId)){
                    return type;
                }
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            VipType type = getVipType();
            // For a renewal type whose order is already confirmed, the QR path is taken directly.
            // Otherwise the renewal dialog decides: cancel refocuses and locks the QR, and confirm
            // goes to showQrCode. With no key yet, that call places the order only if renewalState
            // then reports the same order.
            if(VipDialogHelper.isRenewMonthVip(type)){
                if(renewalState.isSameOrder(type)){
                    showQrCode(this);
                } else {
                    renewalState.showDialog(getActivity(), type
                            , new VipDialogHelper.VipDialogCallback() {
                                @Override
                                public void onCancel() {
                                    //显示二维码占位图
                                    focusView();
                                    showLockedQr(VipTypeButton.this);
                                }

                                @Override
                                public void onConfirm() {
                                    showQrCode(VipTypeButton.this);
                                }
                            });
                }
            } else {
                // Non-renewal types are ordered on click only in orderOnClick mode; otherwise
                // rebuildButtons already ordered them.
                if(AppConfig.orderOnClick){
                    payPresenter.placeOrder(type.getId());
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                return;
            }
            // The constructor stores this button as the view's tag, so this resolves to the button
            // that owns the focused view.
            VipTypeButton button = (VipTypeButton)v.getTag();
            // An unconfirmed renewal type shows the locked placeholder instead of a QR.
            if(VipDialogHelper.isRenewMonthVip(button.getVipType()) && !renewalState.isSameOrder(button.getVipType())){
                showLockedQr(button);
                return;
            }
            if(!VipDialogHelper.isRenewMonthVip(button.getVipType())) {
                // Focusing any non-renewal type forgets the confirmed renewal order. Returning to
                // a renewal type therefore locks it again and asks through the dialog.
                renewalState.clearOrderKey();
            }
            showQrCode(button);
        }

        @SuppressLint("ResourceType")
        private VipTypeButton(LayoutInflater inflater,String typeId){
            this.typeId = typeId;
            // Inflated without a parent and hidden. rebuildButtons adds it to frameVipButton and
            // makes it visible, and the focus, click and tag wiring routes events back to this
            // object.
            this.view = inflater.inflate(R.layout.button_vipbuy,null);
            view.setVisibility(View.GONE);
            view.setOnFocusChangeListener(this);
            view.setOnClickListener(this);
            view.setTag(this);
            tvNotForSaleTips = view.findViewById(R.id.tv_not_for_sale_tips);
            tvVipName = view.findViewById(R.id.tv_vip_name);
            tvPrice = view.findViewById(R.id.tv_price);
            tvPriceOrg = view.findViewById(R.id.tv_price_org);
            tvInfo = view.findViewById(R.id.tv_info);
            ivPromo = view.findViewById(R.id.iv_hui);
            ivHot = view.findViewById(R.id.iv_hot);
            ivArrow = view.findViewById(R.id.iv_arrow);
            ivRecommend = view.findViewById(R.id.iv_recommend);

            // Reads from the fragment's typeInfo, so typeInfo must already hold the list before a
            // button is constructed; rebuildButtons assigns it first.
            VipType type = getVipType();

            tvVipName.setText(type.getName());

            tvPrice.setText(formatPrice(type.getPrice(),false));

            String mPrice_org = type.getPrice_orig();

            // An empty or "0" original price hides the struck-through price. INVISIBLE keeps its
            // space in the layout, while the promo icon is removed with GONE.
            if (TextUtils.isEmpty(mPrice_org) || TextUtils.equals("0", mPrice_org)) {
                tvPriceOrg.setVisibility(View.INVISIBLE);
                ivPromo.setVisibility(View.GONE);
            } else {
                tvPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvPriceOrg.setText(formatPrice(mPrice_org,true));
                tvPriceOrg.setVisibility(View.VISIBLE);
                ivPromo.setVisibility(View.VISIBLE);
            }

            if(type.getDpmData() != null){
                if(TextUtils.isEmpty(type.getDpmData().getDesc())){
                    tvInfo.setVisibility(View.GONE);
                } else {
                    tvInfo.setText(type.getDpmData().getDesc());
                }

                // The recommend and hot icons appear only when their flag equals 1; any other
                // value hides them.
                ivRecommend.setVisibility(type.getDpmData().getRecommend() == 1? View.VISIBLE:View.GONE);
                ivHot.setVisibility(type.getDpmData().getHot_flag() == 1? View.VISIBLE:View.GONE);

                // Each detail icon becomes one inflated privilege row with its image loaded by
                // Glide and its message as text.
                if(type.getDpmData().getDetail_icon() != null) {
                    for (VipType.DpmData.detailIcon p : type.getDpmData().getDetail_icon()){
                        View v = inflater.inflate(R.layout.vip_privilege_item,null);
                        Glide.with(getContext())
                                .load(p.getIcon())
                                .into((ImageView) v.findViewById(R.id.icon));
                        ((TextView)v.findViewById(R.id.text)).setText(p.getIcon_msg());
                        privilegeViews.add(v);
                    }
                }
            }

            if(TextUtils.equals(VipType.VIP_C_FOREVER,type.getId()) || TextUtils.equals(VipType.VIP_C_SUPERFINE_YEAR,type.getId())
                    || TextUtils.equals(VipType.VIP_C_SENIOR_YEAR,type.getId())){
                tvNotForSaleTips.setVisibility(View.VISIBLE);
            }else{
                tvNotForSaleTips.setVisibility(View.GONE);
            }


        }

        public List<View> getPrivilegeViews(){
            return privilegeViews;
        }

        public MiPayShortKey getPayKey(){
            return payKey;
        }

        public View getView(){
            return this.view;
        }

        public void focusView(){
            view.requestFocus();
        }

        public void setPending(boolean pending){
            this.pending = pending;
        }

        public void setPayKey(MiPayShortKey key){
            this.payKey = key;
        }

    }

    /**
     * Created in onCreateView with a ResultCallback on the handler, so all of its results come
     * back through handleMessage2.
     */
    private VipBusiness payPresenter;

    /**
     * Loads the user card; its result is handled as message 60001003.
     */
    private UserPresenter keyPresenter;

    /**
     * Replaced whole by message 90000001. Buttons look up their VipType here by id on every call.
     */
    private VipAllTypeInfo typeInfo;

    private Account mAccount;

    //购买列表按钮
    private ArrayList<VipBuyMiChannelFragment.VipTypeButton> buttons = new ArrayList<>();

    //连续包月
    private final VipDialogHelper renewalState = new VipDialogHelper();

    public VipBuyMiChannelFragment() {
        // The layout id is handed to BaseFragment, which inflates it in onCreateView.
        super(R.layout.fragment_vip_buy_qrcode);
    }

    /**
     * Keys are ignored for unknown products and for renewal types whose order is no longer
     * confirmed, for example when the user focused a non-renewal type in the meantime.
     */
    private void handleShortKey(MiPayShortKey key){
        VipBuyMiChannelFragment.VipTypeButton button = findButton(key.getProductId());
        if(button == null){
            return;
        }
        if(VipDialogHelper.isRenewMonthVip(button.getVipType()) && !renewalState.isSameOrder(button.getVipType())){
            return;
        }
        // The first key a button receives may trigger initial focus through focusFirstUnpaid.
        // Later refreshed keys only redraw a focused QR.
        boolean bFirstKey = button.getPayKey() == null;
        button.setPending(false);
        button.setPayKey(key);
        //is now focused ? need to update qr code
        if(button.getView().isFocused()){
            // Replays the focus handler so the focused button immediately swaps to a QR built from
            // the new key.
            button.onFocusChange(button.getView(),true);
        }
        if(bFirstKey){
            focusFirstUnpaid();
        }
        // Starts status polling for this key's query URL; message 1001 fires after five seconds.
        scheduleQuery(key.getSubmitModel().getData().getQueryUrl());
    }

    /**
     * Returns null for an empty id, otherwise the first button whose typeId equals it.
     */
    private VipBuyMiChannelFragment.VipTypeButton findButton(String id){
        if(TextUtils.isEmpty(id)){
            return null;
        }
        for(VipBuyMiChannelFragment.VipTypeButton b : buttons){
            if(b.typeId.equals(id)){
                return b;
            }
        }
        return null;
    }

    private boolean hasFocusedButton(){
        for(VipBuyMiChannelFragment.VipTypeButton b : buttons){
            if(b.getView().isFocused()){
                return true;
            }
        }
        return false;
    }

    /**
     * False for an empty list. When it is true, no QR load will ever reveal the content, so
     * callers reveal it themselves.
     */
    private boolean allAutoRenewal(){
        if(buttons.isEmpty()){
            return false;
        }
        for (VipTypeButton b: buttons){
            if(!VipDialogHelper.isRenewMonthVip(b.getVipType())){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when a response belongs to a renewal type whose order is not currently
     * confirmed. The caller drops that response, and the button's pending flag is cleared so a
     * later confirm can order again.
     */
    private boolean resetRenewing(String id){
        VipBuyMiChannelFragment.VipTypeButton button = findButton(id);
        boolean r = button != null && VipDialogHelper.isRenewMonthVip(button.getVipType()) && !renewalState.isSameOrder(button.getVipType());
        if(r){
            button.setPending(false);
        }
        return r;
    }

    /**
     * The URL travels as the message object and reaches queryServiceResult when 1001 is handled.
     */
    private void scheduleQuery(String url){
        //延迟五秒查询订单状态
        Message msg = Message.obtain(handler, 1001, url);
        handler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Leaves focus alone if any button already has it. Otherwise it focuses the first non-renewal
     * button that can show something: in orderOnClick mode any one, otherwise one that already has
     * a key. For example, with types [renewal, month, year] and only year's key back, year is
     * focused and its onFocusChange draws the QR.
     */
    private void focusFirstUnpaid(){
        if(hasFocusedButton()){
            return;
        }
        for (VipBuyMiChannelFragment.VipTypeButton b: buttons){
            if(!VipDialogHelper.isRenewMonthVip(b.getVipType()) && (AppConfig.orderOnClick || b.getPayKey() != null)){
                b.focusView();
                return;
            }
        }
        if(allAutoRenewal()){
            dismissLoading();
            vip_buy_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears pending after a failed step so a later requestPayStatus can place the order again.
     */
    private void resetButton(String id){
        VipBuyMiChannelFragment.VipTypeButton button = findButton(id);
        if(button == null){
            return;
        }
        button.setPending(false);
    }

    /**
     * Hides the loading dialog first. An empty message falls back to the network retry text, and
     * bPage true makes OK close the whole activity.
     */
    private void showErrorDialog(String message, boolean bPage){
        dismissLoading();
        new CommonDialog.Builder(getActivity())
                .setTipMode(true)
                .setMessage(TextUtils.isEmpty(message)?ResourceUtil.getString(R.string.network_exception_retry):message)
                .setNegativeButton(R.string.ok, (dialog, which) -> {
                    if(bPage){
                        getActivity().finish();
                    }
                }).show();
    }

    /**
     * A missing or unsuccessful type list is a page-level error. Otherwise renewal state, the
     * button list and the button views are all cleared before rebuilding.
     */
    private void rebuildButtons(){
        if(typeInfo == null || !typeInfo.isState()){
            showErrorDialog(AppConfig.defaultErrorMessage,true);
            return;
        }
        renewalState.clearOrderKey();
        buttons.clear();
        frameVipButton.removeAllViews();
        int c = typeInfo.getTypeCount();
        for(int i=0;i<c;++i){
            VipType type = typeInfo.getVipType(i);
            VipBuyMiChannelFragment.VipTypeButton button = new VipBuyMiChannelFragment.VipTypeButton(LayoutInflater.from(getActivity()),type.getId());
            buttons.add(button);
            frameVipButton.addView(button.getView());
            // Looks up by id right after adding, which returns the new button when ids are unique.
            VipBuyMiChannelFragment.VipTypeButton _button = findButton(type.getId());
            if(_button == null){
                continue;
            }
            _button.getView().setVisibility(View.VISIBLE);
            // In orderOnClick mode nothing is ordered up front, so the content is shown at once.
            // Otherwise every non-renewal type is ordered now, and the content appears when the
            // first QR image loads.
            if(AppConfig.orderOnClick){
                dismissLoading();
                vip_buy_content.setVisibility(View.VISIBLE);
            } else if(!VipDialogHelper.isRenewMonthVip(type)){
                payPresenter.placeOrder(type.getId());
            }
        }

        // After all buttons exist, orderOnClick mode moves focus to the first non-renewal button.
        // A page of only renewal types is revealed here because no order was placed.
        if(AppConfig.orderOnClick){
            focusFirstUnpaid();
        } else if(allAutoRenewal()){
            dismissLoading();
            vip_buy_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The user header is filled only when an account is available.
        mAccount = DiskApplication.getInstance().ensureAccount();

        if (mAccount != null) {
            // The avatar bypasses both memory and disk caches and is circle-cropped with a white
            // border.
            Glide.with(getActivity())
                    .load(mAccount.getFaceUrl())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .bitmapTransform(new CircleCropTransformation(getActivity(), 1, Color.WHITE))
                    .into(mIvHead);
            mTvUserName.setText(mAccount.getUserName());
            mTvUserId.setText(mAccount.getUserId());
        }

        // Opens the user service agreement page with the same "1" id used for getAgreement.
        mBtnAgreement.setOnClickListener(this::onAgreementClick);

        // 1500000 ms is 25 minutes. Message 1002 places orders again for every non-renewal type
        // and every confirmed renewal type, then reschedules itself. Short keys are therefore
        // refreshed every 25 minutes until onDestroy or a successful payment removes it.
        handler.sendEmptyMessageDelayed(1002,1500000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // In the layout editor the view is returned before any presenter or loading work starts.
        if (rootView.isInEditMode()) {
            return rootView;
        }

        // The content stays hidden until a QR image loads or rebuildButtons, focusFirstUnpaid or
        // showLockedQr reveals it.
        vip_buy_content.setVisibility(View.INVISIBLE);

        // The user card, the type list and the renewal status are requested together; each result
        // is handled independently in handleMessage2.
        keyPresenter = new UserPresenter(handler);
        keyPresenter.loadUserCardInfo();

        payPresenter = new VipBusiness(new ResultCallback(handler));
        payPresenter.getAllTypes();
        payPresenter.queryRenewal();

        // The agreement is fetched only while the first-enter flag is positive. Message 90000005
        // shows it and sets the flag to 2, and confirming sets it to 0, so cancelling asks again
        // on the next visit.
        if (UserSettings.getInstance().getFirstEnterVip() > 0) {
            payPresenter.getAgreement("1");
        }

        showLoadingDialog();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the confirmed renewal order and all pending query and refresh messages so none
        // fire after the fragment is gone.
        renewalState.clearOrderKey();

        handler.removeMessages(1000);
        handler.removeMessages(1001);
        handler.removeMessages(1002);
    }




    @Override
    protected boolean useButterKnife() {
        return true;
    }

    @Override
    protected boolean usesHandler() {
        return true;
    }



    @Override
    public void handleMessage2(Message msg) {

        switch (msg.what) {
            case 60001003:

                UserCardInfo userCardInfo = (UserCardInfo) msg.obj;
                // The card is stored globally, and the VIP icon is set only while the fragment
                // still has a context.
                if (userCardInfo != null && userCardInfo.isSuccessful()) {
                    DiskApplication.getInstance().setUserCardInfo(userCardInfo);
                    if (getContext() != null) {
                        mIvVipIcon.setImageDrawable(userCardInfo.getVipDrawable(getContext()));
                    }
                }
                break;
            case 1002:
                handler.removeMessages(1000);
                if(typeInfo != null && typeInfo.isState()){
                    int c = typeInfo.getTypeCount();
                    for(int i=0;i<c;++i){
                        VipType type = typeInfo.getVipType(i);
                        // For example, with [month, renewal], month is always reordered, while
                        // renewal is reordered only if its order is still confirmed.
                        if(!VipDialogHelper.isRenewMonthVip(type) || renewalState.isSameOrder(type)){
                            payPresenter.placeOrder(type.getId());
                        }
                    }
                }
                handler.sendEmptyMessageDelayed(1002,1500000);
                break;
            case 1001: //查询订单状态
                payPresenter.queryServiceResult(((String)msg.obj));
                break;

            // A new type list replaces the old one and rebuilds every button.
            case 90000001:
                this.typeInfo = (VipAllTypeInfo)msg.obj;
                rebuildButtons();
                break;
            case 90000003:
                QueryServiceResultModel model = (QueryServiceResultModel) msg.obj;

                // Payment is complete only when state, pay status and service status all succeed.
                // Any other result polls again five seconds later using the URL carried by the
                // model.
                if (model.isState() && model.getPayStatus() == 1 && model.getServiceStatus() == 1) {
                    ((VipBuyActivity) getActivity()).showResultPage(null);
                    ResetEvent.post();

                    handler.removeMessages(1000);
                    handler.removeMessages(1001);
                    handler.removeMessages(1002);
                }else{
                    scheduleQuery(model.url);
                }
                break;
            case 90000005:
                CharSequence desc = ((VipAgreement) msg.obj).getMsg();

                // The fifth argument depends on whether the first-enter flag equals 1.
                ReadAgreementDialog dialog = new ReadAgreementDialog(getActivity(),
                        getString(R.string.vip_agree_service),
                        desc,
                        getString(R.string.disagree),
                        getString(R.string.agree_and_enter),
                        UserSettings.getInstance().getFirstEnterVip() == 1 ? 3 : 0,
                        new ReadAgreementDialog.ReadAgreementCallback() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                UserSettings.getInstance().setFirstEnterVip(0);
                                dialog.dismiss();

                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                // Declining the agreement closes the purchase activity.
                                VipBuyMiChannelFragment.this.getActivity().finish();
                            }

                        });
                dialog.show();
                // Set immediately after showing the dialog, so the flag reads 2 until the user
                // confirms.
                UserSettings.getInstance().setFirstEnterVip(2);
                break;

            case 90000006:
                MonthlyRenewModel model1 = (MonthlyRenewModel)msg.obj;
                // Only a successful query that reports membership sets the flag.
                if(model1.isState() && model1.isRenewalMember){
                    renewalMember = true;
                }
                break;

            case 90000007:{
                OrderModel auto = (OrderModel)msg.obj;
                // A null order is a non-fatal error, and the page stays open.
                if(auto == null){
                    showErrorDialog(AppConfig.defaultErrorMessage,false);
                    break;
                }
                if(resetRenewing(auto.getProductId())){
                    break;
                }
                // An order without state, param or url resets its button and shows the server
                // message. A complete order goes on to the submit step.
                if(!auto.isState() || TextUtils.isEmpty(auto.getParam()) || TextUtils.isEmpty(auto.getUrl())){
                    resetButton(auto.getProductId());
                    showErrorDialog(auto.getErrorMessage(),false);
                    break;
                }
                payPresenter.submitForMiPay(auto);
            }break;
            case 90000008:{
                SubmitModel auto = (SubmitModel)msg.obj;
                if(auto == null){
                    showErrorDialog(AppConfig.defaultErrorMessage,false);
                    break;
                }
                if(resetRenewing(auto.getProductId())){
                    break;
                }
                // A submit result must carry data.orderInfo before a short key is requested.
                if(!auto.isState() || auto.data == null || auto.data.orderInfo == null){
                    resetButton(auto.getProductId());
                    showErrorDialog(auto.getErrorMessage(),false);
                    break;
                }
                payPresenter.createShortKey(auto);
            }break;
            case 90000009:{
                MiPayShortKey auto = (MiPayShortKey)msg.obj;
                if(auto == null){
                    showErrorDialog(AppConfig.defaultErrorMessage,false);
                    break;
                }
                if(resetRenewing(auto.getProductId())){
                    break;
                }
                // A failed short key resets its button and shows statusMsg. A successful one is
                // applied by handleShortKey.
                if(!auto.isSuccessful()){
                    resetButton(auto.getProductId());
                    showErrorDialog(auto.statusMsg,false);
                    break;
                }
                handleShortKey(auto);
            }break;
        }
    }

    /**
     * Bound to the agreement button in onActivityCreated.
     */
    private void onAgreementClick(View v){
        UserServicePrivacyProtocolActivity.start(getActivity(),"1");
    }
}
