package com.meituan.pos.holygrail.sdk.emv;

/**
 * @className: CAOperation
 * @packageName: com.meituan.pos.holygrail.sdk.emv
 * @description: 公钥操作
 */

public class CAOperation {
    // 新增公钥
    public static final int ADD = 1;
    // 删除公钥
    public static final int DELETE = 2;
    // 清空公钥
    public static final int CLEAR = 3;
}
