/*
 * Integer codes for the transaction flow a card takes. Written in hex, each name family shares a
 * leading digit: 0x11–0x14 for QPBOC through MSD_LEGACY, then 0x21–0x22, 0x31–0x32, 0x41–0x44 and
 * 0x51–0x53.
 */
package com.meituan.pos.holygrail.sdk.emv;

/**
 * @className: FlowType
 * @packageName: com.meituan.pos.holygrail.sdk.emv
 * @description:交易模式
 */

public class FlowType {
    /**
     * EMV and ECASH take 1 and 3, and no constant uses 2.
     */
    public final static int EMV = 1;
    public final static int ECASH = 3;
    public final static int QPBOC = 17;
    public final static int PBOC_CONTACTLESS = 18;
    public final static int MSD = 19;
    public final static int MSD_LEGACY = 20;
    public final static int QVSDC = 33;
    public final static int WAVE2 = 34;
    public final static int M_CHIP = 49;
    public final static int M_STRIPE = 50;
    public final static int A_XP2_MS = 65;
    public final static int A_XP2_EMV = 66;
    public final static int A_XPM_MS = 67;
    public final static int A_XPM_EMV = 68;
    public final static int D_DPAS_MS = 81;
    public final static int D_DPAS_EMV = 82;
    public final static int D_ZIP = 83;
}
