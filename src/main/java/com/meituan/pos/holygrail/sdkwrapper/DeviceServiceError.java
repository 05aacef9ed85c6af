/*
 * Defines integer error codes for the hardware SDK service and for each device, grouped in nested
 * classes, and turns any code into a Chinese message through getErrorMessage. Every code is six
 * digits, and the first three name the area: 101 for the service itself, 102 for EMV, and so on up
 * to 113 for the beeper. Each nested class holds an xxx999 code that marks a failure to get that
 * device's instance. getErrorMessage also knows many codes that have no named constant here and
 * matches them by their literal value. No state is kept; callers only read constants and call the
 * static lookup.
 */
package com.meituan.pos.holygrail.sdkwrapper;

/**
 * Device Service Error Codes
 */
public class DeviceServiceError {

    /**
     * Service-level codes 101001 to 101005 sit at top level rather than in a nested class, and
     * each maps to its own message in getErrorMessage.
     */
    public static final int SDK_SERVICE_ERROR = 101001;
    public static final int SDK_PACKAGE_NOT_FOUND = 101002;
    public static final int SDK_BIND_ERROR = 101003;
    public static final int SDK_NOT_BIND = 101004;
    public static final int RESOLVE_SERVICE_ERROR = 101005;

    /**
     * The nested classes are inner, non-static classes, but their fields are compile-time int
     * constants, so they are read as EMV.CHECK_CARD_ERROR without an instance and can serve as
     * switch labels. The EMV values 102021 to 102024 share the 102xxx range with literal codes in
     * getErrorMessage, and INPUT_ONLINE_DATA_ERROR (102023) comes before INPUT_APP_SELECT_ERROR
     * (102024) in value although it is declared after it.
     */
    public class EMV {

        /** 获取EMV设备实例异常 */
        public static final int EMV_DEVICE_INSTANCE_ERROR = 102999;

        /** 开始EMV流程异常 */
        public static final int EMV_START_PROCESS_ERROR = 102021;
        /** EMV检卡流程异常 */
        public static final int CHECK_CARD_ERROR = 102022;
        /** EMV选择卡片应用流程异常 */
        public static final int INPUT_APP_SELECT_ERROR = 102024;
        /** EMV导入联机交易结果流程异常 */
        public static final int INPUT_ONLINE_DATA_ERROR = 102023;
    }

    /**
     * ICCARD_DEVICE_INSTANCE_ERROR (103999) and the literal 103001 in getErrorMessage return the
     * same message text, so the text alone does not tell them apart.
     */
    public class ICCard {

        /** 获取IC卡设备实例异常 */
        public static final int ICCARD_DEVICE_INSTANCE_ERROR = 103999;

    }

    /**
     * LED, Decoder, System and Beeper define only their 999 instance code, and getErrorMessage has
     * no other entry in their ranges, so a code such as 104001 gets the unknown-error text.
     */
    public class LED {

        /** 获取LED设备实例异常 */
        public static final int LED_DEVICE_INSTANCE_ERROR = 104999;
    }

    /**
     * The only MagCard constant is 105999; 105001 to 105004 are handled only as literals in
     * getErrorMessage.
     */
    public class MagCard {

        /** 获取磁条卡设备实例异常 */
        public static final int MAGCARD_DEVICE_INSTANCE_ERROR = 105999;
    }

    /**
     * Pinpad constants 106016 to 106020 continue directly after the literal codes 106001 to 106015
     * that getErrorMessage handles.
     */
    public class Pinpad {

        /** 获取密码键盘设备实例异常 */
        public static final int PINPAD_DEVICE_INSTANCE_ERROR = 106999;

        /** 计算MAC异常 */
        public static final int CALCULATE_MAC_ERROR = 106016;
        /** 加密磁道数据异常 */
        public static final int ENCRYPT_DATA_ERROR = 106017;
        /** 获取TUSN异常 */
        public static final int GET_TUSN_ERROR = 106018;
        /** 获取联机PIN异常 */
        public static final int GET_PIN_ERROR = 106019;
        /** 脱机PIN验证异常 */
        public static final int VERIFY_OFFLINE_PIN_ERROR = 106020;
    }

    /**
     * DATA_INPUT_ERROR, 107009, follows the literal printer codes 107001 to 107008.
     */
    public class Printer {

        /** 获取打印机设备实例异常 */
        public static final int PRINTER_DEVICE_INSTANCE_ERROR = 107999;
        /** 待打印数据异常 */
        public static final int DATA_INPUT_ERROR = 107009;
    }

    /**
     * RFCard literal codes 108001 to 108009 reuse several IC card texts, such as parameter error,
     * card type error, timeout and ATR error, but under different numbers.
     */
    public class RFCard {

        /** 获取RFCARD设备实例异常 */
        public static final int RFCARD_DEVICE_INSTANCE_ERROR = 108999;
    }

    public class Scanner {

        /** 获取Scanner设备实例异常 */
        public static final int SCANNER_DEVICE_INSTANCE_ERROR = 109999;
    }

    public class SerialPort {

        /** 获取串口设备实例异常 */
        public static final int SERIALPORT_DEVICE_INSTANCE_ERROR = 110999;
    }

    public class Decoder {

        /** 获取解码器设备实例异常 */
        public static final int DECODER_DEVICE_INSTANCE_ERROR = 111999;
    }

    /**
     * Because this nested class is named System, a bare System inside DeviceServiceError refers to
     * it and not to java.lang.System, so code added in this file that needs the JVM class must
     * write java.lang.System.
     */
    public class System {

        /** 获取系统设备实例异常 */
        public static final int SYSTEM_DEVICE_INSTANCE_ERROR = 112999;
    }

    public class Beeper {

        /** 获取蜂鸣器设备实例异常 */
        public static final int BEEPER_DEVICE_INSTANCE_ERROR = 113999;
    }

    // =================================================================================================================

    public static String getErrorMessage(int code) {
        // Every case and the default assign msg before the break, so the method never returns
        // null.
        String msg;
        // Case labels must be distinct compile-time constants, so a new constant whose value
        // equals an existing literal or constant, for example 102001, makes the switch fail to
        // compile. As a worked case, getErrorMessage(108009) returns the text for several cards in
        // the field.
        switch (code) {
            // 服务相关
            case SDK_SERVICE_ERROR:
                msg = "硬件SDK服务异常";
                break;
            case SDK_PACKAGE_NOT_FOUND:
                msg = "硬件SDK服务未找到";
                break;
            case SDK_BIND_ERROR:
                msg = "硬件SDK服务绑定异常";
                break;
            case SDK_NOT_BIND:
                msg = "硬件SDK服务尚未绑定";
                break;
            case RESOLVE_SERVICE_ERROR:
                msg = "查询硬件SDK服务异常";
                break;

            // 业务相关
            case 102001:
                msg = "EMV工作线程忙";
                break;
            case 102002:
                msg = "卡片与终端AID不匹配，无候选应用";
                break;
            case 102003:
                msg = "非接小额支付，未设置交易公钥，交易终止";
                break;
            case 102004:
                msg = "卡片应用过期，交易终止";
                break;
            case 102005:
                msg = "非接快速支付，发生闪卡，交易终止";
                break;
            case 102006:
                msg = "STOP信号请求终止，交易主动退出";
                break;
            case 102007:
                msg = "卡片通讯错误";
                break;
            case 102008:
                msg = "卡片不允许服务";
                break;
            case 102009:
                msg = "卡片锁定 (SW=6A81)";
                break;
            case 102010:
                msg = "应用锁定 (SW=6283)";
                break;
            case 102011:
                msg = "交易金额超过非接限额";
                break;
            case 102012:
                msg = "APDU执行失败";
                break;
            case 102013:
                msg = "APDU状态码错误";
                break;
            case 102014:
                msg = "其他错误，交易终止";
                break;
            case 102015:
                msg = "操作码不存在";
                break;
            case 102016:
                msg = "DOL类型错误";
                break;
            case 102017:
                // The same parameter-error text is returned for 102017, 103002, 106002, 108002 and
                // 110002, and other texts such as timeout repeat in the same way. Callers that
                // need to know which device failed must keep the code, not just the message.
                msg = "参数错误";
                break;
            case 102018:
                msg = "EMV流程未启动";
                break;
            case 102019:
                msg = "交易暂不支持";
                break;
            case 102020:
                msg = "交易拒绝";
                break;
            // Named constants and literals are mixed as labels. The compiler resolves each to its
            // value, so the order of the labels has no effect on which message is chosen.
            case EMV.EMV_START_PROCESS_ERROR:
                msg = "EMV开启流程异常";
                break;
            case EMV.CHECK_CARD_ERROR:
                msg = "EMV检卡异常";
                break;
            case EMV.INPUT_ONLINE_DATA_ERROR:
                msg = "EMV导入联机交易结果异常";
                break;
            case EMV.INPUT_APP_SELECT_ERROR:
                msg = "EMV选择卡片应用异常";
                break;
            case 102025:
                msg = "终端AID列表为空";
                break;
            case 102101:
                msg = "刷卡错误";
                break;
            case 102102:
                msg = "插卡错误";
                break;
            case 102103:
                msg = "挥卡错误";
                break;
            // Each device's 999 instance code is listed last within its group of cases.
            case EMV.EMV_DEVICE_INSTANCE_ERROR:
                msg = "获取EMV设备实例异常";
                break;

            case 103001:
                msg = "获取IC卡设备实例异常";
                break;
            case 103002:
                msg = "参数错误";
                break;
            case 103003:
                msg = "卡类型错误";
                break;
            case 103004:
                msg = "超时";
                break;
            case 103005:
                msg = "卡片回送ATR错误";
                break;
            case 103006:
                msg = "未上电";
                break;
            case 103007:
                msg = "SW1 != 0x90 或者SW2 != 0x00";
                break;
            case 103008:
                msg = "上电失败";
                break;
            case ICCard.ICCARD_DEVICE_INSTANCE_ERROR:
                msg = "获取IC卡设备实例异常";
                break;

            case LED.LED_DEVICE_INSTANCE_ERROR:
                msg = "获取LED设备实例异常";
                break;

            case 105001:
                msg = "磁条卡设备其他错误";
                break;
            case 105002:
                msg = "空卡";
                break;
            case 105003:
                msg = "需要重试";
                break;
            case 105004:
                msg = "磁道或数据校验不通过";
                break;
            case MagCard.MAGCARD_DEVICE_INSTANCE_ERROR:
                msg = "获取磁条卡设备实例异常";
                break;

            case 106001:
                msg = "其他错误";
                break;
            case 106002:
                msg = "参数错误";
                break;
            case 106003:
                msg = "超出密钥的使用用途";
                break;
            case 106004:
                msg = "设备忙";
                break;
            case 106005:
                msg = "磁道加密数据操作频繁（防穷举）";
                break;
            case 106006:
                msg = "空间不足";
                break;
            case 106007:
                msg = "没有指定的密钥分区";
                break;
            case 106008:
                msg = "无指定密钥";
                break;
            case 106009:
                msg = "当前下装的密钥与设备中已存在的密钥相同，禁止下装";
                break;
            case 106010:
                msg = "输密超时";
                break;
            case 106011:
                msg = "当前密码键盘版本不支持";
                break;
            case 106012:
                msg = "下装主密钥错误";
                break;
            case 106013:
                msg = "下装工作密钥错误";
                break;
            case 106014:
                msg = "下装TEK错误";
                break;
            case 106015:
                msg = "设备不支持TUSN";
                break;
            case Pinpad.CALCULATE_MAC_ERROR:
                msg = "计算MAC异常";
                break;
            case Pinpad.ENCRYPT_DATA_ERROR:
                msg = "加密磁道数据异常";
                break;
            case Pinpad.GET_TUSN_ERROR:
                msg = "获取TUSN异常";
                break;
            case Pinpad.GET_PIN_ERROR:
                msg = "获取联机PIN异常";
                break;
            case Pinpad.VERIFY_OFFLINE_PIN_ERROR:
                msg = "脱机PIN验证异常";
                break;
            case Pinpad.PINPAD_DEVICE_INSTANCE_ERROR:
                msg = "获取密码键盘设备实例异常";
                break;

            case 107001:
                msg = "电量过低";
                break;
            case 107002:
                msg = "卡纸";
                break;
            case 107003:
                msg = "缺纸";
                break;
            case 107004:
                msg = "硬件错误";
                break;
            case 107005:
                msg = "打印机过热";
                break;
            case 107006:
                msg = "缓冲模式下所操作的位置超出范围";
                break;
            case 107007:
                msg = "打印机正在工作";
                break;
            case 107008:
                msg = "其他错误";
                break;
            case Printer.DATA_INPUT_ERROR:
                msg = "待打印数据异常";
                break;
            case Printer.PRINTER_DEVICE_INSTANCE_ERROR:
                msg = "获取打印机设备实例异常";
                break;

            case 108001:
                msg = "其他错误";
                break;
            case 108002:
                msg = "参数错误";
                break;
            case 108003:
                msg = "卡类型错误";
                break;
            case 108004:
                msg = "超时";
                break;
            case 108005:
                msg = "卡片回送ATR错误";
                break;
            case 108006:
                msg = "未激活";
                break;
            case 108007:
                msg = "卡片返回数据不符合规范";
                break;
            case 108008:
                msg = "激活失败";
                break;
            case 108009:
                msg = "感应区存在多张卡";
                break;
            case RFCard.RFCARD_DEVICE_INSTANCE_ERROR:
                msg = "获取RFCARD设备实例异常";
                break;

            case 109001:
                msg = "已经初始化";
                break;
            case 109002:
                msg = "初始化扫码模组失败";
                break;
            case 109003:
                msg = "初始化解码库失败";
                break;
            case 109004:
                msg = "解码失败";
                break;
            case 109005:
                msg = "License认证失败";
                break;
            case 109006:
                msg = "打开摄像头失败";
                break;
            case Scanner.SCANNER_DEVICE_INSTANCE_ERROR:
                msg = "获取Scanner设备实例异常";
                break;

            case 110001:
                msg = "其他错误";
                break;
            case 110002:
                msg = "参数错误";
                break;
            case 110003:
                msg = "超时";
                break;
            case 110004:
                msg = "设备不存在或无法使用";
                break;
            case SerialPort.SERIALPORT_DEVICE_INSTANCE_ERROR:
                msg = "获取串口设备实例异常";
                break;

            case Decoder.DECODER_DEVICE_INSTANCE_ERROR:
                msg = "获取解码器设备实例异常";
                break;

            case System.SYSTEM_DEVICE_INSTANCE_ERROR:
                msg = "获取系统设备实例异常";
                break;

            case Beeper.BEEPER_DEVICE_INSTANCE_ERROR:
                msg = "获取蜂鸣器设备实例异常";
                break;

            // Any code not listed above, including 0, negative values and unused codes inside a
            // known range, returns the unknown-error text.
            default:
                msg = "未知错误";
                break;
        }
        return msg;
    }
}
