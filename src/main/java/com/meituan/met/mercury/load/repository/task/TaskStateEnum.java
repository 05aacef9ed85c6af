package com.meituan.met.mercury.load.repository.task;

/** Where a download task stands. */
public enum TaskStateEnum {
    UNSTART,
    WORKING,
    SUCCESS,
    FAIL
}
