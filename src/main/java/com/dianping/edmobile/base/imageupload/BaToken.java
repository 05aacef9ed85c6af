/*
 * Holds an upload token with the server's expiry value and the local time it was obtained, and
 * judges whether it is still usable or newer than another token.
 */
package com.dianping.edmobile.base.imageupload;

import android.text.TextUtils;

public class BaToken {
    //token
    public String token;
    //过期时间
    public long expiredTime;
    //获取token时的本地时间
    public long acquiredTime;
    //缓冲时间
    private static final long EXPIRE_BUFFER = 30 * 1000;
    //有效时长
    private static final int DEFAULT_VALIDLIFETIME = 10 * 60 * 1000;

    public void setAcquiredTime(long acquiredTime) {
        this.acquiredTime = acquiredTime;
    }

    public BaToken(String token, long expiredTime) {
        this.token = token;
        this.expiredTime = expiredTime;
        this.acquiredTime = System.currentTimeMillis();
    }

    /**
     * Validity depends on a positive expiredTime but not its size: the window is acquiredTime plus
     * a fixed 10 minutes, less the 30 s buffer, so a token acquired at 0 ms stops being valid at
     * 570000 ms.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(token) && expiredTime > 0 &&
                (System.currentTimeMillis() + EXPIRE_BUFFER) < (acquiredTime + DEFAULT_VALIDLIFETIME);
    }

    /**
     * A null argument always loses; otherwise the larger expiredTime is newer, and equal values
     * give false.
     */
    public boolean isFreshierThan(BaToken baToken) {
        return baToken == null || this.expiredTime > baToken.expiredTime;

    }

}
