package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Result of a phone sign-in: the account as for any sign-in, or the accounts bound to that phone
 * among which the user must choose.
 */
@Keep
public class MobileSwitchResponse extends TokenBaseModel {
    private List<NeedAcctSwitch> needAcctSwitch;

    public List<NeedAcctSwitch> getNeedAcctSwitch() {
        return needAcctSwitch;
    }

    public void setNeedAcctSwitch(List<NeedAcctSwitch> needAcctSwitch) {
        this.needAcctSwitch = needAcctSwitch;
    }
}
