/*
 * Bus event giving the reason the device was logged out or unbound, along with a message and a
 * withAction flag. The shorter constructors default the message to null and withAction to true. A
 * null or empty message falls back to the Type's built-in text.
 */
package com.dianping.horai.nextmodule.connect.action;

import android.text.TextUtils;

import com.sankuai.ng.rxbus.IRxEvent;

public class DevicePointUnbindEvent implements IRxEvent {

    public final Type type;
    public final String message;
    public final boolean withAction;

    public DevicePointUnbindEvent(Type type) {
        this(type, null);
    }

    public DevicePointUnbindEvent(Type type, String message) {
        this(type, message, true);
    }

    public DevicePointUnbindEvent(Type type, String message, boolean alert) {
        this.type = type;
        this.withAction = alert;
        // CODE_TRY_LOGIN's built-in text is empty, so without an explicit message its event
        // message stays empty.
        this.message = TextUtils.isEmpty(message) ? type.message : message;
    }

    public static enum Type {
        PUSH_LOG_OUT_ONLY("您的设备被主收银离线"),
        PUSH_LOG_OUT_AND_UNBIND("您的设备被主收银解绑"),
        PUSH_POINT_OVER_TIME("您的设备长时间未操作，被离线"),
        CODE_TRY_LOGIN("");

        public final String message;

        Type(String message) {
            this.message = message;
        }
    }
}
