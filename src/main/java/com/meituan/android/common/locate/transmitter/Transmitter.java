/*
 * Static front end for beacon transmission: setup, logging and callback wiring are forwarded to
 * the BeaconManager singleton, while start and stop requests go to the BeaconTransmitter
 * singleton. A static flag, set only by an init call with a non-null context, gates start and
 * stop, so init must run first; until then both return false. Setting the log interface before
 * init lets a null-context failure be reported.
 */
package com.meituan.android.common.locate.transmitter;

import android.content.Context;

import com.meituan.android.common.locate.transmitter.beacon.BeaconManager;
import com.meituan.android.common.locate.transmitter.beacon.BeaconTransmitter;

/**
 * 信标Tansmitter外部接口
 */
public class Transmitter {

    /**
     * Becomes true only after init gets a non-null context; nothing here resets it, so a later
     * init just reconfigures the manager.
     */
    private static boolean initialized = false;

    /**
     * Transmitter初始化
     * @param context 上下文环境
     * @param config  应用的配置信息
     */
    public static void init(Context context, TransmitterConfig config) {
        // A null context leaves the manager untouched and the flag false; the failure is only
        // visible if a log interface was set earlier.
        if(context == null){
            LogInterface logInterface = BeaconManager.getInstance().getLogInterface();
            if(logInterface!=null){
                logInterface.log("Transmitter::context == null");
            }
            return;
        }
        // The context is passed in before the config is applied; config is not checked here, so a
        // null config still sets the flag.
        BeaconManager.getInstance().init(context);
        BeaconManager.getInstance().setConfig(config);
        initialized = true;
    }

    /**
     * 是否已经启动信标发射功能
     */
    public static boolean isStartTransmitter(){
        // Reports the transmitter's own state, which this class reads without checking the
        // initialized flag.
        return BeaconTransmitter.getInstance().isStarted();
    }

    /**
     * 设置日志输出接口
     * @param logInterface 日志输出
     */
    public static void setLogInterface(LogInterface logInterface){
        BeaconManager.getInstance().setLogInterface(logInterface);
    }

    /**
     * 设置监听返回值接口
     * @param stateCallBack 返回接口
     */
    public static void setStateCallBack(StateCallBack stateCallBack){ BeaconManager.getInstance().setStateCallBack(stateCallBack);}

    /**
     * 开启信标发射
     * @return 开启信标发射是否成功：true为开始发射，false为信标发射器启动失败;
     *         未初始化时返回false
     */
    public static boolean startTransmitter(){
        if (!initialized) {
            LogInterface logInterface = BeaconManager.getInstance().getLogInterface();
            if(logInterface!=null){
                logInterface.log("Transmitter::please call Transmitter.init method,initialization Transmitter");
            }
            return false;
        }
        // The result comes straight from the transmitter singleton.
        return BeaconTransmitter.getInstance().start();
    }

    /**
     * 关闭信标发射
     * @return true为关闭信标发射成功，false为信标发射器关闭失败
     */
    public static boolean stopTransmitter(){
        if (!initialized) {
            LogInterface logInterface = BeaconManager.getInstance().getLogInterface();
            if(logInterface!=null){
                logInterface.log("Transmitter::please call Transmitter.init method,initialization Transmitter");
            }
            return false;
        }
        return BeaconTransmitter.getInstance().stop();
    }
}
