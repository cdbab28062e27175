/*
 * Fastjson model of the user base info response; the payload sits under "data". The outer getters
 * never fail when data is null and then give "", 0 or false. VIP level name and expire date come
 * from vip_info first, with fallbacks in UserBaseData. VIP status is read from mark3, and forever
 * status from either forever or vip_info.
 */
package com.melverel.box.androidclient.personal.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;

/**
 * 用户基本信息
 */

public class UserBaseInfoModel extends BaseJson{
    @JSONField(name = "data")
    public UserBaseData data;


    public String getFaceL() {
        if (data != null) {
            if (data.face != null) {
                if (data.face.faceL != null) {
                    if (data.face.faceL.startsWith("http://")) {
                        return data.face.faceL.replace("http://", "https://");
                    }
                }
                return data.face.faceL;
            }
        }
        return "";
    }

    public int getMark3() {
        return data != null ? data.mark3 : 0;
    }

    public long getUserId() {
        return data != null ? data.userId : 0;
    }

    public String getUserName() {
        // Gives "" only when data is missing; a missing user_name inside data gives null.
        return data != null ? data.userName : "";
    }

    public String getVipExpireDate() {
        return data != null ? data.getVipExpireDate() : "";
    }

    public String getVipLevelName() {
        return data != null ? data.getVipLevelName() : "";
    }

    public boolean isForeverVip() {
        return data != null && data.isForeverVip();
    }

    /**
     * Reads only mark3, so vip and vip_info do not affect this result. For example, mark3 0 gives
     * false even if level_name is set.
     */
    public boolean isVip() {
        return data != null && data.mark3 > 0;
    }

    public static class Face implements IFastJson {
        @JSONField(name = "face_l")
        public String faceL;
        @JSONField(name = "face_m")
        public String faceM;
        @JSONField(name = "face_s")
        public String faceS;

    }

    public static class VipInfo implements IFastJson {
        @JSONField(name = "expire_date")
        public String expireDate;
        @JSONField(name = "expire_time")
        public long expireTime;
        @JSONField(name = "is_forever")
        public boolean isForever;
        @JSONField(name = "level_name")
        public String levelName;


    }

    public static class UserBaseData implements IFastJson {
        @JSONField(name = "device")
        public int device;
        @JSONField(name = "expire")
        public long expire;
        @JSONField(name = "face")
        public Face face;
        @JSONField(name = "forever")
        public int forever;
        @JSONField(name = "forever_name")
        public String foreverName;
        @JSONField(name = "user_name")
        public String userName;

        @JSONField(name = "mark3")
        public int mark3;
        @JSONField(name = "size_total")
        public String sizeTotal;
        @JSONField(name = "size_used")
        public String sizeUsed;
        @JSONField(name = "vip")
        public String vip;
        @JSONField(name = "user_id")
        public long userId;

        @JSONField(name = "verify_name")
        public String verifyName;// 用户实名信息
        @JSONField(name = "vip_info")
        public VipInfo vipInfo;// VIP详细信息

        public String getVipLevelName() {
            // Falls back to the plain vip string, which may itself be null.
            return vipInfo != null && vipInfo.levelName != null ? vipInfo.levelName : vip;
        }

        public String getVipExpireDate() {
            return vipInfo != null && vipInfo.expireDate != null ? vipInfo.expireDate : "";
        }

        public boolean isForeverVip(){
            // Either source is enough: forever equal to 1, or is_forever true in vip_info.
            return forever == 1 || (vipInfo != null && vipInfo.isForever);
        }

    }
}
