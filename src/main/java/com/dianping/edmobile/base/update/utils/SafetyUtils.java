/*
 * Checks a downloaded package before install. checkPagakgeSign compares its certificates with the
 * running app's and deletes the file on failure, checkPagakgeName compares package names, and
 * checkFile tests that the file exists. Results come back as the int codes declared below or as
 * booleans.
 */
package com.dianping.edmobile.base.update.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.dianping.util.Log;

import java.io.File;

/**
 * 选择更新时,安全性检测类
 *
 */
public class SafetyUtils {
    public static final int SUCCESS = 0;
    public static final int DELETE = 1;
    public static final int PACKAGE_INVALIDATE = 2;
    public static final int SIGNATURES_INVALIDATE = 3;
    public static final int VERIFY_SIGNATURES_FAIL = 4;

    private static final boolean NEED_VERIFY_CERT = true;

    public SafetyUtils() {
    }

    public static int checkPagakgeSign(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(filePath, 0);
        // A null result means no certificates could be read; the file is deleted and
        // SIGNATURES_INVALIDATE returned before any debug check.
        Signature[] sArr = PackageVerifyer.collectCertificates(filePath, false);

        // 2 is ApplicationInfo.FLAG_DEBUGGABLE, so debuggable builds accept any readable
        // certificates.
        boolean debug = (context.getApplicationInfo().flags & 2) != 0;
        if(sArr == null){
            Log.e("签名验证失败", filePath);
            new File(filePath).delete();
            return SIGNATURES_INVALIDATE;
        }

        if (!debug && NEED_VERIFY_CERT) { // 只有非调试中的，才需要检验签名
            PackageInfo packageInfo = null;

            Signature[] installedSignatures = null;
            try {
                // If the own package cannot be found, installedSignatures stays null and is passed
                // on as is.
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                installedSignatures = packageInfo.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // On mismatch the archive is deleted, so callers must not reuse filePath after
            // VERIFY_SIGNATURES_FAIL.
            if (!PackageVerifyer.isSignaturesSame(installedSignatures, sArr)) {
                Log.e("升级包证书和旧版本证书不一致", filePath);
                new File(filePath).delete();
                return VERIFY_SIGNATURES_FAIL;
            }
        }

        return SUCCESS;
    }

    public static boolean checkPagakgeName(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        // An archive that cannot be parsed yields null package info and so false.
        return pi != null && TextUtils.equals(context.getPackageName(), pi.packageName);
    }


    public static boolean checkFile(String apkFilePath, Context context) {
        File file = new File(apkFilePath);
        // True only when the file exists and context is not null.
        return !file.exists() ? false : (context == null ? false : true);
    }


}
