/*
 * Holds one config entry's two platform switches, filled by Gson through the field names; @Keep
 * keeps those fields from being stripped or renamed by code shrinking.
 */
package com.meituan.epassport.base.horn;

import android.support.annotation.Keep;

@Keep
public class EpassportDowngradeBean {
    private boolean iosOpen;
    private boolean androidOpen;

    public boolean isIosOpen() {
        return iosOpen;
    }

    public boolean isAndroidOpen() {
        return androidOpen;
    }

}
