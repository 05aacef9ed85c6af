package com.sankuai.ng.common.env;

public class DefaultNetworkEnvConfig {
}
