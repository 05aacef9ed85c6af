package com.meituan.pos.holygrail.sdk.emv;

/**
 * @className: CardHolderVerifyStatus
 * @packageName: com.meituan.pos.holygrail.sdk.emv
 * @description: 持卡人验证结果
 */

public class CardHolderVerifyStatus {
    // 未执行
    public static final int NOT_EXECUTE = 0;
    // 验证成功
    public static final int EXECUTED = 1;
    // 验证失败
    public static final int EXECUTE_FAILED = 2;
    // 超过pin次数
    public static final int EXCEEDED_PIN_TRY_TIMES = 3;
    // 无密码跳过
    public static final int BYPASSED_PIN = 4;
}
