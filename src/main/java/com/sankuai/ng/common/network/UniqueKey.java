package com.sankuai.ng.common.network;

public @interface UniqueKey {
}
