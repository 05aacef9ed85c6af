/*
 * Runs one java.nio Selector per read mode on its own daemon thread, made on first registration. A
 * caller opens a channel with connect and then calls registerKeyToSelector. That call only queues
 * a task and wakes the selector, so every register and interestOps change happens on the loop
 * thread between select calls. Each loop round runs the queued tasks and then passes each ready
 * key to handle, which finishes a connect or reports that the channel is readable. In non-blocking
 * read mode, handle drops OP_READ before each onReadable, so read interest must be registered
 * again for the next read.
 */
package com.dianping.nvtunnelkit.nio;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.logger.Logger;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One java.nio Selector and its thread, shared by the tunnel sockets of one read mode. Channels
 * are registered for OP_CONNECT or OP_READ; the thread finishes connects and tells each socket's
 * NIOSelectorDelegate when its channel connected, failed or became readable.
 */
public class NIOSelectorHelper {
    private static final String TAG = "NIOSelectorHelper";
    /**
     * One helper per read mode, so sockets of the same mode share one selector and thread; the
     * HashMap is only touched while holding its own lock.
     */
    private static final Map<ConnectionConfig.ReadMode, NIOSelectorHelper> HELPERS = new HashMap<>();

    /**
     * Written by any calling thread and drained only by the loop thread, hence a concurrent queue.
     */
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    /**
     * Stays null until selector() first runs; the loop thread starts only after it is assigned.
     */
    private Selector selector;

    public static NIOSelectorHelper selectorHelper(ConnectionConfig config) {
        // A null config shares the NON_BLOCKING helper.
        ConnectionConfig.ReadMode mode = config == null ? ConnectionConfig.ReadMode.NON_BLOCKING : config.getReadMode();
        synchronized (HELPERS) {
            NIOSelectorHelper helper = HELPERS.get(mode);
            if (helper == null) {
                helper = new NIOSelectorHelper();
                HELPERS.put(mode, helper);
            }
            return helper;
        }
    }

    /** Opens a non-blocking channel and starts connecting it; the result comes through the selector. */
    public SocketChannel connect(SocketAddress address) throws IOException {
        // A non-blocking connect may complete at once, for example to a local address, which
        // registerKeyToSelector checks for with isConnected.
        SocketChannel channel = SocketChannel.open();
        try {
            channel.configureBlocking(false);
            channel.connect(address);
        } catch (IOException | RuntimeException e) {
            // Closes the half-set-up channel before rethrowing, so a failed configure or connect
            // leaves no open channel behind.
            channel.close();
            throw e;
        }
        return channel;
    }

    /** Adds ops to the channel's interest set; done on the selector thread. */
    public void registerKeyToSelector(final SocketChannel channel, final int ops, final NIOSelectorDelegate delegate) throws IOException {
        // The first call creates the selector and starts its thread.
        final Selector s = selector();
        pending.add(new Runnable() {
            @Override
            public void run() {
                try {
                    // A channel closed before the task runs is skipped silently, and its delegate
                    // hears nothing.
                    if (!channel.isOpen()) {
                        return;
                    }
                    SelectionKey key = channel.keyFor(s);
                    if (key != null && key.isValid()) {
                        // ORs in the new ops so earlier interest, such as OP_READ added after a
                        // connect, is kept; the attachment is replaced by the new delegate.
                        key.interestOps(key.interestOps() | ops);
                        key.attach(delegate);
                    } else {
                        channel.register(s, ops, delegate);
                    }
                    // a connect that finished at once raises no OP_CONNECT
                    if ((ops & SelectionKey.OP_CONNECT) != 0 && channel.isConnected()) {
                        // Clears OP_CONNECT so handle never calls finishConnect on a channel that
                        // is already connected.
                        channel.keyFor(s).interestOps(channel.keyFor(s).interestOps() & ~SelectionKey.OP_CONNECT);
                        delegate.onConnectSuccess();
                    }
                } catch (Throwable t) {
                    Logger.shark(TAG, t);
                    // Only a connect registration reports failure to the delegate; a failed read
                    // registration is only logged.
                    if ((ops & SelectionKey.OP_CONNECT) != 0) {
                        delegate.onConnectFailed(t);
                    }
                }
            }
        });
        // Wakes a blocked select() so the queued task runs now rather than at the next I/O event.
        s.wakeup();
    }

    /**
     * Synchronized so two threads racing on first use cannot open two selectors and two threads.
     */
    private synchronized Selector selector() throws IOException {
        if (selector == null) {
            selector = Selector.open();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, TAG);
            // A daemon thread, because loop() never returns.
            thread.setDaemon(true);
            thread.start();
        }
        return selector;
    }

    private void loop() {
        while (true) {
            try {
                selector.select();
                Runnable task;
                // Tasks queued before a wakeup are run in the next round, even when wakeup was
                // called before select() started.
                while ((task = pending.poll()) != null) {
                    task.run();
                }
                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // The selector never clears selectedKeys itself, so each key is removed here
                    // before handling, or it would be handled again next round.
                    it.remove();
                    handle(key);
                }
            } catch (Throwable t) {
                // Any throwable, including one from a delegate, is logged and the loop goes on.
                Logger.shark(TAG, t);
            }
        }
    }

    private void handle(SelectionKey key) {
        NIOSelectorDelegate delegate = (NIOSelectorDelegate) key.attachment();
        if (!key.isValid() || delegate == null) {
            return;
        }
        if (key.isConnectable()) {
            try {
                // finishConnect returns false while the connect is still pending; OP_CONNECT then
                // stays set and is retried when the key is ready again.
                if (((SocketChannel) key.channel()).finishConnect()) {
                    key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
                    delegate.onConnectSuccess();
                }
            } catch (Throwable t) {
                // Cancels the key so a failed channel is not selected again; the channel itself is
                // left open here.
                key.cancel();
                delegate.onConnectFailed(t);
            }
            // A connectable key is not checked for readability in the same round.
            return;
        }
        if (key.isReadable()) {
            // non-blocking sockets re-arm read interest after each read (readyForNextRead)
            if (!delegate.isBlockingMode()) {
                // Drops read interest before the callback so the same pending bytes don't select
                // the key again until OP_READ is registered once more.
                key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
            }
            delegate.onReadable();
        }
    }
}
