package com.sankuai.ng.common.network.rx;

public class ErpObservableTransformer {
}
