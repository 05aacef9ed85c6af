package com.sankuai.ng.common.env;

import com.sankuai.ng.common.network.UrlUniqueKey;

/**
 * The merchant back end (KEY_UNIFORM_ONLINE): the production host for PROD, the test host for
 * the others (the same placeholder hosts as NgUniformOnlineConfigProvider).
 */
public class DefaultNetworkEnvConfig extends AbsNetworkEnvConfig {

    @Override
    public String getUniqueKey() {
        return UrlUniqueKey.KEY_UNIFORM_ONLINE;
    }

    @Override
    public String getEnvUrl(AppEnv appEnv) {
        if (appEnv == AppEnv.PROD) {
            return "https://pos.example";
        }
        return "http://rms-test.example";
    }
}
