package com.sankuai.ng.component.devicesdk.common;

public enum ConnectivityEnum {
}
