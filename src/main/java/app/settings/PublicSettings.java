/*
 * Device-wide settings kept in the preferences file named public, apart from the per-user files:
 * account JSON, device id, privacy protocol version and boot open mode. getInstance reuses a
 * registered PublicSettings for that name and otherwise builds a new one, which registers itself.
 */
package app.settings;

import android.text.TextUtils;

import com.melverel.box.androidclient.DiskApplication;

public class PublicSettings extends PreferenceStore {

    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_BOOT_OPEN_MODE = "boot_open_mode";
    public static final String KEY_DEVICEID = "yyw_box_device_id";
    public static final String KEY_PRIVACY_PROTOCOL_VERSION = "privacy_protocol_version";

    public static PublicSettings getInstance() {
        // A plain PreferenceStore registered under public fails the instanceof test, so a new
        // PublicSettings is created over the same file.
        PreferenceStore store = PreferenceStore.findByName("public", false);
        if (store != null && (store instanceof PublicSettings)) {
            return (PublicSettings) store;
        }
        return new PublicSettings();
    }

    protected PublicSettings() {
        super(DiskApplication.getInstance(), "public");
    }

    public int getPrivacyProtocolVersion() {
        // -1 means no version has been stored yet.
        return getInt(KEY_PRIVACY_PROTOCOL_VERSION, -1);
    }

    public void setPrivacyProtocolVersion(int version) {
        putInt(KEY_PRIVACY_PROTOCOL_VERSION, version);
    }

    public void setAccount(String json) {
        // Null or empty input removes the key instead of storing an empty string.
        if (TextUtils.isEmpty(json)) {
            clearAccount();
        } else {
            putString(KEY_ACCOUNT, json);
        }
    }

    public String getAccount() {
        return getString(KEY_ACCOUNT, null);
    }

    public void clearAccount() {
        remove(KEY_ACCOUNT);
    }

    public String getDeviceId() {
        return getString(KEY_DEVICEID, null);
    }

    public void setDeviceId(String deviceId) {
        putString(KEY_DEVICEID, deviceId);
    }

    /**
     * Read-only here, since nothing in this class writes user_info.
     */
    public String getUserInfo() {
        return getString("user_info", null);
    }

    public boolean isBootOpenMode() {
        return getBoolean(KEY_BOOT_OPEN_MODE, false);
    }

    public void setBootOpenMode(boolean open) {
        putBoolean(KEY_BOOT_OPEN_MODE, open);
    }

}
