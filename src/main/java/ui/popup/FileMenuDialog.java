/*
 * Bottom-anchored dialog fragment that shows a row of file-browser toolbar entries: search, video,
 * music, pictures, documents, applications and a sort entry labelled with the current sort text.
 * showFileMenu puts the root-directory flag and the sort text into the arguments, onCreate reads
 * them back, and onCreateView builds the row through createMenuItem and links focus from the first
 * entry to the last. When an entry gains focus it grows and a TipPopup is shown above it; a click
 * passes that entry's FileMenuType to the listener and closes the dialog. The MENU key closes it
 * as well, and onStart sizes and places the window.
 */
package ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.RemoteKeyMapper;

import app.files2.MediaUtil;
import app.util2.ViewFadeUtils;
import app.util2.ResourceUtil;

/***
 * 文件浏览器工具栏条目列表
 */
public class FileMenuDialog extends DialogFragment {

    /**
     * Anchor that TipPopup.showAtLocation uses. It is set in onCreateView, before any item can
     * take focus.
     */
    private View rootView;
    /**
     * Created on the first focus change and then reused for every item, so at most one tip exists;
     * onDismiss closes it.
     */
    private TipPopup tipPopup;

    /**
     * Each menu item stores its constant as its view tag and uses its ordinal as its view id, and
     * the focus-linking code relies on those ids.
     */
    public enum FileMenuType {
        HOMEPAGE,
        SEARCH,
        VIDEO,
        MUSIC,
        PICTURE,
        DOCUMENT,
        APPLICATION,
        SORT
    }

    /***
     * 菜单选择回调事件
     */
    public interface FileMenuListener {
        void onItemSelected(FileMenuType fileMenuType);
    }

    private FileMenuListener listener;
    private boolean rootDir = false;
    private String sortType = "";

    /**
     * Every focus change first closes any tip that is showing, so when focus moves from one item
     * to the next the old tip goes before the new one appears.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (tipPopup == null) tipPopup = new TipPopup(getActivity());
            if (tipPopup.isShowing()) tipPopup.dismiss();
            if (hasFocus) {
                // A focused item is raised to x12 elevation and animated to 1.2 scale in 150 ms.
                // Losing focus returns it to x7 and scale 1 over the same time.
                v.setElevation(ResourceUtil.getDimension(R.dimen.x12));
                ViewCompat.animate(v)
                        .scaleX(1.2f).scaleY(1.2f)
                        .translationZ(10.0f)
                        .setDuration(150)
                        .start();
                tipPopup.showTip(rootView, v);
            } else {
                v.setElevation(ResourceUtil.getDimension(R.dimen.x7));
                ViewCompat.animate(v)
                        .scaleX(1f).scaleY(1f).translationZ(1.0f).setDuration(150)
                        .start();
            }
        }
    };

    /**
     * The tag set in createMenuItem is cast back to the menu type. The dialog closes even when no
     * listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                FileMenuType type = (FileMenuType) v.getTag();
                listener.onItemSelected(type);
            }
            dismiss();
        }
    };

    /**
     * Inflates one item with a fixed x160 by x226 size and margins of x6 at the sides and x25
     * above and below. It appends the item to the end of the container, so the order of calls is
     * the order on screen.
     */
    private View createMenuItem(LinearLayout container, String title, int iconResId, FileMenuType menuType) {
        View itemView = View.inflate(container.getContext(), R.layout.item_of_filemenu, null);
        MediaUtil.setViewsNotFocusable(itemView);
        ImageView iconImage = (ImageView) itemView.findViewById(R.id.item_icon);
        TextView titleText = (TextView) itemView.findViewById(R.id.item_name);
        titleText.setText(title);
        iconImage.setImageDrawable(ResourceUtil.getDrawable(iconResId));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ResourceUtil.getDimensionPixelSize(R.dimen.x160),
                ResourceUtil.getDimensionPixelSize(R.dimen.x226)
        );
        int horizontalMargin = ResourceUtil.getDimensionPixelSize(R.dimen.x6);
        int verticalMargin = ResourceUtil.getDimensionPixelSize(R.dimen.x25);
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        container.addView(itemView, layoutParams);
        itemView.setOnFocusChangeListener(focusListener);
        itemView.setOnClickListener(clickListener);
        // The tag is read back by clickListener and TipPopup.showTip. The ordinal id gives other
        // items a stable target for their next-focus ids; for example, SEARCH gets 1 and SORT gets
        // 7.
        itemView.setTag(menuType);
        itemView.setId(menuType.ordinal());
        return itemView;
    }

    //初始化、显示Dialog
    public static FileMenuDialog showFileMenu(Activity activity, boolean isRootDir, String sortType) {
        // The flag and the sort text go into the arguments bundle. The listener is a plain field,
        // so it must be set on the returned instance through setListener.
        Bundle bundle = new Bundle();
        FileMenuDialog dialog = new FileMenuDialog();
        bundle.putBoolean("isRootDir", isRootDir);
        bundle.putString("sortType", sortType);
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), FileMenuDialog.class.getSimpleName());
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here. showFileMenu always sets arguments, so instances
        // should be created through it.
        rootDir = getArguments().getBoolean("isRootDir", false);
        sortType = getArguments().getString("sortType", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.menu_file_pop, container, false);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_container);
        View sortItem;
        View searchItem;
        // The search item is kept so it can be linked to the sort item for focus wrapping below.
        searchItem = addMenuItem(linearLayout, R.string.filemenu_item_search, R.drawable.bg_menuitem_file_search, FileMenuType.SEARCH);
        addMenuItem(linearLayout, R.string.filemenu_item_video, R.drawable.bg_menuitem_file_video, FileMenuType.VIDEO);
        addMenuItem(linearLayout, R.string.filemenu_item_music, R.drawable.bg_menuitem_file_music, FileMenuType.MUSIC);
        addMenuItem(linearLayout, R.string.filemenu_item_pic, R.drawable.bg_menuitem_file_pic, FileMenuType.PICTURE);
        addMenuItem(linearLayout, R.string.filemenu_item_doc, R.drawable.bg_menuitem_file_doc, FileMenuType.DOCUMENT);
        addMenuItem(linearLayout, R.string.filemenu_item_app, R.drawable.bg_menuitem_file_app, FileMenuType.APPLICATION);
        // The sort label is the resource text, a colon and sortType. For example, if the resource
        // reads "Sort" and sortType is "Name", the label is "Sort:Name"; an empty sortType leaves
        // a trailing colon.
        sortItem = createMenuItem(linearLayout, linearLayout.getContext().getString(R.string.filemenu_item_sort) + ":" + sortType, R.drawable.bg_menuitem_file_sort, FileMenuType.SORT);
        // Focus wraps around the row: LEFT or FORWARD from search goes to sort, and RIGHT from
        // sort goes back to search.
        searchItem.setNextFocusLeftId(sortItem.getId());
        searchItem.setNextFocusForwardId(sortItem.getId());
        sortItem.setNextFocusRightId(searchItem.getId());
        ViewFadeUtils.apply(rootView);
        // MENU is consumed on both press and release but closes the dialog only on press, so the
        // release is not passed on. Every other key returns false and keeps the dialog's default
        // handling, including BACK.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                RemoteKeyMapper.KeyAction keyAction = RemoteKeyMapper.fromKeyCode(keyCode);
                if (keyAction == RemoteKeyMapper.KeyAction.MENU) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    return true;
                }

                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has started, so its placement is set here:
        // anchored to the bottom, full width and x340 high.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = ResourceUtil.getDimensionPixelSize(R.dimen.x340);
        // The dim resource is a percentage; for example, a value of 60 becomes a dimAmount of 0.6.
        windowParams.dimAmount = getResources().getInteger(R.integer.window_background_dim) / 100f;
        window.setAttributes(windowParams);
        // The transparent background lets the layout's own background show through.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private View addMenuItem(LinearLayout container, int title, int iconResId, FileMenuType menuType) {
        return createMenuItem(container, container.getContext().getString(title), iconResId, menuType);
    }

    /**
     * Returns this so a caller can chain the call directly after showFileMenu.
     */
    public FileMenuDialog setListener(FileMenuListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * However the dialog goes (an item, MENU or BACK), the tip shown for its focused item goes with
     * it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (tipPopup != null) tipPopup.dismiss();
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Small popup that shows the tip for the focused menu item. It is not focusable, so D-pad
     * focus stays on the menu items. It is x60 high, wraps its text in width and can be closed by
     * touching outside it.
     */
    public static class TipPopup extends PopupWindow {
        TextView tipText;
        Context context;

        public TipPopup(Context context) {
            super(context);
            this.context = context;
            setHeight(ResourceUtil.getDimensionPixelSize(R.dimen.x60));
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setFocusable(false);
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            View contentView = LayoutInflater.from(context).inflate(R.layout.file_menu_tip_layout, null, false);
            tipText = (TextView) contentView.findViewById(R.id.tv_tip);
            setContentView(contentView);
        }

        /**
         * Gravity.CENTER measures offsets from the screen centre, so the x offset is the item's
         * centre minus half the screen width. For example, an item at x=400 with width 160 has its
         * centre at 480; on a 1920-wide screen that centre is 960, giving an offset of -480. The y
         * offset of -x200 lifts the tip above the centre line.
         */
        public void showTip(View parentView, View itemView) {
            int width = itemView.getWidth();

            float itemCenter = itemView.getX() + width / 2;
            float pCenter = MediaUtil.getScreenWidth(context) / 2f;
            int tipResId = 0;
            FileMenuType type = (FileMenuType) itemView.getTag();
            switch (type) {
                case SEARCH:
                    tipResId = R.string.filemenu_item_search_tip;
                    break;
                case VIDEO:
                    tipResId = R.string.filemenu_item_video_tip;
                    break;
                case MUSIC:
                    tipResId = R.string.filemenu_item_music_tip;
                    break;
                case PICTURE:
                    tipResId = R.string.filemenu_item_pic_tip;
                    break;
                case DOCUMENT:
                    tipResId = R.string.filemenu_item_doc_tip;
                    break;
                case APPLICATION:
                    tipResId = R.string.filemenu_item_app_tip;
                    break;
                case SORT:
                    tipResId = R.string.filemenu_item_sort_tip;
                    break;
            }
            // For a type with no case here, such as HOMEPAGE, the text is left unchanged and the
            // previous tip's text is shown again.
            if (tipResId != 0) {
                tipText.setText(tipResId);
            }

            showAtLocation(parentView, Gravity.CENTER, (int) (itemCenter - pCenter), -ResourceUtil.getDimensionPixelSize(R.dimen.x200));
        }

    }

}
