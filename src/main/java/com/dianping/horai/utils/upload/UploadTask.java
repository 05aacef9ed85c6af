/*
 * Uploads one audio file as a multipart form POST to the configured upload host and reports
 * progress and failure to a ProgressListener through the handler from HttpInstanceUtils. run
 * checks the network, the file and the upload config, builds the form from ShopConfigManager's
 * upload parameters, and enqueues the call, so run returns before the upload ends. While OkHttp
 * writes the body, the custom RequestBody posts throttled progress. On an "OK" response the file
 * is copied into the voice temp directory, and a final progress report with done set to true is
 * posted.
 */
package com.dianping.horai.utils.upload;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.sound.QueueVoiceUtils;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.FileUtil;
import com.dianping.horai.base.utils.upload.HttpInstanceUtils;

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
import com.dianping.horai.base.utils.upload.ProgressListener;

public class UploadTask implements Runnable {

    private static final String TAG = UploadTask.class.getName();

    private String threadName;
    private String filePath;
    private ProgressListener listener;
    /**
     * Time of the last throttled progress report in milliseconds; starting at 0 lets the first
     * chunk pass the 500 ms check.
     */
    private long lastProgressTime = 0;
    /**
     * Echoed in every listener callback; stays 0 when the three-argument constructor is used.
     */
    private int taskId = 0;

    public UploadTask(String threadName, int taskId, String filePath, ProgressListener progressListener) {
        this.threadName = threadName;
        this.filePath = filePath;
        this.listener = progressListener;
        this.taskId = taskId;
    }

    public UploadTask(String threadName, String filePath, ProgressListener progressListener) {
        this.threadName = threadName;
        this.filePath = filePath;
        this.listener = progressListener;
    }


    public String getFilePath() {
        return filePath;
    }

    public ProgressListener getListener() {
        return listener;
    }

    @Override
    public synchronized void run() {
        int network = CommonUtilsKt.getNetwork();
        // Each failure path posts a message to the listener and returns instead of throwing.
        if (-1 == network) {
            postFail2UI("网络貌似有点问题，请重试");
            return;
        }
        File file = new File(filePath);
        // An empty file is rejected the same way as a missing one.
        if (!file.exists() || file.length() == 0) {
            postFail2UI("文件不存在或不可用");
            return;
        }
        // Without upload params or an access key id the form cannot be filled, so the task fails
        // before any request is built.
        if (null == ShopConfigManager.getInstance().getUploadParam() ||
                TextUtils.isEmpty(ShopConfigManager.getInstance().getUploadParam().aWSAccessKeyId)) {
            postFail2UI("配置项不合法，请检查网络重试");
            return;
        }
        // This one name is used both in the storage key and as the file part's name.
        String filename = QueueVoiceUtils.formatVoiceFileName(file.getName(), threadName);
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        requestBody.addFormDataPart("AWSAccessKeyId", ShopConfigManager.getInstance().getUploadParam().aWSAccessKeyId);
        requestBody.addFormDataPart("policy", ShopConfigManager.getInstance().getUploadParam().policy);
        requestBody.addFormDataPart("Signature", ShopConfigManager.getInstance().getUploadParam().signature);
        // The key is uploadDir/filename, the same tail that AudioFileUtils.getUploadedFilePath
        // puts after host and filePath.
        requestBody.addFormDataPart("key", ShopConfigManager.getInstance().getUploadParam().uploadDir + "/" + filename);
        requestBody.addFormDataPart("filename", filename, createCustomRequestBody(MediaType.parse("audio/*"), file, filename));
        try {
            OkHttpClient client = HttpInstanceUtils.getOkHttpClient();
            Request request = new Request.Builder().url(ShopConfigManager.getInstance().getUploadParam().host + "/horai").post(requestBody.build()).tag(CommonUtilsKt.app()).build();
            //复制OkHttpClient实例
            OkHttpClient mOkHttpClient = client.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postFail2UI("网络貌似有点问题，请重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        response.close();
                        // Success needs both a 2xx status and the reason phrase "OK"; anything
                        // else is reported as a network failure.
                        if ("OK".equals(response.message())) {
                            try {
                                FileUtil.copyFile(filePath, QueueVoiceUtils.getVoiceTmpFileDirectory() + File.separator + QueueVoiceUtils.getVoiceFileName(filename));
                                // A size of 0 from FileUtil is raised to 1, so the final report
                                // never gives 0 total bytes.
                                long fileSize = (long) FileUtil.getFileOrFilesSize(filePath, 1);
                                fileSize = 0 == fileSize ? 1 : fileSize;
                                // Final report with remaining 0; this is the only call that passes
                                // done as true.
                                postProgress2UI(fileSize, 0, true, filename);
                            } catch (IOException e) {
                                Log.e(TAG, e.getMessage(), e);
                                postFail2UI("网络貌似有点问题，请重试");
                            }
                        } else {

                            postFail2UI("网络貌似有点问题，请重试");
                        }
                    } else {
                        //打印请求失败时候的信息，请求失败时候也会返回内容
                        com.dianping.util.Log.e(response.body().string());
                        postFail2UI("网络貌似有点问题，请重试");
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors thrown while building or enqueueing the request; later failures
            // arrive through onFailure or onResponse.
            postFail2UI("貌似出了点问题，请重试");
        }
    }

    private void postProgress2UI(final long totalBytes,
                                 final long remainingBytes,
                                 final boolean done,
                                 final String filename) {
        // Listener methods run on the handler's thread, not on the OkHttp or pool thread.
        HttpInstanceUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(filename, taskId, totalBytes, remainingBytes, done);
            }
        });
    }


    private void postFail2UI(final String errorMsg) {
        HttpInstanceUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(taskId, errorMsg);
            }
        });
    }

    //这个是文件上传的请求内容，我们在这里面通过调用writeTo方法回调上传进度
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
                    // Counts remaining bytes down from the file length in reads of up to 2048
                    // bytes; for a 5000-byte file, reads of 2048, 2048 and 904 leave 2952, 952 and
                    // 0.
                    Long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        remaining = remaining - readCount;
                        long progressCount = remaining.longValue();
                        // The last chunk is always reported so listeners see remaining 0, even
                        // within 500 ms of the previous report; the others are reported only when
                        // more than 500 ms have passed.
                        if (remaining.longValue() == 0) {
                            postProgress2UI(contentLength(), progressCount, false, fileName);
                            continue;
                        }
                        if (System.currentTimeMillis() - lastProgressTime > 500L) {
                            postProgress2UI(contentLength(), progressCount, false, fileName);
                            lastProgressTime = System.currentTimeMillis();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The file source is closed whether the copy finishes or throws.
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
    }
}
