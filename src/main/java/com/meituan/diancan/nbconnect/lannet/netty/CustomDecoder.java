/*
 * Turns bytes from a connection into Message objects. Each frame is a 16-byte header of four ints
 * (type, index, code and body length), followed by that many bytes of UTF-8 text, which is the
 * layout CustomEncoder writes. decode reads the header itself and does not call the superclass
 * decode. It returns null whenever a full frame is not yet buffered, and Netty calls it again when
 * more bytes arrive.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import com.meituan.diancan.nbconnect.core.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

/**
 * 解码器，将二进制数据转换成Message对象
 */
public class CustomDecoder extends LengthFieldBasedFrameDecoder {
    /**
     * Message头的大小
     */
    private static final int HEADER_SIZE = 4 * 4;

    private int type;
    private int index;
    private int code;

    private int length;
    private String data;

    private final int maxFrameLength;

    public CustomDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean failFast) {
        super(ByteOrder.LITTLE_ENDIAN, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
        this.maxFrameLength = maxFrameLength;
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        if (in == null) {
            return null;
        }
        try {
            //判断可读字节数
            if (in.readableBytes() == 0) {
                return null;
            }
            //判断可读字节小于头部的大小
            if (in.readableBytes() < HEADER_SIZE) {
                return null;
            }
            //标记读的位置
            in.markReaderIndex();
            //读取数据
            type = in.readInt();
            index = in.readInt();
            code = in.readInt();
            length = in.readInt();
            //数据长度小于0或超出最大帧长度时丢弃并关闭连接
            if (length < 0 || length > maxFrameLength) {
                in.skipBytes(in.readableBytes());
                ctx.close();
                return null;
            }
            //判断如果数据长度超出可读字节数重置
            if (length > in.readableBytes()) {
                in.resetReaderIndex();
                return null;
            }
            //读取消息体
            ByteBuf bodyByteBuf = in.readBytes(length);
            byte[] dst = new byte[bodyByteBuf.readableBytes()];
            bodyByteBuf.readBytes(dst);
            // readBytes allocates a new buffer, so that buffer is released here once its bytes
            // have been copied out.
            bodyByteBuf.release();
            data = new String(dst, "UTF-8");
            return new Message(type, index, code, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
