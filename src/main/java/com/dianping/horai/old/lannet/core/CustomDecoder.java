/*
 * Turns inbound bytes into Message objects, one frame per call. Each frame is a 16-byte header of
 * four ints (version, device index, command, body length) followed by a UTF-8 body. The Netty base
 * class calls decode whenever bytes arrive and passes each non-null result down the pipeline, so
 * null means no message yet. An incomplete frame is left unread by rewinding to the marked reader
 * index, and the next call re-reads the same header. The header fields are instance state, so each
 * channel needs its own decoder; NettyServer creates one per channel.
 */
package com.dianping.horai.old.lannet.core;

import com.dianping.horai.utils.lannet.data.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

/**
 * 自定义解码器
 */
public class CustomDecoder extends LengthFieldBasedFrameDecoder {

    //包头长度 API_VERSION DEVICEID CMD LEN
    private static final int HEADER_SIZE = 16;

    //接口版本
    private int apiVersion;
    //设备ID
    private int index;
    //命令码
    private int code;
    //数据长度
    private int length;
    //数据
    private String data;
    //解码后数据包的最大值
    private final int maxFrameLength;

    /**
     * 服务端使用的字节序用 小端模式 {@link ByteOrder#LITTLE_ENDIAN}
     *
     * @param maxFrameLength       长度字段因为存放在包头，为避免恶意攻击需要规定解码后数据包的最大值，这就是它做的事
     * @param lengthFieldOffset    因为我们的长度字段前面还有若干字段的因此就需要告诉解码器跳过多少个字节才是长度字段
     * @param lengthFieldLength    长度字段占用了多少个字节。不同长度类型占用的字节数是不同的（byte short int long）
     * @param lengthAdjustment     作用于长度值。长度值默认值是包体的长度
     *                             lengthFieldOffset的作用是告诉解码器该跳过几个字节才能去读取长度字段。
     *                             现在却有个lengthAdjustment
     *                             他就是用来调整长度的是在长度字段里面调整长度还是在跳过几个字节调整长度
     * @param initialBytesToStrip  解码时跳过的起始字节数
     * @param failFast             超出最大长度时是否立即失败
     */

    public CustomDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
                         int lengthAdjustment, int initialBytesToStrip, boolean failFast) {
        super(ByteOrder.LITTLE_ENDIAN, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
                initialBytesToStrip, failFast);
        this.maxFrameLength = maxFrameLength;
    }

    /**
     * 此方法负责解码。每当有数据时就会被调用一次。我们的主要任务是将解码好的类当做参数传递给下一站
     * 这个方法要注意他有概率出现半包的现象。读的时候数据不够。
     */
    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        if (in == null) {
            return null;
        }
        try {
            if (in.readableBytes() == 0) {
                return null;
            }
            // Fewer than 16 bytes cannot hold the header, so nothing is consumed and the call
            // waits for more data.
            if (in.readableBytes() < HEADER_SIZE) {
                return null;
            }
            //标记包头开始的index
            in.markReaderIndex();
            // 解析得到相应字段
            this.apiVersion = in.readInt();
            // ByteBuf.readInt reads big-endian, which matches the writeInt calls in CustomEncoder.
            this.index = in.readInt();
            this.code = in.readInt();
            this.length = in.readInt();

            // 超出最大长度
            if (length > maxFrameLength) {
                // A length above 1048576 (Config.MAX_FRAME_LENGTH) drops every buffered byte and
                // closes the connection instead of waiting for the body.
                in.skipBytes(in.readableBytes());
                ctx.close();
                return null;
            }

            // 半包
            if (length < 0 || length > in.readableBytes()) {
                // Example: the header says 5 but only 3 body bytes are buffered, so the index
                // returns to the header start and null is returned until the rest arrives.
                in.resetReaderIndex();
                return null;
            }
            //读取data数据
            ByteBuf frame = in.readBytes(length);
            byte[] req = new byte[frame.readableBytes()];
            frame.readBytes(req);
            frame.release();
            this.data = new String(req, "UTF-8");

            return new Message(apiVersion, index, code, data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }
}
