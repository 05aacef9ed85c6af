/*
 * Plain holder for three confirm switches, filled only through their JSON keys, with no Parcel,
 * archive or DPObject conversion.
 */
package com.dianping.horai.base.mapimodel;

import com.google.gson.annotations.SerializedName;

public class TakeNoConfirmConfig {

    @SerializedName("confirmSwitch")
    public boolean confirmSwitch;//开关
    @SerializedName("onlineConfirmSwitch")
    public boolean onlineConfirmSwitch;//是否包括线上排队取号
    @SerializedName("offlineConfirmSwitch")
    public boolean offlineConfirmSwitch;//是否包括线下排队取号

}
