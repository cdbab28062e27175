/*
 * Holds the content URI of the device token table that DeviceTokenReader queries.
 */
package device.token;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DeviceTokenContract implements BaseColumns {
    // DeviceToken Table 的URI
    public static final Uri CONTENT_URI = Uri.parse("content://com.tcl.xian.StartandroidService.MyContentProvider/devicetoken");
}
