/*
 * Shared constant values for the printer module, grouped by topic. They cover printer type codes,
 * manufacturer names, status strings, Bluetooth states, paper sizes, print block type codes from
 * getType, text sizes, printer brands and metric keys. As interface fields they are implicitly
 * public static final compile-time constants, so classes that use them compile the values in.
 * Printer types are strings and are compared with equals, as TextPrintInfo does with
 * PRINTER_TYPE_EPOS.
 */
package com.dianping.znct.holy.printer.core.utils;

public interface PrinterConstants {

    // 店端打印机类型
    String PRINTER_TYPE_COMMON = "1";
    String PRINTER_TYPE_TAG = "2";
    String PRINTER_TYPE_SUNMI = "3";
    String PRINTER_TYPE_WANG = "4"; // 指旺POS机
    /**
     * Print paths skip feedPaper for this type. TextPrintInfo checks its printerType argument,
     * while WrapTextPrintInfo checks the type from PrinterManager.
     */
    String PRINTER_TYPE_EPOS = "5";

    /**
     * Lower-case manufacturer names, separate from the numeric type code strings.
     */
    String PRINTER_MANUFACTURER_SUNMI= "sunmi";
    String PRINTER_MANUFACTURER_WANG_2 = "wiseasy";
    String PRINTER_MANUFACTURER_WANG_3 = "rockchip";
    String PRINTER_MANUFACTURER_LANDI = "landi";
    String PRINTER_MANUFACTURER_WANG = "weipass";
    /**
     * Continues the printer type codes after PRINTER_TYPE_EPOS, even though it sits among the
     * manufacturer names.
     */
    String PRINTER_TYPE_MTPOS = "6";

    // 蓝牙打印机状态回调
    String STATUS_ERROR = "error"; // 异常
    String STATUS_UNKNOWN = "unknown"; // 未知状态
    String STATUS_END = "end"; // 打印结束

    // 打印机蓝牙可用状态
    int BLUETOOTH_OPEN = 1; // 打开
    int BLUETOOTH_CLOSED = 0; // 关闭

    /**
     * A separate 0 to 3 code set, not interchangeable with the PRINT_TEXT_ values below.
     */
    int TWO_ONE = 3;
    int ONE_TWO = 2;
    int LARGE = 1;
    int NORMAL = 0;

    int DISCOVER_START = 0;
    int DISCOVER_FAILED = 1;
    int DISCOVER_SUCCESS = 2;

    // 蓝牙状态
    int BLUETOOTH_STATE_DISCONNECTED = 0; // 未连接
    /**
     * This group and the CONNECT_STATUS group number the same states differently: connected is 1
     * here and 2 there. A value from one group must never be checked against the other.
     */
    int BLUETOOTH_STATE_CONNECTED = 1; // 已连接
    int BLUETOOTH_STATE_CONNECTING = 2; // 连接中
    int BLUETOOTH_STATE_INVALID = -1; // 初始化值

    // 蓝牙连接状态
    int CONNECT_STATUS_DISCONNECTED = 0; // 未连接
    int CONNECT_STATUS_CONNECTING = 1; // 连接中
    int CONNECT_STATUS_CONNECTED = 2; // 已连接

    /***
     * 蓝牙打印机打印参数
     */

    // 纸张规格
    int PRINT_PAPER_TYPE_58 = 0;
    int PRINT_PAPER_TYPE_80 = 1;

    // 打印内容类型
    int PRINT_INFO_TEXT = 0; // 普通字符串，只展示一行
    /**
     * TextPrintInfo returns PRINT_INFO_TEXT from getType, and WrapTextPrintInfo returns
     * PRINT_INFO_WRAP_TEXT.
     */
    int PRINT_INFO_EMPTY_LINE = 1; // 空行
    int PRINT_INFO_WRAP_TEXT = 2; // 展示后仅用一行分割换行符和TEXT
    int PRINT_INFO_COMPLEX_TEXT = 3; // 触发换行，展示多行TEXT，用分割线分割
    int PRINT_INFO_QRCODE = 4;
    int PRINT_INFO_IMAGE = 5;
    int PRINT_INFO_IDENTIFY_ID = -1; // 用来下单打印时打印打印凭证唯一ID的特殊类型
    int PRINT_INFO_ERROR = -2; // 由于业务逻辑打印数据出现错误

    int PRINT_TEXT_SMALL = 20;
    int PRINT_TEXT_NORMAL = 31;
    int PRINT_TEXT_MEDIUM = 41;
    int PRINT_TEXT_LARGE = 60;
    int PRINT_TEXT_EXTRA_LARGE = 61;

    // 蓝牙转接打印机品牌
    int BLUETOOTH_PRINTER_BRAND_JIABO = 1; // 佳博
    int BLUETOOTH_PRINTER_BRAND_XUNPU = 2; // 讯普



    // 打印相关指标
    String AC_PRINT_START = "print_start";
    /**
     * The strings are the metric keys themselves. Renaming a constant changes nothing at runtime,
     * but editing its string changes the reported key.
     */
    String AC_PRINT_TASK_START = "print_task_start";
    String AC_PRINT_TASK_SUCCESS = "print_task_success";
    String AC_PRINT_TASK_FAIL = "print_task_fail";
    String AC_PRINT_TASK_END = "print_task_end";
    // 打印轮询指标
    String AC_SYNC_AUTO_PRINT_REQ = "sync_auto_print_req";
    String AC_SYNC_AUTO_PRINT_REQ_SUCCESS = "sync_auto_print_req_success";
    String AC_SYNC_AUTO_PRINT_REQ_FAIL = "sync_auto_print_req_fail";
    // 订单列表手动打印指标
    String AC_LIST_MANUAL_PRINT_REQ = "list_manual_print_req";
    String AC_LIST_MANUAL_PRINT_REQ_SUCCESS = "list_manual_print_req_success";
    String AC_LIST_MANUAL_PRINT_REQ_FAIL = "list_manual_print_req_fail";
    // 订单详情手动打印指标
    String AC_DETAIL_MANUAL_PRINT_REQ = "detail_manual_print_req";
    String AC_DETAIL_MANUAL_PRINT_REQ_SUCCESS = "detail_manual_print_req_success";
    String AC_DETAIL_MANUAL_PRINT_REQ_FAIL = "detail_manual_print_req_fail";
    // 收到推单打印指标
    String AC_RECEIVE_PUSH = "receive_push";
    // 推单打印新指标
    String AC_PUSH_AUTO_PRINT = "push_auto_print";
    // 菊花轮询自动打印指标
    String AC_AUTO_PRINT_ORDER = "auto_print_order";
    // 菊花轮询自动打印预订单指标
    String AC_AUTO_PRINT_RESERVE = "auto_print_reserve";
    // 轮询自动打印新指标
    String AC_PRINT_REPORT_AUTO_REQ = "print_report_auto_req";
    String AC_PRINT_REPORT_REQ_SUCCESS = "print_report_req_success";
    String AC_PRINT_REPORT_REQ_FAIL = "print_report_req_fail";
    // 轮询自动打印预订单新指标
    String AC_CALL_PRINT_RESERVE = "call_print_reserve";
    // 轮询自动打印订单新指标
    String AC_CALL_PRINT_ORDER = "call_print_order";
    // 打印报表手动指标
    String AC_PRINT_REPORT = "print_report";
    String AC_PRINT_REPORT_MANUAL_REQ = "print_report_manual_req";
    // 重复提单取消打印任务次数指标
    String AC_PRINT_CANCEL_REPEAT = "print_cancel_repeat";
    // 蓝牙开关状态改变
    String AC_BLUETOOTH_OPEN = "bluetooth_open";
    String AC_BLUETOOTH_CLOSED = "bluetooth_closed";
    // 蓝牙投射打印机连接状态改变
    String AC_BLUETOOTH_CONNECTED = "bluetooth_connected";
    String AC_BLUETOOTH_DISCONNECTED = "bluetooth_disconnected";
}
