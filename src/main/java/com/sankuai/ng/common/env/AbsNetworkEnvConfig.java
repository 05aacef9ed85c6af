package com.sankuai.ng.common.env;

public abstract class AbsNetworkEnvConfig {
}
