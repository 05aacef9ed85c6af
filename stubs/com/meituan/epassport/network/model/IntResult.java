// Stand-in for the EPassport API's integer result payload.
package com.meituan.epassport.network.model;

public class IntResult {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
