package zaltadex;

import com.melverel.box.androidclient.vip.model.VipTargetUserInfo;

import ia.c_2;

/**
 * Wraps the user info as given, with no null check.
 */
public class VipUserEvent {
    private VipTargetUserInfo userInfo;

    public VipUserEvent(VipTargetUserInfo info) {
        userInfo = info;
    }

    /**
     * Builds the event and hands it to c_2.b().i in one step.
     */
    public static void post(VipTargetUserInfo info) {
        c_2.b().i(new VipUserEvent(info));
    }

    public VipTargetUserInfo getUserInfo() {
        return userInfo;
    }
}
