/*
 * Shows a home screen of eleven function cards for remote-key navigation, each opening a file,
 * media or sharing screen when clicked or confirmed with OK or Enter. Card data is built in
 * onCreate and the card views are bound by ButterKnife in onCreateView. renderCards then wires the
 * cards once and, after a short delay, focuses the card whose key onPause saved in UserSettings.
 * Each card's key travels as its view tag from bindCard to onClick, handleAction and onPause. On
 * every resume, TV settings are reloaded through UserPresenter, and storage usage is fetched on a
 * worker thread and returned as a handler message. That message fills the all-files card's usage
 * text and sets the weights of its per-type bar segments.
 */
package com.melverel.box.androidclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.box.androidclient.disk.activity.DiskFileActivity;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.obtazo.activity.ObtaZoActivity;
import com.melverel.box.androidclient.filetags.activity.FileTagsActivity;
import com.melverel.box.androidclient.music.activity.MusicMainActivity2;
import com.melverel.box.androidclient.mywatch.activity.MyWatchHomeActivity;
import com.melverel.box.base.json.JsonHelper;
import com.melverel.box.androidclient.R;

import app.files2.ThreadPools;
import app.http.HttpClient;
import app.settings.UserSettings;
import app.ui.BaseFragment;
import app.user.UserPresenter;
import app.util2.ActivityNavigator;
import app.util2.DebugLog2;
import app.util2.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页网格Fragment
 */
public class ModernGridHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound by ButterKnife in onCreateView and null until then; renderCards gives each of these
     * eleven views one CardItem, chosen by its index in items.
     */
    @BindView(R.id.card_all_files) View cardAllFiles;
    @BindView(R.id.card_audio) View cardAudio;
    @BindView(R.id.card_video) View cardVideo;
    @BindView(R.id.card_cloud_download) View cardCloudDownload;
    @BindView(R.id.card_recent_upload) View cardRecentUpload;
    @BindView(R.id.card_recent_receive) View cardRecentReceive;
    @BindView(R.id.card_recent_ops) View cardRecentOps;
    @BindView(R.id.card_starred) View cardStarred;
    @BindView(R.id.card_file_tags) View cardFileTags;
    @BindView(R.id.card_family_share) View cardObtaZo;
    @BindView(R.id.card_recycle_bin) View cardRecycleBin;

    /**
     * Eleven entries built in onCreate. Their order must match the indices renderCards passes to
     * bindCard, so adding or moving a card means changing both places.
     */
    private List<CardItem> items;

    /**
     * Time in epoch milliseconds of the last click handleAction accepted; clicks it ignores leave
     * this unchanged.
     */
    private long lastClickTime = 0;


    private boolean cardsInitialized = false; // Guard for once-only initialization

    /**
     * Passes the layout to BaseFragment; onCreateView then binds the card fields against the view
     * the base class returns.
     */
    public ModernGridHomeFragment() {
        super(R.layout.fragment_modern_grid_home_compact);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because getString needs an attached fragment, and the list must exist before
        // onViewCreated reaches renderCards.
        initFunctionItems();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cards are bound once their views exist; before that the fragment is not yet added
        // and renderCards returns at once.
        refreshCards();
        // renderCards returns at its cardsInitialized check whenever refreshCards above has
        // already set the flag, so the delayed focus and the bindings are not repeated.
        if (getActivity() instanceof ModernGridHomeActivity) {
            TvSettingsModel tvSettingsModel = TvSettingsModel.getInstance();
            renderCards(tvSettingsModel, true);
        }
    }


    private void initFunctionItems() {
        items = new ArrayList<>();

        // The all-files card gets background 0. bindCard also skips its icon and title, because
        // that card uses cloud_icon and title_all_files instead of the ids the other cards use.
        items.add(new CardItem(R.drawable.storage_all_cloud_files_selected, getString(R.string.all_files), "all_files", 0));
        items.add(new CardItem(R.drawable.storage_myaudio, getString(R.string.audio_shelf), "audio", R.drawable.bg_gradient_my_listen));
        items.add(new CardItem(R.drawable.storage_video, getString(R.string.my_watch), "my_watch", R.drawable.bg_gradient_my_watch));
        items.add(new CardItem(R.drawable.storage_clouddownload, getString(R.string.cloud_download), "cloud_download", R.drawable.bg_gradient_cloud_download));
        items.add(new CardItem(R.drawable.storage_recentuploads, getString(R.string.recent_uploads), "recent_upload", R.drawable.bg_gradient_recent_upload));
        items.add(new CardItem(R.drawable.storage_recentreceived, getString(R.string.recent_received), "recent_receive", R.drawable.bg_gradient_recent_receive));
        items.add(new CardItem(R.drawable.storage_recentoperations, getString(R.string.recent_operations), "recent_ops", R.drawable.bg_gradient_recent_operation));
        items.add(new CardItem(R.drawable.storage_starredfiles, getString(R.string.starred_files), "starred", R.drawable.bg_gradient_star));
        items.add(new CardItem(R.drawable.storage_filetags, getString(R.string.file_tags), "file_tags", R.drawable.bg_gradient_file_tags));
        items.add(new CardItem(R.drawable.storage_family_share, getString(R.string.family_share), "family_share", R.drawable.bg_gradient_family_share));
        items.add(new CardItem(R.drawable.storage_recyclebin, getString(R.string.recycle_bin), "recycle_bin", R.drawable.bg_gradient_recycle_bin));
    }

    /**
     * 绑定卡片数据并设置交互
     * 为指定卡片视图设置数据绑定、焦点处理、点击事件和动画交互
     *
     * @param cardView     要绑定的卡片视图
     * @param card         卡片数据对象，包含图标、标题、标识符等信息
     */
    private void bindCard(View cardView, CardItem card) {
        // 设置卡片标识和交互属性
        cardView.setTag(card.getKey());
        // The tag set just above carries the key to onClick and, through onPause, to the saved
        // focus that focusDefaultCard restores.
        cardView.setOnClickListener(this);
        // Focusable is needed for D-pad navigation. Focusable in touch mode lets requestFocus
        // still work when the device is in touch mode.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // 根据卡片类型设置不同的内容和样式
        if (!card.getKey().equals("all_files")) {
            // 普通卡片样式设置
            View cardContainer = cardView.findViewById(R.id.function_item_card);
            // The lookups run within this card view, so the ids resolve to this card's own icon
            // and title.
            ImageView iconView = (ImageView) cardView.findViewById(R.id.function_icon);
            TextView titleView = (TextView) cardView.findViewById(R.id.function_title);

            if (iconView != null) {
                iconView.setImageResource(card.getIconRes());
                iconView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // 启用硬件加速
            }
            if (titleView != null) {
                titleView.setText(card.getTitle());
            }
            // A background of 0 keeps whatever background the layout defines.
            if (card.getBackgroundRes() != 0) {
                cardContainer.setBackgroundResource(card.getBackgroundRes());
            }
        }

        // 设置焦点变化监听器，处理动画效果
        cardView.setOnFocusChangeListener((v, hasFocus) -> onCardFocusChanged(card, v, hasFocus));

        // 设置键盘事件监听器，处理遥控器焦点导航
        cardView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled; the matching ACTION_UP falls through to return
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 处理有效点击事件（OK键、回车键）
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        // performClick runs onClick, so OK and Enter reach handleAction through
                        // the same 500 ms debounce as a tap.
                        v.performClick();
                        return true;
                    }

                    // 处理上下导航
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // 全部文件卡片 -> 上键：优先跳到VIP按钮，如果没有则跳到用户头像区域
                        if (v == cardAllFiles) {
                            // 先尝试找VIP按钮
                            View vipButton = getActivity().findViewById(R.id.layout_vip_upgrade);
                            // The VIP button must also be visible, so a hidden one never takes
                            // focus; otherwise the move falls through to the avatar check.
                            if (vipButton != null && vipButton.isFocusable() && vipButton.getVisibility() == View.VISIBLE) {
                                vipButton.requestFocus();
                                return true;
                            }

                            // 如果没有VIP按钮，尝试找用户头像区域
                            View avatarButton = getActivity().findViewById(R.id.user_avatar_container);
                            if (avatarButton != null && avatarButton.isFocusable()) {
                                avatarButton.requestFocus();
                                return true;
                            }
                        }
                        // 音频、视频卡片 -> 上键跳到用户头像区域
                        else if (isNavigationCard(v)) {
                            // Because cardAllFiles is caught by the branch above, only the audio
                            // and video cards reach this branch.
                            View avatarButton = getActivity().findViewById(R.id.user_avatar_container);
                            if (avatarButton != null && avatarButton.isFocusable()) {
                                avatarButton.requestFocus();
                                return true;
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // 全部文件卡片 -> 下键跳到云下载卡片
                        if (v == cardAllFiles) {
                            // Down from all files jumps straight to the cloud download card
                            // instead of leaving the move to Android's default focus search.
                            if (cardCloudDownload != null) {
                                cardCloudDownload.requestFocus();
                                return true;
                            }
                        }
                    }
                }
                // Returning false leaves the key to default handling, including focus search, for
                // all other keys and for up moves that found no target.
                return false;
            }
        });

    }


    /**
     * 处理卡片焦点变化事件
     * 根据卡片类型和焦点状态应用相应的动画效果和样式
     *
     * @param card         卡片数据对象
     * @param cardView     卡片视图
     * @param hasFocus     是否获得焦点
     */
    private void onCardFocusChanged(CardItem card, View cardView, boolean hasFocus) {
        // 设置卡片选中状态
        cardView.setSelected(hasFocus);

        // Normal cards scale both icon and title by 1.25. The all-files card in the else branch
        // scales its cloud icon by 1.25 but its title only by 1.15, through posted runnables.
        if (!card.getKey().equals("all_files")) {
            // 普通卡片焦点处理
            View cardContainer = cardView.findViewById(R.id.function_item_card);
            ImageView iconView = (ImageView) cardView.findViewById(R.id.function_icon);

            TextView titleView = (TextView) cardView.findViewById(R.id.function_title);


            if (hasFocus) {
                // 获得焦点时放大图标
                if (iconView != null) {
                    // These five cards also slide the icon down by the x6 dimension, in pixels,
                    // while enlarging it; the other normal cards only scale.
                    boolean needOffset =  card.getKey().equals("recent_ops") ||
                                         card.getKey().equals("recent_receive") ||
                                         card.getKey().equals("recent_upload") ||
                                         card.getKey().equals("family_share") ||
                                         card.getKey().equals("cloud_download");

                    
                    if (needOffset) {
                        // 放大的同时将图标向下偏移
                        iconView.animate()
                            .scaleX(1.25f)
                           .scaleY(1.25f)
                           .translationY(getResources().getDimensionPixelSize(R.dimen.x6))
                           .setDuration(200)
                           .setInterpolator(new AccelerateDecelerateInterpolator())
                               .start();
                    } else {
                        iconView.animate()
                            .scaleX(1.25f)
                             .scaleY(1.25f)
                           .setDuration(200)
                           .setInterpolator(new AccelerateDecelerateInterpolator())
                              .start();
                    }
                }
                // 仅放大标题文字，容器背景不缩放
                if (titleView != null) {
                    titleView.animate()
                            .scaleX(1.25f)
                            .scaleY(1.25f)
                            .setDuration(200)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }
            } else {
                // 失去焦点时恢复图标正常大小
                if (iconView != null) {
                    // Resetting translationY to 0 for every card undoes the offset on the five
                    // shifted cards and changes nothing for the others.
                    iconView.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .translationY(0f)
                            .setDuration(200)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }
                // 恢复标题文字大小
                if (titleView != null) {
                    titleView.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(200)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }
            }
        } else {
            // 全部文件卡片（特殊样式）
            ImageView cloudIconView = (ImageView) cardView.findViewById(R.id.cloud_icon);
            TextView titleAllFilesView = (TextView) cardView.findViewById(R.id.title_all_files);
            TextView storageUsageTextView = (TextView) cardView.findViewById(R.id.storage_usage_text);

            if (hasFocus) {
                // 获得焦点时放大图标
                if (cloudIconView != null) {
                    cloudIconView.animate()
                            .scaleX(1.25f)
                            .scaleY(1.25f)
                            .setDuration(200)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }
                if (titleAllFilesView != null) {
                    // Posted so that the runnable, not this method, sets the title's pivot from
                    // its current size before scaling.
                    titleAllFilesView.post(new ScaleUpRunnable(this, titleAllFilesView));
                }
            } else {
                // 失去焦点时恢复大小
                if (cloudIconView != null) {
                    cloudIconView.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(200)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }
                if (titleAllFilesView != null) {
                    // The reset also goes through a posted runnable, so it uses the same pivot as
                    // the enlarge step.
                    titleAllFilesView.post(new ScaleResetRunnable(this, titleAllFilesView));
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens after inflation and before onViewCreated, which is where renderCards
        // first touches the card fields.
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    public void applySettings(TvSettingsModel tvSettings, boolean initView) {
        // A null settings object is neither rendered nor stored.
        if (tvSettings == null) {
            return;
        }
        // Both callers in this class pass initView false. With false, renderCards does nothing
        // after its guards, so the lasting effect is replacing the shared TvSettingsModel
        // instance.
        renderCards(tvSettings, initView);
        TvSettingsModel.putInstance(tvSettings);
    }

    public void applyChannels(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            // Any exception from the clone or the JSON fill skips applySettings, so no new
            // settings are rendered or stored.
            TvSettingsModel tvSettings = TvSettingsModel.getInstance().clone();
            JsonHelper.fillFromJson(jsonData, tvSettings.prav_tv_channels_1);
            applySettings(tvSettings, false);
        } catch (Exception e) {

        }
    }

    /**
     * 渲染页面卡片内容，仅在首次初始化时绑定卡片并设置焦点
     * @param tvSettings 电视设置模型，包含页面配置信息
     * @param initView 是否为首次初始化视图，true表示首次初始化，false时不做处理
     */
    public void renderCards(TvSettingsModel tvSettings, boolean initView) {
        // 页面不可用时直接返回
        if (!isAdded()) {
            // Checked first, so a call made while the fragment is detached changes nothing.
            return;
        }

        // 配置为空时直接返回
        if (tvSettings == null) {
            // Card binding itself reads nothing from tvSettings; a null value only blocks it.
            return;
        }
        if (initView) {
            // 首次初始化逻辑
            if (cardsInitialized) {
                return; // 已经初始化过，避免重复定焦
            }

            // Set before binding, so any later call with initView true returns at the check above
            // for as long as this fragment instance lives.
            cardsInitialized = true;

            // 延迟设置默认焦点卡片（确保所有卡片都绑定完成）
            if (cardAllFiles != null) {
                // The delayed callback runs on the UI thread after this method returns. By then
                // all eleven bindCard calls below have finished, so the focus change finds the
                // listeners installed and plays the card's focus animation.
                cardAllFiles.postDelayed(() -> focusDefaultCard(), 300);
            }


            // Indices 0 to 10 follow the order of initFunctionItems; for example, items.get(9) is
            // the family_share entry and is bound to cardObtaZo.
            bindCard(cardAllFiles, items.get(0));
            bindCard(cardAudio, items.get(1));
            bindCard(cardVideo, items.get(2));
            bindCard(cardCloudDownload, items.get(3));
            bindCard(cardRecentUpload, items.get(4));
            bindCard(cardRecentReceive, items.get(5));
            bindCard(cardRecentOps, items.get(6));
            bindCard(cardStarred, items.get(7));
            bindCard(cardFileTags, items.get(8));
            bindCard(cardObtaZo, items.get(9));
            bindCard(cardRecycleBin, items.get(10));



            // Enable hardware acceleration for cloud icon
            ImageView cloudIconView = (ImageView) cardAllFiles.findViewById(R.id.cloud_icon);
            // The cloud icon gets its hardware layer here because bindCard skips the icon setup
            // for the all-files card, which is where the other cards get theirs.
            if (cloudIconView != null) {
                cloudIconView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    /**
     * 设置默认焦点卡片
     * 根据保存的上次位置或默认设置为全部文件卡片
     */
    private void focusDefaultCard() {
        // 从设置中恢复最后一次聚焦的位置
        View defaultCard = null;
        // Reads the key onPause stored from the focused view's tag; when focus was on a card, this
        // is one of the CardItem keys.
        String lastFocusAction = UserSettings.getInstance().getMainLastFocusedAction();
        
        // Keys map back to the views bindCard tagged; for example, a saved my_watch selects
        // cardVideo. An unmatched key leaves defaultCard null.
        if (!TextUtils.isEmpty(lastFocusAction)) {
            // 将存储的 action 映射到对应的卡片 View
            switch (lastFocusAction) {
                case "starred":
                    defaultCard = cardStarred;
                    break;
                case "file_tags":
                    defaultCard = cardFileTags;
                    break;
                case "recycle_bin":
                    defaultCard = cardRecycleBin;
                    break;
                case "recent_upload":
                    defaultCard = cardRecentUpload;
                    break;
                case "recent_receive":
                    defaultCard = cardRecentReceive;
                    break;
                case "recent_ops":
                    defaultCard = cardRecentOps;
                    break;
                case "cloud_download":
                    defaultCard = cardCloudDownload;
                    break;
                case "family_share":
                    defaultCard = cardObtaZo;
                    break;
                case "my_watch":
                    defaultCard = cardVideo;
                    break;
                case "audio":
                    defaultCard = cardAudio;
                    break;
                case "all_files":
                    defaultCard = cardAllFiles;
                    break;
            }
        }
        

        // 如果没有保存的位置，或者无法找到对应的卡片，则默认为"全部文件"卡片
        if (defaultCard == null) {
            // This fallback also covers an empty saved key and a tag taken from a view that is not
            // a card.
            defaultCard = cardAllFiles;
        }
        
        if (defaultCard != null) {
            // Requesting focus fires the card's focus listener, so the restored card also scales
            // up.
            defaultCard.requestFocus();
        }
    }


    @Override
    protected boolean usesHandler() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save last focused action
        View focused = getActivity().getCurrentFocus();
        if (focused != null) {
            String action = (String) focused.getTag();
            if (action != null) {
                UserSettings.getInstance().setMainLastFocusedAction(action);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reloaded on every resume with a new UserPresenter that is given this
        // fragment's handler. Settings messages handled in handleMessage2 go through applySettings
        // with initView false, which does not rebind the cards.
        UserPresenter userPresenter = new UserPresenter(handler);
        userPresenter.loadTvSettings();
        // Fetch storage info
        fetchStorageInfo();
    }

    @Override
    public void handleMessage2(Message msg) {
        // Messages that arrive once the activity is gone or finishing are dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        
        switch (msg.what) {
            case 10001: // 存储空间信息已加载
                // msg.obj is the raw response string sent by fetchStorageInfo.
                updateStorageInfo((String) msg.obj);
                break;
            case 60001002: // 电视设置已加载
                TvSettingsModel tvSettings = (TvSettingsModel) msg.obj;
                // When the state is false, the settings are not applied and only the error message
                // is shown.
                if (tvSettings.isState()) {
                    applySettings(tvSettings, false);
                } else {
                    ToastUtil.showToast(getActivity(), tvSettings.getErrorMessage());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the card key set in bindCard; a view with no tag is only logged.
        String action = (String) v.getTag();
        if (action == null) {
            DebugLog2.debug("ModernGridHomeFragment", "onClick: action is null!");
            return;
        }
        handleAction(action);
    }

    /**
     * 处理卡片点击事件
     * 根据不同的功能标识启动相应的Activity
     *
     * @param action 功能标识，用于区分不同的功能模块
     */
    private void handleAction(String action) {
        DebugLog2.verbose("ModernGridHomeFragment", "onClick: action = " + action);

        // 防止快速连续点击，设置500毫秒的点击间隔阈值
        long currentTime = System.currentTimeMillis();
        // Example: an accepted click at 1000 ms followed by one at 1300 ms gives 300 < 500, so the
        // second is dropped. lastClickTime stays at 1000, so a click at 1550 ms passes. Unknown
        // actions still count as accepted clicks.
        if (currentTime - lastClickTime < 500) {
            DebugLog2.notice("ModernGridHomeFragment", "onClick: Ignoring rapid click, interval=" + (currentTime - lastClickTime) + "ms");
            return;
        }
        lastClickTime = currentTime;

        // 根据不同的功能标识启动对应的Activity
        switch (action) {
            case "my_watch":
                // 启动我的观看页面
                Intent myWatchIntent = new Intent(getActivity(), MyWatchHomeActivity.class);
                startActivity(myWatchIntent);
                break;
            case "recent_ops":
                // 启动最近操作页面
                Intent recentOpsIntent = new Intent(getActivity(), DiskFileActivity.class);
                recentOpsIntent.putExtra("name", getString(R.string.recent_operations));
                recentOpsIntent.putExtra("is_recent_operations", true);
                startActivity(recentOpsIntent);
                break;
            case "recent_upload":
                // 启动最近上传页面
                Intent recentUploadIntent = new Intent(getActivity(), DiskFileActivity.class);
                recentUploadIntent.putExtra("name", getString(R.string.recent_uploads));
                recentUploadIntent.putExtra("is_recent_upload", true);
                startActivity(recentUploadIntent);
                break;
            case "recent_receive":
                // 启动最近接收页面
                Intent recentReceiveIntent = new Intent(getActivity(), DiskFileActivity.class);
                recentReceiveIntent.putExtra("name", getString(R.string.recent_received));
                recentReceiveIntent.putExtra("is_recent_receive", true);
                startActivity(recentReceiveIntent);
                break;
            case "cloud_download":
                // 启动云下载页面
                Intent cloudDownloadIntent = new Intent(getActivity(), DiskFileActivity.class);
                cloudDownloadIntent.putExtra("name", getString(R.string.cloud_download));
                cloudDownloadIntent.putExtra("is_cloud_download", true);
                startActivity(cloudDownloadIntent);
                break;
            case "audio":
                // 启动音频页面
                ActivityNavigator.startActivity(getActivity(), MusicMainActivity2.class);
                break;
            case "all_files":
                // 启动全部文件管理页面
                ActivityNavigator.startActivity(getActivity(), DiskFileActivity.class);
                break;
            case "starred":
                // 启动星标文件页面
                Intent starredIntent = new Intent(getActivity(), DiskFileActivity.class);
                starredIntent.putExtra("name", getString(R.string.starred_files));
                starredIntent.putExtra("is_starred", true);
                startActivity(starredIntent);
                break;
            case "file_tags":
                // 启动文件标签页面
                Intent fileTagsIntent = new Intent(getActivity(), FileTagsActivity.class);
                startActivity(fileTagsIntent);
                break;
            case "family_share":
                // 启动家庭分享页面
                Intent obtaZoIntent = new Intent(getActivity(), ObtaZoActivity.class);
                startActivity(obtaZoIntent);
                break;
            case "recycle_bin":
                // 启动回收站页面
                Intent recycleBinIntent = new Intent(getActivity(), DiskFileActivity.class);
                recycleBinIntent.putExtra("name", getString(R.string.recycle_bin));
                recycleBinIntent.putExtra("api_url", "https://webapi.115.com/rb");
                recycleBinIntent.putExtra("is_recycle_bin", true);
                startActivity(recycleBinIntent);
                break;
            case "link_share":
                ToastUtil.showToast(getActivity(), "链接分享功能开发中");
                break;
        }
    }

    private void fetchStorageInfo() {
        // The request runs on a pool thread and touches no views; only the handler message carries
        // the result back.
        ThreadPools.submit("FetchStorageInfo", new Runnable() {
            @Override
            public void run() {
                try {
                    java.util.HashMap<String, String> params = new java.util.HashMap<>();
                    // The same key names the object that updateStorageInfo later reads from data.
                    params.put("count_space_nums", "1");
                    String response = HttpClient.executeForString(HttpClient.newRequest("https://webapi.115.com/files/index_info", params));
                    // If handler is null, the response is discarded.
                    if (handler != null) {
                        android.os.Message msg = handler.obtainMessage(10001, response);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // On failure no message is sent, so the usage text and bars keep their
                    // previous values.
                    DebugLog2.debug("ModernGridHomeFragment", "Failed to fetch storage info: " + e.getMessage());
                }
            }
        });
    }

    private void updateStorageInfo(String responseData) {
        try {
            org.json.JSONObject root = new org.json.JSONObject(responseData);
            // Nothing changes unless state is true and data.space_info holds both all_use and
            // all_total.
            if (root.optBoolean("state", false)) {
                org.json.JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    // Update storage usage text
                    org.json.JSONObject spaceInfo = data.optJSONObject("space_info");
                    if (spaceInfo != null) {
                        org.json.JSONObject allUse = spaceInfo.optJSONObject("all_use");
                        org.json.JSONObject allTotal = spaceInfo.optJSONObject("all_total");
                        org.json.JSONObject allRemain = spaceInfo.optJSONObject("all_remain");
                        
                        if (allUse != null && allTotal != null) {
                            // size_format is shown as given, with 0GB filling in for a missing
                            // value.
                            String usedSize = allUse.optString("size_format", "0GB");
                            String totalSize = allTotal.optString("size_format", "0GB");
                            
                            TextView storageUsageText = (TextView) cardAllFiles.findViewById(R.id.storage_usage_text);
                            if (storageUsageText != null) {
                                storageUsageText.setText("已用" + usedSize + "/共" + totalSize);
                            }
                            
                            // Update progress bars
                            JSONObject countSpaceNums = data.optJSONObject("count_space_nums");
                            // Runs only inside the all_use and all_total check, so the bars and
                            // the usage text update together.
                            updateTypeProgress(countSpaceNums, spaceInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog2.debug("ModernGridHomeFragment", "Failed to update storage info: " + e.getMessage());
        }
    }

    private void updateTypeProgress(JSONObject countSpaceNums, JSONObject spaceInfo) {
        if (countSpaceNums == null || spaceInfo == null) {
            return;
        }

        try {
            // Get total and used space
            JSONObject allTotal = spaceInfo.optJSONObject("all_total");
            JSONObject allUse = spaceInfo.optJSONObject("all_use");
            JSONObject allRemain = spaceInfo.optJSONObject("all_remain");

            if (allTotal == null || allUse == null) {
                return;
            }

            // Calculate percentages
            long totalBytes = allTotal.optLong("size", 1);
            long usedBytes = allUse.optLong("size", 0);
            long remainBytes = allRemain != null ? allRemain.optLong("size", 0) : (totalBytes - usedBytes);

            // Example: total 1000, used 400 and remain 600 give usedPercent 40 and remainPercent
            // 60.
            double usedPercent = totalBytes > 0 ? ((double) usedBytes / totalBytes * 100.0) : 0;
            double remainPercent = totalBytes > 0 ? ((double) remainBytes / totalBytes * 100.0) : 0;

            // Calculate total percent
            JSONObject typeSummary = countSpaceNums.optJSONObject("type_summury");
            if (typeSummary != null) {
                // Each type's pecent field is treated as a fraction and turned into a percentage;
                // a missing type counts as 0.
                double picPercent = typeSummary.optJSONObject("PIC") != null ? typeSummary.getJSONObject("PIC").optDouble("pecent", 0) * 100 : 0;
                double docPercent = typeSummary.optJSONObject("DOC") != null ? typeSummary.getJSONObject("DOC").optDouble("pecent", 0) * 100 : 0;
                double exePercent = typeSummary.optJSONObject("EXE") != null ? typeSummary.getJSONObject("EXE").optDouble("pecent", 0) * 100 : 0;
                double musPercent = typeSummary.optJSONObject("MUS") != null ? typeSummary.getJSONObject("MUS").optDouble("pecent", 0) * 100 : 0;
                double aviPercent = typeSummary.optJSONObject("AVI") != null ? typeSummary.getJSONObject("AVI").optDouble("pecent", 0) * 100 : 0;
                double rarPercent = typeSummary.optJSONObject("RAR") != null ? typeSummary.getJSONObject("RAR").optDouble("pecent", 0) * 100 : 0;
                double bookPercent = typeSummary.optJSONObject("BOOK") != null ? typeSummary.getJSONObject("BOOK").optDouble("pecent", 0) * 100 : 0;
                double otherPercent = typeSummary.optJSONObject("OTHER") != null ? typeSummary.getJSONObject("OTHER").optDouble("pecent", 0) * 100 : 0;

                // The type shares need not add up to usedPercent, so they are rescaled next.
                double totalPercent = picPercent + docPercent + exePercent + musPercent + aviPercent + rarPercent + bookPercent + otherPercent;

                // Scale each type percent proportionally to the used percent
                double factor = totalPercent > 0 ? usedPercent / totalPercent : 0;

                // Example: PIC 50 and AVI 30 with every other type 0 give totalPercent 80. With
                // usedPercent 40 the factor is 0.5, so imageBase is 25 and videoBase 15, together
                // 40. With totalPercent 0, every base is 0.
                double musicBase = musPercent * factor;
                double bookBase = bookPercent * factor;
                double docBase = docPercent * factor;
                double imageBase = picPercent * factor;
                double videoBase = aviPercent * factor;
                double softwareBase = exePercent * factor;
                double archiveBase = rarPercent * factor;
                double otherBase = otherPercent * factor;
            

                // The argument order follows updateProgressBars: music, books, docs, images,
                // video, software, archives, other, then the unused share.
                updateProgressBars(
                    musicBase, bookBase, docBase, imageBase, videoBase, softwareBase, archiveBase, otherBase, remainPercent
                );
            }
        } catch (Exception e) {
            DebugLog2.debug("ModernGridHomeFragment", "Failed to update progress bar: " + e.getMessage());
        }
    }

    private void updateProgressBars(double audio, double books, double doc, double image, double video,
                                    double software, double archive, double other, double unused) {
        // Find progress bar views and update their weights
        if (cardAllFiles == null) return;

        // All nine segments are looked up inside the all-files card; setWeight skips any that are
        // not found.
        View progressAudio = cardAllFiles.findViewById(R.id.progress_audio);
        View progressBooks = cardAllFiles.findViewById(R.id.progress_books);
        View progressDoc = cardAllFiles.findViewById(R.id.progress_doc);
        View progressImage = cardAllFiles.findViewById(R.id.progress_image);
        View progressVideo = cardAllFiles.findViewById(R.id.progress_video);
        View progressSoftware = cardAllFiles.findViewById(R.id.progress_software);
        View progressArchive = cardAllFiles.findViewById(R.id.progress_archive);
        View progressOther = cardAllFiles.findViewById(R.id.progress_other);
        View progressUnused = cardAllFiles.findViewById(R.id.progress_unused);

        // Helper to set weight and handle minimum display
        // If value > 0 but < 0.5, set to 0.5 to make it more visible
        // If value is 0, keep it 0
        setWeight(progressAudio, audio > 0 ? Math.max(audio, 0.5) : 0);
        // Weights are relative within the LinearLayout, so the values need not add up to 100. The
        // floors make tiny segments visible and slightly shrink the rest; for example, an unused
        // share of 0 still gets weight 1.0.
        setWeight(progressBooks, books > 0 ? Math.max(books, 0.5) : 0);
        setWeight(progressDoc, doc > 0 ? Math.max(doc, 0.5) : 0);
        setWeight(progressImage, image > 0 ? Math.max(image, 0.5) : 0);
        setWeight(progressVideo, video > 0 ? Math.max(video, 0.5) : 0);
        setWeight(progressSoftware, software > 0 ? Math.max(software, 0.5) : 0);
        setWeight(progressArchive, archive > 0 ? Math.max(archive, 0.5) : 0);
        setWeight(progressOther, other > 0 ? Math.max(other, 0.5) : 0);
        // Ensure unused section takes remaining space (at least 1% to be visible)
        setWeight(progressUnused, Math.max(unused, 1.0));
    }

    /**
     * Only views whose layout params are LinearLayout.LayoutParams are changed. setLayoutParams is
     * called again so that the new weight triggers a relayout.
     */
    private void setWeight(View view, double weight) {
        if (view == null) return;
        LinearLayout.LayoutParams params = null;
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.weight = (float) weight;
            view.setLayoutParams(params);
        }
    }

    /**
     * 使用当前设置初始化卡片绑定
     */
    private void refreshCards() {
        // Uses the shared TvSettingsModel instance. If that is null, renderCards returns without
        // binding and cardsInitialized stays false.
        TvSettingsModel tvSettings = TvSettingsModel.getInstance();
        renderCards(tvSettings, true);
    }

    /**
     * Card description whose key is the shared identifier: it becomes the view tag, the click
     * action and the saved focus key.
     */
    public static class CardItem {

        private int iconRes;
        private String title;
        private String key;
        /**
         * A value of 0 makes bindCard leave the container background as the layout defines it.
         */
        private int backgroundRes;
        private boolean visible = true; // 默认显示

        public CardItem(int iconRes, String title, String key, int backgroundRes) {
            this.iconRes = iconRes;
            this.title = title;
            this.key = key;
            this.backgroundRes = backgroundRes;
        }

        public String getKey() {
            return key;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

    }

    private boolean isNavigationCard(View cardView) {
        // Used only by the up-key handler in bindCard.
        return cardView == cardAllFiles || cardView == cardAudio || cardView == cardVideo;
    }



}
