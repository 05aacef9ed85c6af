/*
 * Holds a request to fetch an explicit list of resource name and version pairs for one business,
 * with strategy, parameters and callback kept by BaseLoadRequest; getNameVersions exposes the list
 * and toString prints it.
 */
package com.meituan.met.mercury.load.repository;

import com.meituan.met.mercury.load.bean.ResourceNameVersion;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

import java.util.List;

public class FetchSpecifiedListRequest extends BaseLoadRequest {

    private final List<ResourceNameVersion> nameVersions;
    private List<ResourceNameVersion> localNameVersions;

    public FetchSpecifiedListRequest(String business, DDLoadStrategy strategy, DDLoadParams loadParams, List<ResourceNameVersion> namesVersions, MultiLoadCallback callback) {
        super(business, strategy, loadParams, callback);
        // The list is stored by reference and may be null, in which case toString prints
        // nameVersions=null.
        this.nameVersions = namesVersions;
    }

    public List<ResourceNameVersion> getNameVersions() {
        return nameVersions;
    }

    @Override
    public String toString() {
        return "FetchSpecifiedListRequest{" +
                "nameVersions=" + nameVersions +
                '}';
    }
}
