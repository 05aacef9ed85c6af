/*
 * Base for report jobs that run on a pool and sort by an int priority, carrying the business and
 * resource name that subclasses fill in.
 */
package com.meituan.met.mercury.load.report;

import android.support.annotation.NonNull;

public abstract class AbstractDDReportTask implements Runnable, Comparable<AbstractDDReportTask> {
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_HIGH = 9;

    public int priority = PRIORITY_NORMAL;

    protected String business;
    protected String resourceName;

    @Override
    public int compareTo(@NonNull AbstractDDReportTask another) {
        // Ascending order: a PRIORITY_LOW (1) task compares below a PRIORITY_HIGH (9) task, giving
        // 1 - 9 = -8.
        return this.priority - another.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
