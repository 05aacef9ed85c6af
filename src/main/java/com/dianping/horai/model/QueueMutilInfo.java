/*
 * Wraps one entry of a mixed list, which is either a QueueInfo row or a text title; viewType tells
 * which kind it is and subIndex carries a position. The QueueInfo constructor leaves title as an
 * empty string. The title constructor leaves queueInfo null, so readers must check viewType or
 * test for null before using it.
 */
package com.dianping.horai.model;

public class QueueMutilInfo {

    private int viewType;

    private String title = "";

    private int subIndex;

    private QueueInfo queueInfo;

    public QueueMutilInfo(int viewType, QueueInfo queueInfo, int subIndex) {
        this.viewType = viewType;
        this.queueInfo = queueInfo;
        this.subIndex = subIndex;
    }

    public QueueMutilInfo(int viewType, String title, int subIndex) {
        this.viewType = viewType;
        this.title = title;
        this.subIndex = subIndex;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    public QueueInfo getQueueInfo() {
        return queueInfo;
    }

    public void setQueueInfo(QueueInfo queueInfo) {
        this.queueInfo = queueInfo;
    }
}
