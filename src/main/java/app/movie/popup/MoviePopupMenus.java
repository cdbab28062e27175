/*
 * Builds the popup menu adapters for a movie player screen: resolution, last-play, size, subtitle,
 * other, default and extra menus, all created together in the constructor. Each menu is a
 * non-static inner class over MenuAdapter, so all of them share the single OnItemClickListener
 * held here. A click is reported as the menu instance plus the clicked position, which lets one
 * listener tell the menus apart. Callers fill each menu through its getter and register the
 * listener. Clicks that arrive before a listener is set are dropped.
 */
package app.movie.popup;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.movie.model.MovieSrtItem;
import com.melverel.box.video.play.VideoPlayOnline.VideoUrls;

import app.files2.MediaUtil;
import player.menu.MenuAdapter;
import player.menu.MenuAdapter.ItemHolder;
import player.menu.MenuItem;
import app.player2.VideoItem;
import app.util2.ResourceUtil;

public class MoviePopupMenus {


    /**
     * Every menu is created eagerly against the same activity, so none of the getters returns null
     * once construction finishes.
     */
    public MoviePopupMenus(Activity activity, String pickCode) {
        this.pickCode = pickCode;
        resolutionMenu = new ResolutionMenu(activity);
        lastPlayMenu = new LastPlayMenu(activity);
        sizeMenu = new SizeMenu(activity);
        srtMenu = new SrtMenu(activity);
        otherMenu = new OtherMenu(activity);
        defaultMenu = new DefaultMenu(activity);
        extraMenu = new ExtraMenu(activity);
    }

    //清晰度选择
    private ResolutionMenu resolutionMenu;
    //上次播放选择
    private LastPlayMenu lastPlayMenu;
    private SizeMenu sizeMenu;
    //字幕选择
    private SrtMenu srtMenu;
    private OtherMenu otherMenu;
    //默认菜单
    private DefaultMenu defaultMenu;
    private ExtraMenu extraMenu;

    /**
     * Only LastPlayMenu.selectLastPlay reads this, as the key for looking up the stored index.
     */
    private String pickCode;


    public LastPlayMenu getLastPlayMenu() {
        return lastPlayMenu;
    }

    public SrtMenu getSrtMenu() {
        return srtMenu;
    }


    public OtherMenu getOtherMenu() {
        return otherMenu;
    }

    public ResolutionMenu getResolutionMenu() {
        return resolutionMenu;
    }

    public DefaultMenu getDefaultMenu() {
        return defaultMenu;
    }

    public SizeMenu getSizeMenu() {
        return sizeMenu;
    }

    public ExtraMenu getExtraMenu() {
        return extraMenu;
    }

    /**
     * This replaces any earlier listener. Passing null makes every menu ignore clicks again,
     * because each click checks the field at the moment it happens.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseMenu baseMenu, int position);
    }


    private OnItemClickListener listener;


    /**
     * Base class for all seven menus. Being an inner class, each instance reads the outer listener
     * at click time, so a listener set after the menus exist still receives their clicks.
     */
    public abstract class BaseMenu<T extends MenuItem> extends MenuAdapter<T, ItemHolder> {
        @Override
        public void onItemClick(ItemHolder holder) {
            if (listener != null) {
                listener.onItemClick(this, holder.position);
            }
        }

        private BaseMenu(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    //清晰度选择
    public class ResolutionMenu extends BaseMenu<MenuItem<VideoUrls>> {

        public ResolutionMenu(Activity activity) {
            super(activity, R.layout.item_of_movie_popmenu);
        }

        /**
         * Maps the item's definition value to a color resource. Values 1 to 5 and 100 each have
         * their own color, and any other value keeps the default color. For example, definition 4
         * resolves to video_menuitem_resolution_1080p.
         */
        @Override
        protected int getHighlightColor(int position) {
            int definition = getItems().get(position).getValue().getDefinition();
            int def = R.color.video_menuitem_resolution_default;
            switch (definition) {
                case 1:
                    def = R.color.video_menuitem_resolution_standard;
                    break;
                case 2:
                    def = R.color.video_menuitem_resolution_high;
                    break;
                case 3:
                    def = R.color.video_menuitem_resolution_super;
                    break;
                case 4:
                    def = R.color.video_menuitem_resolution_1080p;
                    break;
                case 5:
                    def = R.color.video_menuitem_resolution_4k;
                    break;
                case 100:
                    def = R.color.video_menuitem_resolution_orig;
                    break;
            }
            return context.getResources().getColor(def);
        }


        @Override
        public void onItemClick(ItemHolder holder) {
            if (listener != null) {
                listener.onItemClick(this, holder.position);
            }

        }

        /**
         * Focuses the first item whose definition equals systemDef. With no match, it focuses the
         * item with the largest definition, taking the earliest on ties because the comparison is
         * strict. For definitions [1, 3, 2] and systemDef 4, the scan moves from 0 to 1 (1 < 3)
         * and stays there (3 is not < 2), so definition 3 gets focus. With no items, position 0 is
         * focused.
         */
        public void selectByDefinition(int systemDef) {
            int position = focusPosition;
            int i = 0;
            for (; i < items.size(); i++) {
                VideoUrls videoItem = items.get(i).getValue();
                if (videoItem.getDefinition() == systemDef) {
                    position = i;
                    break;
                }
            }
            // The loop only reaches items.size() when it ran to the end without a break, meaning
            // nothing matched exactly.
            if (i == items.size()) {
                // 没有匹配的清晰度时，按清晰度值回退选择
                position = 0;
                for (int j = 1; j < items.size(); j++) {
                    VideoUrls videoItem = items.get(j).getValue();
                    if (items.get(position).getValue().getDefinition() < videoItem.getDefinition()) {
                        position = j;
                    }
                }
            }

            setFocusPosition(position);
        }
    }

    //上次播放选择
    public class LastPlayMenu extends BaseMenu<MenuItem<VideoItem>> {

        public LastPlayMenu(Activity activity) {
            super(activity, R.layout.item_of_movie_popmenu);
            // This menu's items are wider than the default ones, sized from the x600 dimension.
            itemWidth = ResourceUtil.getDimensionPixelSize(R.dimen.x600);
        }


        @Override
        public void onItemClick(ItemHolder holder) {
            if (listener != null) {
                listener.onItemClick(this, holder.position);
            }
        }

        public void selectLastPlay() {
            // The focus index comes from MediaUtil, keyed by the application instance and the
            // outer pick code, not from this menu's own items.
            setFocusPosition(MediaUtil.getAudioTrackIndex(DiskApplication.getInstance(), pickCode));
        }

    }

    public class SizeMenu extends BaseMenu<MenuItem> {


        public SizeMenu(Activity activity) {
            super(activity, R.layout.item_of_movie_popmenu);
            // Item width is fixed from the x230 dimension.
            itemWidth = ResourceUtil.getDimensionPixelSize(R.dimen.x230);

        }

    }

    //字幕选择
    public class SrtMenu extends BaseMenu<MenuItem<MovieSrtItem>> {
        public SrtMenu(Activity activity) {
            super(activity, R.layout.item_of_movie_popmenu_srt);
        }

        /**
         * Positions 0 and 1 get view type 0 and the srt layout. Every later position gets type 1
         * and the srt_name layout, so the first two rows are laid out differently from the rows
         * after them.
         */
        @Override
        protected int getLayoutResId(int viewType) {
            return viewType == 0 ? R.layout.item_of_movie_popmenu_srt : R.layout.item_of_movie_popmenu_srt_name;
        }

        @Override
        public int getItemViewType(int position) {
            return position < 2 ? 0 : 1;
        }
    }


    public class OtherMenu extends BaseMenu<MenuItem> {

        /**
         * This constructor is private but still reachable from the outer constructor, because
         * nested classes share access with their enclosing class.
         */
        private OtherMenu(Context context) {
            super(context, R.layout.item_of_movie_popmenu_other);
        }

    }


    public class DefaultMenu extends BaseMenu<MenuItem> {


        private DefaultMenu(Context context) {
            super(context, R.layout.item_of_movie_popmenu);
        }

    }


    public class ExtraMenu extends BaseMenu<MenuItem> {


        private ExtraMenu(Context context) {
            super(context, R.layout.item_of_movie_popmenu);
        }

    }

}
