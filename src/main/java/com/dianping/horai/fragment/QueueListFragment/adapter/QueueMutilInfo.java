/*
 * Holds one row of the queue list: a view type, an ignore count, and one payload chosen by the
 * constructor used. The payload is a cloud order model, a local QueueInfo or a text title.
 * isCloudItem tells cloud rows apart by whether the cloud model is non-null.
 */
package com.dianping.horai.fragment.QueueListFragment.adapter;

import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.model.QueueInfo;

public class QueueMutilInfo {

    private int viewType;
    /**
     * Stays empty unless the text constructor set it, so the other rows return "" rather than null
     * from getTitle.
     */
    private String title = "";
    private QueueOrderDetailModel cloudQueueDao;
    private QueueInfo queueInfo;
    private int ignoreNum;

    /**
     * 云端单
     *
     * @param viewType 视图类型
     * @param localQueueDao 云端排队单详情
     * @param ignoreNum 忽略单数量
     */
    public QueueMutilInfo(int viewType, QueueOrderDetailModel localQueueDao, int ignoreNum) {
        this.viewType = viewType;
        // A null model here leaves isCloudItem false, so the row is not treated as a cloud row.
        this.cloudQueueDao = localQueueDao;
        this.ignoreNum = ignoreNum;
    }

    /**
     * 普通
     *
     * @param viewType 视图类型
     * @param queueInfo 普通单
     * @param ignoreNum 忽略的单子个数
     */
    public QueueMutilInfo(int viewType, QueueInfo queueInfo, int ignoreNum) {
        this.viewType = viewType;
        this.queueInfo = queueInfo;
        this.ignoreNum = ignoreNum;
    }

    /**
     * 仅文本
     *
     * @param viewType 视图类型
     * @param title 文本内容
     * @param ignoreNum 忽略单数量
     */
    public QueueMutilInfo(int viewType, String title, int ignoreNum) {
        this.viewType = viewType;
        this.title = title;
        this.ignoreNum = ignoreNum;
    }

    /**
     * Depends only on the cloud model, so setQueueInfo never changes the answer.
     */
    public boolean isCloudItem(){
        return cloudQueueDao != null;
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

    public int getIgnoreNum() {
        return ignoreNum;
    }

    public QueueInfo getQueueInfo() {
        return queueInfo;
    }

    public QueueOrderDetailModel getQueueOrderDetailModel(){
        return cloudQueueDao;
    }

    public void setQueueInfo(QueueInfo queueInfo) {
        this.queueInfo = queueInfo;
    }
}
