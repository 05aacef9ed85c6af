package com.meituan.shadowsong.mss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

/**
 * Uploads trace files to the storage service. There is no storage service here: each upload is
 * written to the log and ends in onFailure, on the main thread.
 */
public class UploadManager {
    private static final String TAG = "MssUploadManager";
    private static volatile UploadManager instance;

    private final Context context;

    private UploadManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new UploadManager(context);
        }
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            init(null);
        }
        return instance;
    }

    public void upload(File file, final MssCompletedCallback callback) {
        Log.i(TAG, "not uploaded: " + (file == null ? null : file.getAbsolutePath()));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onFailure);
        }
    }

    /** Where an uploaded file would be found. */
    public String url(String fileName) {
        return "mss://shadowsong/" + fileName;
    }
}
