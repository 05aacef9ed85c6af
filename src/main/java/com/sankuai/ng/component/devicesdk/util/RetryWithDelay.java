package com.sankuai.ng.component.devicesdk.util;

public class RetryWithDelay {
}
