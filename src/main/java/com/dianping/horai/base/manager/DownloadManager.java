/*
 * Each startDownload2 call keeps its OkHttp Call in the calls map under a fresh id until a
 * callback fires, so stopDownload reaches only downloads still in flight. startDownload3 filters
 * broadcasts, fans out to startDownload2 and counts successes in a shared counter. The singleton
 * shares one OkHttpClient across all downloads, and the Context argument is not kept.
 */
package com.dianping.horai.base.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.model.BroadcastInfo;
import com.dianping.horai.base.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files over HTTP into given files. Each download gets an id that stopDownload takes;
 * listeners are called on OkHttp's background thread.
 */
public class DownloadManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Ids start at 1, so the -1 that marks an empty URL never collides with a real id.
     */
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, Call> calls = new ConcurrentHashMap<>();

    public DownloadManager(Context context) {
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts downloading downloadUrl into saveFile and returns the download's id at once. An empty
     * URL reports onError and returns -1. onProgress gets the percent received.
     */
    public long startDownload2(String downloadUrl, final File saveFile, final DownloadListener downloadListener) {
        // The listener must be non-null. This onError runs on the caller's thread, while every
        // other callback runs on an OkHttp thread.
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadListener.onError("下载链接出错，请重启App重试");
            return -1L;
        }
        final long id = nextId.getAndIncrement();
        Call call = client.newCall(new Request.Builder().url(downloadUrl).build());
        calls.put(id, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The entry is removed before any callback, so stopDownload on a finished id does
                // nothing.
                calls.remove(id);
                Log.i("DOWNLOAD", "download failed", e);
                downloadListener.onError("下载出错");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                calls.remove(id);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // A non-2xx status takes the catch path: saveFile is deleted and onError is
                    // reported.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    if (saveFile.getParentFile() != null && !saveFile.getParentFile().exists()) {
                        saveFile.getParentFile().mkdirs();
                    }
                    is = response.body().byteStream();
                    // contentLength is -1 when the length is unknown, and then onProgress never
                    // fires.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(saveFile);
                    byte[] buf = new byte[2048];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Example: with total 4096, after the first 2048 bytes the value is
                            // 2048*100f/4096 = 50.0, which is cast to 50.
                            downloadListener.onProgress((int) (sum * 100f / total));
                        }
                    }
                    fos.flush();
                    downloadListener.onSuccess(id);
                } catch (Exception e) {
                    Log.i("DOWNLOAD", "download failed", e);
                    // The stream is closed before the file is deleted, then set to null so that
                    // finally does not close it twice.
                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                    // A partly written file must not count as downloaded.
                    FileUtil.deleteFile(saveFile.getAbsolutePath());
                    downloadListener.onError("下载出错");
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    // The response is closed last on every path, which releases the connection.
                    response.close();
                }
            }
        });
        return id;
    }

    /**
     * 取消下载
     */
    public void stopDownload(long... ids) {
        for (long id : ids) {
            // remove returns null for unknown, finished or already stopped ids. Cancelling makes
            // OkHttp end the call with an IOException, which reaches onError through onFailure or
            // through the catch in onResponse.
            Call call = calls.remove(id);
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * Downloads the voice of every voice broadcast (type 2) that has no local file yet. onSuccess
     * comes once, when all have succeeded; onProgress(done, all) after each success.
     */
    public void startDownload3(List<BroadcastInfo> infos, final DownloadListener2 downloadListener) {
        // A broadcast whose local file already exists is skipped, so repeated calls fetch only
        // what is missing.
        final List<String> urls = new ArrayList<>();
        for (BroadcastInfo b : infos) {
            if (b != null && b.getType() == 2 && !TextUtils.isEmpty(b.getVoiceUrl())
                    && !new File(OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl(b.getVoiceUrl())).exists()) {
                urls.add(b.getVoiceUrl());
            }
        }
        // The one-element array gives the listeners a counter they can change; it is locked
        // because callbacks arrive on different OkHttp threads.
        final int[] count = {0};
        for (final String url : urls) {
            File file = new File(OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl(url));
            startDownload2(url, file, new DownloadListener() {
                @Override
                public void onSuccess(long threadId) {
                    int done;
                    synchronized (count) {
                        done = ++count[0];
                    }
                    // Example with 3 urls: onProgress(1,3), onProgress(2,3), then onSuccess, then
                    // onProgress(3,3). If any url fails, done never reaches the total and
                    // onSuccess never fires; if urls is empty, no callback fires at all.
                    if (done == urls.size()) {
                        // The id passed on is that of whichever download finished last.
                        downloadListener.onSuccess(threadId);
                    }
                    downloadListener.onProgress(done, urls.size());
                }

                @Override
                public void onError(String error) {
                    downloadListener.onError(url + "下载出错:" + error);
                }

                @Override
                public void onProgress(float currentLength) {
                    // The per-file percent is passed through unchanged and does not say which file
                    // it belongs to.
                    downloadListener.onProgress(currentLength);
                }
            });
        }
    }

    public interface DownloadListener {
        void onSuccess(long threadId);

        void onError(String error);

        void onProgress(float currentLength);
    }

    /**
     * DownloadListener2 overloads onProgress: the int pair counts files, the inherited float form
     * gives the percent within one file.
     */
    public interface DownloadListener2 extends DownloadListener {
        /**
         * 下载中
         */
        void onProgress(int current, int all);
    }
}
