/*
 * Writes each outgoing Message as the frame CustomDecoder expects: four ints for version, index,
 * command and body length, then the UTF-8 body.
 */
package com.dianping.horai.old.lannet.core;

import com.dianping.horai.utils.lannet.data.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.charset.Charset;

/**
 * 自定义编码器
 */
public class CustomEncoder extends MessageToByteEncoder<Message> {
    @Override
    protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) throws Exception {
        if (msg == null) {
            throw new Exception("msg is null");
        }
        byte[] req = msg.getData().getBytes(Charset.forName("utf-8"));
        out.writeInt(msg.getApiVersion());
        out.writeInt(msg.getIndex());
        out.writeInt(msg.getCode());
        // The length is the UTF-8 byte count, not the character count: "你好" gives 6.
        out.writeInt(req.length);
        out.writeBytes(req);
    }
}
