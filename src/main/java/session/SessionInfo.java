package session;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.user.Account;

/**
 * The login parameters sent with the push login, after the account cookie.
 */
public class SessionInfo {

    /** ";user_id=<id>" for the logged-in account, "" when there is none */
    public static String getParams() {
        Account account = DiskApplication.getInstance().getAccount();
        if (account == null) {
            return "";
        }
        return ";user_id=" + account.getUserId();
    }
}
