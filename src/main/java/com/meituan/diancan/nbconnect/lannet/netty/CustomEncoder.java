/*
 * Writes a Message as four ints (type, index, code and body length), then the body as UTF-8 bytes,
 * matching what CustomDecoder expects.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import com.meituan.diancan.nbconnect.core.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.charset.Charset;

/**
 * 编码器，将Message对象转换成二进制数据
 */
public class CustomEncoder extends MessageToByteEncoder<Message> {

    @Override
    protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) throws Exception {
        if (msg == null) {
            throw new Exception("msg is null");
        }
        //数据转byte
        byte[] data = msg.getData().getBytes(Charset.forName("utf-8"));
        //写入数据
        out.writeInt(msg.getType());
        out.writeInt(msg.getIndex());
        out.writeInt(msg.getCode());
        // The length is the UTF-8 byte count, not the character count: "ab中" has 3 characters but
        // 5 bytes.
        out.writeInt(data.length);
        out.writeBytes(data);
    }
}
