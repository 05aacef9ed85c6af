// Stand-in for the EPassport SDK's app parameters (account part type, service phone, fingerprint and session sent with requests).
package com.meituan.epassport.constants;

public class BizInitParams {
    private int partType;
    private String bizServicePhone;
    private String fingerPrint;
    private String uuid;

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public String getBizServicePhone() {
        return bizServicePhone;
    }

    public void setBizServicePhone(String bizServicePhone) {
        this.bizServicePhone = bizServicePhone;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
