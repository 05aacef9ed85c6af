package com.sankuai.ng.common.log;

public enum LogLevel {
}
