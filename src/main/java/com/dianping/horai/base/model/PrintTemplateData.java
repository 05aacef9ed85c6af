/*
 * Pairs a server-side and a client-side template string set in the constructor; the fields are
 * public, so callers can still reassign them.
 */
package com.dianping.horai.base.model;

public class PrintTemplateData {
    public String serverStr;
    public String clientStr;

    public PrintTemplateData(String serverStr,String clientStr){
        this.serverStr=serverStr;
        this.clientStr=clientStr;
    }

    public String getServerStr() {
        return serverStr;
    }

    public String getClientStr() {
        return clientStr;
    }
}
