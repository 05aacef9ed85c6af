/*
 * Defines one shared string constant identifying the CT third-party channel.
 */
package com.meituan.epassport.base.thirdparty;

public class CTConstants {

    public static final String CT = "CT_DID_APP";

}
