// Stand-in for the MTNB JS bridge message: which business, module and method a page called, with its JSON data.
package com.meituan.android.interfaces;

public class JsMessage {
    private String businessName;
    private String moduleName;
    private String methodName;
    private String data;

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
