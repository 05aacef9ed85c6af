/*
 * Serializable holder of one boolean read through isResult; @Keep keeps it from being stripped or
 * renamed when the app is shrunk.
 */
package com.meituan.epassport.manage.customer.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Result of a qualification submission.
 */
@Keep
public class SubmitInfo implements Serializable {
    /**
     * false until it is set.
     */
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
