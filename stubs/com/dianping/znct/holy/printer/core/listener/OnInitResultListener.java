// Stand-in for the Dianping printer SDK (com.dianping.znct.holy.printer.core.listener): outcome of a printer's initialisation.
package com.dianping.znct.holy.printer.core.listener;

public interface OnInitResultListener {
    void onInitSuccess();

    void onInitFail();
}
