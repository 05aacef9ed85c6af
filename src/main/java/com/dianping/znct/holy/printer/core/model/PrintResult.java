/*
 * Outcome of one print step tagged with printIndex: a success flag, a numeric error code and a raw
 * message. getErrorHint turns the code into a user-facing hint, while getErrorMessage returns the
 * stored text. Setters return this so a result can be built in one chain, and setting a message
 * clears success.
 */
package com.dianping.znct.holy.printer.core.model;

public class PrintResult {
    public static final int ERROR_PRINTER_NOT_CONNECTED = 1000;
    public static final int ERROR_PRINTER_CANNOT_PRINT = 1001;
    public static final int ERROR_PRINTER_CONNECT_FAILED = 2000;
    public static final int ERROR_WANGPOS_NOT_SUPPORT_PRINTER = 2001;
    public static final int ERROR_WANGPOS_NO_SERVICE = 2002;
    public static final int ERROR_WANGPOS_CONNECT_SERVICE_FAILD = 2003;
    public static final int ERROR_PRINT_EXCEPTION = 3000;
    public static final int ERROR_NO_PAPER = 3001;
    public static final int ERROR_LOW_POWER = 3002;
    public static final int ERROR_HIGH_TEMPERATURE = 3003;
    public static final int ERROR_PRINTER_COVER_OPEN = 3004;
    public static final int ERROR_CUTTER_ABNORMAL = 3005;
    public static final int ERROR_PRINTER_BLACK_MARK_ABNORMAL = 3006;
    public static final int ERROR_PAPER_STUCK = 3007;
    public static final int ERROR_HARDWARE_ERROR = 3008;
    public static final int ERROR_BUSY = 3009;
    public static final int ERROR_PRINT_CONTENT_ERROR = 3010;
    public static final int ERROR_UNKNOW= 4000;
    /**
     * Stays 0 until setErrorCode or setErrorInfo is called, and 0 matches no hint, giving "".
     */
    private int errorCode;

    private String errorMessage;

    private boolean success;

    private int printIndex;

    public PrintResult(int printIndex, boolean success) {
        this.printIndex = printIndex;
        this.success = success;
        // Starts as "" so getErrorMessage returns null only after a null message is set.
        errorMessage = "";
    }

    /**
     * Setting true after an error leaves the error code and message in place.
     */
    public PrintResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Any message, even "", marks the result as failed.
     */
    public PrintResult setErrorMessage(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
        return this;
    }

    public String getErrorHint() {
        // Several codes share a hint, such as 1000 and 1001, or 3009 and 4000; an unknown code
        // returns "".
        switch (errorCode) {
            case ERROR_PRINTER_NOT_CONNECTED:
                return "打印失败，请重新连接打印机";
            case ERROR_PRINTER_CANNOT_PRINT:
                return "打印失败，请重新连接打印机";
            case ERROR_PRINTER_CONNECT_FAILED:
                return "打印失败，请重启打印机";
            case ERROR_WANGPOS_NOT_SUPPORT_PRINTER:
                return "打印失败，请重启pos机";
            case ERROR_WANGPOS_NO_SERVICE:
                return "打印失败，请重启pos机\n失败原因：pos初始化失败";
            case ERROR_WANGPOS_CONNECT_SERVICE_FAILD:
                return "打印失败，请重启pos机";
            case ERROR_PRINT_EXCEPTION:
                return "打印失败，是否重新打印";
            case ERROR_NO_PAPER:
                return "打印失败，请确认打印纸安装是否正确\n失败原因：打印纸安装有误";
            case ERROR_LOW_POWER:
                return "打印失败，电量过低请充电\n失败原因：打印机电量过低";
            case ERROR_HIGH_TEMPERATURE:
                return "打印失败，是否重新打印\n失败原因：打印机过热";
            case ERROR_PRINTER_COVER_OPEN:
                return "打印失败，请关闭打印机仓盖后重新打印\n失败原因：打印机未关闭仓盖";
            case ERROR_CUTTER_ABNORMAL:
                return "打印失败，请联系硬件厂商\n失败原因：pos切刀异常";
            case ERROR_PRINTER_BLACK_MARK_ABNORMAL:
                return "打印失败，请联系硬件厂商\n失败原因：pos未检测到黑标";
            case ERROR_PAPER_STUCK:
                return "打印失败，是否重新打印\n失败原因：打印机卡纸";
            case ERROR_HARDWARE_ERROR:
                return "打印失败，请联系硬件厂商\n失败原因：打印机硬件错误";
            case ERROR_BUSY:
                return "打印失败，请稍后重新打印";
            case ERROR_PRINT_CONTENT_ERROR:
                return "打印失败，是否重新打印\n失败原因：打印内容异常";
            case ERROR_UNKNOW:
                return "打印失败，请稍后重新打印";
        }
        return "";
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Changes only the code; success is left as it is, unlike setErrorMessage.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The code is set first, then setErrorMessage stores the text and clears success.
     */
    public PrintResult setErrorInfo(int errorCode, String errorMessage) {
        setErrorCode(errorCode);
        setErrorMessage(errorMessage);
        return this;
    }

    public int getPrintIndex() {
        return printIndex;
    }
}
