/*
 * Answers the client with a code and a payload, and reports whether the connection is active and
 * its address.
 */
package com.dianping.horai.base.model;

public interface ITVReply {
    public void replyClient(int code, String dataStr);

    boolean isActive();

    String getAddress();
}
