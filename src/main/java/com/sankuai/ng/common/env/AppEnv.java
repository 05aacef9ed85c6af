package com.sankuai.ng.common.env;

/**
 * The server environments the app can talk to.
 */
public enum AppEnv {
    DEV("dev"),
    TEST("test"),
    STAGE("stage"),
    PROD("prod");

    private final String desc;

    AppEnv(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
