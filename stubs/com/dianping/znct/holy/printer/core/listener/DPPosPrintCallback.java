// Stand-in for the Dianping printer SDK (com.dianping.znct.holy.printer.core.listener): progress of one print task.
package com.dianping.znct.holy.printer.core.listener;

import com.dianping.znct.holy.printer.core.model.PrintResult;

public interface DPPosPrintCallback {
    void onPrePrint(long taskId);

    void onPrintSuccess(long taskId, PrintResult result);

    void onPrintFailed(long taskId, PrintResult result);

    void onPrintFinished(long taskId, PrintResult result);

    void onPrintLog(long taskId, String log);
}
