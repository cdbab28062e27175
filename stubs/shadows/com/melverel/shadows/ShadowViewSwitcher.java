package com.melverel.shadows;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * stubs/shadows: host fix under Robolectric for android.widget.ViewSwitcher. Robolectric's
 * ShadowViewAnimator keeps the shown child in a field of its own, so ViewSwitcher.getNextView,
 * which reads ViewAnimator's, always gave the second child, and an ImageSwitcher put every other
 * picture on the hidden child. As on a device, the next view is the child that is not shown.
 */
@Implements(ViewSwitcher.class)
public class ShadowViewSwitcher extends ShadowViewAnimator {

    @RealObject
    private ViewSwitcher realSwitcher;

    @Implementation
    protected View getNextView() {
        return realSwitcher.getChildAt(realSwitcher.getDisplayedChild() == 0 ? 1 : 0);
    }
}
