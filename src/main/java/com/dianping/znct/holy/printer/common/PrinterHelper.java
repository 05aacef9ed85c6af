/*
 * Singleton front end that drives printer connections through PrinterIntentService: connect and
 * disconnect package the request as an intent action with extras, park the callback in the shared
 * PrintData holder and start the service, while printing is handed to PrintThreadPoolManager.
 * init, or initPrintService, must run first to set the context and config; without a context,
 * connect, disconnect and release return silently.
 */
package com.dianping.znct.holy.printer.common;

import android.content.Context;
import android.content.Intent;

import com.dianping.znct.holy.printer.common.listener.PrintCallback;
import com.dianping.znct.holy.printer.common.utils.BluetoothUtils;
import com.dianping.znct.holy.printer.common.utils.PrintConfig;
import com.dianping.znct.holy.printer.common.utils.PrintData;
import com.dianping.znct.holy.printer.common.utils.PrinterUtils;
import com.dianping.znct.holy.printer.core.DPPosPrinterTask;
import com.dianping.znct.holy.printer.core.PrintThreadPoolManager;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

public class PrinterHelper {
    private Context mContext;

    /**
     * Created eagerly and never reassigned, so getInstance does not return null; the public
     * constructor still allows more instances, each writing the same action into PrintData.
     */
    private static PrinterHelper instance = new PrinterHelper();

    public static final String ACTION_PRINT_STATE_CHANGED = "com.dianping.luna.print.state.changed";
    public PrinterHelper() {
        PrintData.getIntance().PRINT_STATE_CHANGED_ACTION = ACTION_PRINT_STATE_CHANGED;
    }

    public static PrinterHelper getInstance() {
        return instance;
    }

    public int getState() {
        return PrintData.getIntance().mState;
    }

    public boolean hasConnectedBluetoothDevice() {
        String printerType = PrinterManager.getBluetoothPrinterType();
        switch (printerType) {
            // Only printer types "1" and "2" are judged by the shared state; any other type
            // reports no connection.
            case "1":
            case "2":
                return PrintData.getIntance().mState == PrinterConstants.BLUETOOTH_STATE_CONNECTED;
            default:
                return false;
        }
    }


    /**
     * 在打印service最开始的启动的地方，做一次connect,onstart oncreate都可以
     */
    public void initPrintService(Context context) {
        // Order: restore the saved device, initialise with a default PrintConfig, then
        // auto-connect to the remembered address; connect needs the context and config that init
        // sets.
        log("initPrintService", "");
        BluetoothUtils.restoreDevice(context);
        getInstance().init(context, new PrintConfig());
        String remember_address = BluetoothUtils.getConnectBluetoothDeviceAddress(context);
        getInstance().connect(remember_address, null, true);
    }

    public void init(Context context, PrintConfig config) {
        log("init", "");
        mContext = context;
        PrintData.getIntance().mConfig = config;
    }


    public void connect(String macAddr, PrintCallback callback) {
        connect(macAddr, callback, false);
    }

    public void connect(String macAddr, PrintCallback callback, boolean isAutoConnect) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, PrinterIntentService.class);
        intent.setAction("action_connect");
        intent.putExtra("mac_addr", macAddr);
        intent.putExtra("is_auto", isAutoConnect);
        // mConfig is set by init together with mContext, so the guard above keeps this from
        // running before init.
        intent.putExtra("reconnect_time",PrintData.getIntance().mConfig.reconnectTime);//重连次数
        log("connect", "macAddr = " + macAddr);

        // The assignment replaces any callback stored by an earlier connect.
        PrintData.getIntance().mConnectCallbackList = callback;
        // When canStartService is false the intent is dropped, and an exception from startService
        // is only printed, so callers get no failure signal here.
        if(PrinterUtils.canStartService(mContext)){
            try {
                mContext.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnect(PrintCallback callback) {
        if (mContext == null) {
            return;
        }
        log("disconnect", "");
        Intent intent = new Intent(mContext, PrinterIntentService.class);
        intent.setAction("action_disconnect");
        PrintData.getIntance().mDisconnectCallbackList = callback;
        if(PrinterUtils.canStartService(mContext)){
            try {
                mContext.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void newprint(String printerType, int timeout, final DPPosPrinterTask printTask) {
        log("newprint", "printerType = " + printerType + " printId = " + printTask.getPrintId() + " printTime = "+ timeout);
        // Unlike connect, this does not check mContext and passes it on as is.
        PrintThreadPoolManager.getInstance().print(mContext, printTask,printerType, timeout);
    }

    public void release() {
        log("release", "");
        if (mContext == null) {
            return;
        }

        // The intent carries no action and names the service by class alone.
        Intent intent = new Intent(mContext, PrinterIntentService.class);
        if(PrinterUtils.canStartService(mContext)){
            try {
                mContext.stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void log(final String action, final String msg) {

        CLog.i("PrinterHelper","["+ action + "] " + msg);
    }
}
