package com.sankuai.ng.common.network;

/**
 * 特殊处理：
 * 期望使用者直接获取序列化后的json string, 故该类只有一个成员变量`jsonStr`
 */
public class KmpJsonResponseBodyWrapper {
    /**
     * Null until a caller assigns it; there are no accessors, so the JSON text is read from this
     * field directly.
     */
    public String jsonStr;
}
