/*
 * Turns a File into a Uri other apps can open: a FileProvider content URI on API 24 and later, a
 * plain file URI before that.
 */
package com.meituan.epassport.manage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.meituan.epassport.base.EPassportSdkManager;

import java.io.File;

public class EPassportProviderUtils {
    public static Uri getFileUri(File file) {
        Context context = EPassportSdkManager.getContext();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".epassport.provider"; FileProvider throws
            // unless a provider with exactly that authority is declared in the manifest.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".epassport.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

}
