package com.sankuai.ng.business.common.monitor.cat;

public class CatHttpInfo {
}
