/*
 * Fulfils the reporter interface with logging only. onEvent writes the event id and the report
 * data's text to the debug log. Every other callback has an empty body, so page and record calls
 * are accepted and dropped.
 */
package com.sankuai.zcm.posprinter.eventreport;

import com.meituan.pos.eventreport.IReportData;
import com.meituan.pos.eventreport.IReporter;
import com.sankuai.zcm.posprinter.util.LogUtil;

/**
 * projectName：projectname <br>
 * package：com.sankuai.zcm.posprinter.eventreport <br>
 * className：DefaultReporter <br>
 * description：打印机信息上报/状态订阅默认实现，仅支持log <br>
 * <P>
 */
public class DefaultReporter implements IReporter {

    private static final String CLASS_TAG = "DefaultReporter";

    @Override
    public void onEvent(int eventId, IReportData reportData) {

        // Adding hashCode to the tag separates log lines from different reporter instances.
        // reportData is added to the string through its toString, which for ReportData prints the
        // same map that toMap builds.
        LogUtil.d(CLASS_TAG + "-onEvent-" + hashCode(), "event_id: " + eventId + ", data: " + reportData);
    }

    @Override
    public void onPageView(IReportData reportData) {

    }

    @Override
    public void onPageDisappear(IReportData reportData) {

    }

    @Override
    public void setPageAlias(String s) {

    }

    @Override
    public void disableAutoPageView() {

    }

    @Override
    public void disableAutoPageDisappear() {

    }

    @Override
    public void onRecord(int i, IReportData iReportData) {

    }

    @Override
    public void onRecordReport(int i) {

    }

    @Override
    public void onRecordClear(int i) {

    }
}
