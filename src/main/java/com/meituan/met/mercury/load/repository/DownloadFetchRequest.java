/*
 * Pairs a resource's BundleData with a load request whose strategy is fixed to LOCAL_DOWNLOAD.
 */
package com.meituan.met.mercury.load.repository;

import com.meituan.met.mercury.load.bean.BundleData;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

public class DownloadFetchRequest extends BaseLoadRequest {

    public BundleData bundleData;

    public DownloadFetchRequest(String resourceName, BundleData bundleData, DDLoadParams loadParams, MultiLoadCallback callback) {
        // The resource name goes into the superclass's first argument, the slot the other requests
        // fill with the business.
        super(resourceName, DDLoadStrategy.LOCAL_DOWNLOAD, loadParams, callback);
        this.bundleData = bundleData;
    }
}
