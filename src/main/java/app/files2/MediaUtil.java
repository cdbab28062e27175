/*
 * Static helpers for media screens that format durations, playback progress, sizes and speeds, and
 * that choose file and quality icons. They also read device and network state, persist per-file
 * audio-track choices and a device id, copy account cookies into the WebView cookie store, and
 * send simulated key events. Most methods stand alone: formatPlayedText serves the two
 * progress-text methods, twoDigits serves setDurationText, and getDeviceId creates its id once
 * through generateDeviceId and then stores it in PublicSettings.
 */
package app.files2;

import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.androidclient.R;
import com.melverel.box.androidclient.disk.model.RemoteFile;
import com.melverel.box.user.Account;
import com.melverel.box.video.nearlyrecord.NearlyRecord;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.UUID;

import device.AppConfig;
import app.music2.MusicPlayerController;
import app.settings.PublicSettings;
import app.settings.UserSettings;
import app.util2.CryptoUtils;
import app.util2.FileTypes;

public class MediaUtil {

    /**
     * Integer pattern shared by formatSpeed, so only whole kilobytes are printed before the "KB/s"
     * suffix.
     */
    private static DecimalFormat speedFormat = new DecimalFormat("#KB/s");

    /**
     * 保存当前选中的音轨索引
     */
    public static void saveAudioTrackIndex(Context context, String pickCode, int index) {
        // Each pickCode gets its own key; commit writes synchronously, and getAudioTrackIndex
        // reads the same key back.
        SharedPreferences.Editor edit = DiskApplication.getInstance().getPreferences("com.melverel.box.androidclient", 0).edit();
        edit.putInt("audio_track_index_hash_" + pickCode, index);
        edit.commit();
    }

    public static void syncCookies(Context ctx, String url) {
        // Only URLs whose host is this domain or one of its subdomains get the account cookies.
        // Other URLs and a missing account leave the cookie store untouched.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (host != null && (host.equals("cloud.example") || host.endsWith(".cloud.example"))) {
            Account account = DiskApplication.getInstance().getAccount();
            if (account == null) {
                return;
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookie = account.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                // A multi-part cookie string is stored piece by piece, each with a one-hour
                // lifetime for the whole domain and path "/".
                if (cookie.contains(";")) {
                    for (String c : cookie.split(";")) {
                        cookieManager.setCookie("cloud.example", c + ";Max-Age=3600;Domain=.cloud.example;Path=/");
                    }
                } else {
                    cookieManager.setCookie("cloud.example", cookie + ";Max-Age=3600;Domain=.cloud.example;Path=/");
                }
            }
            // The full cookie string is also set for the exact URL, even when it is empty, and
            // flush persists the store.
            cookieManager.setCookie(url, cookie);
            cookieManager.flush();
        }
    }

    public static void setViewsFocusable(boolean isFocusable, View... views) {
        // The loop runs only when isTouchFocusEnabled returns true, and null entries in views are
        // skipped.
        if (isTouchFocusEnabled()) {
            for (View view : views) {
                if (view != null) {
                    view.setFocusableInTouchMode(isFocusable);
                }
            }
        }
    }

    /**
     * Pads 0 to 9 with a leading zero: 7 becomes "07" and 12 stays "12", while a negative value
     * such as -3 stays "-3".
     */
    private static String twoDigits(int value) {
        return (value < 0 || value >= 10) ? value + "" : "0" + value;
    }

    public static boolean isNormalMode() {
        return !isPlaybackLocked() && !isTvMode();
    }

    /**
     * Splits seconds into hours, minutes and seconds and picks the resource that leaves out zero
     * parts. For 3725, ans is 125, giving 1 h 2 m 5 s and the h_m_s string. For 3600 only the h
     * string is used, for 90 the m_s string with 1 and 30, and for 45 the s string.
     */
    private static String formatPlayedText(Context context, int currentTime, int playedPercent) {
        int ans = currentTime % 3600;
        int hours;
        int minutes;
        int second;
        if (currentTime >= 3600) { // >= 1小时
            hours = currentTime / 3600;
            if (ans == 0) {
                minutes = second = 0;
            } else if (ans < 60) {
                minutes = 0;
                second = ans;
            } else {
                minutes = ans / 60;
                second = ans % 60;
                if (second == 0) {
                    second = 0;
                }
            }
        } else {
            hours = 0;
            minutes = currentTime / 60;
            second = currentTime % 60;
            if (second == 0) {
                second = 0;
            }
        }
        if (hours > 0 && minutes == 0 && second == 0) {
            return context.getString(R.string.movie_history_duration_h, playedPercent + "%", hours);
        } else if (hours > 0 && minutes > 0 && second == 0) {
            return context.getString(R.string.movie_history_duration_h_m, playedPercent + "%", hours, minutes);
        } else if (hours > 0 && minutes == 0 && second > 0) {
            return context.getString(R.string.movie_history_duration_h_s, playedPercent + "%", hours, second);
        } else if (hours > 0) {
            return context.getString(R.string.movie_history_duration_h_m_s, playedPercent + "%", hours, minutes, second);
        } else if (minutes > 0 && second == 0) {
            return context.getString(R.string.movie_history_duration_m, playedPercent + "%", minutes);
        } else if (minutes > 0) {
            return context.getString(R.string.movie_history_duration_m_s, playedPercent + "%", minutes, second);
        } else {
            return context.getString(R.string.movie_history_duration_s, playedPercent + "%", second);
        }
    }

    /**
     * For 125 seconds, minutes is 2, giving "02:05". For 3725 seconds, minutes is 62, hours is 1
     * and the remaining seconds are 3725 - 3600 - 120 = 5, giving "01:02:05". At 360000 seconds or
     * more, hours exceeds 99 and the text is capped at "99:59:59".
     */
    public static void setDurationText(TextView textView, int duration) {
        String durationText;
        if (duration <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            int minutes = duration / 60;
            int hours;
            if (minutes < 60) {
                // 分钟
                durationText = twoDigits(minutes) + ":" + twoDigits(duration % 60);
            } else {
                minutes = duration / 60;
                hours = minutes / 60;
                if (hours > 99) {
                    durationText = "99:59:59";
                } else {
                    minutes = minutes % 60;
                    durationText = twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(duration - (hours * 3600) - (minutes * 60));
                }
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(durationText);
        }
    }

    /**
     * Reports true only when an active network exists, says it is connected and is in the
     * CONNECTED state; any exception yields false.
     */
    public static boolean isNetworkConnected(Context ctx) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                }
            }
        } catch (Exception e) {
        }
        return isConnected;
    }

    public static float getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * A null context falls back to a width of 480 instead of querying the display.
     */
    public static float getScreenWidth(Context context) {
        if (context != null) {
            return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        } else {
            return 480;
        }
    }

    /**
     * The id is generated and stored only when none is saved, so later calls return the same
     * value.
     */
    public static String getDeviceId() {
        PublicSettings mPublicSettings = PublicSettings.getInstance();
        String deviceId = mPublicSettings.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId();
            mPublicSettings.setDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and
     * "name." or "noext" give "". Null or empty input also gives "".
     */
    public static String getFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int lastIndexOf = fileName.lastIndexOf('.');
            return (lastIndexOf > -1) && (lastIndexOf < (fileName.length() - 1)) ?
                    fileName.substring(lastIndexOf + 1) : "";
        }
        return "";
    }

    /**
     * Divides a byte count by 1048576 and keeps two decimals, so 1572864 gives "1.50".
     */
    public static String formatSizeMb(float size) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(size * 1f / (1024 * 1024));
    }

    /**
     * The checks run in order and the first match wins, so "apk" gets its own icon before the
     * executable test runs. isVideo is given a placeholder file name built from the extension.
     */
    public static int getFileIconRes(String ext, boolean isThumbnail) {
        if ("apk".equals(ext)) {
            return R.mipmap.box_file_apk;
        } else if (FileTypes.isExecutable(ext)) {
            return R.mipmap.box_file_yingyong;
        } else if (MusicPlayerController.isSupportedAudio(ext)) {
            return R.mipmap.box_file_yinyue;
        } else if (FileTypes.isVideo("abc." + ext)) {
            return R.mipmap.box_file_zhuanma;
        } else if (FileTypes.isTextExtension(ext)) {
            return R.mipmap.box_file_wenjian;
        } else if (FileTypes.isArchive(ext)) {
            return R.mipmap.box_file_rarzip;
        } else if (FileTypes.isTorrent(ext)) {
            return R.mipmap.box_file_btxiazai;
        } else {
            return R.mipmap.box_file_tongyong;
        }
    }

    /**
     * Unknown definition values fall through the default label into "standard". Any definition of
     * 0 or below uses the name-based icon instead, so 3 gives the "ultra" icon, 7 the "standard"
     * icon and 0 getFileIcon(name).
     */
    public static int getQualityCode(String name, int definition) {
        String quality;
        switch (definition) {
            default:
            case 0:
            case 1:
                quality = "standard";
                break;
            case 2:
                quality = "high";
                break;
            case 3:
                quality = "ultra";
                break;
            case 4:
                quality = "1080p";
                break;
            case 5:
                quality = "4k";
                break;
            case 100:
                quality = "original";
                break;
        }
        if (definition > 0) {
            return FileIcons.getDefinitionIcon(quality);
        } else {
            return FileIcons.getFileIcon(name);
        }
    }

    /**
     * Hashes a random UUID together with build fields, so each call produces a different id. When
     * the hash comes back empty, the current time in milliseconds plus a fixed suffix is used
     * instead.
     */
    private static String generateDeviceId() {
        String id = Build.DEVICE + Build.HARDWARE + Build.ID + Build.PRODUCT;
        String md5 = CryptoUtils.md5(UUID.randomUUID().toString() + id);
        if (TextUtils.isEmpty(md5)) {
            return System.currentTimeMillis() + "115";
        }
        return md5;
    }

    /**
     * A percent of 0 is shown as 1. A finished flag or a non-positive current time gives the
     * finish text, and a null file gives "".
     */
    public static String getPlayedDurationText(Context context, RemoteFile in, int playedPercent) {
        String text = "";
        int percent = playedPercent == 0 ? 1 : playedPercent;
        if (in != null) {
            if (in.getPlayedEnd() == 1) {
                text = context.getString(R.string.movie_history_duration_finish);
            } else {
                long currenct_time = in.getCurrentTime();
                if (currenct_time <= 0) {
                    text = context.getString(R.string.movie_history_duration_finish);
                } else {
                    text = formatPlayedText(context, (int) currenct_time, percent);
                }
            }

        }
        return text;
    }

    /**
     * Mirrors getPlayedDurationText for a NearlyRecord, reading its played-end flag and
     * currentTime field instead.
     */
    public static String getRecordDurationText(Context context, NearlyRecord in, int playedPercent) {
        String text = "";
        int percent = playedPercent == 0 ? 1 : playedPercent;
        if (in != null) {
            if (in.isPlayedEnd()) {
                text = context.getString(R.string.movie_history_duration_finish);
            } else {
                long currenct_time = in.currentTime;
                if (currenct_time <= 0) {
                    text = context.getString(R.string.movie_history_duration_finish);
                } else {
                    text = formatPlayedText(context, (int) currenct_time, percent);
                }
            }

        }
        return text;
    }

    /**
     * 获取保存的音轨索引
     */
    public static int getAudioTrackIndex(Context context, String pickCode) {
        SharedPreferences preferences = DiskApplication.getInstance().getPreferences("com.melverel.box.androidclient", 0);
        return preferences.getInt("audio_track_index_hash_" + pickCode, -1);
    }


    /**
     * Instrumentation's synchronous key injection cannot run on the main thread, which is why
     * simulateKeystroke hands the call to a pool thread. Any failure is printed and otherwise
     * ignored.
     */
    private static void sendKeyDownUp(int who) {
        try {
            Instrumentation mInstrumentation = new Instrumentation();
            mInstrumentation.sendKeyDownUpSync(who);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores option as the user's definition setting, which getPlayerState reads back.
     */
    public static void setPlayerOption(Context context, int option) {
        UserSettings.getInstance().setDefinition(option);
    }

    // 模拟键盘事件
    public static void simulateKeystroke(final int keyCode) {
        ThreadPools.submit("simulateKeystroke", () -> sendKeyDownUp(keyCode));
    }

    public static void setViewsNotFocusable(View... views) {
        setViewsFocusable(false, views);
    }

    public static int getFileTypeCode(String name, boolean isFolder) {
        return FileIcons.getFileIcon(name);
    }

    public static Integer getPlayerState(Context context) {
        return UserSettings.getInstance().getDefinition();
    }

    /**
     * Uses the same codes as getQualityCode; any other value, 0 included, falls back to
     * box_file_zhuanma.
     */
    public static int getQualityIcon(int type, boolean large) {
        switch (type) {
            case 1:
                return R.mipmap.box_file_biaoqing;
            case 2:
                return R.mipmap.box_file_gaoqing;
            case 3:
                return R.mipmap.box_file_chaoqing;
            case 4:
                return R.mipmap.box_file_1080;
            case 5:
                return R.mipmap.box_file_4k;
            case 100:
                return R.mipmap.box_file_yuanhua;
        }
        return R.mipmap.box_file_zhuanma;
    }

    // 格式化速度
    public static String formatSpeed(int speed) {
        // Negative speeds count as 0, and integer division by 1024 drops the remainder, so 5000
        // gives "4KB/s".
        return speedFormat.format(((speed < 0) ? 0 : speed) / 1024);
    }

    public static boolean isGifFile(String path) {
        // The comparison ignores case, so "a.GIF" matches, while a null path yields an empty
        // extension and false.
        return "gif".equals(getFileExtension(path).toLowerCase(Locale.ROOT));
    }

    public static boolean isTvMode() {
        return AppConfig.tvMode;
    }

    public static boolean isTouchFocusEnabled() {
        return false;
    }

    public static boolean isFeatureEnabled() {
        return AppConfig.featureEnabled;
    }

    public static boolean isPlaybackLocked() {
        return false;
    }
}
