package com.sankuai.zcm.posprinter.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

/**
 * Printer创建工厂，客户端需要通过此工厂来创建不同厂商的Printer服务
 *
 * Use printer factory to create AIDL service or other printer object with different implementations
 */
public class PrinterFactory {

    /**
     * 是否使用新的SDK接口
     * Use new or old versions
     */
    private static boolean sUseNewSdkService = true;

    /**
     * 构造Intent，以连接到厂商提供的Service
     *
     * @param context 上下文 Application Context
     * @return 连接不同厂商的Intent  Connect different providers with Intent
     */
    public static Intent getServiceIntent(Context context) {
        Intent intent = null;

        // This flag is static and only ever goes from true to false. Once the new SDK intent is
        // missing, this method and create() both use the legacy vendor path for the rest of the
        // process.
        if (sUseNewSdkService)
        {
            //新接口有获取服务的接口函数，一方面可以确定该厂商是否支持新接口，同时也能根据返回结构构建Intent
            //The new interface has the interface function to get the service,
            //which can determine whether the vendor supports the new interface,
            //and can also construct the intent according to the returned structure
            intent = DeviceConfig.DEVICE_INFO.getServiceIntent(context);
            // A null intent means the vendor lacks the new interface. Clearing the flag here also
            // makes create() build a vendor wrapper instead of Printer, so this method must run
            // before create().
            if (intent != null)
                return intent;
            else
                sUseNewSdkService = false;
        }

        //兼容老版本的SDK实现
        //Compatible with the old version of SDK
        switch (DeviceConfig.DEVICE_INFO.getBuildManufacturer()) {
            case "SUNMI":
                intent = new Intent("sunmi.intent.action.PAY_MEITUAN_PRINT");
                intent.setPackage("sunmi.payment.meituan");
                break;
            case "LANDI":
                intent = new Intent("android.intent.action.print");
                intent.setPackage(context.getPackageName());
                break;
            case "Centerm":
                // If no single matching service resolves, this yields null.
                intent = createExplicitFromImplicitIntent(context, new Intent("com.meituan.device.service"));
                break;
            case "newland":
                intent = new Intent("newland.intent.action.print");
                intent.setPackage("com.newland.mtype.service.printer");
                break;
        }
        return intent;
    }

    /**
     * 创建在特定厂商的Print对象
     *
     * Create Printer objects based on remote AIDL interface objects
     *
     * @param aidlPrinter 来自厂商的AIDL远程打印服务接口对象   AIDL remote print service interface objects from vendors
     * @return 返回对应厂商抽象打印Object，可用于在客户端打印  Return the corresponding vendor's abstracted print object,
     *         which can be used to print on the client side
     */
    public static IPrinter create(IBinder aidlPrinter) throws RemoteException {
        // The flag starts as true. If getServiceIntent() has not run first, this always returns
        // Printer.
        if (sUseNewSdkService)
        {
            return new Printer(aidlPrinter);
        }

        AbstractPrinter printer = null;
        // An unknown manufacturer returns null, so callers must check before use.
        switch (DeviceConfig.DEVICE_INFO.getBuildManufacturer()) {
            case "SUNMI":
                printer = new PrinterSunmi(aidlPrinter);
                break;
            case "LANDI":
                printer = new PrinterLandi(aidlPrinter);
                break;
            case "Centerm":
                printer = new PrinterCenterm(aidlPrinter);
                break;
            case "newland":
                printer = new PrinterNewland(aidlPrinter);
                break;
        }
        return printer;
    }

    /**
     * 将隐式的Intent转换为显式的Intent
     * Convert implicit Intent to explicit Intent
     *
     * @param context 上下文 App context
     * @param implicitIntent 隐式Intent Implicit Intent
     * @return 显式Intent Explicit Intent
     */
    private static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        try {
            //先尝试查找隐式Intent下Service的数量，正常情况下为1，即这个应用里面有且只有一个Service
            // Try to find the number of intent Services first, normal situation,
            // there is 1. That said, this application has one and only one service
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
            // With zero or several matches no explicit component is chosen and null is returned.
            if (services != null && services.size() == 1) {
                ResolveInfo serviceInfo = services.get(0);
                String packageName = serviceInfo.serviceInfo.packageName;
                String className = serviceInfo.serviceInfo.name;
                ComponentName component = new ComponentName(packageName, className);
                Intent explicitIntent = new Intent(implicitIntent);
                explicitIntent.setComponent(component);
                return explicitIntent;
            }
        } catch (Exception e) {
            // Any lookup failure is only printed, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }
}
