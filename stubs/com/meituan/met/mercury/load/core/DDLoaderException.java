// Stand-in for the dynamic resource loader's DDLoaderException: a failed load, with the resource it concerns.
package com.meituan.met.mercury.load.core;

public class DDLoaderException extends Exception {
    private final short code;
    private String resourceName;
    private final String resourceVersion;

    public DDLoaderException(short code, String message, String resourceName, String resourceVersion) {
        super(message);
        this.code = code;
        this.resourceName = resourceName;
        this.resourceVersion = resourceVersion;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
