/*
 * Writes error logs to Android's log only while CodeArgus reports debug mode.
 */
package com.dianping.argus.util;

import android.util.Log;

import com.dianping.argus.CodeArgus;

public class DebugLog {
	public static void e(String tag, String msg) {
		if (CodeArgus.isDebug()) {
			Log.e(tag, msg);
		}
	}
}
