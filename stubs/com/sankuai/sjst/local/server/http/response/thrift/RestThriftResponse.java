// Stand-in for the Sankuai local-server RestThriftResponse: a thrift reply of a Status and the data struct.
package com.sankuai.sjst.local.server.http.response.thrift;

import org.apache.thrift.TBase;

public class RestThriftResponse<T extends TBase> {
    private Status status;
    private T data;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RestThriftResponse(status:" + status + ", data:" + data + ")";
    }
}
