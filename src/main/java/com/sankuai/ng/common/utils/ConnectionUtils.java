package com.sankuai.ng.common.utils;

public class ConnectionUtils {
}
