// Stand-in for the dynamic resource loader (DDLoader) bean ResourceNameVersion: a resource name and version.
package com.meituan.met.mercury.load.bean;

public class ResourceNameVersion {
    public String name;
    public String version;

    public ResourceNameVersion(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String toString() {
        return name + "@" + version;
    }
}
