/*
 * Base token-refresh callback class: all three methods return false, and it is the default
 * instance when no subclass is registered.
 */
package com.meituan.epassport.base.plugins.callbacks;

import com.meituan.epassport.base.network.model.RefreshToken;

public class EPassportTokenRefreshHook {
    public boolean onTokenRefreshSuccess(RefreshToken refreshToken){
        return false;
    }

    public boolean onTokenRefreshFailed(Throwable e){
        return false;
    }

    public boolean onTokenRefreshBlocking(){
        return false;
    }
}
