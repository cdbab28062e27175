/*
 * Builds and maintains the home screen's vertical module menu: a fixed search entry plus one row
 * per module, where only the modules enabled in the TV settings are shown. initMenu inflates every
 * row once inside the menu container, then updateMenu decides which rows are visible, rewires
 * click and focus listeners, links D-pad up/down focus into a loop and moves focus to a default
 * module. The list menuItems holds the visible rows in screen order, search first and settings
 * last. The static enabled flag is shared by all instances and gates both item focusability and
 * automatic focus.
 */
package com.melverel.box.leanback.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.util.ResourceHelper;
import com.melverel.box.util.settings.AppSettings;
import com.melverel.box.glide.RoundedCornerTransform;
import com.melverel.box.leanback.MenuModule;
import com.melverel.box.leanback.adapter.ModuleAdapter;
import com.melverel.box.leanback.focus.FocusStyleBuilder;
import com.melverel.box.leanback.model.ItemClickListener;
import com.melverel.box.user.Account;

import java.util.ArrayList;

import static com.melverel.box.leanback.MenuModule.FILE;
import static com.melverel.box.leanback.MenuModule.MUSIC;
import static com.melverel.box.leanback.MenuModule.PHOTO;
import static com.melverel.box.leanback.MenuModule.RECENT;
import static com.melverel.box.leanback.MenuModule.SEARCH;
import static com.melverel.box.leanback.MenuModule.SETTING;

/**
 * 主界面大模块菜单列表
 */

public class ModuleMenuView extends FrameLayout {

    public static boolean enabled = true;
    private LinearLayout menuContainer;
    private View searchItem;
    private ArrayList<View> menuItems = new ArrayList<View>();
    private View.OnFocusChangeListener focusChangeListener;
    private View focusedItem;

    private OnMenuClickListener menuClickListener;

    private ModuleAdapter adapter;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Written to the static field so every instance's updateMenu sees it; items are also made
        // unfocusable so the D-pad cannot land on them while disabled.
        ModuleMenuView.enabled = enabled;
        for (View view : menuItems) {
            view.setEnabled(enabled);
            view.setFocusable(enabled);
        }
    }

    /**
     * Forwards to the shared focus style, which initMenu creates, so initMenu must run before any
     * item can gain focus; remembers the last focused row for focusModule(null).
     */
    private View.OnFocusChangeListener itemFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            focusChangeListener.onFocusChange(view, hasFocus);
            view.setSelected(hasFocus);
            if (hasFocus) {
                focusedItem = view;
            }
        }
    };

    /**
     * Translates an adapter position into its MenuModule and forwards it to the menu click
     * listener.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            MenuModule module = adapter.getItem(position);
            menuClickListener.onMenuClick(module);
        }
    };

    public interface OnMenuClickListener {
        void onMenuClick(MenuModule module);
    }

    public ModuleMenuView(Context context) {
        super(context);
    }

    public ModuleMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public ModuleMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be called after the layout holding menu_container and menuitem_search is attached,
     * since both come from findViewById. Module rows are added hidden, except settings, and
     * updateMenu decides what is shown.
     */
    public void initMenu() {
        focusChangeListener = FocusStyleBuilder.create().radius(5).build();
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
        searchItem = findViewById(R.id.menuitem_search);
        searchItem.setTag(SEARCH);
        View item = createMenuItem(RECENT);
        item.setVisibility(GONE);
        menuContainer.addView(item);
        item = createMenuItem(FILE);
        item.setVisibility(GONE);
        menuContainer.addView(item);
        item = createMenuItem(MUSIC);
        item.setVisibility(GONE);
        menuContainer.addView(item);
        item = createMenuItem(PHOTO);
        item.setVisibility(GONE);
        menuContainer.addView(item);
        menuContainer.addView(createMenuItem(SETTING));
        // Emptying the list makes the following updateMenu see a changed list, so it always
        // installs the listeners and focus links on the first pass.
        menuItems.clear();

        updateMenu(TvSettingsModel.getInstance());
        TextView appVersion = (TextView) findViewById(R.id.menuitem_appversion);
        appVersion.setText("1.8.2");
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Rebuilds the visible list from the settings in a fixed order; a null or unavailable model
     * leaves only search and settings. Returns early when the new list equals the previous one, so
     * listeners and focus stay untouched.
     */
    public void updateMenu(TvSettingsModel module) {
        ArrayList<View> lastItems = new ArrayList<>(menuContainer.getChildCount());
        lastItems.addAll(menuItems);
        menuItems.clear();
        menuItems.add(searchItem);
        if (module != null && module.isAvailable()) {
            if (module.isRecentEnabled() && module.hasRecentItems()) {
                menuItems.add(findMenuItem(RECENT, true));
            }
            if (module.isFileEnabled()) {
                menuItems.add(findMenuItem(FILE, true));
            }
            if (module.isMusicEnabled() && module.hasMusicItems()) {
                menuItems.add(findMenuItem(MUSIC, true));
            }
            if (module.isPhotoEnabled()) {
                menuItems.add(findMenuItem(PHOTO, true));
            }
        }
        menuItems.add(findMenuItem(SETTING, true));
        // Views use identity equality here, so the lists match only when the same rows appear in
        // the same order.
        boolean changed = menuItems.size() != lastItems.size() || !menuItems.equals(lastItems);
        if (!changed) {
            return;
        }
        // Removes each row that is still wanted from lastItems, leaving only rows that dropped
        // out. Example: last [search, FILE, MUSIC, settings], now [search, FILE, settings] leaves
        // [MUSIC], which is then hidden.
        for (View view : menuItems) {
            for (int i = 0; i < lastItems.size(); i++) {
                if (lastItems.get(i) == view) {
                    lastItems.remove(i);
                    break;
                }
            }
        }
        for (View view : lastItems) {
            view.setVisibility(View.GONE);
        }
        lastItems.clear();
        refreshAccountIcon();
        for (View item : menuItems) {
            item.setVisibility(View.VISIBLE);
            item.setOnFocusChangeListener(itemFocusListener);
            item.setOnClickListener((v) -> {
                MenuModule menuModule = (MenuModule) v.getTag();
                menuClickListener.onMenuClick(menuModule);
            });
        }
        searchItem.setOnFocusChangeListener(itemFocusListener);
        // Focus wraps around: with three items, index 0 goes up to index 2 and index 2 goes down
        // to index 0. This relies on each row's id being its module ordinal, set in
        // createMenuItem.
        for (int i = 0; i < menuItems.size(); i++) {
            int downIdx = i + 1 >= menuItems.size() ? 0 : i + 1;
            int upIdx = i - 1 < 0 ? menuItems.size() - 1 : i - 1;
            menuItems.get(i).setNextFocusDownId(menuItems.get(downIdx).getId());
            menuItems.get(i).setNextFocusUpId(menuItems.get(upIdx).getId());
        }
        if (enabled) {
            // Only a visible row receives focus; a non-null result is required because the default
            // may be SEARCH, which findMenuItem looks up only among the container's children.
            View defaultItem = findMenuItem(getDefaultModule(), false);
            if (defaultItem != null) {
                defaultItem.requestFocus();
            }
        }
    }

    /**
     * Picks the requested module's row even if hidden, else the last focused row, else search. A
     * non-null module with no matching row goes straight to search, not to the last focused row.
     */
    public void focusModule(MenuModule module) {
        View currentItem = focusedItem;
        if (module != null) {
            currentItem = findMenuItem(module, true);
        }
        if (currentItem == null) {
            currentItem = searchItem;
        }
        currentItem.requestFocus();
    }

    public boolean hasModule(MenuModule module) {
        return findMenuItem(module, false) != null;
    }

    /**
     * Prefers the saved home module when it is visible and not settings, then FILE, then the first
     * row after search. Example: visible [search, MUSIC, settings] with no saved module gives
     * MUSIC.
     */
    public MenuModule getDefaultModule() {
        MenuModule module = AppSettings.getInstance().getHomeModule();
        if (module != null && module != SETTING && findMenuItem(module, false) != null) {
            return module;
        }
        if (findMenuItem(FILE, false) != null) {
            return FILE;
        }
        // Reached only when the list holds search alone or nothing, as before the first
        // updateMenu.
        if (menuItems.size() <= 1) {
            return SEARCH;
        }
        return (MenuModule) menuItems.get(1).getTag();
    }

    /**
     * Returns null when focus is on none of the visible rows.
     */
    public MenuModule getSelectModule() {
        for (View view : menuItems) {
            if (view.isFocused()) {
                return (MenuModule) view.getTag();
            }
        }
        return null;
    }

    private View createMenuItem(MenuModule module) {
        View root = inflate(getContext(), R.layout.item_of_modulemenu, null);
        ImageView selectedIcon = (ImageView) root.findViewById(R.id.menuitem_icon);
        TextView title = (TextView) root.findViewById(R.id.menuitem_title);
        title.setText(module.getTitle());
        root.setTag(module);
        // The ordinal doubles as the view id so setNextFocusDownId and setNextFocusUpId can point
        // at rows.
        root.setId(module.ordinal());
        // SETTING has no case, so it keeps the layout's icon unless refreshAccountIcon replaces it
        // with the avatar.
        switch (module) {
            case RECENT:
                selectedIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.icon_modulemenu_recent));
                break;
            case FILE:
                selectedIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.icon_modulemenu_file));
                break;
            case MUSIC:
                selectedIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.icon_modulemenu_music));
                break;
            case PHOTO:
                selectedIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.icon_modulemenu_photo));
                break;
        }
        return root;
    }

    // withVisible == true returns the item whatever its visibility; otherwise only a visible one
    private View findMenuItem(MenuModule module, boolean withVisible) {
        for (int i = 0, size = menuContainer.getChildCount(); i < size; ++i) {
            View view = menuContainer.getChildAt(i);
            // Every child of the container must carry a MenuModule tag; a null or other tag would
            // throw here.
            if (module.ordinal() == ((MenuModule) view.getTag()).ordinal()) {
                if (withVisible || view.getVisibility() == VISIBLE) {
                    return view;
                } else {
                    // The first row matching the module decides the result; a hidden match yields
                    // null rather than continuing the search.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the settings icon with the signed-in account's avatar, only when the settings row
     * is visible and the account is valid.
     */
    private void refreshAccountIcon() {
        View settingItem = findMenuItem(SETTING, false);
        if (settingItem == null) {
            return;
        }
        Account account = DiskApplication.getInstance().getAccount();
        if (account == null || !account.isValid()) {
            return;
        }
        ImageView selectedIcon = (ImageView) settingItem.findViewById(R.id.menuitem_icon);
        // Both memory and disk caching are skipped, so each refresh loads the avatar again;
        // corners are rounded using the x2 dimension.
        Glide.with(getContext().getApplicationContext())
                .load(account.getAvatarUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .bitmapTransform(new Transformation[]{new RoundedCornerTransform(getContext().getApplicationContext(), ResourceHelper.getDimension(R.dimen.x2), -1)})
                .into(selectedIcon);
    }

}
