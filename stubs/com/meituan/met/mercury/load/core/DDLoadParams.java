// Stand-in for the dynamic resource loader's DDLoadParams: options of one load.
package com.meituan.met.mercury.load.core;

public class DDLoadParams {
    public final int loadType;
    public int preloadTag;
    private String businessSdkVersion;

    public DDLoadParams(int loadType) {
        this.loadType = loadType;
    }

    public void setBusinessSdkVersion(String businessSdkVersion) {
        this.businessSdkVersion = businessSdkVersion;
    }
}
