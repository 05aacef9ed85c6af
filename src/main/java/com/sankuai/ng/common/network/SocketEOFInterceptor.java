package com.sankuai.ng.common.network;

public class SocketEOFInterceptor {
}
