package com.sankuai.ng.commonutils;

public class GsonUtils {
}
