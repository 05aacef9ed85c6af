/*
 * Downloads files in two ways. startDownloadWithTag streams a URL to a file over OkHttp and
 * reports progress, success or error to a listener. The deprecated startDownload hands the URL to
 * Android's system DownloadManager and learns of completion through a broadcast receiver that
 * looks listeners up by download id. startDownload3 builds one task per type-2 broadcast entry
 * whose voice file is missing, posts each to the IO pool, and merges their callbacks into counted
 * progress and a single success. The system-download path keeps its state in the singleton: the
 * downloader, the last query and the listener map.
 */
package com.dianping.horai.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dianping.horai.model.BroadcastInfo;
import com.dianping.horai.base.utils.FileUtil;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    /**
     * Double-checked singleton; volatile makes the fully built instance visible to threads that
     * skip the lock.
     */
    private static volatile DownloadManager instance;
    public DownloadManager(Context context) {
        // Keeps only the application context, so a passed Activity is not held; the receiver is
        // built here but registered only by startDownload.
        this.appContext = context.getApplicationContext();
        downloadReceiver = new DownloadReceiver();
    }
    /**
     * The context matters only on the first call; later calls ignore it and return the existing
     * instance.
     */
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

    private android.app.DownloadManager downloader;
    private Context appContext;
    /**
     * Set by startDownload and reused by checkDownloadStatus, which therefore needs startDownload
     * to have run first.
     */
    private android.app.DownloadManager.Query query;
    private DownloadReceiver downloadReceiver;
    /**
     * Maps system download ids to their listeners; addDownloadListener creates it on first use.
     */
    private HashMap<Long, DownloadListener> downloadListeners;

    /**
     * Returns tag at once while the request runs on OkHttp's background threads, so callbacks
     * arrive off the caller's thread. An empty URL instead calls onError synchronously and returns
     * -1.
     */
    public long startDownloadWithTag(final long tag, String downloadUrl, final File saveFile, final DownloadListener downloadListener) {
        if(TextUtils.isEmpty(downloadUrl)){
            downloadListener.onError("下载链接出错，请重启App重试");
            return -1L;
        }

        Request request = new Request.Builder().url(downloadUrl).build();
        // A new OkHttpClient is built for each call.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
                downloadListener.onError("下载出错");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                try {
                    // A non-2xx response becomes an IOException, so it takes the same error path,
                    // which also deletes the partial file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Creates missing parent directories before the output file is opened.
                    if(!saveFile.getParentFile().exists()){
                        saveFile.getParentFile().mkdirs();
                    }
                    is = response.body().byteStream();
                    long total = response.body().contentLength();

                    fos = new FileOutputStream(saveFile);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes written so far out of the reported content length; for
                        // example, 1024 of 4096 bytes gives 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        downloadListener.onProgress(progress);
                    }
                    fos.flush();
                    // 下载完成
                    Log.i("DOWNLOAD", "download success");
                    // Success is reported only after the whole body has been written and flushed.
                    downloadListener.onSuccess(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                    downloadListener.onError("下载出错");
                    // A failure deletes what was written, so the exists() check in startDownload3
                    // does not mistake a partial file for a finished one.
                    FileUtil.deleteFile(saveFile.getAbsolutePath());
                } finally {
                    // The streams are closed separately, so an error closing one still lets the
                    // other close; close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
        return tag;
    }

    public long startDownload2(String downloadUrl, final File saveFile, final DownloadListener downloadListener) {

        // Uses tag 0, so onSuccess receives 0 for every download started this way.
        return startDownloadWithTag(0L, downloadUrl, saveFile, downloadListener);
    }

    @Deprecated
    public long startDownload(String downloadUrl, File saveFile ,DownloadListener downloadListener) {

        // 判断文件是否已经下载，若已经下载则不下载
        if (saveFile.exists()) {
            downloadListener.onError("文件已存在");
            return 0;
        }
        long downloadId = 0;
        try {
            // 防止重复下载
            if (downloader == null) {
                downloader = (android.app.DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            // Unfiltered query over the system download list; only its first row is checked for a
            // running download.
            query = new android.app.DownloadManager.Query();
            Cursor cursor = downloader.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(
                        android.app.DownloadManager.COLUMN_STATUS));
                if (android.app.DownloadManager.STATUS_RUNNING == status) {
                    cursor.close();
                    Toast.makeText(appContext,"下载任务已在后台进行中，无需重复下载",Toast.LENGTH_LONG).show();
                    return 0;
                }
            }
            cursor.close();
            // The scheme is always http; port, query string and fragment are kept.
            String url = Uri.parse(downloadUrl).buildUpon().scheme("http").build().toString();
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(saveFile));
            // Registers the completion receiver before enqueueing, so the broadcast for this id
            // can reach it.
            appContext.registerReceiver(downloadReceiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadId = downloader.enqueue(request);
            // Keyed by the returned id, which is how DownloadReceiver finds this listener.
            addDownloadListener(downloadId, downloadListener);
        } catch (Exception e) {
            downloadListener.onError("下载出错");
        }
        return downloadId;
    }

    /**
     * Returns STATUS_SUCCESSFUL for a finished download, the COLUMN_REASON value for any other
     * status, and 0 when the id has no row. It filters the shared query, so startDownload must
     * have run first.
     */
    public int checkDownloadStatus(long downId) {
        int status = 0;
        query.setFilterById(downId);
        Cursor c = downloader.query(query);
        if (c.moveToFirst()) {
            status = c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
            if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                c.close();
            } else {
                int reason = c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_REASON));
                status = reason;
            }
        } else {
            c.close();
        }
        return status;
    }
    public interface DownloadListener {
        /**
         * threadId carries either the tag from startDownloadWithTag or the system download id.
         */
        void onSuccess(long threadId);
        void onError(String error);
        void onProgress(float currentLength);
    }
    /**
     * 取消下载
     */
    public void stopDownload(long... id) {
        // Does nothing until startDownload has obtained the system service; only system downloads
        // can be removed this way.
        if (downloader != null) {
            downloader.remove(id);
        }
    }
    public void destory() {
        // Drops all listeners, so later completion broadcasts find no entry and are ignored.
        if (downloadListeners != null) {
            downloadListeners.clear();
        }
    }
    /**
     * Adds a count-based progress callback, which startDownload3 uses to report finished tasks out
     * of the total.
     */
    public interface DownloadListener2 extends DownloadListener{
        /**
         * 下载中
         */
        void onProgress(int current, int all);
    }
    /**
     * 广播接收者
     */
    class DownloadReceiver extends BroadcastReceiver {
        public DownloadReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reacts only to completion broadcasts for ids with a registered listener; success is
            // confirmed through checkDownloadStatus rather than assumed.
            if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downL = intent.getLongExtra(
                        android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadListeners != null && downloadListeners.containsKey(downL)) {
                    DownloadListener listener = downloadListeners.get(downL);
                    if (android.app.DownloadManager.STATUS_SUCCESSFUL == checkDownloadStatus(downL)) {
                        listener.onSuccess(downL);
                    } else {
                        listener.onError("下载出错");
                    }
                }
            }
        }
    }
    public void addDownloadListener(long downloadId, DownloadListener downloadListener) {
        if (downloadListeners == null) {
            downloadListeners = new HashMap<>();
        }
        downloadListeners.put(downloadId, downloadListener);
    }


    /**
     * Shared list that each startDownload3 call clears and refills; its size is the count the
     * combined success waits for.
     */
    final List<DownloadTask> tasks = new ArrayList<>();

    /**
     * Runs one OkHttp download when the IO pool schedules it; setListener must be called before
     * schedule so the forwarded callbacks have a target.
     */
    class DownloadTask extends Task{
        String url;
        int id;
        public DownloadTask(String url, int id){
            this.url = url;
            this.id = id;
        }
        DownloadListener listener;
        public void setListener(DownloadListener listener){
            this.listener = listener;
        }
        @Override
        public void schedule() {
            // The local path is derived from the URL by the same mapping startDownload3 uses to
            // decide whether the file already exists.
            String voicePath = OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl(url);
            File file = new File(voicePath);
            startDownload2(url, file, new DownloadListener() {
                @Override
                public void onSuccess(long threadId) {
                    listener.onSuccess(threadId);
                }

                @Override
                public void onError(String error) {
                    listener.onError(error);
                }

                @Override
                public void onProgress(float currentLength) {
                    listener.onProgress(currentLength);
                }
            });
        }
    }

    /**
     * Null entries are skipped, and only type-2 entries with a non-empty voiceUrl and no local
     * file become tasks. When no tasks result, no callback fires at all.
     */
    public void startDownload3(List<BroadcastInfo> infos, DownloadListener2 downloadListener) {
        tasks.clear();
        for (BroadcastInfo b: infos) {
            if (b == null) {
                continue;
            }
            if (b.getType() == 2 && !TextUtils.isEmpty(b.voiceUrl)) {
                String voicePath =  OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl(b.voiceUrl);
                File file = new File(voicePath);
                if (!file.exists()) {
                    DownloadTask downloadTask = new DownloadTask(b.getVoiceUrl(), b.getBroadcastId());
                    tasks.add(downloadTask);
                }
            }
        }

        // Counts finished tasks across threads, since each task's callbacks arrive on its own
        // download thread.
        final AtomicInteger count = new AtomicInteger();

        for (final DownloadTask task: tasks) {
            task.setListener(new DownloadListener() {
                @Override
                public void onSuccess(long threadId) {
                    // Failed tasks are never counted, so the combined onSuccess fires only when
                    // every task succeeds. For example, with 3 tasks the third success calls
                    // onSuccess and then onProgress(3, 3).
                    int done = count.incrementAndGet();
                    if (done == tasks.size()) {
                        downloadListener.onSuccess(threadId);
                    }
                    downloadListener.onProgress(done, tasks.size());
                }

                @Override
                public void onError(String error) {
                    // Each failure is reported with its URL while the other tasks keep running.
                    downloadListener.onError(task.url + "下载出错:" + error);


                }

                @Override
                public void onProgress(float currentLength) {

                    // Per-file percent goes through the float overload, separately from the
                    // count-based progress.
                    downloadListener.onProgress(currentLength);
                }
            });
            ThreadManager.getInstance().postIO(task);
        }
    }
    public void stop3() {
        // Delegates to the shared ThreadManager instance that startDownload3 posts its tasks to.
        ThreadManager.getInstance().stop();
    }


}
