// Stand-in for the Sankuai local-server LSTDeserializer: decodes a RestThriftResponse from thrift bytes
// (field 1 the Status struct, field 2 the data struct).
package com.sankuai.sjst.local.server.http.response.thrift;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TMemoryInputTransport;

public class LSTDeserializer {
    private final TProtocolFactory protocolFactory;

    public LSTDeserializer(TProtocolFactory protocolFactory) {
        this.protocolFactory = protocolFactory;
    }

    public <T extends TBase> RestThriftResponse<T> deserialize(byte[] bytes, Class<T> dataClass) throws TException {
        TProtocol in = protocolFactory.getProtocol(new TMemoryInputTransport(bytes));
        RestThriftResponse<T> response = new RestThriftResponse<>();
        in.readStructBegin();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRUCT) {
                Status status = new Status();
                status.read(in);
                response.setStatus(status);
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                T data;
                try {
                    data = dataClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new TException("Can't create " + dataClass.getName(), e);
                }
                data.read(in);
                response.setData(data);
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        return response;
    }
}
