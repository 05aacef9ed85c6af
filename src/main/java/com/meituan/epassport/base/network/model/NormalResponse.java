package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Plain result of a request: whether it succeeded, and for an account query whether the account exists.
 */
@Keep
public class NormalResponse implements Serializable {
    private boolean result;
    private boolean exist;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
