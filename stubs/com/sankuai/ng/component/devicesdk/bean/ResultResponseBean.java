// Stand-in for the Sankuai NG device SDK's ResultResponseBean: the data of a bind/unbind reply.
package com.sankuai.ng.component.devicesdk.bean;

public class ResultResponseBean {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
