/*
 * Converts printer status codes, including the 1070xx family, into one shared set of codes, and
 * turns each code into a message for the user. getCodeMessage first normalises its input through
 * getCompatibleCode, so callers may pass either a raw code or an already normalised one. Anything
 * not recognised becomes CODE_ERROR_OTHER and gets the numbered fallback message. The class keeps
 * no state: it has only constants and static functions whose result depends on the argument alone.
 */
package com.sankuai.zcm.posprinter.constant;

/**
 * projectName：projectname <br>
 * package：com.sankuai.zcm.posprinter.constant <br>
 * className：PrinterStatusWrapper <br>
 * description：统一的打印机状态 <br>
 * <p>
 */
public class PrinterStatusWrapper {

    /**
     * 连接失败的错误码
     */
    public static final int CODE_CONNECT_ERROR = -1;

    /**
     * 其它错误,通常为内部错误
     */
    public static final int CODE_ERROR_OTHER = -2;

    /**
     * 打印内容异常
     */
    public static final int CODE_PRINT_CONTENT_ERROR = -3;

    /**
     * 状态正常
     */
    public static final int CODE_OK = 0;

    /**
     * 处理中（打印机处理中）
     */
    public static final int CODE_BUSY = 0xf7;

    /**
     * 低电量
     */
    public static final int CODE_LOW_BATTERY = 0xe1;

    /**
     * 卡纸了
     */
    public static final int CODE_PAPER_STUCK = 0xee;

    /**
     * 打印机缺纸
     */
    public static final int CODE_PAPER_NONE = 0xf0;

    /**
     * 打印机硬件错误
     */
    public static final int CODE_HARDWARE_ERROR = 0xf2;

    /**
     * 打印机过热
     */
    public static final int CODE_OVERHEATING = 0xf3;

    /**
     * getCodeMessage picks these strings after normalising the code; CODE_OK has no message
     * constant and maps to an empty string instead.
     */
    public static final String MSG_CONNECT_ERROR = "无法连接到打印机，请稍后重试";

    public static final String MSG_PRINT_CONTENT_ERROR = "打印内容异常";

    public static final String MSG_ERROR_OTHER = "未知错误，请稍后重试";

    public static final String MSG_BUSY = "打印机正在工作，请稍后重试";

    public static final String MSG_LOW_BATTERY = "电量过低无法打印，请充一会电后重试！";

    public static final String MSG_PAPER_STUCK = "卡纸了，请检查打印机";

    public static final String MSG_PAPER_NONE = "打印机缺纸，请添加打印纸";

    public static final String MSG_HARDWARE_ERROR = "打印机硬件错误，请稍后重试";

    public static final String MSG_OVERHEATING = "打印机过热，请稍后重试";

    /**
     * 将各类打印机的状态码统一转换为本类的状态码，无法识别的返回 CODE_ERROR_OTHER
     */
    public static int getCompatibleCode(int code) {
        // Codes already in this class's set map to themselves, so normalising twice gives the same
        // result. CODE_ERROR_OTHER (-2) has no case of its own, but it reaches default and still
        // returns -2.
        switch (code) {
            case CODE_LOW_BATTERY:
                return CODE_LOW_BATTERY;
            case CODE_PAPER_STUCK:
                return CODE_PAPER_STUCK;
            case CODE_PAPER_NONE:
                return CODE_PAPER_NONE;
            case CODE_HARDWARE_ERROR:
                return CODE_HARDWARE_ERROR;
            case CODE_OVERHEATING:
                return CODE_OVERHEATING;
            case CODE_BUSY:
                return CODE_BUSY;
            case CODE_OK:
                return CODE_OK;
            case CODE_CONNECT_ERROR:
                return CODE_CONNECT_ERROR;
            case CODE_PRINT_CONTENT_ERROR:
                return CODE_PRINT_CONTENT_ERROR;
            // 1070xx 系列的打印机错误码
            case 107001:
                return CODE_LOW_BATTERY;
            case 107002:
                return CODE_PAPER_STUCK;
            case 107003:
                return CODE_PAPER_NONE;
            case 107004:
                return CODE_HARDWARE_ERROR;
            case 107005:
                return CODE_OVERHEATING;
            // Numbers in the 1070xx range without a case here, such as 107006 or 107008, reach
            // default and become CODE_ERROR_OTHER.
            case 107007:
                return CODE_BUSY;
            case 107009:
                return CODE_PRINT_CONTENT_ERROR;
            default:
                return CODE_ERROR_OTHER;
        }
    }

    /**
     * 获取打印机消息
     *
     * @param code 打印机的状态码
     * @return 状态码对应的消息，未知错误用#XXX 表示
     */
    public static String getCodeMessage(int code) {

        // Switching on the normalised code lets raw 1070xx codes share the same messages: for
        // example, 107003 becomes CODE_PAPER_NONE (0xf0) and returns MSG_PAPER_NONE.
        switch (getCompatibleCode(code)) {
            case CODE_OK:
                // An OK status yields an empty string, not null.
                return "";
            case CODE_BUSY:
                return MSG_BUSY;
            case CODE_CONNECT_ERROR:
                return MSG_CONNECT_ERROR;
            case CODE_LOW_BATTERY:
                return MSG_LOW_BATTERY;
            case CODE_PAPER_NONE:
                return MSG_PAPER_NONE;
            case CODE_PAPER_STUCK:
                return MSG_PAPER_STUCK;
            case CODE_HARDWARE_ERROR:
                return MSG_HARDWARE_ERROR;
            case CODE_OVERHEATING:
                return MSG_OVERHEATING;
            case CODE_PRINT_CONTENT_ERROR:
                return MSG_PRINT_CONTENT_ERROR;
            default:
                // The fallback shows the caller's original code, not the normalised -2: an input
                // of 12345 gives "#12345 " followed by MSG_ERROR_OTHER, and an input of -2 gives
                // "#-2 " followed by the same text.
                return "#" + code + " " + MSG_ERROR_OTHER;
        }
    }
}
