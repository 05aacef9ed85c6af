package com.meituan.pos.holygrail.sdk.emv;

/**
 * @className: AIDOperation
 * @packageName: com.meituan.pos.holygrail.sdk.emv
 * @description: AID库操作
 */
public class AIDOperation {
    // 新增AID
    public static final int ADD = 1;
    // 删除AID
    public static final int DELETE = 2;
    // 清空AID
    public static final int CLEAR = 3;
}
