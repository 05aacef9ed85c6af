package com.meituan.pos.eventreport;

public class BaseReportData {
}
