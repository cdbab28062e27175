/*
 * Builds and runs a full-screen, focusable popup for the video player. A row of header buttons
 * sits along the top, and each button has its own drop-down MenuWrapper list beneath it. The menus
 * are resolution, playback speed, subtitles, audio tracks, and a final "other" options menu. The
 * subtitle and audio menus appear only when the video or subtitle controller has content for them.
 * showPlayMenu is the only way in: it runs the private constructor, which decides the layout and
 * builds the views, then fills in the remaining fields, then calls initMenus to fill each
 * wrapper's adapter from MoviePopupMenus, and finally shows the popup. Item clicks are routed by
 * menu identity to PlayMenuListener, whose boolean result decides whether the popup closes.
 */
package com.melverel.box.video.play;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.TvSettingsModel;
import com.melverel.box.androidclient.movie.model.MovieSrtItem;
import com.melverel.box.view.MenuWrapper;

import app.player2.VideoItem;
import app.files2.MediaUtil;
import app.movie.popup.MoviePopupMenus;
import app.settings.UserSettings;
import app.util2.ResourceUtil;
import movie.subtitle.SubtitleListResponse;
import player.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Header positions are held in static fields, so every instance shares them, and each construction
 * overwrites them for its own video.
 */
public class PlayMenuPopup extends PopupWindow {

    /**
     * Set by showPlayMenu after construction; every item click goes through it, so it must be set
     * before any menu is shown.
     */
    private PlayMenuListener listener;
    private VideoPlayOnline video;
    private SubtitleController player;
    /**
     * Assigned only in showPlayMenu after the constructor returns; loadSpeedMenu reads it, so the
     * speed menu can be loaded only from initMenus, not from the constructor.
     */
    private Context context;
    /**
     * When false, the other menu gets an extra item for choosing the player; it is read in
     * loadOptionMenu, so it must be set before initMenus runs.
     */
    private boolean playerSwitchable;

    /**
     * Field initializers such as menuTitles, clickListener and keyListener run after super() and
     * before this body, so they are ready when the loop below uses them.
     */
    private PlayMenuPopup(View contentView, int width, int height, Activity activity, SubtitleController the_player, VideoPlayOnline the_video, String pickCode) {
        super(contentView, width, height, true);
        player = the_player;
        video = the_video;
        // player must already be assigned here because hasSubtitles reads it; this call sets the
        // static menuCount that sizes the arrays just below.
        updateMenuLayout(video);

        panelView = contentView;
        menuAdapters = new MoviePopupMenus(activity, pickCode);

        menuButtonViews = new View[menuCount];
        menuItemLayouts = new View[menuCount];
        menuWrappers = new MenuWrapper[menuCount];
        ViewGroup menuHead = (LinearLayout) contentView.findViewById(R.id.menu_head);
        ViewGroup wrapper = (FrameLayout) contentView.findViewById(R.id.menu_wrapper);

        String[] speedItems = activity.getResources().getStringArray(R.array.speed_items);

        // The saved speed index is used directly as an index into speed_items, so it must lie
        // within that array; loadSpeedMenu later uses the same index for focus.
        int speedselect = TvSettingsModel.getInstance().getVideoPlaySpeedIndex();
        String speedDesc = speedItems[speedselect];
        // The resolution header shows the selected stream's definition name, such as the current
        // quality. It falls back to the generic resolution label when there is no video, no
        // selected URL, or an empty name.
        VideoPlayOnline.VideoUrls selectedUrl = video!=null ? video.getSelectedUrl() : null;
        String resolutionDesc = selectedUrl!=null ? selectedUrl.getDefName() : null;
        if(!TextUtils.isEmpty(resolutionDesc)){
            menuTitles.add(resolutionDesc);
        }else {
            menuTitles.add(activity.getString(R.string.video_menu_item_resolution));
        }
        // Titles are added in the order resolution, speed, subtitles, audio tracks, other. This
        // must match the index order that updateMenuLayout assigns, or a header would open the
        // wrong list.
        if(isSpeedSupported())
        menuTitles.add(activity.getString(R.string.video_menu_item_speed, speedDesc));
        if(hasSubtitles())
        menuTitles.add(activity.getString(R.string.video_menu_item_srt));
        if(hasAudioTracks(video))
        menuTitles.add(activity.getString(R.string.video_menu_item_audio_tracks));
        menuTitles.add(activity.getString(R.string.video_menu_item_other));

        // The number of titles equals menuCount only because each condition here mirrors a branch
        // in updateMenuLayout; if they differ, menuTitles.get(i) reads past the end.
        for (int i = 0; i < menuCount; i++) {
            menuButtonViews[i] = View.inflate(contentView.getContext(), R.layout.menubutton_of_playmenu, null);
            menuHead.addView(menuButtonViews[i]);
            View item = menuButtonViews[i].findViewById(R.id.item_layout);
            MediaUtil.setViewsNotFocusable(item);
            menuItemLayouts[i] = item;
            ((TextView) item.findViewById(R.id.item_text)).setText(menuTitles.get(i));
            // The header's index is stored as a String; selectItemFromView parses it back to find
            // which wrapper to open.
            menuItemLayouts[i].setTag(String.valueOf(i));
            menuItemLayouts[i].setOnClickListener(clickListener);

            View view = View.inflate(contentView.getContext(), R.layout.menuwrapper_of_playmenu, null);
            wrapper.addView(view);
            // Each wrapper starts hidden; showMenu makes exactly one of them visible at a time.
            menuWrappers[i] = view.findViewWithTag("menuwrapper");
            menuWrappers[i].setVisibility(View.INVISIBLE);
            menuWrappers[i].setOnKeyListener(keyListener);
            // Left and right neighbours wrap around. With menuCount 4, wrapper 0 has left 3 and
            // right 1, and wrapper 3 has right 0. keyListener reads these tags to move between
            // menus.
            menuWrappers[i].setTag(R.id.key_left_item, i == 0 ? menuCount - 1 : i - 1);
            menuWrappers[i].setTag(R.id.key_right_item, i == menuCount - 1 ? 0 : i + 1);
        }
    }

    /**
     * One title per header, filled in the constructor in header order.
     */
    private ArrayList<String> menuTitles = new ArrayList<>();

    /**
     * Defaults for the full five-menu layout; updateMenuLayout replaces them before the arrays are
     * sized.
     */
    private static int menuCount = 5;
    private static int resolutionIndex = 0;
    private static int speedIndex = 1;
    private static int subtitleIndex = 2;
    private static int audioTrackIndex = 3;
    private static int playModeIndex = 4;

    private MoviePopupMenus menuAdapters;
    private View[] menuButtonViews;
    private View[] menuItemLayouts;
    private MenuWrapper[] menuWrappers;
    private View panelView;

    /**
     * Maps the saved aspect-ratio setting 0 to 4 to its label. Any other value keeps the
     * original-scale label set before the switch.
     */
    private static String scaleSizeText(int scaleSizeIndex) {
        String subtitle = ResourceUtil.getString(R.string.video_origin_scale);
        switch (scaleSizeIndex) {
            case 0:
                subtitle = ResourceUtil.getString(R.string.video_origin_scale);
                break;
            case 1:
                subtitle = ResourceUtil.getString(R.string.video_auto_fullscreen);
                break;
            case 2:
                subtitle = ResourceUtil.getString(R.string.video_scale_1_1);
                break;
            case 3:
                subtitle = ResourceUtil.getString(R.string.video_scale_4_3);
                break;
            case 4:
                subtitle = ResourceUtil.getString(R.string.video_scale_16_9);
                break;
        }
        return subtitle;
    }

    /**
     * Maps play modes 0 to 3 to list, single loop, list loop and single. Any other value returns
     * the video_origin_scale string assigned first.
     */
    private static String playModeText(int type) {
        String subtitle = ResourceUtil.getString(R.string.video_origin_scale);
        switch (type) {
            case 0:
                subtitle = ResourceUtil.getString(R.string.playmode_list);
                break;
            case 1:
                subtitle = ResourceUtil.getString(R.string.playmode_single_loop);
                break;
            case 2:
                subtitle = ResourceUtil.getString(R.string.playmode_list_loop);
                break;
            case 3:
                subtitle = ResourceUtil.getString(R.string.playmode_single);
                break;
        }

        return subtitle;
    }

    /**
     * Loaders for absent menus are skipped by the same checks the layout used. Those menus are
     * parked at index 0, so running their loader would replace the resolution adapter in wrapper
     * 0.
     */
    private void initMenus() {
        if(hasAudioTracks(video)) {
            loadAudioTracks();
        }

        loadResolutionMenu();
        if(isSpeedSupported())
        loadSpeedMenu();
        if(hasSubtitles())
        loadSubtitleMenu();

        loadOptionMenu();

        // Dispatches by comparing the clicked adapter against each MoviePopupMenus instance, so
        // each wrapper must hold the adapter its loader set.
        menuAdapters.setOnItemClickListener(new MoviePopupMenus.OnItemClickListener() {
            @Override
            public void onItemClick(MoviePopupMenus.BaseMenu menu, int position) {
                // Starts at true so that a click from any menu not matched below closes the popup.
                boolean dismiss = true;
                if (menu == menuAdapters.getResolutionMenu()) {
                    VideoPlayOnline.VideoUrls urls = (VideoPlayOnline.VideoUrls) menu.getItem(position).getValue();
                    dismiss = listener.onResolutionSelected(urls);
                } else if (menu == menuAdapters.getLastPlayMenu()) {
                    VideoItem track = (VideoItem) menu.getItem(position).getValue();
                    dismiss = listener.onAudioTrackSelected(track);
                } else if (menu == menuAdapters.getSizeMenu()) {
                    dismiss = listener.onPlaySourceSelected(menuAdapters.getSizeMenu().getItem(position));
                } else if (menu == menuAdapters.getSrtMenu()) {
                    dismiss = listener.onSubtitleSelected(menuAdapters.getSrtMenu().getItem(position));
                    // Turning subtitles on or off changes the list: the sync item and file entries
                    // exist only while enabled. The menu is rebuilt and reopened at item 0, and
                    // the popup stays open even if the listener asked to close.
                    if(menuAdapters.getSrtMenu().getItem(position).getOwner()== MenuItem.Option.SRT_ONOFF){
                        loadSubtitleMenu();
                        showMenu(subtitleIndex, 0);
                        dismiss = false;
                    }
                } else if (menu == menuAdapters.getOtherMenu()) {
                    MenuItem item = menuAdapters.getOtherMenu().getItem(position);
                    // A play-mode click advances to the next mode, cycling 0→1→2→3→0. For example,
                    // saved mode 2 (list loop) produces index 3 with the single label. An unknown
                    // saved mode falls through with index 0 and the origin-scale label.
                    if (item.getOwner() == MenuItem.Option.PLAYMODE) {

                        int index = 0;
                        String subtitle = ResourceUtil.getString(R.string.video_origin_scale);
                        switch (TvSettingsModel.getInstance().getVideoPlayMode()) {
                            case 0:
                                subtitle = ResourceUtil.getString(R.string.playmode_single_loop);
                                index = 1;
                                break;
                            case 1:
                                subtitle = ResourceUtil.getString(R.string.playmode_list_loop);
                                index = 2;
                                break;
                            case 2:
                                subtitle = ResourceUtil.getString(R.string.playmode_single);
                                index = 3;
                                break;
                            case 3:
                                subtitle = ResourceUtil.getString(R.string.playmode_list);
                                index = 0;
                                break;
                        }
                        // The row's subtitle is changed right away. The new mode is only handed to
                        // the listener; this popup writes no setting itself.
                        item.setSubtitle(subtitle);
                        dismiss = listener.onOptionSelected(new MenuItem(MenuItem.Option.PLAYMODE, subtitle, index));
                        // Play mode is item 0 because loadOptionMenu adds it first; changing that
                        // order would refresh the wrong row.
                        menuAdapters.getOtherMenu().notifyItemChanged(0);
                    } else if (item.getOwner() == MenuItem.Option.SCALE_SIZE) {
                        String subtitle = ResourceUtil.getString(R.string.video_origin_scale);
                        int index = 0;
                        // The aspect ratio cycles 0→1→2→3→4→0. For example, saved value 4 (16:9)
                        // yields index 0 with the original-scale label.
                        int scaleSizeIndex = UserSettings.getInstance().getAspectRatio();
                        switch (scaleSizeIndex) {
                            case 0:
                                subtitle = ResourceUtil.getString(R.string.video_auto_fullscreen);
                                index = 1;
                                break;
                            case 1:
                                subtitle = ResourceUtil.getString(R.string.video_scale_1_1);
                                index = 2;
                                break;
                            case 2:
                                subtitle = ResourceUtil.getString(R.string.video_scale_4_3);
                                index = 3;
                                break;
                            case 3:
                                subtitle = ResourceUtil.getString(R.string.video_scale_16_9);
                                index = 4;
                                break;
                            case 4:
                                subtitle = ResourceUtil.getString(R.string.video_origin_scale);
                                index = 0;
                                break;
                        }
                        item.setSubtitle(subtitle);
                        dismiss = listener.onOptionSelected(new MenuItem(MenuItem.Option.SCALE_SIZE, subtitle, index));
                        // Scale size is item 1, the second entry added in loadOptionMenu.
                        menuAdapters.getOtherMenu().notifyItemChanged(1);
                    } else {
                        dismiss = listener.onOptionSelected(item);
                    }

                } else if (menu == menuAdapters.getDefaultMenu()) {
                    MenuItem item = menuAdapters.getDefaultMenu().getItem(position);
                    dismiss = listener.onOptionItemSelected(item);
                } else if (menu == menuAdapters.getExtraMenu()) {
                    MenuItem item = menuAdapters.getExtraMenu().getItem(position);
                    // The extra menu holds the speed list built by loadSpeedMenu.
                    dismiss = listener.onSpeedSelected(item);
                }

                // The listener's return value decides whether the popup closes. Only the subtitle
                // on/off case above overrides it.
                if (dismiss) {
                    dismiss();
                }
            }
        });
    }


    /**
     * Fills the audio-track wrapper with one entry per track, labelled by its title and carrying
     * the VideoItem as its value for the click handler.
     */
    private void loadAudioTracks() {
        if (video == null) {
            return;
        }
        // Guards against an index outside the wrappers array; with the current layouts it always
        // lies inside.
        if (audioTrackIndex < 0 || audioTrackIndex >= menuCount) {
            //no audio track;
            return;
        }
        List<VideoItem> tracks = video.getTracks();
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        List<MenuItem<VideoItem>> menuItems = new ArrayList<MenuItem<VideoItem>>();
        for (VideoItem track : tracks) {
            MenuItem<VideoItem> item = new MenuItem<VideoItem>(track.title);
            item.withValue(track);
            menuItems.add(item);
        }
        // Attaches the adapter before filling it, then calls notifyDataSetChanged so the list
        // redraws with the tracks.
        menuWrappers[audioTrackIndex].setAdapter(menuAdapters.getLastPlayMenu());
        menuAdapters.getLastPlayMenu().setItems(menuItems);
        menuAdapters.getLastPlayMenu().notifyDataSetChanged();
    }

    /**
     * Chooses menuCount and each menu's header position from which optional menus exist. Present
     * menus keep the order resolution, speed, subtitles, audio, other. For example, with no audio
     * track but with subtitles: 4 menus, resolution 0, speed 1, subtitles 2, other 3. Absent menus
     * are set to 0.
     */
    private void updateMenuLayout(VideoPlayOnline the_video){
        if(hasAudioTracks(the_video) && isSpeedSupported() && hasSubtitles()) {
            //默认布局
            menuCount = 5;
            resolutionIndex = 0;
            speedIndex = 1;
            subtitleIndex = 2;
            audioTrackIndex = 3;
            playModeIndex = 4;
        }else if(!hasAudioTracks(the_video) && isSpeedSupported() && hasSubtitles()){
            //少1个：音轨
            menuCount = 4;
            audioTrackIndex = 0;
            resolutionIndex = 0;
            speedIndex = 1;
            subtitleIndex = 2;
            playModeIndex = 3;
        }else if(hasAudioTracks(the_video) && !isSpeedSupported() && hasSubtitles()){
            //少1个：倍速
            menuCount = 4;
            speedIndex = 0;
            resolutionIndex = 0;
            subtitleIndex = 1;
            audioTrackIndex = 2;
            playModeIndex = 3;
        }else if(hasAudioTracks(the_video) && isSpeedSupported() && !hasSubtitles()){
            //少1个：字幕
            menuCount = 4;
            subtitleIndex = 0;
            resolutionIndex = 0;
            speedIndex = 1;
            audioTrackIndex = 2;
            playModeIndex = 3;
        }else if(!hasAudioTracks(the_video) && !isSpeedSupported() && hasSubtitles()){
            //少2个：音轨、倍速
            menuCount = 3;
            audioTrackIndex = 0;
            speedIndex = 0;
            resolutionIndex = 0;
            subtitleIndex = 1;
            playModeIndex = 2;
        }else if(hasAudioTracks(the_video) && !isSpeedSupported() && !hasSubtitles()){
            //少2个：字幕、倍速
            menuCount = 3;
            speedIndex = 0;
            subtitleIndex = 0;
            resolutionIndex = 0;
            audioTrackIndex = 1;
            playModeIndex = 2;
        }else if(!hasAudioTracks(the_video) && isSpeedSupported() && !hasSubtitles()){
            //少2个：字幕、音轨
            menuCount = 3;
            audioTrackIndex = 0;
            subtitleIndex = 0;
            resolutionIndex = 0;
            speedIndex = 1;
            playModeIndex = 2;
        }else if(!hasAudioTracks(the_video) && !isSpeedSupported() && !hasSubtitles()){
            //少3个：字幕、音轨、倍速
            menuCount = 2;
            audioTrackIndex = 0;
            speedIndex = 0;
            subtitleIndex = 0;
            resolutionIndex = 0;
            playModeIndex = 1;
        }
    }

    /**
     * Builds the options list in a fixed order. Play mode and scale size must stay at positions 0
     * and 1 because the click handler refreshes those positions by number.
     */
    private void loadOptionMenu() {
        if (playModeIndex < 0 || playModeIndex >= menuCount) {
            //no option;
            return;
        }
        // Each loader attaches its own MoviePopupMenus adapter to its wrapper; onItemClick later
        // identifies the menu by that same adapter.
        menuWrappers[playModeIndex].setAdapter(menuAdapters.getOtherMenu());
        List<MenuItem> items = new ArrayList<MenuItem>();

        // The play-mode and scale rows show the current setting as their subtitle, using the same
        // label tables the click handler cycles through.
        String playmode = playModeText(TvSettingsModel.getInstance().getVideoPlayMode());
        MenuItem playModeItem = new MenuItem(MenuItem.Option.PLAYMODE, ResourceUtil.getString(R.string.video_menu_item_playmode), playmode);
        items.add(playModeItem);

        String scalesize = scaleSizeText(UserSettings.getInstance().getAspectRatio());
        MenuItem scaleSizeItem = new MenuItem(MenuItem.Option.SCALE_SIZE, ResourceUtil.getString(R.string.video_menu_item_scale), scalesize);
        items.add(scaleSizeItem);

        MenuItem systemTimeItem = new MenuItem(MenuItem.Option.VIDEO_SYSTEM_TIME, ResourceUtil.getString(R.string.video_option_show_system_time), ResourceUtil.getString(TvSettingsModel.getInstance().isVideoShowSystemTime() ? R.string.on : R.string.off));
        items.add(systemTimeItem);
        MenuItem playTimeItem = new MenuItem(MenuItem.Option.VIDEO_PLAY_TIME, ResourceUtil.getString(R.string.video_option_show_play_time), ResourceUtil.getString(TvSettingsModel.getInstance().isVideoShowPlayTime() ? R.string.on : R.string.off));
        items.add(playTimeItem);
        MenuItem progressItem = new MenuItem(MenuItem.Option.VIDEO_BOTTOM_PROGRESS, ResourceUtil.getString(R.string.video_option_bottom_progress), ResourceUtil.getString(TvSettingsModel.getInstance().isVideoBottomProgress() ? R.string.on : R.string.off));
        items.add(progressItem);

        // The rotation entry is offered only while VideoView.hardwareActive is true at load time.
        if (VideoView.hardwareActive)
            items.add(new MenuItem(MenuItem.Option.ROTATE, ResourceUtil.getString(R.string.video_option_rotation), -1));

        // The player-choice entry appears only when the popup is not player-switchable. Its
        // subtitle shows whether the local player or the system player is set.
        if(!playerSwitchable) {
            boolean isVideoPlayerLocal = UserSettings.getInstance().isVideoPlayerLocal();
            MenuItem playerSettingsItem = new MenuItem(MenuItem.Option.VIDEO_PLAYER, ResourceUtil.getString(R.string.player_settings2), ResourceUtil.getString(isVideoPlayerLocal ? R.string.video_yyw_player : R.string.video_system_player));
            items.add(playerSettingsItem);
        }

        menuAdapters.getOtherMenu().setItems(items);
    }

    /**
     * Fills the resolution list from the video's sorted URLs and highlights the one currently
     * playing.
     */
    private void loadResolutionMenu() {
        if (resolutionIndex < 0 || resolutionIndex >= menuCount) {
            //no resolution;
            return;
        }
        // The adapter is attached before the null-video check, so the first header still opens an
        // (empty) list when there is no video.
        menuWrappers[resolutionIndex].setAdapter(menuAdapters.getResolutionMenu());
        if (video == null) {
            return;
        }

        // A null URL list leaves whatever items the adapter already had.
        List<VideoPlayOnline.VideoUrls> urls = video.getSortedUrls();
        if (urls != null) {
            List<MenuItem<VideoPlayOnline.VideoUrls>> menuUrls = new ArrayList<MenuItem<VideoPlayOnline.VideoUrls>>();
            for (VideoPlayOnline.VideoUrls url : urls) {
                MenuItem<VideoPlayOnline.VideoUrls> item = new MenuItem<VideoPlayOnline.VideoUrls>(url.getDefName());
                item.withValue(url);
                menuUrls.add(item);
            }
            menuAdapters.getResolutionMenu().setItems(menuUrls);
        }
        // Selection matches by definition, so the entry whose stream has the same definition as
        // the current one is marked.
        if (video.getSelectedUrl() != null) {
            menuAdapters.getResolutionMenu().selectByDefinition(video.getSelectedUrl().getDefinition());
        }
    }

    /**
     * Builds seven fixed speed entries from 0.5x to 2x and focuses the saved one.
     */
    private void loadSpeedMenu() {
        if (speedIndex < 0 || speedIndex >= menuCount) {
            //no speed;
            return;
        }
        menuWrappers[speedIndex].setAdapter(menuAdapters.getExtraMenu());
        // speed_items must hold at least seven labels; entries 0 to 6 are paired in order with the
        // speed values below.
        String[] speedItems = context.getResources().getStringArray(R.array.speed_items);
        List<MenuItem> speeds = new ArrayList<MenuItem>();
        speeds.add(new MenuItem(MenuItem.Option.SPEED_0_5, speedItems[0], "0.5"));
        speeds.add(new MenuItem(MenuItem.Option.SPEED_0_75, speedItems[1], "0.75"));
        speeds.add(new MenuItem(MenuItem.Option.SPEED_1, speedItems[2], "1"));
        speeds.add(new MenuItem(MenuItem.Option.SPEED_1_25, speedItems[3], "1.25"));
        speeds.add(new MenuItem(MenuItem.Option.SPEED_1_5, speedItems[4], "1.5"));
        speeds.add(new MenuItem(MenuItem.Option.SPEED_1_75, speedItems[5], "1.75"));
        speeds.add(new MenuItem(MenuItem.Option.SPEED_2, speedItems[6], "2"));
        menuAdapters.getExtraMenu().setItems(speeds);
        // Focus uses the saved speed index, the same one used for the header title, so header and
        // focused row agree.
        int speedselect = TvSettingsModel.getInstance().getVideoPlaySpeedIndex();
        menuAdapters.getExtraMenu().setFocusPosition(speedselect);
    }

    /**
     * Rebuilds the subtitle list from the controller's current state. It is called at startup and
     * again after each on/off toggle.
     */
    private void loadSubtitleMenu() {
        if (subtitleIndex < 0 || subtitleIndex >= menuCount) {
            //no srt
            return;
        }
        // Checked again here because the click handler also calls this method.
        if(!hasSubtitles()) return;
        SubtitleListResponse response = player.getSrtList();
        ArrayList<MenuItem<MovieSrtItem>> sub_item_list = new ArrayList<MenuItem<MovieSrtItem>>();

        MenuItem<MovieSrtItem> srt_item;
        // With at least one subtitle file, item 0 is the on/off switch. Its index is 1 when
        // enabled and 0 when disabled, and its subtitle text matches.
        if (response.getItems().size() > 0) {
            {//无字幕/字幕开关
                srt_item = new MenuItem<MovieSrtItem>(MenuItem.Option.SRT_ONOFF, ResourceUtil.getString(R.string.video_srt_display_title));
                srt_item.setIndex(player.isEnabled() ? 1 : 0);
                srt_item.setSubtitle(player.isEnabled() ? ResourceUtil.getString(R.string.video_srt_is_on) : ResourceUtil.getString(R.string.video_srt_is_off));
                srt_item.withValue(new MovieSrtItem());
                sub_item_list.add(0, srt_item);
            }

            // Only while enabled, a sync entry goes at position 1, followed by one entry per file.
            if(player.isEnabled()){//字幕同步
                srt_item = new MenuItem<MovieSrtItem>(MenuItem.Option.SRT_SYNC_SET, ResourceUtil.getString(R.string.video_subtitle_sync_failed));
                srt_item.withValue(new MovieSrtItem());
                sub_item_list.add(1,srt_item);

                for (MovieSrtItem item : response.getItems()) {
                    String sub_title = item.getSrt_languate();
                    String sub_des = item.getSrt_title();
                    // A language tag is shown in brackets before the title. For example, language
                    // "en" and title "Movie" gives "[en]Movie".
                    if (!TextUtils.isEmpty(sub_title)) {
                        sub_des = "[" + sub_title + "]" + sub_des;
                    }
                    srt_item = new MenuItem<MovieSrtItem>(MenuItem.Option.SRT_FILENAME, sub_des);
                    srt_item.withValue(item);
                    sub_item_list.add(srt_item);
                }
            }

        } else {
            //无字幕
            srt_item = new MenuItem<MovieSrtItem>(MenuItem.Option.SRT_NONE, ResourceUtil.getString(R.string.video_no_subtitle));
            srt_item.withValue(new MovieSrtItem());
            sub_item_list.add(0, srt_item);
        }

        //找出当前加载字幕id 定位 item
        String sid = player.getSrtLines() != null ? player.getSrtLines().getSubtitleKey() : "//";

        // sid comes from the currently loaded subtitle lines, or "//" when none are loaded. The
        // first row whose value has an equal sid gets focus; if none matches, fous_p stays -1 and
        // no focus is set.
        int fous_p = -1;
        for (int i = 0; i < sub_item_list.size(); i++) {
            if (sid.equals(sub_item_list.get(i).getValue().getSrt_sid())) {
                fous_p = i;
                break;
            }
        }

        menuWrappers[subtitleIndex].setAdapter(menuAdapters.getSrtMenu());

        // Every row except the last gets a divider. For example, enabled with two files gives four
        // rows, and dividers on the first three.
        for (int i = 0; i < sub_item_list.size() - 1; i++) {
            sub_item_list.get(i).withDividerVisible(true);
        }

        menuAdapters.getSrtMenu().setItems(sub_item_list);
        if (fous_p >= 0) menuAdapters.getSrtMenu().setFocusPosition(fous_p);
    }

    /**
     * Reads the header index stored as a String tag in the constructor and opens that menu,
     * passing -1 to MenuWrapper.selectItem.
     */
    private void selectItemFromView(View v) {
        showMenu(Integer.parseInt((String) v.getTag()), -1);
    }

    /**
     * Opens the menu in a posted Runnable rather than inline, so it runs on a later turn of the
     * current thread's Looper. On the first call from showPlayMenu, this comes after
     * showAtLocation. new Handler() needs a Looper on the calling thread.
     */
    private void onItemClicked(final View v) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                selectItemFromView(v);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            onItemClicked(v);
        }
    };

    /**
     * Only ACTION_DOWN is handled. Left and right move to the neighbour menu stored in the
     * wrapper's tags and consume the key; everything else returns false and passes on.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
            if (isKeyDown) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // A missing tag leaves the key unconsumed, so normal focus handling applies.
                    Object tagObject = v.getTag(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? R.id.key_right_item : R.id.key_left_item);
                    if (tagObject == null) return false;
                    int menuIndex = (Integer) tagObject;
                    showMenu(menuIndex, -1);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dismiss();
                }
            }
            return false;
        }
    };

    /**
     * Centres the wrapper horizontally under its header button in window coordinates. For example,
     * a button at x 300 with width 100 and a 300-wide wrapper gives 300 - (300 - 100) / 2 = 200,
     * so the wrapper spans 200 to 500 and centres on 350. The division rounds down.
     */
    private void alignWrapper(View viewButtonItem, View wrapper) {
        final int[] locationInWindow = new int[2];
        viewButtonItem.getLocationInWindow(locationInWindow);
        int btn_width = viewButtonItem.getWidth();
        int wrapper_width = wrapper.getWidth();
        wrapper.setTranslationX(locationInWindow[0] - (wrapper_width - btn_width) / 2);
    }

    /**
     * Shows exactly one wrapper, the one at menuIndex, and marks its header as selected; all other
     * wrappers are hidden. An out-of-range menuIndex hides them all.
     */
    private void showMenu(int menuIndex, int wrapperSelectIndex) {
        for (int i = 0; i < menuCount; i++) {
            // Header items are set non-focusable on every call, so key focus stays in the visible
            // wrapper list.
            menuItemLayouts[i].setFocusable(false);
            if (i == menuIndex) {
                menuItemLayouts[i].setSelected(true);
                alignWrapper(menuItemLayouts[i], menuWrappers[i]);
                menuWrappers[i].setVisibility(View.VISIBLE);
                menuWrappers[i].selectItem(wrapperSelectIndex);
            } else {
                menuItemLayouts[i].setSelected(false);
                menuWrappers[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens the speed menu. The length check avoids indexing past the header arrays when
     * speedIndex is outside them.
     */
    public void selectDefaultItem() {
        if(menuItemLayouts == null || menuItemLayouts.length<=speedIndex) return;
        showMenu(speedIndex, -1);
    }

    /**
     * Inflates the panel at screen size, builds the popup, and sets the fields initMenus depends
     * on before calling it. It then shows the popup centred over the activity's decor view and
     * opens the first menu.
     */
    public static PlayMenuPopup showPlayMenu(Activity activity,
                                             VideoPlayOnline video,
                                             String pickCode,
                                             SubtitleController player,
                                             PlayMenuListener listener,
                                             boolean  playerSwitchable) {
        int resId = R.layout.layout_of_movie_panel_window;
        View panelView = activity.getLayoutInflater().inflate(resId, null);
        int screenWidth = (int) MediaUtil.getScreenWidth(activity);
        int screenHeight = (int) MediaUtil.getScreenHeight(activity);
        // The constructor already sets video and player; context, listener and playerSwitchable
        // exist only after these assignments.
        PlayMenuPopup playMenuPopup = new PlayMenuPopup(panelView, screenWidth, screenHeight, activity, player, video, pickCode);
        playMenuPopup.context = activity;
        playMenuPopup.video = video;
        playMenuPopup.player = player;
        playMenuPopup.listener = listener;
        playMenuPopup.playerSwitchable = playerSwitchable;
        // Must follow the field assignments above: loadSpeedMenu needs context, loadOptionMenu
        // reads playerSwitchable, and clicks use listener.
        playMenuPopup.initMenus();
        playMenuPopup.setOutsideTouchable(true);
        playMenuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        playMenuPopup.update();
        playMenuPopup.setTouchable(true);
        playMenuPopup.setFocusable(true);
        playMenuPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        playMenuPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Simulates a click on header 0, the resolution menu, so the popup opens with that list
        // shown. The click goes through onItemClicked and so runs on a later Looper turn.
        playMenuPopup.clickListener.onClick(playMenuPopup.menuItemLayouts[0]);
        return playMenuPopup;
    }

    /**
     * Takes the video as a parameter so it can be checked before the video field is used. It
     * treats a null video, null tracks or an empty track list as having no audio tracks.
     */
    private boolean hasAudioTracks(VideoPlayOnline video) {
        boolean has = false;
        if (video != null) {
            List<VideoItem> tracks = video.getTracks();
            has = tracks != null && !tracks.isEmpty();
        }
        return has;
    }

    /**
     * Each callback returns true to close the popup after handling the choice, or false to keep it
     * open.
     */
    public interface PlayMenuListener {
        boolean onResolutionSelected(VideoPlayOnline.VideoUrls urls);

        boolean onSpeedSelected(MenuItem item);

        boolean onSubtitleSelected(MenuItem<MovieSrtItem> item);

        boolean onAudioTrackSelected(VideoItem track);

        boolean onOptionItemSelected(MenuItem item);

        boolean onPlaySourceSelected(MenuItem item);

        boolean onOptionSelected(MenuItem item);

    }

    /**
     * Always returns true, so the speed menu is part of every layout.
     */
    private boolean isSpeedSupported() {
        return true;
    }

    /**
     * Null-safe: with no subtitle controller, the subtitle menu is left out of the layout.
     */
    private boolean hasSubtitles() {
        return player!=null && player.hasSrtList();
    }
}
