/*
 * Lets a handler answer one client connection and inspect it.
 */
package com.dianping.horai.utils.lannet.core;

public interface IReply {
    public void replyClient(int index, int code, String json);

    public boolean isActive();

    public String getAddress();
}
