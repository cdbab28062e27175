/*
 * Exposes the state flag inherited from BaseJson through isState2.
 */
package com.melverel.box.longconnection;

import com.melverel.box.base.json.BaseJson;

public class CheckSsoModel extends BaseJson {

    public boolean isState2() {
        return state;
    }

}
