/*
 * Turns inbound bytes into Message objects. A frame is a 16-byte header of four ints (API version,
 * index, code and body length), followed by a UTF-8 body of that length. decode reads the header
 * itself rather than going through the superclass's framing, and any exception is printed and
 * yields no message.
 */
package com.dianping.horai.utils.lannet.core;

import com.dianping.horai.utils.lannet.data.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

public class CustomDecoder extends LengthFieldBasedFrameDecoder {

    /**
     * Scratch values for the frame being decoded; NettyServer builds one decoder per connection,
     * so channels do not share them.
     */
    private int apiVersion = 0;
    private int index = 0;
    private int code = 0;
    private int length = 0;
    private String data;
    //解码后数据包的最大值
    private final int maxFrameLength;
    //常量
    private static final int HEADER_SIZE = 16;

    public CustomDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean failFast) {
        super(ByteOrder.LITTLE_ENDIAN, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
        this.maxFrameLength = maxFrameLength;
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        Message message = null;
        try{
            if(in != null && in.readableBytes()!= 0){
                //可读长度必须大于基本长度
                if(in.readableBytes() >= HEADER_SIZE){
                    // Lets an incomplete frame be rewound: with 20 bytes readable and length 8,
                    // only 4 body bytes remain, so the index returns to the header, null is
                    // returned and a later call retries with more bytes.
                    in.markReaderIndex();
                    //读取消息头部的四个字段
                    apiVersion = in.readInt();
                    index = in.readInt();
                    code = in.readInt();
                    length  =in.readInt();

                    // 超出最大长度
                    if (length > maxFrameLength) {
                        // A length over the limit (1 MiB from Config) drops everything buffered
                        // and closes the connection.
                        in.skipBytes(in.readableBytes());
                        ctx.close();
                        return null;
                    }

                    if (length < 0 || length > in.readableBytes()) {
                        //内容长度为负或大于可读的内容时，表示是无效的，需要重置读取的位置
                        in.resetReaderIndex();
                    } else {
                        //读取内容字段
                        ByteBuf buf = in.readBytes(length);
                        byte[] req = new byte[buf.readableBytes()];
                        buf.readBytes(req);
                        buf.release();
                        //将读取到的内容转成字符串
                        data = new String(req, "UTF-8");
                        message = new Message(apiVersion, index, code, data);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return message;
    }
}
