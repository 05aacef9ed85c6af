package com.sankuai.ng.common.env;

/**
 * The base URL of one service (named by its unique key) in each environment.
 */
public abstract class AbsNetworkEnvConfig {

    public abstract String getUniqueKey();

    public abstract String getEnvUrl(AppEnv appEnv);
}
