/*
 * Key names for the ATR and protocol values of a power-up.
 */
package com.meituan.pos.holygrail.sdk.iccard;

public class PowerUpParam {
    public static final String ATR = "atr";

    public static final String PROTOCOL = "protocol";

}
