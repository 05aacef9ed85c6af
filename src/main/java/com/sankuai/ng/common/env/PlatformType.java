package com.sankuai.ng.common.env;

/**
 * The client platform, sent as the "platform" query of the swimlane lookup.
 */
public enum PlatformType {
    ANDROID("android"),
    IOS("ios"),
    WINDOWS("windows");

    private final String name;

    PlatformType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
