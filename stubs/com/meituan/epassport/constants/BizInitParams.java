// Stand-in for the EPassport SDK's app parameters (account part type, service phone).
package com.meituan.epassport.constants;

public class BizInitParams {
    private int partType;
    private String bizServicePhone;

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
}
