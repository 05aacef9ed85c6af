/*
 * Listens on one UDP port in a background thread and hands each received datagram to registered
 * listeners. start() launches run() once, using a compare-and-set on mStarted. run() opens a
 * selector and a non-blocking channel bound to the port, waits for read events, copies each
 * datagram into its own array and calls every listener under the list lock. On an I/O error the
 * channel and selector are closed and rebuilt after a one-second pause. quit() sets the exit flag
 * and wakes the selector so the blocked select() returns and the loops end.
 */
package com.sankuai.ng.common.discover;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.threadpool.Schedulers;
import com.sankuai.ng.commonutils.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UDP 广播接收器，监听并接收UDP广播
 *
 */

public class DatagramBroadcastReceiver implements Runnable {

    private static final String TAG = DatagramBroadcastReceiver.class.getSimpleName();

    /**
     * 接收的端口号
     */
    private int mPort;

    /**
     * 退出标志
     */
    private AtomicBoolean mQuit;

    /**
     * 接收端是否已经启动运行
     */
    private AtomicBoolean mStarted;

    /**
     * 接收到UDP数据包后的通知监听器集合
     */
    private List<IBroadcastReceiveListener> mListeners;

    /**
     * NIO通道管理器，负责在阻塞的区域监听UDP广播的数据包
     */
    private Selector mSelector;

    /**
     * 构造方法，传入接收端口号
     *
     * @param port
     */
    public DatagramBroadcastReceiver(int port){
        mPort = port;
        mQuit = new AtomicBoolean(false);
        mStarted = new AtomicBoolean(false);
        // The listener list is guarded by synchronizing on itself; add, remove, dispatch and quit
        // all lock it.
        mListeners = new ArrayList<>();
    }

    /**
     * 启动接收器，重复调用不会重复启动
     */
    public void start() {
        // Only the first call flips mStarted from false to true, so repeated calls start a single
        // thread.
        if(mStarted.compareAndSet(false, true)) {
            Schedulers.newThread().execute(this);
        }
    }

    /**
     * 增加UDP数据包到达的事件监听器
     *
     * @param listener
     */
    public void addBroadcastReceiveListener(IBroadcastReceiveListener listener){
        if(null == listener)
            return;

        synchronized (mListeners){
            // Duplicates are ignored, so a listener is notified at most once per packet.
            if(!mListeners.contains(listener)){
                mListeners.add(listener);
            }
        }
    }

    /**
     * 删除指定的UDP数据包到达的事件监听器
     *
     * @param listener
     */
    public void removeBroadcastReceiveListener(IBroadcastReceiveListener listener){
        if(null == listener)
            return;

        synchronized (mListeners){
            if(mListeners.contains(listener)){
                mListeners.remove(listener);
            }
        }
    }

    /**
     * 运行方法
     */
    @Override
    public void run() {
        // The outer loop rebuilds the selector and channel after each failure until quit() sets
        // mQuit.
        while (!mQuit.get()) {
            DatagramChannel dc = null;
            Selector selector = null;
            try {
                selector = Selector.open();
                // Published so quit() can wake this selector from another thread.
                mSelector = selector;
                dc = DatagramChannel.open();
                dc.socket().bind(new InetSocketAddress(mPort)); //绑定指定的端口号，并且监听此端口的UDP包
                // A channel must be in non-blocking mode before it can be registered with a
                // selector.
                dc.configureBlocking(false);
                dc.register(selector, SelectionKey.OP_READ); //维护mSelector通道，在其中注册我们关注的动作
                while (!mQuit.get()) {
                    // select() blocks until a packet arrives or quit() calls wakeup(); a zero
                    // result just rechecks mQuit.
                    if (selector.select() > 0) {
                        Iterator<SelectionKey> it = selector.selectedKeys().iterator(); //取得事件
                        while (it.hasNext()) {
                            SelectionKey key = it.next();
                            if (key.isReadable()) {
                                dc = (DatagramChannel) key.channel();
                                // A fresh 4096-byte buffer is used per packet; receive() silently
                                // drops the part of a larger datagram that does not fit.
                                ByteBuffer buffer = ByteBuffer.allocate(4096);
                                ((Buffer) buffer).clear();
                                //收到UDP读事件，我们从dc读取内容到缓冲区buffer中
                                dc.receive(buffer);
                                //由于我们要把buffer中的内容取出来，所以重设一下buffer的内部指针
                                ((Buffer) buffer).flip();

                                //拷贝出本次收到的数据
                                int size = buffer.limit();
                                // After flip() the limit equals the received byte count, so a
                                // 120-byte datagram yields a 120-byte array and listeners never
                                // see the unused tail of the buffer.
                                byte[] data = new byte[size];
                                System.arraycopy(buffer.array(), 0, data, 0, size);

                                //封装接收到的UDP数据
                                DatagramPacket packet = new DatagramPacket(data, 0, size);

                                // Callbacks run on this receiver thread while holding the list
                                // lock, so a slow listener delays later packets and blocks add and
                                // remove calls until it returns.
                                synchronized (mListeners){
                                    //通知其它的UDP数据包到达的事件监听器
                                    if(mListeners != null && mListeners.size() > 0){
                                        for(IBroadcastReceiveListener listener : mListeners){
                                            listener.onReceive(packet);
                                        }
                                    }
                                }
                            }
                            // The handled key must be removed from the selected set, otherwise it
                            // stays there and is processed again on the next pass.
                            it.remove();
                        }
                    }
                }
            }
            catch (IOException e) {
                LogHelper.d(TAG, StringUtils.getStackTraceString(e));
                // Waits one second before binding again, for example while the port is still held
                // elsewhere; the pause is skipped when quitting.
                if (!mQuit.get()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and ends the thread entirely instead of
                        // retrying.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            finally {
                // Both resources are closed on every exit from an attempt, which also frees the
                // port for the next bind.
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
     * 退出后清理资源，UDP数据接收器置为不可重启状态
     */
    public void quit() {
        // mQuit stays true afterwards, so a later start() launches a thread whose loop ends
        // immediately.
        mQuit.set(true);
        mStarted.set(false);
        Selector selector = mSelector;
        if(null != selector && selector.isOpen()) {
            // Wakes select() so the loop can observe mQuit; without this the thread would wait for
            // one more packet.
            selector.wakeup();
            mSelector = null;
        }

        if(null != mListeners){
            synchronized (mListeners){
                // Waits for any dispatch in progress to finish, then drops all listeners.
                mListeners.clear();
            }
        }
    }

    /**
     * UDP数据包到达的事件监听器
     */
    public interface IBroadcastReceiveListener{
        /**
         * UDP数据包接收后回调此方法
         *
         * @param data
         */
        void onReceive(DatagramPacket data);
    }

}
