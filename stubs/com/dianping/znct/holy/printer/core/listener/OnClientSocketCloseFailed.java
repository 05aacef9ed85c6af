// Stand-in for the Dianping printer SDK (com.dianping.znct.holy.printer.core.listener): told when a printer socket fails to close.
package com.dianping.znct.holy.printer.core.listener;

public interface OnClientSocketCloseFailed {
    void onFailed(String msg);
}
