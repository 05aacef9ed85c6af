package com.dianping.sdk.pike.packet;

/** A bean the client sends to the server. */
public abstract class BaseSendBean extends BaseBean {
}
