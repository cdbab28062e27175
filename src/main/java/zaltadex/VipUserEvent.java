package zaltadex;

import com.melverel.box.androidclient.vip.model.VipTargetUserInfo;

import de.greenrobot.event.EventBus;

/**
 * Wraps the user info as given, with no null check.
 */
public class VipUserEvent {
    private VipTargetUserInfo userInfo;

    public VipUserEvent(VipTargetUserInfo info) {
        userInfo = info;
    }

    /**
     * Builds the event and posts it on the default EventBus in one step.
     */
    public static void post(VipTargetUserInfo info) {
        EventBus.getDefault().post(new VipUserEvent(info));
    }

    public VipTargetUserInfo getUserInfo() {
        return userInfo;
    }
}
