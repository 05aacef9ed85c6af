package com.sankuai.ng.common.log;

/**
 * Log levels in rising order of importance; MONITOR lines are kept for monitoring.
 */
public enum LogLevel {
    VERBOSE(0, "V"),
    DEBUG(1, "D"),
    INFO(2, "I"),
    WARN(3, "W"),
    ERROR(4, "E"),
    MONITOR(5, "M");

    private final int code;
    private final String desc;

    LogLevel(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
