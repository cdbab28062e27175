/*
 * Holds a bind check reply: whether the device is bound, from "binded", and its device_name, both
 * mapped by fastjson.
 */
package com.melverel.box.longconnection;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

public class CheckBindModel extends BaseJson {

    public boolean isBinded() {
        return binded;
    }

    @JSONField(name = "binded")
    public boolean binded;

    @JSONField(name = "device_name")
    public String device_name;

}
