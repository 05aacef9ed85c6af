/*
 * Serializable, @Keep-annotated holder for a response data payload that RxTransformer inspects
 * when a request fails. It copies the verification details, the ticket and the whole object into
 * the ServerException it raises.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class DataBaseModel implements Serializable {
    private NeedVerify needVerify;
    private String mobile;
    private ElicenseQrCode elicenseQrCode;
    private String ticket;

    /**
     * The accessor pair is spelled getNeedVerity/setNeedVerity, not after the field. RxTransformer
     * calls this spelling, so renaming it means updating that call site.
     */
    public NeedVerify getNeedVerity() {
        return needVerify;
    }

    public void setNeedVerity(NeedVerify needVerify) {
        this.needVerify = needVerify;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public ElicenseQrCode getElicenseQrCode() {
        return elicenseQrCode;
    }

    public void setElicenseQrCode(ElicenseQrCode elicenseQrCode) {
        this.elicenseQrCode = elicenseQrCode;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
