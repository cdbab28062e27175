/*
 * Holds three parallel arrays, indexed together, of sort labels, field keys and directions.
 * indexOfSortKey maps a key and a direction back to an index into them.
 */
package app.files2;

import android.content.Context;

/**
 * 文件列表排序选择器
 */
public class SortOrder {
    private static final String[] SORT_LABELS = new String[]{
            "文件名由A-Z", "文件名由Z-A", "文件由小到大",
            "文件由大到小", "添加时间由新到旧", "添加时间由旧到新",
            "自定义排序方式"
    };

    private static final String[] SORT_KEYS = new String[]{
            "file_name", "file_name", "file_size", "file_size",
            "user_ptime", "user_ptime",
            "custom_order"
    };
    /**
     * 1 means ascending and 0 descending, so index 0 ("file_name", 1) is the A-Z entry.
     */
    private static final int[] SORT_DIRECTION = new int[]{
            1, 0, 1, 0, 0, 1, 0
    };

    private int selectedSort = 0;   // 默认第一个模式

    private Context context;

    public SortOrder(Context context) { this.context = context; }


    public static int indexOfSortKey(String key, boolean order) {
        if (key == null || key.isEmpty()) {
            return 0;
        }

        if ("star_time".equals(key) || "dtime".equals(key)) {  // 个别字段特殊处理
            key = "user_ptime";
        }

        for (int i = 0; i < SORT_KEYS.length; i++) {
            if (SORT_KEYS[i].equals(key)) {
                // Example: ("file_size", false) skips index 2 (direction 1) and returns index 3.
                if (SORT_DIRECTION[i] == (order ? 1 : 0)) {   // 1:升序；0:降序
                    return i;
                }
            }
        }

        // This loop is reached only when a known key has no entry for the requested direction,
        // which happens only for custom_order with true. That case returns index 6. Unknown keys
        // fall through to 0.
        for (int i = 0; i < SORT_KEYS.length; i++) {
            if (SORT_KEYS[i].equals(key)) {
                return i;
            }
        }

        return 0;
    }
}
