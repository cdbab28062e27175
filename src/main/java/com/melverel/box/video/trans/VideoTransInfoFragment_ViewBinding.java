/*
 * Copies the four views from the inflated layout into the fragment's annotated fields, and unbind
 * sets them back to null. Each findRequired call throws if its id is missing from the layout, so a
 * layout without any of these views fails during binding.
 */
package com.melverel.box.video.trans;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.box.androidclient.R;

public class VideoTransInfoFragment_ViewBinding implements Unbinder {
    private VideoTransInfoFragment target;

    public VideoTransInfoFragment_ViewBinding(VideoTransInfoFragment target, View source) {
        this.target = target;

        target.transFailLayout = Utils.findRequiredView(source, R.id.video_trans_fail_layout, "field 'transFailLayout'");
        target.transCodingLayout = Utils.findRequiredView(source, R.id.video_trans_coding_layout, "field 'transCodingLayout'");
        target.transCodingTimeTv = Utils.findRequiredViewAsType(source, R.id.video_trans_coding_time, "field 'transCodingTimeTv'", TextView.class);
        target.video_trans_back_info = Utils.findRequiredViewAsType(source, R.id.video_trans_back_info, "field 'video_trans_back_info'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoTransInfoFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these fields are null, the transFailLayout check in updateState stops any further
        // rendering.
        target.transFailLayout = null;
        target.transCodingLayout = null;
        target.transCodingTimeTv = null;
        target.video_trans_back_info = null;
    }
}
