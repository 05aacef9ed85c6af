/*
 * Uploads an audio file as a multipart form POST to the configured host plus "/horai", using the
 * access key, policy, signature and key path from ShopConfigManager's upload parameters. Failed
 * checks for network, file and parameters call the listener at once on the caller's thread. The
 * HTTP result arrives later through OkHttp's enqueue callback. On an "OK" response the file is
 * copied into the offline cache under its original name, and the listener receives
 * host/filePath/uploadDir/fileName.
 */
package com.dianping.horai.base.manager;

import android.text.TextUtils;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.FileUtil;
import com.dianping.util.Log;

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

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null)
                    instance = new UploadManager();
            }
        }
        return instance;
    }


    public void uploadFile2(final String filePath, final OnUploadListener listener) {
        // getNetwork() returning -1 counts as no network; the listener must not be null, since
        // every path calls it.
        if (-1 == CommonUtilsKt.getNetwork()) {
            listener.onFail("网络貌似有点问题，请重试");
            return;
        }

        File file = new File(filePath);

        if (!file.exists() || file.length() == 0) {
            listener.onFail("文件不存在或不可用");
            return;
        }

        if (ShopConfigManager.getInstance().getUploadParam() == null || TextUtils.isEmpty(ShopConfigManager.getInstance().getUploadParam().aWSAccessKeyId)) {
            listener.onFail("配置项不合法，请检查网络重试");
            return;
        }
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // A millisecond timestamp prefix keeps names unique: "voice.mp3" at 1000 becomes
        // "1000$voice.mp3".
        String fileName = generateFileName(file.getName());
        multipartBuilder.addFormDataPart("AWSAccessKeyId", ShopConfigManager.getInstance().getUploadParam().aWSAccessKeyId);
        multipartBuilder.addFormDataPart("policy", ShopConfigManager.getInstance().getUploadParam().policy);
        multipartBuilder.addFormDataPart("Signature", ShopConfigManager.getInstance().getUploadParam().signature);
        // The object key uses the same uploadDir/fileName path that the success URL is built from.
        multipartBuilder.addFormDataPart("key", ShopConfigManager.getInstance().getUploadParam().uploadDir + "/" + fileName);
        multipartBuilder.addFormDataPart("filename", fileName, RequestBody.create(MediaType.parse("audio/*"), file));
        try {
            Request request = new Request.Builder().url(ShopConfigManager.getInstance().getUploadParam().host + "/horai").post(multipartBuilder.build()).tag(CommonUtilsKt.app()).build();
            // The derived client keeps the base client's settings and adds a 5-second read
            // timeout.
            OkHttpClient client2 = client.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build();
            Call call = client2.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onFail("网络貌似有点问题，请重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // Success needs both a 2xx code and a status message of exactly "OK"; any
                        // other 2xx is reported as a failure.
                        if ("OK".equals(response.message())) {  //上传成功，复制到本地缓存
                            try {
                                // A failed cache copy is only logged, and the upload is still
                                // reported as successful.
                                FileUtil.copyFile(filePath,OfflineResourceManger.INSTANCE.generateLocalFilePath(getOriginFileName(fileName)));
                            }catch (Exception exception){
                                CommonUtilsKt.sendNovaCodeLog(UUidManager.class, "getFilePath", exception);
                            }
                            // The upload parameters are read again when the callback runs, not
                            // reused from when the request was built.
                            listener.onSuccess(ShopConfigManager.getInstance().getUploadParam().host + "/" + ShopConfigManager.getInstance().getUploadParam().filePath + "/"
                                    + ShopConfigManager.getInstance().getUploadParam().uploadDir + "/" + fileName);
                        } else {
                            listener.onFail("网络貌似有点问题，请重试");
                        }
                    } else {
                        Log.e(response.body().string());
                        listener.onFail("网络貌似有点问题，请重试");
                    }
                }
            });
        } catch (Exception e2) {
            // Catches errors while building or enqueuing the request; network errors after enqueue
            // go to onFailure.
            listener.onFail("貌似出了点问题，请重试");
        }
    }

    public static String generateFileName(String fileName) {
        return CommonUtilsKt.currentTimeMillis() + "$" + fileName;
    }

    /**
     * Takes the text after the last "$": "1000$voice.mp3" gives "voice.mp3", and a name without
     * "$" comes back whole, because lastIndexOf returns -1.
     */
    public static String getOriginFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf("$") + 1);
    }

    public interface OnUploadListener {
        void onSuccess(String url);

        void onFail(String message);
    }
}
