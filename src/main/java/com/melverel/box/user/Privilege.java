/*
 * Holds privilege fields mapped by fastjson. mark3 starts at -1, so an absent key stays apart from
 * zero, while the other fields default to zero.
 */
package com.melverel.box.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.IFastJson;

public class Privilege implements IFastJson {
    @JSONField(name = "mark")
    public int mark;
    @JSONField(name = "expire")
    public long expire;
    @JSONField(name = "start")
    public int start;
    @JSONField(name = "state")
    public int state;
    @JSONField(name = "mark3")
    public int mark3 = -1;
}
