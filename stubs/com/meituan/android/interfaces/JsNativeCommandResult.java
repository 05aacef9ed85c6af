// Stand-in for the MTNB JS bridge command result.
package com.meituan.android.interfaces;

public class JsNativeCommandResult {
    private int status;
    private Object data;
    private String handlerId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(String handlerId) {
        this.handlerId = handlerId;
    }
}
