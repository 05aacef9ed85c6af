/*
 * Keeps crash records in a preferences file to decide whether the next start should attempt
 * recovery: saveRecoverInfo compares an MD5 of the crash text and the elapsed time with the
 * previous crash, then stores time, hash and verdict together; shouldRecover reads the verdict and
 * clear wipes the file.
 */
package com.dianping.utils;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;

public class RecoverPrefHelper {
  /**
   * preferences相关常量
   */
  private static final String SHARED_PREFS_NAME = "crash_recovery_info";
  private static final String CRASH_TIME = "crash_time";
  private static final String CRASH_INFO_MD5 = "crash_info_md5";
  private static final String SHOULD_RECOVERY = "should_recovery";

  private static final long DEFAULT_TIME_INTERVAL = 10000;

  public static void saveRecoverInfo(Context context, String crashInfo) {
    long lastCrashTime;
    long nowTime;
    boolean shouldRecovery;
    String lastMD5;
    String nowMD5;
    try {
      lastMD5 = get(context, CRASH_INFO_MD5, "");
      lastCrashTime = Long.parseLong(get(context, CRASH_TIME, String.valueOf(0)));
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(crashInfo.getBytes());
      // toString(16) drops leading zeros, which is harmless since the hash is only compared for
      // equality with the stored one.
      nowMD5 = new BigInteger(1, digest.digest()).toString(16);
    } catch (Exception e) {
      e.printStackTrace();
      lastCrashTime = 0;
      lastMD5 = "";
      nowMD5 = "";
    }
    lastCrashTime = Math.max(lastCrashTime, 0L);
    // No earlier crash counts as one happening now, giving an interval of 0.
    if (lastCrashTime == 0L) {
      lastCrashTime = System.currentTimeMillis();
    }

    nowTime = System.currentTimeMillis();

    long timeInterval = nowTime - lastCrashTime;
    // Example: stored time 1000, now 5000, same hash: 4000 <= 10000, so recovery is skipped and
    // the stored time stays 1000; a different hash, or a gap over 10000 ms, enables recovery and
    // stores now.
    if (lastMD5.equals(nowMD5) && timeInterval <= DEFAULT_TIME_INTERVAL) {
      shouldRecovery = false;
    } else {
      shouldRecovery = true;
      lastCrashTime = nowTime;
    }

    SharedPreferencesCompat.newBuilder(context, SHARED_PREFS_NAME)
        .put(CRASH_TIME, String.valueOf(lastCrashTime))
        .put(CRASH_INFO_MD5, nowMD5)
        .put(SHOULD_RECOVERY, String.valueOf(shouldRecovery))
        .commit();
  }

  public static boolean shouldRecover(Context context) {
    // True when nothing has been saved yet.
    return Boolean.valueOf(get(context, SHOULD_RECOVERY, String.valueOf(true)));
  }

  public static void clear(Context context) {
    SharedPreferencesCompat.clear(context, SHARED_PREFS_NAME);
  }

  private static void put(Context context, String key, String value) {
    SharedPreferencesCompat.put(context, SHARED_PREFS_NAME, key, value);
  }

  private static String get(Context context, String key, String defValue) {
    return SharedPreferencesCompat.get(context, SHARED_PREFS_NAME, key, defValue);
  }
}
