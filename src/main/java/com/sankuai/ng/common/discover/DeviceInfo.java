package com.sankuai.ng.common.discover;

public class DeviceInfo {
}
