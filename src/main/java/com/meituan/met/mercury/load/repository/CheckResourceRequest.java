/*
 * Carries a request to check a set of named resources for one business, handing business,
 * strategy, load parameters and callback to BaseLoadRequest and keeping the resource names
 * alongside them.
 */
package com.meituan.met.mercury.load.repository;

import android.support.annotation.Keep;

import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

import java.util.Collections;
import java.util.Set;

@Keep
public class CheckResourceRequest extends BaseLoadRequest {
    public final Set<String> requestResources;

    public CheckResourceRequest(String business, DDLoadStrategy strategy, DDLoadParams loadParams,
                                MultiLoadCallback callback, Set<String> requestResources) {
        super(business, strategy, loadParams, callback);
        // A null set becomes an immutable empty set, so getRequestResources never returns null; a
        // non-null set is kept as given, not copied.
        this.requestResources = requestResources == null ? Collections.<String>emptySet() : requestResources;
    }

    public Set<String> getRequestResources() {
        return requestResources;
    }

    @Override
    public String toString() {
        return "CheckResourceRequest{" +
                "requestResources=" + requestResources +
                '}';
    }
}
