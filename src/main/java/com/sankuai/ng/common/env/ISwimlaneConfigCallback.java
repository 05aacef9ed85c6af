package com.sankuai.ng.common.env;

public interface ISwimlaneConfigCallback {
}
