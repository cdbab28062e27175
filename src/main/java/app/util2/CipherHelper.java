package app.util2;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

import app.files2.MediaUtil;

/**
 * Sealing of request data for the play API: the data, with the device id added, is AES-encrypted
 * with a random per-request key; the key goes in front, so the server can answer with data sealed
 * by the same key (see util.DataCipher).
 */
public class CipherHelper {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * A fresh 16-character key.
     */
    public static String randomKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Returns key + ":" + Base64(AES(data with "device_id")).
     */
    public static String encodeWithDeviceId(JSONObject data, String key) throws JSONException {
        JSONObject sealed = new JSONObject(data.toString());
        sealed.put("device_id", MediaUtil.getDeviceId());
        try {
            byte[] bytes = util.DataCipher.aes(true, key).doFinal(sealed.toString().getBytes("UTF-8"));
            return key + ":" + Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new JSONException("encode failed: " + e.getMessage());
        }
    }
}
