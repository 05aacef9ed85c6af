// Stand-in for the dynamic resource loader (DDLoader) bean BundleData: one downloadable bundle.
package com.meituan.met.mercury.load.bean;

public class BundleData {
    public String bundleName;
    public String bundleVersion;
}
