/*
 * Contract for reading and changing network debug options: proxy host and port, debug domains,
 * delay in milliseconds, and forced-failure settings.
 */
package com.dianping.edmobile.base.debug.debugagent;

public interface MApiDebugAgent {

    String proxy();

    int proxyPort();

    void setProxy(String proxy, int port);

    @Deprecated
    String tDebugDomain();

    @Deprecated
    void setTDebugDomain(String tDebugDomain);

    String pushDebugDomain();

    void setPushDebugDomain(String domain);

    long delay();

    void setDelay(long ms);

    boolean failHalf();

    void setFailHalf(boolean failHalf);

    void addNextFail(int nextFail);
}
