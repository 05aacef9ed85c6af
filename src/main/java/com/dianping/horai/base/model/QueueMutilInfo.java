/*
 * Holds one list entry that is either a QueueInfo record or a title, tagged with an integer
 * viewType and a subIndex.
 */
package com.dianping.horai.base.model;

public class QueueMutilInfo {
    private int viewType;
    private String title = "";
    private int subIndex;
    private QueueInfo queueInfo;
    
    /**
     * Leaves title at its empty-string default.
     */
    public QueueMutilInfo(int viewType, QueueInfo queueInfo, int subIndex) {
        this.viewType = viewType;
        this.queueInfo = queueInfo;
        this.subIndex = subIndex;
    }
    
    /**
     * Leaves queueInfo null, so an entry built this way carries only the title.
     */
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
