/*
 * Holds a Thrift response body as undecoded bytes while still satisfying the TBase interface, so
 * it can pass through Thrift-typed converter code. Every TBase method here is a no-op or returns a
 * fixed value, so callers must read rawBytes and decode it themselves.
 */
package com.sankuai.ng.common.network;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TProtocol;

/**
 * thrift 响应体的包装类，只保存原始字节，由上层自行反序列化
 */

public class KmpThriftResponseBodyWrapper implements TBase {

    /**
     * Filled by ErpKmpThriftResponseBodyConverter with the complete response body.
     */
    public byte[] rawBytes;

    @Override
    public void read(TProtocol iprot) throws TException {

    }

    @Override
    public void write(TProtocol oprot) throws TException {

    }

    @Override
    public TFieldIdEnum fieldForId(int fieldId) {
        return null;
    }

    @Override
    public boolean isSet(TFieldIdEnum field) {
        return false;
    }

    @Override
    public Object getFieldValue(TFieldIdEnum field) {
        return null;
    }

    @Override
    public void setFieldValue(TFieldIdEnum field, Object value) {

    }



    @Override
    public TBase deepCopy() {
        return null;
    }

    @Override
    public void clear() {

    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
