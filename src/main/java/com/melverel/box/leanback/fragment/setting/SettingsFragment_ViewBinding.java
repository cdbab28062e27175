/*
 * Connects SettingsFragment to the views of a settings layout that is already inflated under
 * source. The constructor looks up each view by resource id, checks its class, and writes it into
 * the fragment's fields. For 28 of those views it also installs a debounced click listener that
 * calls the fragment's single onViewClicked method. tvVersion and dotRed are only assigned and get
 * no listener. The binding holds the fragment and its own references to the clickable views until
 * unbind runs. unbind may succeed only once: it nulls the fragment fields, detaches every listener
 * and drops its references.
 */
package com.melverel.box.leanback.fragment.setting;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

/**
 * Implements Butterknife's Unbinder, so the owner needs only an Unbinder reference to undo every
 * binding. Apart from the constructor, unbind is the only public method.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind. unbind treats null here as its
     * already-cleared marker, so this field is also the binding's state flag.
     */
    private SettingsFragment target;

    /**
     * Private copies of each view that gets a click listener, one per listener. unbind nulls the
     * fragment's fields before it detaches listeners, so it reaches the views through these
     * copies; without them no reference would be left for the removal. tvVersion and dotRed have
     * no copy because they have no listener.
     */
    private View viewBtnYywPlayer;
    private View viewBtnSysPlayer;
    private View viewBtnHardDecode;
    private View viewBtnSoftDecode;
    private View viewBtnBootOn;
    private View viewBtnBootOff;
    private View viewLayoutVideoShowSystemTimeOn;
    private View viewLayoutVideoShowSystemTimeOff;
    private View viewBtnVideoShowSystemTimeOn;
    private View viewBtnVideoShowSystemTimeOff;
    private View viewLayoutVideoShowPlayTimeOn;
    private View viewLayoutVideoShowPlayTimeOff;
    private View viewBtnVideoShowPlayTimeOn;
    private View viewBtnVideoShowPlayTimeOff;
    private View viewBtnCache;
    private View viewBtnCheckVision;
    private View viewLayoutYywPlayer;
    private View viewLayoutSysPlayer;
    private View viewLayoutHardDecode;
    private View viewLayoutSoftDecode;
    private View viewLayoutBootOn;
    private View viewLayoutBootOff;
    private View viewLayoutCache;
    private View viewLayoutCheckVision;
    private View viewLayoutFileViewList;
    private View viewLayoutFileViewThumb;
    private View viewBtnFileViewList;
    private View viewBtnFileViewThumb;

    /**
     * source must contain every id used below. If an id is missing, or its view has the wrong
     * class, the Utils calls throw IllegalStateException with the quoted description in the
     * message. Construction therefore either binds everything or stops partway, with the fragment
     * fields for earlier ids already set.
     */
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        this.target = target;

        // Reused for each id in turn. It holds the found view just long enough to cast it, copy it
        // into the private field and attach the listener.
        View view;
        // The description string is used only in the error message. It names both the field and
        // the click method that depend on this id.
        view = Utils.findRequiredView(source, R.id.btn_yyw_player, "field 'btnYywPlayer' and method 'onViewClicked'");
        // castView checks the found view against Button.class before the assignment. A layout that
        // puts a non-Button under this id fails here with IllegalStateException, rather than later
        // inside the fragment.
        target.btnYywPlayer = Utils.castView(view, R.id.btn_yyw_player, "field 'btnYywPlayer'", Button.class);
        viewBtnYywPlayer = view;
        // The debounce flag is shared by every DebouncingOnClickListener. After one accepted
        // click, clicks on any debounced view are ignored until a runnable posted to the clicked
        // view's queue re-enables them, so a fast double tap reaches onViewClicked only once.
        // doClick is the hook it calls for each accepted click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Every listener passes along the clicked view itself, so onViewClicked must tell
                // the 28 sources apart, for example by id. A button and the layout with the
                // matching name, such as btn_yyw_player and layout_yyw_player, both arrive in this
                // same method.
                target.onViewClicked(clickedView);
            }
        });
        // Each clickable id repeats the same four steps: find, cast, remember in the private
        // field, attach a forwarding listener. A new id added this way also needs its fragment
        // field and its listener cleared in unbind.
        view = Utils.findRequiredView(source, R.id.btn_sys_player, "field 'btnSysPlayer' and method 'onViewClicked'");
        target.btnSysPlayer = Utils.castView(view, R.id.btn_sys_player, "field 'btnSysPlayer'", Button.class);
        viewBtnSysPlayer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_hard_decode, "field 'btnHardDecode' and method 'onViewClicked'");
        target.btnHardDecode = Utils.castView(view, R.id.btn_hard_decode, "field 'btnHardDecode'", Button.class);
        viewBtnHardDecode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_soft_decode, "field 'btnSoftDecode' and method 'onViewClicked'");
        target.btnSoftDecode = Utils.castView(view, R.id.btn_soft_decode, "field 'btnSoftDecode'", Button.class);
        viewBtnSoftDecode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_boot_on, "field 'btnBootOn' and method 'onViewClicked'");
        target.btnBootOn = Utils.castView(view, R.id.btn_boot_on, "field 'btnBootOn'", Button.class);
        viewBtnBootOn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_boot_off, "field 'btnBootOff' and method 'onViewClicked'");
        target.btnBootOff = Utils.castView(view, R.id.btn_boot_off, "field 'btnBootOff'", Button.class);
        viewBtnBootOff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The layout_ ids are cast to FrameLayout. Changing the container class of one of these
        // layouts requires changing this class argument and the fragment's field type together, or
        // castView throws.
        view = Utils.findRequiredView(source, R.id.layout_video_show_system_time_on, "field 'layoutVideoShowSystemTimeOn' and method 'onViewClicked'");
        target.layoutVideoShowSystemTimeOn = Utils.castView(view, R.id.layout_video_show_system_time_on, "field 'layoutVideoShowSystemTimeOn'", FrameLayout.class);
        viewLayoutVideoShowSystemTimeOn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_video_show_system_time_off, "field 'layoutVideoShowSystemTimeOff' and method 'onViewClicked'");
        target.layoutVideoShowSystemTimeOff = Utils.castView(view, R.id.layout_video_show_system_time_off, "field 'layoutVideoShowSystemTimeOff'", FrameLayout.class);
        viewLayoutVideoShowSystemTimeOff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_video_show_system_time_on, "field 'btnVideoShowSystemTimeOn' and method 'onViewClicked'");
        target.btnVideoShowSystemTimeOn = Utils.castView(view, R.id.btn_video_show_system_time_on, "field 'btnVideoShowSystemTimeOn'", Button.class);
        viewBtnVideoShowSystemTimeOn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_video_show_system_time_off, "field 'btnVideoShowSystemTimeOff' and method 'onViewClicked'");
        target.btnVideoShowSystemTimeOff = Utils.castView(view, R.id.btn_video_show_system_time_off, "field 'btnVideoShowSystemTimeOff'", Button.class);
        viewBtnVideoShowSystemTimeOff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_video_show_play_time_on, "field 'layoutVideoShowPlayTimeOn' and method 'onViewClicked'");
        target.layoutVideoShowPlayTimeOn = Utils.castView(view, R.id.layout_video_show_play_time_on, "field 'layoutVideoShowPlayTimeOn'", FrameLayout.class);
        viewLayoutVideoShowPlayTimeOn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_video_show_play_time_off, "field 'layoutVideoShowPlayTimeOff' and method 'onViewClicked'");
        target.layoutVideoShowPlayTimeOff = Utils.castView(view, R.id.layout_video_show_play_time_off, "field 'layoutVideoShowPlayTimeOff'", FrameLayout.class);
        viewLayoutVideoShowPlayTimeOff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_video_show_play_time_on, "field 'btnVideoShowPlayTimeOn' and method 'onViewClicked'");
        target.btnVideoShowPlayTimeOn = Utils.castView(view, R.id.btn_video_show_play_time_on, "field 'btnVideoShowPlayTimeOn'", Button.class);
        viewBtnVideoShowPlayTimeOn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_video_show_play_time_off, "field 'btnVideoShowPlayTimeOff' and method 'onViewClicked'");
        target.btnVideoShowPlayTimeOff = Utils.castView(view, R.id.btn_video_show_play_time_off, "field 'btnVideoShowPlayTimeOff'", Button.class);
        viewBtnVideoShowPlayTimeOff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cache, "field 'btnCache' and method 'onViewClicked'");
        target.btnCache = Utils.castView(view, R.id.btn_cache, "field 'btnCache'", Button.class);
        viewBtnCache = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // btn_check_vision is cast to TextView, not Button. Any TextView under that id is
        // therefore accepted, including a Button, since Button extends TextView.
        view = Utils.findRequiredView(source, R.id.btn_check_vision, "field 'btnCheckVision' and method 'onViewClicked'");
        target.btnCheckVision = Utils.castView(view, R.id.btn_check_vision, "field 'btnCheckVision'", TextView.class);
        viewBtnCheckVision = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // findRequiredViewAsType does the lookup and the cast in one call, because no listener
        // needs the uncast view. tvVersion is one of only two fields bound without a click
        // listener.
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        // dotRed stays a plain View with no cast, so a view of any class under R.id.dotRed is
        // accepted. It gets no listener and no private copy.
        target.dotRed = Utils.findRequiredView(source, R.id.dotRed, "field 'dotRed'");
        // The layout_ ids for player, decode, boot, cache and check vision follow. Each sends its
        // clicks to onViewClicked, like the btn_ ids bound above.
        view = Utils.findRequiredView(source, R.id.layout_yyw_player, "field 'layoutYywPlayer' and method 'onViewClicked'");
        target.layoutYywPlayer = Utils.castView(view, R.id.layout_yyw_player, "field 'layoutYywPlayer'", FrameLayout.class);
        viewLayoutYywPlayer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_sys_player, "field 'layoutSysPlayer' and method 'onViewClicked'");
        target.layoutSysPlayer = Utils.castView(view, R.id.layout_sys_player, "field 'layoutSysPlayer'", FrameLayout.class);
        viewLayoutSysPlayer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_hard_decode, "field 'layoutHardDecode' and method 'onViewClicked'");
        target.layoutHardDecode = Utils.castView(view, R.id.layout_hard_decode, "field 'layoutHardDecode'", FrameLayout.class);
        viewLayoutHardDecode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_soft_decode, "field 'layoutSoftDecode' and method 'onViewClicked'");
        target.layoutSoftDecode = Utils.castView(view, R.id.layout_soft_decode, "field 'layoutSoftDecode'", FrameLayout.class);
        viewLayoutSoftDecode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_boot_on, "field 'layoutBootOn' and method 'onViewClicked'");
        target.layoutBootOn = Utils.castView(view, R.id.layout_boot_on, "field 'layoutBootOn'", FrameLayout.class);
        viewLayoutBootOn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_boot_off, "field 'layoutBootOff' and method 'onViewClicked'");
        target.layoutBootOff = Utils.castView(view, R.id.layout_boot_off, "field 'layoutBootOff'", FrameLayout.class);
        viewLayoutBootOff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_cache, "field 'layoutCache' and method 'onViewClicked'");
        target.layoutCache = Utils.castView(view, R.id.layout_cache, "field 'layoutCache'", FrameLayout.class);
        viewLayoutCache = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_check_vision, "field 'layoutCheckVision' and method 'onViewClicked'");
        target.layoutCheckVision = Utils.castView(view, R.id.layout_check_vision, "field 'layoutCheckVision'", FrameLayout.class);
        viewLayoutCheckVision = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // Here the file view pair is bound layouts first and buttons second, the reverse of the
        // player and boot pairs. The order matters only for which missing id is reported first.
        view = Utils.findRequiredView(source, R.id.layout_file_view_list, "field 'layoutFileViewList' and method 'onViewClicked'");
        target.layoutFileViewList = Utils.castView(view, R.id.layout_file_view_list, "field 'layoutFileViewList'", FrameLayout.class);
        viewLayoutFileViewList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_file_view_thumb, "field 'layoutFileViewThumb' and method 'onViewClicked'");
        target.layoutFileViewThumb = Utils.castView(view, R.id.layout_file_view_thumb, "field 'layoutFileViewThumb'", FrameLayout.class);
        viewLayoutFileViewThumb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_file_view_list, "field 'btnFileViewList' and method 'onViewClicked'");
        target.btnFileViewList = Utils.castView(view, R.id.btn_file_view_list, "field 'btnFileViewList'", Button.class);
        viewBtnFileViewList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // This is the last binding. Once the constructor returns, all 30 fragment fields are set,
        // and 28 views carry a listener that holds a reference to target.
        view = Utils.findRequiredView(source, R.id.btn_file_view_thumb, "field 'btnFileViewThumb' and method 'onViewClicked'");
        target.btnFileViewThumb = Utils.castView(view, R.id.btn_file_view_thumb, "field 'btnFileViewThumb'", Button.class);
        viewBtnFileViewThumb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    /**
     * Undoes the constructor, and a second call throws. After it returns the fragment fields are
     * null, so fragment code that uses them afterwards gets a NullPointerException.
     */
    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        // Reading target into a local first lets the rest of the method use it after the field is
        // cleared. The null check makes unbind one-shot, and its message tells a second caller the
        // bindings were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the field before the steps below marks this binding as spent, even if a later
        // step throws.
        this.target = null;

        // Nulls all 30 fragment fields, including tvVersion and dotRed. After this the fragment no
        // longer keeps the view tree reachable through its own fields.
        target.btnYywPlayer = null;
        target.btnSysPlayer = null;
        target.btnHardDecode = null;
        target.btnSoftDecode = null;
        target.btnBootOn = null;
        target.btnBootOff = null;
        target.layoutVideoShowSystemTimeOn = null;
        target.layoutVideoShowSystemTimeOff = null;
        target.btnVideoShowSystemTimeOn = null;
        target.btnVideoShowSystemTimeOff = null;
        target.layoutVideoShowPlayTimeOn = null;
        target.layoutVideoShowPlayTimeOff = null;
        target.btnVideoShowPlayTimeOn = null;
        target.btnVideoShowPlayTimeOff = null;
        target.btnCache = null;
        target.btnCheckVision = null;
        target.tvVersion = null;
        target.dotRed = null;
        target.layoutYywPlayer = null;
        target.layoutSysPlayer = null;
        target.layoutHardDecode = null;
        target.layoutSoftDecode = null;
        target.layoutBootOn = null;
        target.layoutBootOff = null;
        target.layoutCache = null;
        target.layoutCheckVision = null;
        target.layoutFileViewList = null;
        target.layoutFileViewThumb = null;
        target.btnFileViewList = null;
        target.btnFileViewThumb = null;

        // Each anonymous listener captured the fragment as target, so removing it breaks the link
        // from the view back to the fragment. The private copies are needed here because the
        // fragment fields were already nulled above.
        viewBtnYywPlayer.setOnClickListener(null);
        // Nulling each private copy after its listener is removed leaves this object holding no
        // views. An Unbinder kept after unbind therefore does not keep the layout reachable.
        viewBtnYywPlayer = null;
        viewBtnSysPlayer.setOnClickListener(null);
        viewBtnSysPlayer = null;
        viewBtnHardDecode.setOnClickListener(null);
        viewBtnHardDecode = null;
        viewBtnSoftDecode.setOnClickListener(null);
        viewBtnSoftDecode = null;
        viewBtnBootOn.setOnClickListener(null);
        viewBtnBootOn = null;
        viewBtnBootOff.setOnClickListener(null);
        viewBtnBootOff = null;
        viewLayoutVideoShowSystemTimeOn.setOnClickListener(null);
        viewLayoutVideoShowSystemTimeOn = null;
        viewLayoutVideoShowSystemTimeOff.setOnClickListener(null);
        viewLayoutVideoShowSystemTimeOff = null;
        viewBtnVideoShowSystemTimeOn.setOnClickListener(null);
        viewBtnVideoShowSystemTimeOn = null;
        viewBtnVideoShowSystemTimeOff.setOnClickListener(null);
        viewBtnVideoShowSystemTimeOff = null;
        viewLayoutVideoShowPlayTimeOn.setOnClickListener(null);
        viewLayoutVideoShowPlayTimeOn = null;
        viewLayoutVideoShowPlayTimeOff.setOnClickListener(null);
        viewLayoutVideoShowPlayTimeOff = null;
        viewBtnVideoShowPlayTimeOn.setOnClickListener(null);
        viewBtnVideoShowPlayTimeOn = null;
        viewBtnVideoShowPlayTimeOff.setOnClickListener(null);
        viewBtnVideoShowPlayTimeOff = null;
        viewBtnCache.setOnClickListener(null);
        viewBtnCache = null;
        viewBtnCheckVision.setOnClickListener(null);
        viewBtnCheckVision = null;
        viewLayoutYywPlayer.setOnClickListener(null);
        viewLayoutYywPlayer = null;
        viewLayoutSysPlayer.setOnClickListener(null);
        viewLayoutSysPlayer = null;
        viewLayoutHardDecode.setOnClickListener(null);
        viewLayoutHardDecode = null;
        viewLayoutSoftDecode.setOnClickListener(null);
        viewLayoutSoftDecode = null;
        viewLayoutBootOn.setOnClickListener(null);
        viewLayoutBootOn = null;
        viewLayoutBootOff.setOnClickListener(null);
        viewLayoutBootOff = null;
        viewLayoutCache.setOnClickListener(null);
        viewLayoutCache = null;
        viewLayoutCheckVision.setOnClickListener(null);
        viewLayoutCheckVision = null;
        viewLayoutFileViewList.setOnClickListener(null);
        viewLayoutFileViewList = null;
        viewLayoutFileViewThumb.setOnClickListener(null);
        viewLayoutFileViewThumb = null;
        viewBtnFileViewList.setOnClickListener(null);
        viewBtnFileViewList = null;
        // The listener removals follow the declaration order of the private fields. The order has
        // no effect on behaviour, but it makes a missed view easy to spot when ids are added or
        // removed.
        viewBtnFileViewThumb.setOnClickListener(null);
        viewBtnFileViewThumb = null;
    }
}
