package app.binder;

import com.melverel.box.androidclient.R;

import app.util2.ResourceUtil;

/**
 * One entry of the personal page's operation list.
 */
public class OperateItem {

    public enum Type {
        SETTING(R.drawable.ic_personal_setting, R.string.personal_operate_setting),
        HELP(R.drawable.ic_personal_help, R.string.personal_operate_help),
        USER_PROTOCOL(R.drawable.ic_personal_protocol, R.string.personal_operate_protocol),
        LOGOUT(R.drawable.ic_personal_logout, R.string.personal_operate_logout);

        private final int iconRes;
        private final int titleRes;

        Type(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return ResourceUtil.getString(titleRes);
        }
    }

    private final Type type;

    public OperateItem(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
