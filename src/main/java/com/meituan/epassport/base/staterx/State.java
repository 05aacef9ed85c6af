package com.meituan.epassport.base.staterx;

/**
 * Whether an input is complete enough for the button it guards.
 */
public enum State {
    ENABLED,
    DISABLED
}
