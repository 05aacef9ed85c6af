/*
 * Downloads one image URL off the main thread with a shared OkHttp client and writes it to a
 * customer folder under the app's external pictures directory. The file is named by a random UUID
 * plus the extension given at construction. On success the task posts the saved file's URI to the
 * caller's Handler from the background thread. onPostExecute then shows a success or failure toast
 * and announces the new image. An empty string is the failure result passed from doInBackground to
 * onPostExecute.
 */
package com.meituan.epassport.manage.utils.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.EPassportProviderUtils;
import com.meituan.metrics.traffic.reflection.OkHttp2Wrapper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import okio.BufferedSink;
import okio.Okio;

public class ImageDownloadTask extends AsyncTask<String, Void, String> {

    /**
     * Every task uses this one client; the static block adds the interceptor once, when the class
     * loads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        OkHttp2Wrapper.addInterceptorToClient(CLIENT);
    }

    public final static int MESSAGE_BROWSE_FILE = 1000;
    /**
     * Held weakly so a running task does not keep the context alive; each use checks for null.
     */
    private WeakReference<Context> contextWeakReference;
    private Handler handler;
    private String extName;

    public ImageDownloadTask(Context context, Handler handler, String extName) {
        contextWeakReference = new WeakReference<>(context);
        this.extName = extName;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        if (params == null) {
            return "";
        }
        // Exactly one non-empty URL is accepted; zero URLs, several URLs or an empty one return
        // failure without making a request.
        if (params.length >= 1 && params.length <= 1) {
            String url = params[0];
            if (TextUtils.isEmpty(url)) {
                return "";
            }
        } else {
            return "";
        }
        String url = params[0];
        Request request = new Request.Builder().url(url).build();
        try {
            // 保存下图片
            if (ImageSDCardUtil.isExternalStorageWritable()) {
                Response response = CLIENT.newCall(request).execute();
                // A non-successful response and a context that has gone away both close the body
                // before returning failure, so the connection is released.
                if (!response.isSuccessful()) {
                    response.body().close();
                    return "";
                }
                String filename = UUID.randomUUID().toString();
                Context context = contextWeakReference.get();
                if (context == null) {
                    response.body().close();
                    return "";
                }
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/customer");
                if (!file.exists()) {
                    file.mkdirs();
                }
                File fileToSave = new File(file, filename + "." + extName);
                // The sink is closed before the body and before sendMessage, so the file is
                // complete when its URI is handed out.
                BufferedSink sink = Okio.buffer(Okio.sink(fileToSave));
                sink.writeAll(response.body().source());
                sink.close();
                response.body().close();

                String fileName = fileToSave.getAbsolutePath();
                sendMessage(fileToSave);
                return fileName;
            } else {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String fileName) {
        if (contextWeakReference == null) {
            return;
        }
        Context context = contextWeakReference.get();
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(fileName)) {
            ToastUtil.showCenterToast(context, "下载成功");
            // 通知相册
            ImageSDCardUtil.sendNewImageAddBroadcast(context, fileName);
        } else {
            ToastUtil.showCenterToast(context, "下载失败");
        }
    }

    private void sendMessage(File fileToSave) {
        // A receiving Handler has to match the what value MESSAGE_BROWSE_FILE and the Bundle key
        // "uri".
        Message message = Message.obtain();
        message.what = MESSAGE_BROWSE_FILE;
        Bundle bundle = new Bundle();
        Uri uri;
        uri = EPassportProviderUtils.getFileUri(fileToSave);
        bundle.putParcelable("uri", uri);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
