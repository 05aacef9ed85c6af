/*
 * Contract for connecting TVs, disconnecting them, and reporting the known TVs as a map and its
 * size.
 */
package com.dianping.horai.provider;

import java.util.Map;

public interface ITVConnect {

    public void connect(String msg);

    public void disconnect();

    public int getSize();

    public Map<String, TVInfo> getList();
}
