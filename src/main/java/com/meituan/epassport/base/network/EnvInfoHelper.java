/*
 * Constant tables: the auth hosts, the online and offline URL schemes, and yodaEnvArr. hostArr and
 * yodaEnvArr each hold five entries.
 */
package com.meituan.epassport.base.network;

/**
 * 网络环境管理
 */
public final class EnvInfoHelper {
    public static final String[] hostArr = {"auth-beta.example", "auth-test.example",
            "auth-dev.example", "auth-staging.example", "auth.example"};
    public static final String SCHEMA_ONLINE = "https";
    public static final String SCHEMA_OFFLINE = "http";
    public static final int[] yodaEnvArr = {4, 5, 3, 2, 1};   // 验证码环境

}
