/*
 * Parses the user info response with fastjson. The top-level object is read as a UserInfoModel for
 * its BaseJson status. On success the "data" object becomes a second UserInfoModel that receives
 * the outer one through set. The VIP checks delegate to Vip_property and are false when it is
 * absent. getVipLevel turns the flags into one int code by a fixed precedence.
 */
package com.melverel.box.androidclient.personal.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;
import com.melverel.box.base.json.IFastJson;
import com.melverel.box.user.Privilege;

import org.json.JSONException;

/**
 * 用户基本信息和特权
 */

public class UserInfoModel extends BaseJson{
    @JSONField(name = "is_vip")
    public boolean vip;
    @JSONField(name = "user_id")
    public String userId;
    @JSONField(name = "user_name")
    public String userName;
    @JSONField(name = "vip_property")
    public Vip_property vip_property;

    public static UserInfoModel fromJson(String str) throws JSONException{
        try {
            JSONObject jsn = JSON.parseObject(str);
            UserInfoModel json = jsn.toJavaObject(UserInfoModel.class);
            // When the outer result reports success and data parses, the data object is returned
            // instead of the outer one.
            if(json.isSuccessful()){
                UserInfoModel obj = jsn.getObject("data",UserInfoModel.class);
                if(null != obj){
                    obj.set(json);
                    return obj;
                }
            }
            // Returned when the result is not successful or data is missing. User fields then come
            // from the top level only.
            return json;
        }catch (Exception e){
            // Any exception raised while parsing or converting is rethrown as org.json's
            // JSONException, keeping only the message.
            throw new JSONException(e.getMessage());
        }
    }


    /**
     * Flags are checked in precedence order: year or super 2, half-year 16, quarterly 32, month 1,
     * half-month 15, seven-day 7. For example, is_month and is_season both 1 give 32. No flag also
     * yields 7.
     */
    public int getVipLevel(){
        if(isYearVip() || isSuperVip()){
            return 2;
        }else if(isHaftYearVip()){
            return 16;
        }else if(isQuarterlyVip()){
            return 32;
        }else if(isMonthVip()){
            return 1;
        }else if(isHalfMonthVip()){
            return 15;
        }else if(isSevenDayVip()){
            return 7;
        }
        return 7;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isForeverVip() {
        return vip_property != null && vip_property.isForeverVip();
    }

    public boolean isGlobalVip() {
        return vip_property != null && vip_property.getIs_global_vip();
    }

    public boolean isHaftYearVip() {
        return vip_property != null && vip_property.isHaftYearVip();
    }

    public boolean isHalfMonthVip() {
        return vip_property != null && vip_property.isHalfMonthVip();
    }

    public boolean isMonthVip() {
        return vip_property != null && vip_property.isMonthVip();
    }

    public boolean isQuarterlyVip(){
        return vip_property != null && vip_property.isQuarterlyVip();
    }

    public boolean isSevenDayVip() {
        return vip_property != null && vip_property.isSevenDayVip();
    }

    public boolean isSuperVip() {
        return vip_property != null && vip_property.isSuperVip();
    }


    public boolean isVip() {
        // The top-level is_vip boolean, separate from the integer is_vip inside vip_property.
        return vip;
    }

    public boolean isYearVip() {
        return vip_property != null && vip_property.isYearVip();
    }


    public static class Vip_property implements IFastJson {

        @JSONField(name = "privilege")
        public Privilege privilege;

        @JSONField(name = "is_vip")
        public int is_vip;//是否为VIP会员
        @JSONField(name = "is_liang")
        public int is_liang;

        @JSONField(name = "is_month")
        public int isMonthVip; //是否为月vip
        @JSONField(name = "is_year")
        public int isYearVip; //是否为年vip
        @JSONField(name = "is_forever")
        public int isForeverVip; //是否为永久vip
        @JSONField(name = "is_hyear")
        public int isHalfYearVip; // 是否为半年vip
        @JSONField(name = "is_global_vip")
        public int is_global_vip;
        @JSONField(name = "is_season")
        public int isQuarterlyVip;// 是否为季度vip

        /**
         * Each flag counts as true only when it equals 1; any other value, such as 2, is false.
         */
        public boolean getIs_global_vip() {
            return is_global_vip == 1;
        }

        public boolean isForeverVip() {
            return isForeverVip == 1;
        }

        public boolean isHaftYearVip() {
            return isHalfYearVip == 1;
        }

        /**
         * Half-month and seven-day come from privilege.mark, 15 and 7, not from their own flags.
         * Both are false when privilege is absent.
         */
        public boolean isHalfMonthVip() {
            return privilege != null && privilege.mark == 15;
        }

        public boolean isMonthVip() {
            return isMonthVip == 1;
        }

        public boolean isQuarterlyVip() {
            return isQuarterlyVip == 1;
        }

        public boolean isSevenDayVip() {
            return privilege != null && privilege.mark == 7;
        }

        public boolean isSuperVip() {
            // Reads is_liang, which getVipLevel ranks with the year flag.
            return is_liang == 1;
        }

        public boolean isVip() {
            return is_vip == 1;
        }

        public boolean isYearVip() {
            return isYearVip == 1;
        }


    }
}
