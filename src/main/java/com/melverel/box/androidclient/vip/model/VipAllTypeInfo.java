/*
 * Parses the list of VIP packages through JsonHelper and drops entries that are null or have an
 * empty id, so lookups by position and by id see only packages with ids. fromJson returns null
 * instead of throwing for empty text, a failed parse, a missing "data" block or any exception. The
 * accessors read data.packages directly, and isState reports success only when the list holds at
 * least one package.
 */
package com.melverel.box.androidclient.vip.model;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;
import com.melverel.box.base.json.JsonHelper;

import java.util.Iterator;
import java.util.List;

public class VipAllTypeInfo extends BaseJson {

    @JSONField(name = "data")
    public Data data;

    public static VipAllTypeInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            VipAllTypeInfo allTypeInfo = JsonHelper.parseBaseJson(json, VipAllTypeInfo.class);
            if (allTypeInfo == null || allTypeInfo.data == null) {
                return null;
            }
            // A null or empty list is left as is, and isState then reports failure.
            if (allTypeInfo.data.packages != null && !allTypeInfo.data.packages.isEmpty()) {
                // removeIf needs API 24, so older devices use an Iterator instead. Its remove call
                // deletes entries during the loop without a ConcurrentModificationException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    allTypeInfo.data.packages.removeIf(vipType -> vipType == null || TextUtils.isEmpty(vipType.getId()));
                } else {
                    Iterator<VipType> iterator = allTypeInfo.data.packages.iterator();
                    while (iterator.hasNext()) {
                        VipType vipType = iterator.next();
                        if (vipType == null || TextUtils.isEmpty(vipType.getId())) {
                            iterator.remove();
                        }
                    }
                }
            }
            return allTypeInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Private, so the package list and URL are reached only through the outer class's methods.
     */
    private static class Data implements IFastJson {
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "packages")
        public List<VipType> packages;
        @JSONField(name = "renewal_url")
        public String renewalUrl;
    }


    /**
     * Out-of-range positions, including -1, return null rather than throwing. data and its package
     * list must be non-null, which isState checks.
     */
    public VipType getVipType(int position) {
        if (position < 0 || position >= data.packages.size()) {
            return null;
        }
        return data.packages.get(position);
    }

    /**
     * Returns the first package whose id equals id. After fromJson's filtering, a null or empty id
     * never matches.
     */
    public VipType getVipTypeFromId(String id) {
        for (VipType vipType : data.packages) {
            if (vipType != null) {
                if (TextUtils.equals(id, vipType.getId())) {
                    return vipType;
                }
            }
        }
        return null;
    }

    public int getTypeCount() {
        return data.packages.size();
    }

    public String getUrl() {
        return data.url;
    }

    @Override
    public boolean isState() {
        // Example: a true state with an empty package list reports false.
        return state && data != null && data.packages != null && data.packages.size() > 0;
    }

}
