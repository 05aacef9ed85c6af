/*
 * Frames each outgoing Message as four big-endian ints followed by the data bytes, so a reader can
 * take the sixteen header bytes and then exactly the number of bytes the fourth int states.
 */
package com.dianping.horai.utils.lannet.core;

import com.dianping.horai.utils.lannet.data.Message;

import java.nio.charset.Charset;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a Message as CustomDecoder reads it: api version, index, code, data length, data (UTF-8).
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
        // The length counts UTF-8 bytes, not chars: a data of "队" is one char but three bytes.
        out.writeInt(req.length);
        out.writeBytes(req);
    }
}
