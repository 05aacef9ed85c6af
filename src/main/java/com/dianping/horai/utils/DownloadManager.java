/*
 * Downloads a URL into a file by one of two routes. startDownload2 streams the response body
 * straight into the file with OkHttp and reports to the listener from a background callback.
 * startDownload hands the job to the system download service, registers DownloadReceiver for
 * completion broadcasts and stores the listener under the returned download id. When the broadcast
 * arrives, the receiver looks that listener up and calls checkDownloadStatus to choose between
 * onSuccess and onError. checkDownloadStatus reuses the query and service handle set up in
 * startDownload, so startDownload must have run first.
 */
package com.dianping.horai.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class DownloadManager {
    private Context appContext;
    private android.app.DownloadManager downloader;
    private android.app.DownloadManager.Query query;
    /**
     * Maps system download ids to the listeners passed to startDownload. addDownloadListener
     * creates it lazily, and destory empties it.
     */
    private HashMap<Long, DownloadListener> downloadListeners;
    private DownloadReceiver downloadReceiver;

    public DownloadManager(Context pContext) {
        // Keeping the application context lets this singleton outlive the activity or component
        // that created it.
        appContext = pContext.getApplicationContext();
        downloadReceiver = new DownloadReceiver();
    }

    private static volatile DownloadManager instance;

    /**
     * Uses double-checked locking on the volatile field. Only the context of the first call is
     * kept; contexts passed later are ignored.
     */
    public static DownloadManager getInstance(Context pContext) {
        if (instance == null) {
            synchronized(DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(pContext);
                }
            }
        }
        return instance;
    }

    public long startDownload2(String pUrl, final File pDestFile, final DownloadListener downloadListener) {
        // A missing URL gives onError and -1. Otherwise the method returns 0 at once, and the
        // result arrives later on an OkHttp worker thread.
        if (TextUtils.isEmpty(pUrl)) {
            downloadListener.onError("下载链接出错，请重启App重试");
            return -1;
        }
        OkHttpClient downClient = new OkHttpClient();
        Request req = new Request.Builder().url(pUrl).build();
        downClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD","download failed");
                downloadListener.onError("下载出错");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                Log.i("DOWNLOAD",""+response.body().contentLength());
                try {
                    if (!response.isSuccessful()) {
                        Log.i("DOWNLOAD","download failed");
                        downloadListener.onError("下载出错");
                        return;
                    }
                    sink = Okio.buffer(Okio.sink(pDestFile));
                    // writeAll copies the whole body into the file. Any exception while writing
                    // goes to the catch block, which reports an error to the listener.
                    sink.writeAll(response.body().source());
                    sink.close();
                    Log.i("DOWNLOAD","download success");
                    // The listener receives 0 here, not a system download id.
                    downloadListener.onSuccess(0);
                } catch(Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD","download failed");
                    downloadListener.onError("下载出错");
                }finally {
                    // The sink is already closed on the success path; this close covers the case
                    // where writing threw before reaching it.
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
        return 0;
    }

    public long startDownload(String pUrl, File destFile, DownloadListener downloadListener) {
        // An existing destination file gives onError and returns 0, so callers must delete the
        // file before downloading it again.
        if (destFile.exists()) {
            downloadListener.onError("文件已存在");
            return 0;
        }
        try {

            if ( (downloader) == null) {
                downloader = (android.app.DownloadManager)appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }

            query = new android.app.DownloadManager.Query();
            // The query has no filter, so this checks the first row of all downloads known to the
            // service. If that row is running, a toast is shown and 0 is returned without
            // enqueuing.
            Cursor c = downloader.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                if (android.app.DownloadManager.STATUS_RUNNING == status) {
                    c.close();
                    Toast.makeText(appContext, "下载任务已在后台进行中，无需重复下载", Toast.LENGTH_LONG).show();
                    return 0;
                }
            }
            c.close();
            Uri uriTemp = Uri.parse(pUrl);
            String scheme = "https".equalsIgnoreCase(uriTemp.getScheme()) ? "https" : "http";
            String destUrl = uriTemp.buildUpon().scheme(scheme).build().toString();

            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(destUrl));
            request.setDestinationUri(Uri.fromFile(destFile));
            // The receiver is registered on each call, before enqueue, so the completion broadcast
            // for this id can reach it.
            appContext.registerReceiver(downloadReceiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            long id = downloader.enqueue(request);
            addDownloadListener(id, downloadListener);
            return id;
        } catch (Exception e) {
            downloadListener.onError("下载出错");
            return 0;
        }


    }


    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long completeDownloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for ids with no stored listener, such as downloads started elsewhere,
                // are ignored.
                if (downloadListeners != null && downloadListeners.containsKey(completeDownloadId)) {
                    DownloadListener downloadListener = downloadListeners.get(completeDownloadId);
                    // The listener stays in the map after it is notified.
                    int status = checkDownloadStatus(completeDownloadId);
                    if (android.app.DownloadManager.STATUS_SUCCESSFUL == status) {
                        downloadListener.onSuccess(completeDownloadId);
                    } else {
                        downloadListener.onError("下载出错");
                    }
                }
            }
        }

    }

    /**
     * Filters the shared query by id and reads that row. It returns STATUS_SUCCESSFUL on success,
     * 0 when there is no row, and otherwise the COLUMN_REASON value, so callers should compare the
     * result only against STATUS_SUCCESSFUL.
     */
    public int checkDownloadStatus(long downloadId) {
        query.setFilterById(downloadId);
        Cursor cursor = downloader.query(query);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        }

        int status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
        //判断是否下载完毕
        if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
            cursor.close();
            return status;
        } else {
            int reason = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_REASON));
            cursor.close();
            return reason;
        }
    }

    public void stopDownload(long...ids) {
        if (downloader != null) {
            // Does nothing if startDownload has not yet obtained the system service handle.
            downloader.remove(ids);
        }
    }


    public void destory() {
        // Only the listener map is cleared; the receiver stays registered and queued downloads
        // carry on.
        if (downloadListeners != null) {
            downloadListeners.clear();
        }
    }



    public void addDownloadListener(long downloadId, DownloadListener listener) {
        if (downloadListeners == null) {
            downloadListeners = new HashMap<>();
        }
        downloadListeners.put(downloadId, listener);
    }
    public interface DownloadListener {
        void onSuccess(long pDownloadId);
        void onError(String msg);
    }
}
