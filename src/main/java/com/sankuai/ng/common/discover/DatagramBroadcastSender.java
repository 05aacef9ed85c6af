package com.sankuai.ng.common.discover;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.threadpool.Schedulers;
import com.sankuai.ng.commonutils.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UDP 广播发送器，负责发送广播包
 *
 */
public final class DatagramBroadcastSender implements Runnable{

    private static final String TAG = DatagramBroadcastSender.class.getSimpleName();

    /**
     * 广播IP
     */
    private final static String BROADCAST_IP = "255.255.255.255";

    /**
     * 发送的目标端口号
     */
    private int mPort;

    /**
     * 退出标志
     */
    private AtomicBoolean mQuit;

    /**
     * 发送端是否已经启动运行
     */
    private AtomicBoolean mStarted;

    /**
     * 需要发送的UDP广播消息体
     */
    private BlockingQueue<DatagramPacket> mPackets;

    /**
     * NIO通道管理器，负责监听通道的可写事件
     */
    private Selector mSelector;

    /**
     * 构造方法，传入发送目标端口号
     *
     * @param port
     */
    public DatagramBroadcastSender(int port){
        mPort = port;
        mQuit = new AtomicBoolean(false);
        mStarted = new AtomicBoolean(false);
        // The queue is unbounded, so offer() in send() never rejects a packet.
        mPackets = new LinkedBlockingQueue<>();
    }

    /**
     * 发送UDP广播
     *
     * @param data
     */
    public void send(DatagramPacket data){
        if(null == data)
            return;

        // Starting before enqueuing is harmless; the packet waits in the queue until run() reaches
        // the send loop.
        if(!mStarted.get()) {
            start(); //如果发送线程未启动，则启动发送器
        }
        mPackets.offer(data);
    }

    /**
     * 启动发送线程
     */
    public void start() {
        if(mStarted.compareAndSet(false, true)) {
            Schedulers.newThread().execute(this);
        }
    }

    /**
     * 运行方法
     */
    @Override
    public void run() {
        while (!mQuit.get()) {
            DatagramChannel dc = null;
            Selector selector = null;
            try {
                selector = Selector.open();
                mSelector = selector;
                dc = DatagramChannel.open();
                // Broadcast permission is needed to send to the all-ones address; the channel is
                // never bound explicitly, so send() binds it to an ephemeral port.
                dc.socket().setBroadcast(true);
                dc.configureBlocking(false);
                dc.register(selector, SelectionKey.OP_WRITE); //维护mSelector通道，在其中注册我们关注的动作
                // Keeps running after quit() while packets remain queued, so pending broadcasts
                // are still sent.
                while (!mQuit.get() || mPackets.size() > 0) {

                    if (selector.select() > 0) {
                        //遍历所有通道点，只要通道是可用状态就从缓存队列中提取数据发送出去
                        Iterator<SelectionKey> it = selector.selectedKeys().iterator(); //取得事件
                        while (it.hasNext()) {
                            SelectionKey key = it.next();
                            if (key.isWritable()) {
                                // poll() does not wait; with an empty queue nothing is sent in
                                // this pass.
                                DatagramPacket packet = mPackets.poll();
                                if(null != packet) {
                                    //收到UDP 写事件，将数据包内容通过dc广播出去
                                    dc = (DatagramChannel) key.channel();
                                    // Only the packet's data array is read; its own address and
                                    // port are ignored, and the target is always the broadcast
                                    // address with mPort.
                                    ByteBuffer b = ByteBuffer.wrap(packet.getData());
                                    InetAddress broadcastIP = InetAddress.getByName(BROADCAST_IP);
                                    dc.send(b, new InetSocketAddress(broadcastIP, mPort));
                                }

                            }
                            it.remove();
                        }
                    }
                }
            }
            catch (IOException e) {
                // Unlike the receiver there is no pause here; the outer loop reopens the channel
                // at once unless mQuit is set.
                LogHelper.d(TAG, StringUtils.getStackTraceString(e));
            }
            finally {
                if(null != selector) {
                    try {
                        selector.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(null != dc) {
                    try {
                        dc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 退出后清理资源，UDP数据发送器置为不可重启状态
     */
    public void quit() {
        mQuit.set(true);
        mStarted.set(false);
        Selector selector = mSelector;
        if(null != selector && selector.isOpen()) {
            // Wakes a blocked select() so the loop can notice mQuit.
            selector.wakeup();
            mSelector = null;
        }
    }
}
