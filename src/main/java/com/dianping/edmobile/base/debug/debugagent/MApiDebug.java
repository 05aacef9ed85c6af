/*
 * Mutable holder of network debug options for MApiDebugAgent. Proxy, push domain, delay and
 * failure settings live in public fields. The T domain is delegated to DebugDomainManager under a
 * fixed host, so it shares that manager's state and saving rules.
 */
package com.dianping.edmobile.base.debug.debugagent;

public class MApiDebug implements MApiDebugAgent {

    public String proxy;
    public int proxyPort;
    public String pushDebugDomain;
    public long delay;
    public boolean failHalf;
    public int nextFail;

    @Override
    public String proxy() {
        return proxy;
    }

    @Override
    public int proxyPort() {
        return proxyPort;
    }

    @Override
    public void setProxy(String proxy, int port) {
        this.proxy = proxy;
        this.proxyPort = port;
    }


    @Override
    public String tDebugDomain() {
        return DebugDomainManager.getInstance().getDomain("app.t.dianping.com");
    }

    @Override
    public void setTDebugDomain(String tDebugDomain) {
        // Passing null clears the override; the change is not stored until DebugDomainManager.save
        // runs.
        DebugDomainManager.getInstance().setDomain("app.t.dianping.com", tDebugDomain);
    }

    @Override
    public String pushDebugDomain() {
        return pushDebugDomain;
    }

    @Override
    public void setPushDebugDomain(String pushDebugDomain) {
        this.pushDebugDomain = pushDebugDomain;
    }

    @Override
    public long delay() {
        return delay;
    }

    @Override
    public void setDelay(long ms) {
        this.delay = ms;
    }

    @Override
    public boolean failHalf() {
        return failHalf;
    }

    @Override
    public void setFailHalf(boolean failHalf) {
        this.failHalf = failHalf;
    }

    /**
     * Adds to the counter instead of replacing it: calls with 2 and then 3 leave nextFail at 5.
     * The interface has no getter for it.
     */
    @Override
    public void addNextFail(int nextFail) {
        this.nextFail += nextFail;
    }
}
