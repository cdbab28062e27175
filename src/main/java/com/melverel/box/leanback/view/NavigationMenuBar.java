/*
 * Builds a TV home screen's top menu bar: a search entry, an optional VIP entry, up to four module
 * tabs, the mini player, a settings entry, a clock and the account avatar. refreshMenuItems
 * decides which entries are shown and in what order, keeps that order in menuItems, and links
 * left/right focus between neighbours in a ring. One shared focus listener records the focused and
 * last unfocused item and recolors titles so the chosen module stays marked when focus leaves the
 * bar. dispatchKeyEvent stops focus at the two ends with a shake, and handleDownKey marks the
 * module guides as seen. Hosts supply click and focus callbacks through the two nested interfaces.
 */
package com.melverel.box.leanback.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.files2.ClockTextUpdater;
import app.files2.MediaUtil;
import app.image.CircleCropTransformation;
import app.module.ModuleType;
import app.util2.ClickThrottle;
import app.util2.ResourceUtil;
import app.util2.ToastUtil;

import focus.FocusAnimator;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.leanback.RemoteKeyMapper;
import com.melverel.box.leanback.RemoteKeyMapper.KeyAction;
import com.melverel.box.user.Account;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class NavigationMenuBar extends FrameLayout {

    /**
     * The shown entries in focus order: search first and settings last, with the optional VIP,
     * module and mini-player entries in between.
     */
    private ArrayList<View> menuItems = new ArrayList<>();

    private MenuClickListener onMenuClickListener;

    private View.OnFocusChangeListener focusChangeListener;

    private View.OnFocusChangeListener imageOptions;

    /**
     * The item that last gained focus; it stays null until some item gains focus, and
     * dispatchKeyEvent and handleDownKey read its tag.
     */
    private View focusedItem;

    private MenuFocusChangeListener onMenuFocusChangeListener;

    private View searchItem;

    private View settingItem;

    private View vipItem;

    /**
     * Static, so these guide flags are shared by every instance for the life of the process;
     * handleDownKey sets them.
     */
    public static boolean recentTipShown;
    public static boolean musicTipShown;
    public static boolean photoTipShown;
    public static boolean fileTipShown;

    private View miniPlayerItem;

    private LinearLayout menuContainer;

    private ImageView avatarView;

    /**
     * The item that most recently lost focus, used to keep the chosen tab marked when focus leaves
     * the bar from an entry that is not a module tab.
     */
    private View lastFocusedItem;

    private ClockTextUpdater timeUpdater;

    TextView timeText;

    public NavigationMenuBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavigationMenuBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // One listener instance is attached to every entry by refreshMenuItems.
        focusChangeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                Context context = getContext();

                // Skips recoloring once the hosting activity is finishing.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }

                // First resets every title to opaque or translucent white, depending on whether
                // any entry still holds focus; the branches below then pick the final color of the
                // item that changed.
                updateTextColors();

                TextView textView = getTitleView(v);

                if (v.getTag() == ModuleType.PLAY) {
                    ((MusicMiniPlayerView) miniPlayerItem).setAnimationFocus(hasFocus);
                }

                if (hasFocus) {

                    // Notifies only when focus moves to a different item, so focus coming back to
                    // the item that had it does not report again.
                    if (onMenuFocusChangeListener != null && focusedItem != v) {
                        onMenuFocusChangeListener.onMenuFocusChanged(v, true);
                    }

                    focusedItem = v;
                } else {

                    // The VIP entry keeps its own colors when it loses focus.
                    if (v.getTag() != ModuleType.VIP) {

                        if (focusedItem == v) {

                            // Focus left the bar entirely, so the chosen module gets the
                            // 0xFF238AFF title color: a module tab marks itself, while search
                            // marks the item that lost focus before it, since lastFocusedItem is
                            // not yet overwritten here.
                            if (!hasFocusInMenu()) {

                                if (isNavigableItem(v)) {
                                    textView.setTextColor(0xFF238AFF);
                                } else {
                                    TextView lastView = lastFocusedItem != null ? getTitleView(lastFocusedItem) : null;

                                    if (lastView != null) {
                                        lastView.setTextColor(0xFF238AFF);
                                    }
                                }

                            } else {
                                // Focus moved to another entry of the bar, so the item that lost
                                // it goes back to white.
                                textView.setTextColor(getResources().getColor(R.color.white));
                            }

                        } else {
                            textView.setTextColor(getResources().getColor(R.color.white));
                        }
                    }

                    lastFocusedItem = v;
                }
            }
        };

        initViews();

    }

    /**
     * The id is set to the module's ordinal so that the setNextFocus ids in refreshMenuItems can
     * point at the tab; the tag is what every lookup and callback reads.
     */
    private View createMenuItem(ModuleType moduleType) {
        View view = View.inflate(getContext(), R.layout.layout_tab_item_index_module, null);
        LinearLayout.LayoutParams itemLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(itemLayoutParam);
        ((TextView) view.findViewById(R.id.tv_tab_text)).setText(moduleType.getTitle());
        view.setTag(moduleType);
        view.setId(moduleType.ordinal());
        return view;
    }

    public ArrayList<View> getMenuItems() {
        return menuItems;
    }

    /**
     * False for an untagged view, search and VIP, so only module tabs, the mini player and
     * settings count.
     */
    private boolean isNavigableItem(View view) {
        ModuleType type = (ModuleType) view.getTag();
        return type != null && type != ModuleType.SEARCH && type != ModuleType.VIP;
    }

    /**
     * Settings is returned directly, whatever its visibility. Other modules are found by scanning
     * the container's children by tag ordinal; a match that is not VISIBLE yields null unless
     * ignoreVisibility is set.
     */
    private View findMenuItem(ModuleType moduleType, boolean ignoreVisibility) {

        if (moduleType == ModuleType.SETTING) {
            return settingItem;
        }

        int count = menuContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = menuContainer.getChildAt(i);

            if (moduleType.ordinal() == ((ModuleType) view.getTag()).ordinal()) {
                return ignoreVisibility || view.getVisibility() == VISIBLE ? view : null;
            }

        }
        return null;
    }

    public boolean hasModule(ModuleType moduleType) {
        return findMenuItem(moduleType, false) != null;
    }

    /**
     * An untagged view is treated as search.
     */
    private ModuleType getModuleOf(View view) {
        ModuleType type = (ModuleType) view.getTag();
        return type != null ? type : ModuleType.SEARCH;
    }

    /**
     * Settings keeps its title under tv_setting and tab items under tv_tab_text; a view without
     * the matching child gives null, which updateTextColors checks for.
     */
    private TextView getTitleView(View view) {
        return getModuleOf(view) == ModuleType.SETTING ? (TextView) view.findViewById(R.id.tv_setting) : (TextView) view.findViewById(R.id.tv_tab_text);
    }

    /**
     * The four module tabs go into the container hidden; the refreshMenuItems call at the end
     * decides which to show.
     */
    private void initViews() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.navigation_bar_menu_layout, null);
        addView(view);

        imageOptions = FocusAnimator.newBuilder().setLevel(5).build();

        menuContainer = view.findViewById(R.id.menu_container);
        timeText = view.findViewById(R.id.tv_current_time);
        avatarView = view.findViewById(R.id.iv_head);
        vipItem = view.findViewById(R.id.rl_vip_upgrade);
        vipItem.setTag(ModuleType.VIP);
        timeUpdater = new ClockTextUpdater(timeText);
        searchItem = view.findViewById(R.id.search_menu);

        MusicMiniPlayerView musicMiniPlayerView = view.findViewById(R.id.mini_player);
        // Registers the mini player's playback observer, which needs the player's views already
        // inflated here.
        musicMiniPlayerView.initView();

        miniPlayerItem = musicMiniPlayerView;
        miniPlayerItem.setTag(ModuleType.PLAY);

        searchItem.setTag(ModuleType.SEARCH);

        View recentItem = createMenuItem(ModuleType.RECENT);
        recentItem.setVisibility(View.GONE);
        menuContainer.addView(recentItem);

        View fileItem = createMenuItem(ModuleType.FILE);
        fileItem.setVisibility(View.GONE);
        menuContainer.addView(fileItem);

        View musicItem = createMenuItem(ModuleType.MUSIC);
        musicItem.setVisibility(View.GONE);
        menuContainer.addView(musicItem);

        View photoItem = createMenuItem(ModuleType.PHOTO);
        photoItem.setVisibility(View.GONE);
        menuContainer.addView(photoItem);

        settingItem = view.findViewById(R.id.cl_setting);
        settingItem.setTag(ModuleType.SETTING);

        // Leaves the old list empty, so the first refresh always counts as a change: it holds at
        // least search and settings while the old list holds none.
        menuItems.clear();

        refreshMenuItems(TvSettingsModel.getInstance());

        MediaUtil.setViewsNotFocusable(searchItem, miniPlayerItem);
    }

    /**
     * Forwards the clicked item's tag, so a click listener must be set before any entry is
     * clicked.
     */
    private void onItemClick(View v) {
        ModuleType moduleType = (ModuleType) v.getTag();
        onMenuClickListener.onMenuClick(moduleType);
    }

    private void updateTextColors() {
        boolean hasFocus = hasFocusInMenu();
        for (View view : menuItems) {
            TextView titleView = getTitleView(view);
            if (titleView != null) {
                titleView.setTextColor(hasFocus ? 0xFFFFFFFF : 0xBFFFFFFF);
            }
        }
    }

    /**
     * Loads only for a signed-in, successful account; with both caches skipped, each refresh
     * fetches the face URL again, so a changed picture shows up.
     */
    private void loadAvatar() {
        Account account = DiskApplication.getInstance().getAccount();

        if (account == null || !account.isSuccessful()) {
            return;
        }
        Glide.with(getContext().getApplicationContext())
                .load(account.getFaceUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new CircleCropTransformation(getContext().getApplicationContext(),
                                ResourceUtil.getDimensionPixelSize(R.dimen.x2),
                                0xFFffffff)
                ).into(avatarView);
    }

    /**
     * Rebuilds the entry order: search, VIP if visible, recent if enabled and it has data, file if
     * enabled, music if enabled and it has data, photo if enabled, the mini player if visible,
     * then settings. A null or unsuccessful settings model leaves only the fixed entries.
     */
    public void refreshMenuItems(TvSettingsModel tvSetting) {
        ArrayList<View> oldViews = new ArrayList<View>(menuContainer.getChildCount());
        oldViews.addAll(menuItems);

        menuItems.clear();
        menuItems.add(searchItem);

        if (vipItem.getVisibility() == View.VISIBLE) {
            menuItems.add(vipItem);
        }

        if (tvSetting != null && tvSetting.isSuccessful()) {

            if (tvSetting.isRecent() && tvSetting.isRecentData()) {
                menuItems.add(findMenuItem(ModuleType.RECENT, true));
            }

            if (tvSetting.isFile()) {
                menuItems.add(findMenuItem(ModuleType.FILE, true));
            }

            if (tvSetting.isMusic() && tvSetting.isMusicData()) {
                menuItems.add(findMenuItem(ModuleType.MUSIC, true));
            }

            if (tvSetting.isPhoto()) {
                menuItems.add(findMenuItem(ModuleType.PHOTO, true));
            }
        }

        if (miniPlayerItem.getVisibility() == VISIBLE) {
            menuItems.add(miniPlayerItem);
        }
        menuItems.add(settingItem);

        // List equality compares views pairwise, so both a new set and a new order count as a
        // change; an unchanged list returns early and keeps the existing listeners and focus
        // links.
        boolean chenged = menuItems.size() != oldViews.size() || !menuItems.equals(oldViews);

        if (!chenged) {
            return;
        }

        // hide the items that are no longer in the menu
        for (View v : menuItems) {
            for (int j = 0; j < oldViews.size(); j++) {
                if (oldViews.get(j) == v) {
                    oldViews.remove(j);
                    break;
                }
            }
        }
        for (View v : oldViews) {
            v.setVisibility(View.GONE);
        }
        oldViews.clear();

        loadAvatar();

        for (View view : menuItems) {

            // The mini player and VIP entry are not forced visible here; their visibility is set
            // elsewhere and only decides whether they enter the list.
            if (view.getTag() != ModuleType.PLAY && view.getTag() != ModuleType.VIP) {
                view.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(v -> onItemClick(v));
            view.setOnFocusChangeListener(focusChangeListener);
        }

        // left/right focus wraps around at both ends
        for (int i = 0; i < menuItems.size(); i++) {
            int nextNavIndex = i + 1 < menuItems.size() ? i + 1 : 0;
            int preNavIndex = i - 1 >= 0 ? i - 1 : menuItems.size() - 1;
            menuItems.get(i).setNextFocusRightId(menuItems.get(nextNavIndex).getId());
            menuItems.get(i).setNextFocusLeftId(menuItems.get(preNavIndex).getId());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reads focusedItem's tag, so it expects an item to have gained focus already.
        KeyAction action = RemoteKeyMapper.fromKeyCode(event.getKeyCode());

        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;

        switch (action) {


            case LEFT:

                if (focusedItem.getTag() == ModuleType.SEARCH && isDown) {

                    // The shake runs at most once per 800 ms window reported by ClickThrottle, but
                    // the key press is consumed either way, so focus never leaves search to the
                    // left.
                    if (!ClickThrottle.isFrequentClick(800)) {
                        focusedItem.startAnimation(createShakeAnimation());
                    }

                    return true;
                }
                break;

            case RIGHT:

                if (focusedItem.getTag() == ModuleType.SETTING && isDown) {
                    if (!ClickThrottle.isFrequentClick(800)) {
                        focusedItem.startAnimation(createShakeAnimation());
                    }
                    return true;
                }

                break;

        }

        // Key releases and every other key reach the normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    public ModuleType getDefaultModule() {
        //优先选中文件模块
        if (findMenuItem(ModuleType.FILE, false) != null) {
            return ModuleType.FILE;
        }
        //选中搜索和第一个可用的单项
        if (menuItems.size() > 1) {
            // Index 1 is the entry after search, which can be the VIP entry, the mini player or
            // settings when no module tab precedes them.
            return (ModuleType) menuItems.get(1).getTag();
        }
        return ModuleType.SEARCH;
    }

    /**
     * Returns null when no entry in the list holds focus itself.
     */
    public ModuleType getSelectModule() {
        for (View view : menuItems) {
            if (view.isFocused()) {
                return (ModuleType) view.getTag();
            }
        }
        return null;
    }

    /**
     * Always returns false, so the caller goes on handling the key after the tab is marked and the
     * guide flags are set.
     */
    public boolean handleDownKey(KeyEvent event, ModuleType moduleType) {

        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        KeyAction action = RemoteKeyMapper.fromKeyCode(event.getKeyCode());

        if (action == KeyAction.DOWN && down) {

            // Leaving search downward marks the target module's tab, if visible, with the same
            // color the focus listener uses when focus leaves the bar.
            if (focusedItem.getTag() == ModuleType.SEARCH) {
                View view = findMenuItem(moduleType, false);
                if (view != null) {
                    getTitleView(view).setTextColor(0xFF238AFF);
                }
            }

            //模块引导完成
            if (moduleType == ModuleType.MUSIC) {
                musicTipShown = true;
            } else if (moduleType == ModuleType.RECENT) {
                recentTipShown = true;
            } else if (moduleType == ModuleType.PHOTO) {
                photoTipShown = true;
            } else if (moduleType == ModuleType.FILE) {
                // The press-menu tip shows only the first time in the process, since the flag is
                // set right after.
                if (!fileTipShown) {
                    ToastUtil.showToast(getContext(), ResourceUtil.getString(R.string.press_menu_tip));
                }
                fileTipShown = true;
            }
        }
        return false;
    }

    /**
     * Checks isFocused on each listed entry, so focus held by a child inside an entry does not
     * count.
     */
    public boolean hasFocusInMenu() {
        for (View view : menuItems) {
            if (view.isFocused()) {
                return true;
            }
        }
        return false;
    }

    public void setOnMenuClickListener(MenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    /**
     * Applies to the entries listed now; entries added by a later refresh keep their own state.
     * Turning focusability off as well keeps disabled entries out of focus moves.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (View view : menuItems) {
            view.setEnabled(enabled);
            view.setFocusable(enabled);
        }
    }

    public void setVipPrice(String textPrice) {
        TextView tvPrice = vipItem.findViewById(R.id.tv_vip_price);
        // A null or empty price hides the price line; otherwise the price is filled into the
        // per-day price string.
        if (TextUtils.isEmpty(textPrice)) {
            tvPrice.setVisibility(View.GONE);
        } else {
            tvPrice.setText(String.format(ResourceUtil.getString(R.string.vip_pre_day_price), textPrice));
            tvPrice.setVisibility(View.VISIBLE);
        }
    }

    public void setVipTip(boolean isSuperMember) {
        TextView tvVipTip = vipItem.findViewById(R.id.tv_vip_tip);
        tvVipTip.setText(isSuperMember ? R.string.upgrade_vip : R.string.registerVIP);
    }

    /**
     * Refreshing right after the change puts the VIP entry into the focus ring or takes it out.
     */
    public void setVipViewVisible(boolean show) {
        if (vipItem != null) {
            vipItem.setVisibility(show ? View.VISIBLE : View.GONE);
            refreshMenuItems(TvSettingsModel.getInstance());
        }
    }

    public void setOnMenuFocusChangeListener(MenuFocusChangeListener onMenuFocusChangeListener) {
        this.onMenuFocusChangeListener = onMenuFocusChangeListener;
    }

    /**
     * A null module refocuses the last focused item; when that item or the module's view is
     * missing, search takes focus. The tab is looked up whatever its visibility.
     */
    public void focusMenu(ModuleType moduleType) {
        View view = focusedItem;
        if (moduleType != null) {
            view = findMenuItem(moduleType, true);
        }
        if (view == null) {
            view = searchItem;
        }
        view.requestFocus();
    }

    public Animation createShakeAnimation() {
        // Moves up to 5 px on x; CycleInterpolator(5) turns that into five back-and-forth swings
        // within 500 ms before it settles at 0.
        Animation shakeAnimation = new TranslateAnimation(0, 5, 0, 0);
        shakeAnimation.setInterpolator(new CycleInterpolator(5));
        shakeAnimation.setDuration(500);
        return shakeAnimation;
    }

    /**
     * Stops and restarts the clock text updates; hosts can pair these with their own pause and
     * resume.
     */
    public void pauseTimeUpdate() {
        if (timeUpdater != null) {
            timeUpdater.stop();
        }
    }

    public void resumeTimeUpdate() {
        if (timeUpdater != null) {
            timeUpdater.start();
        }
    }

    public interface MenuClickListener {
        void onMenuClick(ModuleType moduleType);
    }

    /**
     * Called only with focused true, and only when focus moves to a different entry than the last
     * one focused.
     */
    public interface MenuFocusChangeListener {
        void onMenuFocusChanged(View v, boolean focused);
    }

}
