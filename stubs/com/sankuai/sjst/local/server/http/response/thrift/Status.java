// Stand-in for the Sankuai local-server thrift Status: the result code (0 = success) and message of a response.
package com.sankuai.sjst.local.server.http.response.thrift;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

public class Status {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** Reads the struct: field 1 the code (i32), field 2 the message (string). */
    public void read(TProtocol in) throws TException {
        in.readStructBegin();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.I32) {
                code = in.readI32();
            } else if (field.id == 2 && field.type == TType.STRING) {
                message = in.readString();
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }

    @Override
    public String toString() {
        return "Status(code:" + code + ", message:" + message + ")";
    }
}
