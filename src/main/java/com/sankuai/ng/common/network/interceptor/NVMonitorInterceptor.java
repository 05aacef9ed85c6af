package com.sankuai.ng.common.network.interceptor;

public class NVMonitorInterceptor {
}
