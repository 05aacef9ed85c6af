/*
 * Static facade that must be initialized through init before use. After that, its getters and
 * setters forward to PrinterManager and PrinterDeviceUtils. init acts only in the application's
 * main process. It sets the printer type from the auto-detect rules at once. It then defers
 * PrinterManager.init until the main thread's message queue first goes idle, and only after that
 * calls the listener, so the listener is the signal that the deferred step has run.
 */
package com.dianping.znct.holy.printer.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.dianping.znct.holy.printer.core.utils.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer 管理类
 */
public class NewPrinterManager {

    /**
     * Called on the main thread after the deferred PrinterManager.init finishes; never called when
     * init runs in a secondary process.
     */
    public interface OnPrinterInitListener{
        void onInitFinished();
    }
    /**
     * Private constructor because every member is static.
     */
    private NewPrinterManager() {
    }

    /**
     * 初始化Printer有关内容，必须要先调用
     */
    public static void init(final Context context,final OnPrinterInitListener onPrinterInitListener) {
        // In any other process init does nothing at all, so neither the printer type nor the
        // listener is touched there.
        if (isMainProcess(context)) {
            PrinterManager.setPrinterType(getAutoDetectPrinterType(context));
            // Posting to the main looper makes Looper.myQueue() inside the runnable the main
            // thread's queue, even when init is called from a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The idle handler fires only once the main queue has no pending messages, so
                    // the heavier initialization waits until queued startup work has drained.
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            PrinterManager.init(context);
                            if(onPrinterInitListener!=null){
                                onPrinterInitListener.onInitFinished();
                            }
                            // Returning false unregisters the idle handler, so each init call
                            // initializes only once.
                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Finds this process's name by matching its pid in the running-process list and compares it
     * with the package name. A missing ActivityManager or a null process list is treated as the
     * main process, and so is an empty package name.
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if(processInfos == null){
            return true;
        }
        String mainProcessName = null;
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            try {
                if (info.pid == android.os.Process.myPid()) {
                    mainProcessName = info.processName;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If no pid matched, mainProcessName stays null, equals returns false and the process is
        // treated as secondary.
        boolean isMainProcess = true;
        //判断是否是主进程
        if (!TextUtils.isEmpty(context.getPackageName())) {
            isMainProcess = context.getPackageName().equals(mainProcessName);
        }

        return isMainProcess;
    }

    /**
     * 获取打印机类型
     *
     * @return
     */
    public static String getDeviceType() {
        return PrinterManager.getPrinterType();
    }

    /**
     * 是否是Pos机
     *
     * @return
     */
    public static boolean isPos() {
        return PrinterManager.isPos();
    }

    /**
     * 更新打印机类型匹配规则
     *
     * @param context
     * @param rule    规则
     * @return 是否要更新当前的打印机配置
     */
    public static boolean updateAutoDetectRule(Context context, String rule) {
        return PrinterManager.updateAutoDetectRule(context, rule);
    }

    /**
     * 关闭打印服务，在应用退出时调用
     */
    public static void stopPrintService() {
        PrinterManager.stopPrintService();
    }

    /**
     * 获取连接的打印机列表
     *
     * @return
     */
    public static List<PrinterDevice> getConnectePrinterDeviceList() {
        return PrinterDeviceUtils.getConnectedPrinterDeviceList();
    }

    /**
     * 根据sn 获取打印机信息
     *
     * @param deviceId
     * @return
     */
    public static PrinterDevice getConnectePrinterDevice(String deviceId) {
        return PrinterDeviceUtils.getConnectedPrinterDevice(deviceId);
    }

    /**
     * 是否连接了打印机
     *
     * @return
     */
    public static boolean hasConnectedPrinter() {
        return PrinterManager.hasConnectedPrinter();
    }

    /**
     * 获取支持的pos机
     *
     * @return
     */
    public static List<PrinterDevice> getSupportPosDevice() {
        // Builds a new list with four fixed entries on every call, so callers may change it
        // freely.
        List<PrinterDevice> list = new ArrayList<>();
        list.add(new PrinterDevice("3", "商米 pos"));
        list.add(new PrinterDevice("4", "旺 pos"));
        list.add(new PrinterDevice("5", "Epos"));
        list.add(new PrinterDevice("6", "美团 pos"));
        return list;
    }

    /**
     * 设置蓝牙打印机类型
     *
     * @param deviceType
     */
    public static void setBluetoothPrinterType(String deviceType) {
        PrinterManager.setBluetoothPrinterType(deviceType);
    }

    /**
     * 获取蓝牙打印机类型
     */
    public static String getBluetoothPrinterType() {
        return PrinterManager.getBluetoothPrinterType();
    }

    /**
     * 获取自动匹配规则
     *
     * @param context
     * @return
     */
    public static String getAutoDetectPrinterType(Context context) {
        return PrinterManager.getAutoDetectPrinterType(context);

    }

    /**
     * Both helpers log under the fixed tag "PrinterManager" and put the caller's tag in brackets
     * in front of the message.
     */
    private static void loge(String tag, String message) {
        CLog.e("PrinterManager", "[" + tag + "] " + message);
    }

    private static void log(String tag, String message) {
        CLog.i("PrinterManager", "[" + tag + "] " + message);
    }
}
