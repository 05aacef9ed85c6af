package com.sankuai.ng.common.env;

public enum PlatformType {
}
