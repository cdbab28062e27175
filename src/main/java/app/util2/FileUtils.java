/*
 * File helpers for recursive delete and size totals over a directory tree, human-readable size
 * text, and opening a local file in another app by its MIME type. openFile gets the type from
 * FileTypes and, on newer platforms, passes a FileProvider content URI instead of a file URI.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.melverel.box.androidclient.R;

import java.io.File;
import java.text.DecimalFormat;

import app.files2.MediaUtil;

public class FileUtils {
    /**
     * Returns the result of deleting target itself, and ignores the results for its children. With
     * deleteDir false, every directory in the tree, target included, is kept but emptied of files,
     * and the method returns true. A null or missing target gives false, as does a directory whose
     * listing fails.
     */
    public static boolean deleteRecursively(File target, boolean deleteDir) {
        if (target != null && target.exists()) {
            if (target.isFile()) {
                return target.delete();
            } else {
                File[] files = target.listFiles();
                if (files == null) {
                    return false;
                }
                File[] children = files;
                int count = files.length;
                for (int i = 0; i < count; ++i) {
                    File tmp = children[i];
                    deleteRecursively(tmp, deleteDir);
                }
                return deleteDir ? target.delete() : true;
            }
        } else {
            return false;
        }
    }

    public static String formatFileSize(long size) {
        if (size <= 0L) {
            return "0B";
        } else {
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // The exponent picks the unit. For 1536, log base 1024 is about 1.06, truncated to 1,
            // so 1536/1024 prints as 1.5KB; 1023 stays 1023B. The pattern keeps at most two
            // decimals.
            int digitGroups = (int) (Math.log10((double) size) / Math.log10(1024.0D));
            return (new DecimalFormat("###0.##")).format((double) size / Math.pow(1024.0D, (double) digitGroups)) + units[digitGroups];
        }
    }

    /**
     * Adds file lengths down the tree; a null or missing target, or a directory whose listing
     * fails, counts as zero.
     */
    public static long getFolderSize(File target) {
        long result = 0L;
        if (target != null && target.exists()) {
            if (target.isDirectory()) {
                File[] files = target.listFiles();
                if (files != null) {
                    File[] children = files;
                    int count = files.length;
                    for (int i = 0; i < count; ++i) {
                        File file = children[i];
                        result += getFolderSize(file);
                    }
                }
            } else {
                result = target.length();
            }

        }
        return result;
    }

    public static void openFile(Context activity, String path, String fileName) {
        try {
            String mime = FileTypes.getMimeType(fileName);
            // When MediaUtil.isPlaybackLocked returns true, APK files are refused with the same
            // toast used for a missing handler.
            if (MediaUtil.isPlaybackLocked() && TextUtils.equals("application/vnd.android.package-archive", mime)) {
                ToastUtil.showToast(activity, activity.getString(R.string.message_no_suitprog));
                return;
            }

            File f = new File(path);
            if (!f.exists()) {
                ToastUtil.showToast(activity, ResourceUtil.getString(R.string.file_cannot_find) + path);
                return;
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws when the path is outside the provider's configured paths.
                // That exception, like a missing handler for the type, reaches the catch below and
                // shows the no-program toast.
                Uri contentUri = FileProvider.getUriForFile(activity, "com.melverel.box.androidclient.provider.download", new File(path));
                // The URI grants let the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(contentUri, mime);
            } else {
                intent.setDataAndType(Uri.fromFile(f), mime);
            }
            activity.startActivity(intent);

        } catch (Exception e) {
            ToastUtil.showToast(activity, activity.getString(R.string.message_no_suitprog));
        }

    }
}
