/*
 * Shows the signed-in account's profile and VIP card on a TV settings screen, with a four-item
 * action grid for settings, help, user protocol and logout. onActivityCreated builds two
 * presenters that report through handler, fills the name, number and avatar from the account, and
 * requests the card info. handleMessage2 turns the card result into the VIP icon, upgrade button,
 * space and expiry text, and turns the logout result into leaving the account. onKey2 and the edge
 * queries move remote-control focus between the upgrade button, when visible, and the grid.
 * EventBus events set isNeedRefresh, and scheduleRefresh then reloads the card one second later.
 */
package com.melverel.box.leanback.fragment.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.personal.HelpReportActivity;
import com.melverel.box.androidclient.personal.SettingActivity;
import com.melverel.box.androidclient.ui.UserServicePrivacyProtocolActivity;
import com.melverel.box.androidclient.ui.VipBuyActivity;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.fragment.FocusGridLayoutManager;
import com.melverel.box.leanback.model.UserCardInfo;
import com.melverel.box.leanback.view.KeyRecyclerView;
import com.melverel.box.leanback.viewbinder.PersonalOperaterItemViewBinder;
import com.melverel.box.user.Account;

import app.binder.BinderContext;
import app.binder.OperateItem;
import app.disk.browse.FileListController;
import app.event.ExitEvent;
import app.event.ResetEvent;
import app.files2.ActivityStack;
import app.files2.MediaUtil;
import presenter.LoginPresenter;
import app.paging.PageListener;
import app.paging.PagedListBase;
import app.ui.BaseFragment;
import callback.ResultCallback;
import app.user.UserPresenter;
import app.util2.ResourceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import dialog.CommonDialog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PersonalFragment extends BaseFragment implements View.OnClickListener, FileListController {

    @BindView(R.id.iv_personal_user_icon)
    RoundedImageView ivPersonalUserIcon;

    @BindView(R.id.tv_user_name)
    TextView tvUserName;

    @BindView(R.id.iv_vip_icon)
    ImageView imageVipIcon;

    @BindView(R.id.tv_user_no)
    TextView tvUserNo;

    @BindView(R.id.tv_space_info)
    TextView tvSpaceInfo;

    @BindView(R.id.btn_vip_upgrade)
    Button btnVipUpgrade;

    @BindView(R.id.tv_vip_level)
    TextView tvVipLevel;

    @BindView(R.id.tv_expired)
    TextView tvExpired;

    @BindView(R.id.operate_list)
    KeyRecyclerView operateList;

    /**
     * Used only by loadUserCard to send the logout request; its answer arrives in handleMessage2
     * as the logout-result case.
     */
    private LoginPresenter cardPresenter;
    private UserPresenter refreshHelper;
    private OperateAdapter operateAdapter;
    /**
     * forceLoaded returns focus here when it is non-null and focus is unlocked;
     * isListBelowFirstRow resets it to null.
     */
    private View lastFocusedView;
    private int position = 0;
    /**
     * Inverse of the flag passed to setFocusLocked; while locked, forceLoaded ignores
     * lastFocusedView and refocuses the grid item instead.
     */
    private boolean focusUnlocked = true;
    /**
     * Set by ResetEvent and ExitEvent and cleared only inside the delayed runnable, so one reload
     * is owed per marking.
     */
    private boolean isNeedRefresh = false;

    public PersonalFragment() {
        super(R.layout.frag_of_personal);
        title = ResourceUtil.getString(R.string.setting_title_personal2);
    }

    /**
     * Sends a logout request for the current user id. With no account nothing is sent, so this
     * call produces no logout-result message to dismiss the loading indicator shown by
     * onLogoutConfirmed.
     */
    private void loadUserCard() {
        Account account = DiskApplication.getInstance().getAccount();
        if (account != null) {
            cardPresenter.logout(account.getUserId());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed for the two onEventMainThread methods to receive events; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);

        cardPresenter = new LoginPresenter(new ResultCallback(handler));
        refreshHelper = new UserPresenter(handler);
        // First card load; the result is handled by the user-card case of handleMessage2.
        refreshHelper.loadUserCardInfo();

        Account account = DiskApplication.getInstance().ensureAccount();
        if (account != null) {
            // Both Glide caches are bypassed, so the avatar is fetched again on every creation
            // rather than shown from a stale copy.
            Glide.with(getActivity())
                    .load(account.getFaceUrl())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ivPersonalUserIcon);
            tvUserName.setText(account.getUserName());
            tvUserNo.setText(account.getUserId());
        }

        // The upgrade button and VIP icon stay hidden until a successful card result decides
        // whether to show them.
        MediaUtil.setViewsNotFocusable(btnVipUpgrade);
        imageVipIcon.setVisibility(View.GONE);
        btnVipUpgrade.setVisibility(View.GONE);

        operateAdapter = new OperateAdapter();
        operateAdapter.registerBinder(OperateItem.class, new PersonalOperaterItemViewBinder(operateClickListener, operateList));

        // Order matters: onItemClick looks items up by index, and position 3, the fourth item, is
        // LOGOUT, which focusOperateItem targets.
        ArrayList<OperateItem> r = new ArrayList<>();
        r.add(new OperateItem(OperateItem.Type.SETTING));
        r.add(new OperateItem(OperateItem.Type.HELP));
        r.add(new OperateItem(OperateItem.Type.USER_PROTOCOL));
        r.add(new OperateItem(OperateItem.Type.LOGOUT));
        operateAdapter.setItems(r);

        FocusGridLayoutManager focusGridLayoutManager = new FocusGridLayoutManager(getContext(), 4, operateList);
        focusGridLayoutManager.setSmoothScrollEnabled(false);

        operateList.setAdapter(operateAdapter);
        operateList.setLayoutManager(new FocusGridLayoutManager(getContext(), 4, operateList).setSmoothScrollEnabled(false));
        operateAdapter.setPage(3);
        // Posted so the grid has laid out its children; before layout findViewByPosition returns
        // null and no item would get focus.
        operateList.post(new Runnable() {
            @Override
            public void run() {
                focusOperateItem();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back moves focus to the upgrade button if it is shown, otherwise to the grid, and
        // reports whether the focus request succeeded.
        if (btnVipUpgrade.getVisibility() == View.VISIBLE) {
            return btnVipUpgrade.requestFocus();
        }
        return operateList.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Listeners need the @BindView fields to be filled by the time this runs.
        ivPersonalUserIcon.setOnClickListener(this);
        btnVipUpgrade.setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleRefresh();
    }

    /**
     * No-op until onActivityCreated has created refreshHelper. A second call before the one-second
     * delay elapses posts a second reload, because the flag is cleared only inside the runnable.
     */
    private void scheduleRefresh() {
        if (refreshHelper == null) return;
        // Without a pending flag or a handler nothing is posted, so onResume alone does not reload
        // the card.
        if (isNeedRefresh && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearPendingRefresh();
                }
            }, 1000L);
        }
    }

    private void clearPendingRefresh() {
        isNeedRefresh = false;
        refreshHelper.loadUserCardInfo();
    }

    /**
     * Focuses the fourth grid item, LOGOUT in the order built in onActivityCreated; if that view
     * is not laid out the focus request is skipped.
     */
    private void focusOperateItem() {
        operateList.scrollToPosition(3);
        View firstItemView = operateList.getLayoutManager().findViewByPosition(3);
        if (firstItemView != null) {
            firstItemView.requestFocus();
        }
    }

    @Override
    public boolean onEnterPressed() {
        return false;
    }

    /**
     * Page-selection callbacks from the list are accepted but ignored.
     */
    private static class OperateAdapter extends PagedListBase
            implements PageListener {

        @Override
        public void onPageSelected(int page) {
        }
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    /**
     * Consumes remote keys to keep focus between the upgrade button and the grid; keys not handled
     * here go to the base class.
     */
    @Override
    public boolean onKey2(KeyEvent event, boolean isFirstRowInList) {
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();
        switch (RemoteKeyMapper.fromKeyCode(keyCode)) {
            case UP: {
                // UP while the button is focused is left to super.onKey2.
                if (btnVipUpgrade.hasFocus()) break;
                // The grid sees the key first, but whenever the button is visible focus jumps to
                // it and the key counts as handled, whatever the grid did.
                boolean handled = operateList.dispatchKeyEvent(event);
                if (btnVipUpgrade.getVisibility() == View.VISIBLE) {
                    btnVipUpgrade.requestFocus();
                    return true;
                }
                return handled;
            }
            case DOWN: {
                if (isDown) {
                    // DOWN from the first row lands on the button when visible, otherwise on grid
                    // position 3 after paging and scrolling there.
                    if (isFirstRowInList) {
                        if (btnVipUpgrade.getVisibility() == View.VISIBLE) {
                            btnVipUpgrade.requestFocus();
                            return true;
                        }
                        operateAdapter.setPage(3);
                        operateList.scrollToPosition(3);
                        operateList.requestFocusIfEnabled();
                        return true;
                    }
                    // From the button, DOWN pages the grid back to 0 before focusing it; elsewhere
                    // the grid moves its own focus.
                    if (btnVipUpgrade.hasFocus()) {
                        operateAdapter.setPage(0);
                        operateList.requestFocusIfEnabled();
                    } else {
                        operateList.handleKeyEvent(event, false);
                    }
                    // Key-down is always consumed here; key-up falls through to super.onKey2.
                    return true;
                }
                break;
            }
            case LEFT:
            case RIGHT: {
                if (isDown) {
                    // LEFT and RIGHT are swallowed while the button has focus, so focus cannot
                    // leave it sideways.
                    if (!btnVipUpgrade.hasFocus()) {
                        operateList.dispatchKeyEvent(event);
                    }
                    return true;
                }
                break;
            }
        }
        return super.onKey2(event, isFirstRowInList);
    }

    /**
     * The positive button is labelled cancel and only dismisses; the negative one is labelled ok,
     * confirms the logout and gets default focus.
     */
    private void showLogoutDialog() {
        new CommonDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(R.string.logout_title)
                .setMessage(ResourceUtil.getString(R.string.logout_tip))
                .setPositiveButton(ResourceUtil.getString(R.string.cancel), PersonalFragment::dismissDialog)
                .setNegativeButton(ResourceUtil.getString(R.string.ok), this::onLogoutConfirmed)
                .setDefaultFocus(DialogInterface.BUTTON_NEGATIVE)
                .create()
                .show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void onLogoutConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        showLoading();
        // The logout request is sent 100 ms after the loading indicator appears, posted on
        // tvUserName's message queue.
        tvUserName.postDelayed(this::loadUserCard, 100L);
    }

    private final BinderContext operateClickListener = new BinderContext() {
        @Override
        public void onItemClick(int position, View v) {
            // position indexes the adapter's item list, so the switch depends on the order the
            // items were added in onActivityCreated.
            OperateItem item = (OperateItem) operateAdapter.getItems().get(position);
            // Item types that match no case do nothing.
            switch (item.getType()) {
                case HELP:
                    HelpReportActivity.start(PersonalFragment.this.getContext());
                    break;
                case SETTING:
                    SettingActivity.start(PersonalFragment.this.getContext());
                    break;
                case USER_PROTOCOL:
                    UserServicePrivacyProtocolActivity.start(PersonalFragment.this.getActivity(), "4");
                    break;
                case LOGOUT:
                    showLogoutDialog();
                    break;
            }
        }
    };

    @Override
    public boolean isAtListEdge() {
        // With the button visible, the edge is reached only when it holds focus; otherwise it
        // depends on the grid's first row.
        if (btnVipUpgrade.getVisibility() == View.VISIBLE) {
            return btnVipUpgrade.hasFocus();
        }
        return operateList.isFirstRow();
    }

    @Override
    public boolean isListBelowFirstRow() {
        // True when the button is hidden or focused; it then drops lastFocusedView so the next
        // forceLoaded refocuses grid item 3.
        boolean isLast = btnVipUpgrade.getVisibility() != View.VISIBLE || btnVipUpgrade.isFocused();
        if (isLast) {
            lastFocusedView = null;
        }
        return isLast;
    }

    @Override
    public boolean isListEmpty() {
        // The operate list always holds the four items added in onActivityCreated.
        return false;
    }

    /**
     * These three answers are fixed and do not depend on focus or scroll position.
     */
    @Override
    public boolean isListAtFirstRow() {
        return true;
    }

    @Override
    public boolean isListAtBottom() {
        return true;
    }

    @Override
    public boolean isListAtTop() {
        return false;
    }

    @Override
    public void setFocusLocked(boolean locked) {
        focusUnlocked = !locked;
    }

    @Override
    public void forceLoaded() {
        super.forceLoaded();
        // Stops here when the fragment is not attached, so neither focus nor the card reload is
        // touched.
        if (!attached) return;
        // Restores the remembered view only while unlocked; otherwise focus goes to position 3
        // once the grid has laid out.
        if (lastFocusedView != null && focusUnlocked) {
            lastFocusedView.requestFocus();
        } else {
            operateList.post(new Runnable() {
                @Override
                public void run() {
                    selectAndFocusOperateItem();
                }
            });
        }
        // The card is reloaded on every forced load once onActivityCreated has created the
        // presenter.
        if (refreshHelper != null) {
            refreshHelper.loadUserCardInfo();
        }
    }

    private void selectAndFocusOperateItem() {
        operateAdapter.setPage(3);
        operateList.scrollToPosition(3);
        View firstItem = operateList.getLayoutManager().findViewByPosition(3);
        if (firstItem != null) {
            firstItem.requestFocus();
        }
    }

    @Override
    public void handleMessage2(Message message) {
        super.handleMessage2(message);
        switch (message.what) {
            // user card info loaded
            case 60001003: {
                UserCardInfo userCardInfo = (UserCardInfo) message.obj;
                // Null or failed results leave every view as it was, so the button and VIP icon
                // stay hidden on a first failure.
                if (userCardInfo == null || !userCardInfo.isSuccessful()) return;

                // Stores the card on the application so other screens can read it.
                DiskApplication.getInstance().setUserCardInfo(userCardInfo);

                // Forever-VIP users get no upgrade button; for everyone else it becomes visible,
                // which redirects onKey2 and onBackPressed to it.
                btnVipUpgrade.setVisibility(userCardInfo.isForeverVip() ? View.GONE : View.VISIBLE);
                btnVipUpgrade.setText(getString(R.string.upgrade_vip));
                imageVipIcon.setImageResource(userCardInfo.getVipTitleRes());

                if (userCardInfo.isVip()) {
                    Account account = DiskApplication.getInstance().getAccount();
                    // Marks the account as a VIP login once; an already-marked account is left
                    // alone.
                    if (account != null && !account.isVipLogin()) {
                        account.setVipLogin(true);
                    }
                }

                imageVipIcon.setVisibility(View.VISIBLE);

                // The template receives size_used then size_total as its two arguments.
                tvSpaceInfo.setText(String.format(ResourceUtil.getString(R.string.user_card_info_forover),
                        userCardInfo.size_used, userCardInfo.size_total));
                tvSpaceInfo.setVisibility(View.VISIBLE);

                // Non-VIP users see the open-VIP tip, forever, super or special VIPs see the
                // long-term text, and other VIPs see the expiry value formatted into a template.
                if (!userCardInfo.isVip()) {
                    tvExpired.setText(getString(R.string.user_open_vip_tip));
                } else if (userCardInfo.isForeverVip() || userCardInfo.isSuperVip() || userCardInfo.isSpecialVip()) {
                    tvExpired.setText(getString(R.string.long_term_validity_period));
                } else {
                    tvExpired.setText(String.format(ResourceUtil.getString(R.string.user_card_info), userCardInfo.getExpire()));
                }

                tvVipLevel.setText(userCardInfo.getVipLabel());
                break;
            }
            // logout result
            case 140000008: {
                dismissLoading();
                // message.obj holds the logout outcome; only true leaves the account through
                // ActivityStack, while false just hides the loading indicator.
                if ((Boolean) message.obj) {
                    ActivityStack.logout(getActivity(), false, "");
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_vip_upgrade) {
            VipBuyActivity.start(getActivity());
        }
    }

    /**
     * Only marks the refresh; the reload happens one second after the next onResume.
     */
    public void onEventMainThread(ResetEvent resetEvent) {
        isNeedRefresh = true;
    }

    public void onEventMainThread(ExitEvent exitEvent) {
        // Marks and schedules at once, so the card reloads one second later without waiting for
        // onResume.
        isNeedRefresh = true;
        scheduleRefresh();
    }
}
