/*
 * Serializable, @Keep-annotated value holder of three strings with plain getters and setters. No
 * member validates or transforms a value, so each field stays null until its setter is called.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ElicenseQrCode implements Serializable {
    private String sequence;
    private String miniProgramId;
    private String qrCodeStr;

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public String getQrCodeStr() {
        return qrCodeStr;
    }

    public void setQrCodeStr(String qrCodeStr) {
        this.qrCodeStr = qrCodeStr;
    }
}
