package com.dianping.nvtunnelkit.nio;

/**
 * A socket whose channel is watched by an NIOSelectorHelper: told when its connect finishes and
 * when it has bytes to read.
 */
public interface NIOSelectorDelegate {
    void onConnectSuccess();

    void onConnectFailed(Throwable throwable);

    void onReadable();

    /** True when read interest is registered once and kept, rather than re-armed for each read. */
    boolean isBlockingMode();
}
