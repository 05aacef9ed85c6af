/*
 * Integer codes for cardholder verification methods, plus nested certificate-type codes. CVM
 * values 0 through 6 are consecutive, while CERTIFICATE and ECASH_PIN sit apart at 17 and 33; as
 * plain ints, nothing limits callers to these values.
 */
package com.meituan.pos.holygrail.sdk.emv;

/**
 * @className: CVMFlag
 * @packageName: com.meituan.pos.holygrail.sdk.emv
 * @description: CardVM常量
 */

public class CVMFlag {
    // 无持卡人验证
    public final static int NO_CVM = 0;
    // 脱机明文
    public final static int OFFLINE_PIN = 1;
    // 联机密文
    public final static int ONLINE_PIN = 2;
    // 签名
    public final static int SIGNATURE = 3;
    // 签名加联机密文
    public final static int ONLINE_PIN_SIGNATURE = 4;
    // 持卡人验证,完全由pos机处理
    public final static int CDV = 5;
    // 加密的CCV
    public final static int CCV = 6;
    // 证书
    public final static int CERTIFICATE = 17;
    // 电子现金联机密文
    public final static int ECASH_PIN = 33;

    /**
     * Certificate types numbered consecutively from 0x00 to 0x05, with OTHER_CERT as the last
     * code.
     */
    public static class CertType {
        public final static int ID_CARD = 0x00;
        public final static int MILITRAY_OFFICER_CERT = 0x01;
        public final static int PASSPORT = 0x02;
        public final static int ENTRY_PERMIT = 0x03;
        public final static int TEMP_ID_CARD = 0x04;
        public final static int OTHER_CERT = 0x05;
    }
}
