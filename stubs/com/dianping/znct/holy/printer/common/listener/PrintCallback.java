// Stand-in for the Dianping printer SDK (com.dianping.znct.holy.printer.common.listener): outcome of a printer connect/disconnect.
package com.dianping.znct.holy.printer.common.listener;

public interface PrintCallback {
    void onSuccess(String printerType, String result);

    void onFailed(String printerType, String code, String errorMsg);
}
