/*
 * Uploads one audio file as a multipart form POST to the configured upload host and reports back
 * through a ProgressListener. run first checks the network, the file and the upload config, then
 * builds a form with the access key, policy, signature and key fields plus a streaming file part,
 * and enqueues the call asynchronously. While OkHttp writes the body, the file part reports
 * throttled progress. If the response is 2xx with message "OK", the file is copied into the voice
 * temp directory and a final done=true progress is posted. Every listener call is posted through
 * HttpInstanceUtils' handler.
 */
package com.dianping.horai.base.utils.upload;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.sound.QueueVoiceUtils;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadTask implements Runnable {

    private String filePath;    //文件地址
    private ProgressListener listener;  //监听上传进度
    /**
     * Time of the last mid-upload progress post. writeTo compares the clock against it to post at
     * most about once per 500 ms.
     */
    private long lastProgressTime = 0;
    /**
     * Passed with the file's own name to QueueVoiceUtils.formatVoiceFileName to form the uploaded
     * name.
     */
    private String threadName;
    /**
     * Echoed back in every listener callback so a caller can tell tasks apart. It stays 0 when the
     * three-argument constructor is used.
     */
    private int taskId = 0;
    private static final String TAG = UploadTask.class.getName();

    public UploadTask(String threadName, int taskId, String filePath, ProgressListener listener) {
        this.threadName = threadName;
        this.filePath = filePath;
        this.listener = listener;
        this.taskId = taskId;
    }

    public UploadTask(String threadName, String filePath, ProgressListener listener) {
        this.threadName = threadName;
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getFilePath() {
        return filePath;
    }

    public ProgressListener getListener() {
        return listener;
    }

    /**
     * Each failed check posts one failure and returns before any request is made. Once the call is
     * enqueued, run returns and the result arrives later on OkHttp's callback thread.
     */
    @Override
    public synchronized void run() {

        int connectionNumber = CommonUtilsKt.getNetwork();
        // A getNetwork result of -1 is treated as no connection.
        if (-1 == connectionNumber) {
            postFail2UI("网络貌似有点问题，请重试");
            return;
        }
        File file = new File(filePath);
        // An empty file is rejected as well as a missing one.
        if (!file.exists() || file.length() == 0) {
            postFail2UI("文件不存在或不可用");
            return;
        }
        // Only the access key id is checked here; policy, signature, host and uploadDir are read
        // below without checks.
        if (ShopConfigManager.getInstance().getUploadParam() == null ||
                TextUtils.isEmpty(ShopConfigManager.getInstance().getUploadParam().aWSAccessKeyId)) {
            postFail2UI("配置项不合法，请检查网络重试");
            return;
        }
        String filename = QueueVoiceUtils.formatVoiceFileName(file.getName(), threadName);
        // The key field puts the object under uploadDir with the formatted name, so uploadDir "v"
        // and name "a.mp3" give "v/a.mp3". The file part goes through createCustomRequestBody so
        // progress can be reported while it streams.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //追加参数
        builder.addFormDataPart("AWSAccessKeyId", ShopConfigManager.getInstance().getUploadParam().aWSAccessKeyId)
                .addFormDataPart("policy", ShopConfigManager.getInstance().getUploadParam().policy)
                .addFormDataPart("Signature", ShopConfigManager.getInstance().getUploadParam().signature)
                .addFormDataPart("key", ShopConfigManager.getInstance().getUploadParam().uploadDir + "/" + filename)
                .addFormDataPart("filename", filename, createCustomRequestBody(MediaType.parse("audio/*"), file, filename));
        try {

            OkHttpClient okHttpClient = HttpInstanceUtils.getOkHttpClient();

            // 每一个Request代表一个请求事件，可以用该类构建头信息等
            Request request = new Request.Builder()
                    .url(ShopConfigManager.getInstance().getUploadParam().host + "/horai")
                    .post(builder.build())
                    .tag(CommonUtilsKt.app())
                    .build();
            // newBuilder derives a client from the shared one that keeps its other settings but
            // uses a 5 second read timeout for this call.
            okHttpClient.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postFail2UI("网络貌似有点问题，请重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Success needs both a 2xx code and the status message "OK"; anything else
                    // posts a failure.
                    if (response.isSuccessful()) {
                        response.close();
                        if ("OK".equals(response.message())) {
                            try {
                                // The uploaded file is copied into the voice temp directory under
                                // QueueVoiceUtils.getVoiceFileName of the uploaded name. If that
                                // copy throws, a failure is posted even though the upload itself
                                // succeeded.
                                FileUtil.copyFile(filePath, QueueVoiceUtils.getVoiceTmpFileDirectory()
                                        + File.separator + QueueVoiceUtils.getVoiceFileName(filename));
                                // The final report carries the file size as total and 0 as
                                // remaining. A size of 0 is raised to 1 so total is never zero.
                                long progressTotal = (long) FileUtil.getFileOrFilesSize(filePath, FileUtil.SIZETYPE_B);
                                if (progressTotal == 0)
                                    progressTotal = 1;
                                postProgress2UI(progressTotal, 0, true, filename);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                                postFail2UI("网络貌似有点问题，请重试");
                            }
                        } else {
                            postFail2UI("网络貌似有点问题，请重试");
                        }
                    } else {
                        // On a non-2xx response, the body text is logged before the failure is
                        // posted.
                        com.dianping.util.Log.e(response.body().string());
                        postFail2UI("网络貌似有点问题，请重试");
                    }
                }
            });
        } catch (Exception e) {
            // This catches exceptions thrown while building or enqueuing the request. Failures of
            // the call itself arrive in onFailure instead.
            postFail2UI("貌似出了点问题，请重试");
        }


    }


    /**
     * Runs listener.onProgress on the handler's thread. done is true only from the success path;
     * writeTo always posts false.
     */
    private void postProgress2UI(final long total, final long remaining, final boolean done, String filename) {
        HttpInstanceUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(filename, taskId, total, remaining, done);
            }
        });
    }

    /**
     * Runs listener.onFail on the handler's thread with this task's id.
     */
    private void postFail2UI(final String errorMsg) {
        HttpInstanceUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(taskId, errorMsg);
            }
        });
    }

    /**
     * Wraps the file so OkHttp streams it in reads of up to 2048 bytes. contentLength is the
     * file's length at the time of each call.
     */
    private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final String fileName) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // Bytes still to write. When it reaches 0, a report is posted regardless of
                    // the timer: a 5000-byte file read as 2048, 2048 and 904 posts remaining 0
                    // after the third read.
                    Long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        remaining -= readCount;
                        if (remaining == 0) {
                            postProgress2UI(contentLength(), 0, false, fileName);
                        } else {
                            long now = CommonUtilsKt.currentTimeMillis();
                            // Mid-upload reports are posted only when more than 500 ms have passed
                            // since the last one. On a task's first upload the first read always
                            // posts, because lastProgressTime starts at 0.
                            if (now - lastProgressTime > 500) {
                                postProgress2UI(contentLength(), remaining, false, fileName);
                                lastProgressTime = CommonUtilsKt.currentTimeMillis();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
    }

}
