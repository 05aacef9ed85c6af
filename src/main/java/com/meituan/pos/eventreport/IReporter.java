package com.meituan.pos.eventreport;

/**
 * Reporter bound to one attached object. It sends page view and disappear points and one-off
 * events, plus record, report and clear calls keyed by the same event ID.
 */
public interface IReporter {
    /**
     *
     * 设置页面别名
     * @param pageAlias 别名
     */
    void setPageAlias(String pageAlias);
    /**
     * 禁用自动页面显示打点
     */
    void disableAutoPageView();
    /**
     * 禁用自动页面消失打点
     */
    void disableAutoPageDisappear();
    /**
     * 页面显示打点
     *
     * @param data 额外的数据
     */
    void onPageView(IReportData data);

    /**
     * 页面消失打点
     *
     * @param data 额外的数据
     */
    void onPageDisappear(IReportData data);

    /**
     * 事件打点
     *
     * @param eventId 事件ID
     * @param data    数据
     */
    void onEvent(int eventId, IReportData data);

    /**
     * 事件记录打点
     *
     * @param eventId 事件ID
     * @param data    数据
     */
    void onRecord(int eventId, IReportData data);

    /**
     * 事件记录上报打点
     *
     * @param eventId 事件ID
     */
    void onRecordReport(int eventId);

    /**
     * 事件记录清除打点
     *
     * @param eventId 事件ID
     */
    void onRecordClear(int eventId);
}
