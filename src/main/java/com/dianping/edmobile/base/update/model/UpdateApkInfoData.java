/*
 * Holds the description of an available update package as Gson fields, each annotated with the
 * JSON key it is read from, except the two icon fields, which carry no annotation.
 */
package com.dianping.edmobile.base.update.model;

import com.google.gson.annotations.SerializedName;

public class UpdateApkInfoData {
    public int appIcon;
    public int notifiIcon;
    @SerializedName(value = "huiduInvite")
    public boolean huiduInvite;
    @SerializedName(value = "expiredVersionCode")
    public int expiredVersionCode;
    @SerializedName(value = "appName")
    public String appName;
    @SerializedName(value = "versionName")
    public String versionName;
    @SerializedName(value = "versionCode")
    public int versionCode;
    @SerializedName(value = "url")
    public String url;
    /**
     * SHA1Utils.testSHA1 compares its expected value with String.equals against the hex digest it
     * computes, so a value checked there must match that string exactly, letter case included.
     */
    @SerializedName(value = "downloadFileSha1")
    public String downloadFileSha1;
    @SerializedName(value = "versionTitle")
    public String versionTitle;
    @SerializedName(value = "versionNote")
    public String versionNote;
    @SerializedName(value = "versionSuggestion")
    public String versionSuggestion;
    @SerializedName(value = "updateDialogShowTime")
    public int updateDialogShowTime;
    @SerializedName(value = "updatePopButtonName")
    public String updatePopButtonName;
    @SerializedName(value = "versionImg")
    public String versionImg;
    @SerializedName(value = "forceUpdate")
    public boolean forceUpdate;
    @SerializedName(value = "forceUpdateDesc")
    public String forceUpdateDesc;
}
