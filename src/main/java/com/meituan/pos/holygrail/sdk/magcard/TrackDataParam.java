/*
 * Key names for magnetic card data: the contents of three tracks, plus PAN, expiry date and
 * service code values.
 */
package com.meituan.pos.holygrail.sdk.magcard;

public class TrackDataParam {
    public static final String TRACK1 = "track1";

    public static final String TRACK2 = "track2";

    public static final String TRACK3 = "track3";

    public static final String PAN = "pan";

    public static final String EXPIRY_DATE = "expiryDate";

    public static final String SERVICE_CODE = "serviceCode";

}
