// Stand-in for the dynamic resource loader's DDResource: a loaded resource of a business.
package com.meituan.met.mercury.load.core;

public class DDResource {
    private final String business;
    private final String name;
    private final String version;

    public DDResource(String business, String name, String version) {
        this.business = business;
        this.name = name;
        this.version = version;
    }

    public String getBusiness() {
        return business;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
