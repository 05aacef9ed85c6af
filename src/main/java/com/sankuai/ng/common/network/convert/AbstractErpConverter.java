/*
 * Base for converters that holds one logging flag, fixed at construction, which subclasses check
 * through isEnableLog before writing debug output.
 */
package com.sankuai.ng.common.network.convert;

/**
 * 脱离retrofit框架的retrofit定制类，请继承该类
 */
public abstract class AbstractErpConverter {
    private boolean enableLog = true;

    protected AbstractErpConverter(boolean enableLog) {
        this.enableLog = enableLog;
    }

    protected boolean isEnableLog() {
        return enableLog;
    }
}
