/*
 * Pairs two strings, serverStr and clientStr, set by the constructor; the public fields can still
 * be reassigned directly.
 */
package com.dianping.horai.model;

public class PrintTemplateData {

    public String serverStr;
    public String clientStr;

    public PrintTemplateData(String serverStr, String clientStr) {
        this.serverStr = serverStr;
        this.clientStr = clientStr;
    }

    public String getServerStr() {
        return serverStr;
    }

    public String getClientStr() {
        return clientStr;
    }
}
