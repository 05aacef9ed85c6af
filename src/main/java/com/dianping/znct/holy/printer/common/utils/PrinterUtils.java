/*
 * Small printer helpers: the receipt paper type kept in preferences with a device-based default,
 * stack-trace formatting, and a foreground check. On Android O and later, where background apps
 * are restricted from starting services, that check decides whether a service may be started.
 */
package com.dianping.znct.holy.printer.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.dianping.znct.holy.printer.core.utils.PrinterPreferencesUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 
 * @desc 打印机工具类
 */
public class PrinterUtils {

	/**
	 * 记录用户设置的小票纸类型
	 */
	private static final String PRINTER_TYPE_KEY = "com_dianping_printer_type";


	public static int getPrinterPaperType(Context context) {
		// A stored value always wins. With nothing stored, the default is 1 for the two matched
		// manufacturer and model pairs and 0 for every other device.
		return PrinterPreferencesUtils.getInt(context, PRINTER_TYPE_KEY, is80mmPos() ? 1 : 0);
	}

	/**
	 * SUNMI t1host或者T2 为80mm
	 */
	private static boolean is80mmPos() {
		if (Build.MANUFACTURER.equalsIgnoreCase("SUNMI") && Build.MODEL.equalsIgnoreCase("t1host")) {
			return true;
		}
		return Build.MANUFACTURER.equalsIgnoreCase("SUNMI") && Build.MODEL.equalsIgnoreCase("T2");
	}

	public static void setPrinterPaperType(Context context, int type) {
		PrinterPreferencesUtils.putInt(context, PRINTER_TYPE_KEY, type);
	}

	public static String stackTracetoString(Throwable e) {
		StringWriter errors = new StringWriter();
		// Writes the full trace, including causes, into an in-memory writer, so no stream needs
		// closing.
		e.printStackTrace(new PrintWriter(errors));
		return errors.toString();
	}

	/**
	 * 判断app是否处于在后台
	 */
	public static boolean isBackground(Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the entry whose process name equals the package name is checked; if no entry
		// matches, the app counts as not in the background.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(mContext.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public static boolean canStartService(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Below O every start is allowed; from O on, starts are allowed only while the app's
			// process has foreground importance.
			return !isBackground(context);

		} else {
			return true;
		}

	}
}
