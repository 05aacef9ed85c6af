package com.sankuai.ng.common.utils.util.db;

public interface DB {
}
