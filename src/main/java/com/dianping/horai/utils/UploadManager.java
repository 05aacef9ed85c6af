/*
 * Uploads an audio file to a storage host as a multipart form POST and reports the result through
 * OnUploadListener. uploadFile2 first checks the network, the file and the upload parameters held
 * by ConfigManager, then builds the form fields from those parameters and sends the request
 * asynchronously. On an "OK" response it copies the local file into the offline resource cache and
 * returns the public URL of the upload. generateFileName adds a timestamp prefix and
 * getOriginFileName strips it, so the cache copy is named after the original file.
 */
package com.dianping.horai.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.manager.config.ConfigManager;
import com.dianping.horai.utils.baidutts.util.FileUtil;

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

public class UploadManager {

    private static volatile UploadManager instance;
    public interface OnUploadListener {
        void onSuccess(String fileName);
        void onFail(String msg);
    }

    public UploadManager(Context pContext) {

    }

    public static UploadManager getInstance(Context pContext) {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(pContext);
                }
            }
        }
        return instance;
    }

    /**
     * 上传音频文件到s3服务器
     * @param filePath 音频文件路径
     * @param onUploadListener 上传监听器
     */
    public void uploadFile2(final String filePath, final OnUploadListener onUploadListener) {
        // A value of -1 from getNetwork is treated as no network.
        if (-1 == CommonUtilsKt.getNetwork()) {
            onUploadListener.onFail("网络貌似有点问题，请重试");
            return;
        }
        File file = new File(filePath);
        if (!file.exists() || file.length() == 0) {
            onUploadListener.onFail("文件不存在或不可用");
            return;
        }
        // If the access key is missing, the upload parameters are loaded once and checked again.
        // The second check only passes if loadUploadS3Param fills them before it returns.
        if (ConfigManager.INSTANCE == null || TextUtils.isEmpty(ConfigManager.INSTANCE.getUploadParam().getAccessKeyId())) {
            ConfigManager.INSTANCE.loadUploadS3Param();
            if (ConfigManager.INSTANCE == null || TextUtils.isEmpty(ConfigManager.INSTANCE.getUploadParam().getAccessKeyId())) {
                onUploadListener.onFail("配置项不合法，请检查网络重试");
                return;
            }
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // For example, "a.mp3" becomes "123$a.mp3", where the prefix is the current time in
        // milliseconds.
        String fileName = generateFileName(file.getName());

        requestBuilder.addFormDataPart("AWSAccessKeyId", ConfigManager.INSTANCE.getUploadParam().getAccessKeyId());
        requestBuilder.addFormDataPart("policy", ConfigManager.INSTANCE.getUploadParam().getPolicy());
        requestBuilder.addFormDataPart("Signature", ConfigManager.INSTANCE.getUploadParam().getSignature());
        // The object key is uploadDir, then "/", then the generated name, for example
        // "voice/123$a.mp3".
        requestBuilder.addFormDataPart("key", ConfigManager.INSTANCE.getUploadParam().getUploadDir() + "/" + fileName);
        RequestBody fileBody = RequestBody.create(MediaType.parse("audio/*"), file);

        requestBuilder.addFormDataPart("filename", fileName, fileBody);

        try {

            Request request = new Request.Builder()
                    .url(ConfigManager.INSTANCE.getUploadParam().getHost() + "/horai")
                    .post(requestBuilder.build())
                    .tag(CommonUtilsKt.app()).build();
            // newBuilder derives a client with a 5 second read timeout, and only that derived
            // client sends the request.
            OkHttpClient newOkHttpClient = okHttpClient.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build();
            //发送请求获取响应
            Call call = newOkHttpClient.newCall(request);
            //处理响应
            final String finalFileName = fileName;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onUploadListener.onFail("网络貌似有点问题，请重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body is read and discarded. Success is decided by the HTTP reason
                        // phrase "OK" from response.message(), not by the body.
                        response.body().string();
                        if ("OK".equals(response.message())) {
                            //上传成功将语音文件复制到语音缓存目录下
                            try {
                                // The cache copy takes the name without its timestamp, so
                                // "123$a.mp3" is cached as "a.mp3". A failed copy is only logged,
                                // and the upload still counts as a success.
                                FileUtil.copyFile(filePath, OfflineResourceManger.INSTANCE.generateLocalFilePath(getOriginFileName(finalFileName)));
                            } catch (IOException e) {
                                Log.e("JUN", e.getMessage(), e);
                            }
                            // The returned URL is host/filePath/uploadDir/generated name.
                            onUploadListener.onSuccess(ConfigManager.INSTANCE.getUploadParam().getHost() + "/" +
                                    ConfigManager.INSTANCE.getUploadParam().getFilePath() + "/" +
                                    ConfigManager.INSTANCE.getUploadParam().getUploadDir() + "/" +
                                    finalFileName);
                        } else {
                            onUploadListener.onFail("网络貌似有点问题，请重试");
                        }
                    } else {
                        com.dianping.util.Log.e(response.body().string());
                        onUploadListener.onFail("网络貌似有点问题，请重试");
                    }

                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building or enqueuing the request land here; failures
            // after enqueue arrive through the callback instead.
            onUploadListener.onFail("貌似出了点问题，请重试");
        }

    }

    public static String generateFileName(String pOriginName) {
        return System.currentTimeMillis() + "$" + pOriginName;
    }

    public static String getOriginFileName(String pGenFileName) {
        // Keeps the text after the last "$", so "123$a.mp3" gives "a.mp3". A name without "$"
        // comes back whole, and null or empty input gives "".
        return TextUtils.isEmpty(pGenFileName) ? "" : pGenFileName.substring(pGenFileName.lastIndexOf("$") + 1);
    }
}
