package com.meituan.epassport.base.intent;

/**
 * Outcome of opening a page by its address.
 */
public interface EpassportIntentResult {

    void success();

    void fail(Exception e);
}
