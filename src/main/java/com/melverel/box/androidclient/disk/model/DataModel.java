package com.melverel.box.androidclient.disk.model;

import java.io.Serializable;

/**
 * 数据模型
 * 
 */
public class DataModel implements Serializable {
    /**
     * Fixed so stored instances still deserialize after edits to this class; change it only to
     * reject old data.
     */
    private static final long serialVersionUID = -3298010135246415006L;

    private boolean state;

    private String msg;

    /**
     * Serialization needs the runtime values of object and userObj to be Serializable, or writing
     * throws NotSerializableException.
     */
    private Object object;

    private Object userObj;

    /**
     * @return the msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @return the object
     */
    public Object getObject() {
        return object;
    }

    public Object getUserObj() {
        return userObj;
    }

    /**
     * @return the state
     */
    public boolean isState() {
        return state;
    }

    /**
     * @param msg
     *            the msg to set
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * @param object
     *            the object to set
     */
    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(boolean state) {
        this.state = state;
    }

    public void setUserObj(Object userObj) {
        this.userObj = userObj;
    }
}
