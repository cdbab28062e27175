/*
 * Maps the bind_code field of a server reply into bindCode through fastjson.
 */
package com.melverel.box.login.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.melverel.box.base.json.BaseJson;

public class BindCodeModel extends BaseJson {
    @JSONField(name = "bind_code")
    public String bindCode;
}
