/*
 * A holder whose four public final fields are set once by the constructor and read directly;
 * nothing is checked, so any of them may be null.
 */
package com.meituan.met.mercury.load.repository;

import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

/** What every resource request carries: the business (or resource) name, strategy, params and callback. */
public class BaseLoadRequest {
    public final String business;
    public final DDLoadStrategy strategy;
    public final DDLoadParams loadParams;
    public final MultiLoadCallback callback;

    /**
     * Arguments are kept as given, not copied.
     */
    public BaseLoadRequest(String business, DDLoadStrategy strategy, DDLoadParams loadParams, MultiLoadCallback callback) {
        this.business = business;
        this.strategy = strategy;
        this.loadParams = loadParams;
        this.callback = callback;
    }
}
