package com.sankuai.ng.common.network.convert;

public class ErpGsonResponseBodyConverter {
}
