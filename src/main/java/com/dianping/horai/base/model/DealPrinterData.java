/*
 * Plain holder for a printed ticket's deal section, with a boolean result, a title and a long
 * time. It has no logic beyond its getters and setters.
 */
package com.dianping.horai.base.model;

/**
 * The deal write-off section of a meal ticket.
 */
public class DealPrinterData {
    private boolean result;
    private String title;
    private long time;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
