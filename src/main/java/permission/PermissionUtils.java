/*
 * Keeps a static table of known permissions with their string resource ids, and offers helpers
 * that convert between permission names and PermissionInfo objects or combine and filter lists of
 * them. The static initializer fills the table once with the read and write external storage
 * permissions, which share the same resources, and the all-files storage permission. toInfos looks
 * names up in this table, while merge and toNames collapse entries that share a permission name.
 */
package permission;

import android.Manifest;
import android.text.TextUtils;

import com.melverel.box.androidclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description 每个权限有信息，code，name，desc，rationaleDesc，request，全部放入这个类初始化
 */

public class PermissionUtils {

    public static final String MANAGE_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private static HashMap<String, PermissionInfo> permissionMap = new HashMap();

    static {

        PermissionInfo info = new PermissionInfo(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                R.string.name_5, R.string.desc_5,
                R.string.rationale_5, R.string.request_title_5, R.string.rationale_title_5);
        permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, info);
        info = new PermissionInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.name_5, R.string.desc_5,
                R.string.rationale_5, R.string.request_title_5, R.string.rationale_title_5);
        permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, info);

        info = new PermissionInfo(
                MANAGE_STORAGE,
                R.string.storage_name_sdk_int_30_normal,
                R.string.storage_request_desc_sdk_int_30_normal,
                R.string.storage_rationale_desc_sdk_int_30_normal,
                R.string.storage_request_sdk_int_30_normal,
                R.string.storage_rationale_sdk_int_30_normal
        );
        permissionMap.put(PermissionUtils.MANAGE_STORAGE, info);
    }

    /**
     * Returns the first non-empty entry named as the all-files storage permission; a null, empty
     * or non-matching list yields the table's entry instead, which the static initializer always
     * provides.
     */
    public static PermissionInfo findStoragePermission(List<PermissionInfo> permissions) {
        PermissionInfo permission = null;
        if (permissions != null && !permissions.isEmpty()) {
            for (PermissionInfo item : permissions) {
                if (item == null || TextUtils.isEmpty(item.getPermission())) {
                    continue;
                }
                if (TextUtils.equals(item.getPermission(), PermissionUtils.MANAGE_STORAGE)) {
                    permission = item;
                    break;
                }
            }
        }
        if (permission != null) {
            return permission;
        }
        return permissionMap.get(MANAGE_STORAGE);
    }

    public static String[] toNames(List<PermissionInfo> infos) {
        ArrayList<String> results = new ArrayList<String>();
        for (PermissionInfo item : infos) {
            if (item != null) {
                // Duplicates are found with a linear contains check that keeps first-seen order;
                // for example, READ, WRITE, READ gives READ, WRITE.
                if (!results.contains(item.getPermission()))
                    results.add(item.getPermission());
            }
        }
        return results.toArray(new String[results.size()]);
    }

    public static ArrayList<PermissionInfo> toInfos(List<String> permissions) {
        ArrayList<PermissionInfo> infos = new ArrayList<PermissionInfo>();
        PermissionInfo info = null;
        for (String s : permissions) {
            if ((info = permissionMap.get(s)) != null) {
                infos.add(info);
            } else {
                // Names not in the table get an info whose five resource ids are all zero.
                infos.add(new PermissionInfo(s, 0, 0, 0, 0, 0));
            }
        }
        return infos;
    }

    public static ArrayList<PermissionInfo> distinctByCode(List<PermissionInfo> infos) {
        ArrayList<PermissionInfo> ret = new ArrayList<>();
        Set<String> id = new HashSet<>();
        for (PermissionInfo item : infos) {
            // A code is recorded as seen before the zero check, so items with code zero are
            // dropped, and only the first item for each nonzero code is kept; for example, codes
            // 3, 0, 3, 7 keep the items with 3 and 7.
            if (id.add(String.valueOf(item.getCode())) && item.getCode() != 0) {
                ret.add(item);
            }
        }
        return ret;
    }

    public static ArrayList<PermissionInfo> merge(ArrayList<PermissionInfo> infos, List<PermissionInfo> another) {
        Map<String, PermissionInfo> ret = new LinkedHashMap<>();
        if (infos != null && !infos.isEmpty()) {
            for (PermissionInfo info : infos) {
                if (info != null && !TextUtils.isEmpty(info.getPermission())) {
                    ret.put(info.getPermission(), info);
                }
            }
        }
        // The LinkedHashMap keeps the order in which each name was first inserted, while a later
        // put with the same name replaces the value, so entries from another win; for example,
        // infos A1, B and another A2, C give A2, B, C.
        if (another != null && !another.isEmpty()) {
            for (PermissionInfo info : another) {
                if (info != null && !TextUtils.isEmpty(info.getPermission())) {
                    ret.put(info.getPermission(), info);
                }
            }
        }
        return new ArrayList<>(ret.values());
    }
}
