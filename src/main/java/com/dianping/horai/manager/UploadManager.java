/*
 * Uploads an audio file as a multipart form post, using the host and signing fields from
 * ShopConfigManager's upload parameters, and reports the result through OnUploadListener.
 * uploadFile2 checks the network, the file and the configuration before building the form. The
 * outcome arrives on OkHttp's callback thread. Success needs both a successful status and the
 * message "OK", and a local copy of the file is saved under its original name first.
 * generateFileName and getOriginFileName add and strip the timestamp prefix that keeps uploaded
 * names unique.
 */
package com.dianping.horai.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.utils.CommonUtilsKt;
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

public class UploadManager {


	/**
	 * onSuccess receives the public URL of the uploaded file; onFail receives a message meant for
	 * the user.
	 */
	public interface OnUploadListener{
		void onSuccess(String builder);
		void onFail(String b);
	}

	private static volatile UploadManager instance;

	public static UploadManager getInstance(Context context) {
		if (instance == null) {
			synchronized (UploadManager.class) {
				if (instance == null) {
					instance = new UploadManager(context);
				}
			}
		}
		return instance;
	}

	public UploadManager(Context context) {

	}

	public void uploadFile2(final String filePath, final OnUploadListener listener) {
		// A network value of -1 counts as offline, and the upload fails before any file access.
		if (-1 == CommonUtilsKt.getNetwork()) {
			listener.onFail("网络貌似有点问题，请重试");
			return;
		}
		final File file = new File(filePath);
		// A missing or zero-length file is rejected without a request.
		if (!file.exists() || file.length() == 0) {
			listener.onFail("文件不存在或不可用");
			return;
		}
		// Without upload parameters or an access key, the form cannot be signed, so the upload
		// fails early.
		if (ShopConfigManager.getInstance().getUploadParam() == null || TextUtils.isEmpty(ShopConfigManager.getInstance().getUploadParam().aWSAccessKeyId)) {
			listener.onFail("配置项不合法，请检查网络重试");
			return;
		}
		OkHttpClient client = new OkHttpClient();
		MultipartBody.Builder requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);
		String filename = generateFileName(file.getName());
		requestBody.addFormDataPart("AWSAccessKeyId", ShopConfigManager.getInstance().getUploadParam().aWSAccessKeyId);
		requestBody.addFormDataPart("policy", ShopConfigManager.getInstance().getUploadParam().policy);
		requestBody.addFormDataPart("Signature", ShopConfigManager.getInstance().getUploadParam().signature);
		requestBody.addFormDataPart("key", ShopConfigManager.getInstance().getUploadParam().uploadDir + "/" + filename);
		RequestBody body = RequestBody.create(MediaType.parse("audio/*"), file);
		requestBody.addFormDataPart("filename", filename, body);
		try {
			Request request = new Request.Builder()
					.url(ShopConfigManager.getInstance().getUploadParam().host + "/horai")
					.post(requestBody.build())
					.tag(CommonUtilsKt.app())
					.build();
			// The 5-second read timeout applies only to the client derived here for this call.
			client.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build().
					newCall(request).
					enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							listener.onFail("网络貌似有点问题，请重试");
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							if (response.isSuccessful()) {
								// The body is read fully here, but only the status message decides
								// success.
								response.body().string();
								if ("OK".equals(response.message())) {
									try {
										// A failed local copy is only logged; success is still
										// reported.
										FileUtil.copyFile(filePath, OfflineResourceManger.INSTANCE.generateLocalFilePath(getOriginFileName(filename)));
									} catch (IOException e) {
										Log.e("UploadManager", e.getMessage(), e);
									}
									// The URL is host/filePath/uploadDir/filename, which is the
									// form key under filePath.
									listener.onSuccess(ShopConfigManager.getInstance().getUploadParam().host + "/" + ShopConfigManager.getInstance().getUploadParam().filePath + "/" + ShopConfigManager.getInstance().getUploadParam().uploadDir + "/" + filename);
								}else {
									listener.onFail("网络貌似有点问题，请重试");
								}
							} else {
								com.dianping.util.Log.e(response.body().string());
								listener.onFail("网络貌似有点问题，请重试");
							}
						}
					});
		}catch (Exception e1) {
			listener.onFail("貌似出了点问题，请重试");
			return;
		}
	}

	public static String generateFileName(String originFileName) {
		// For example, "voice.mp3" becomes "12345$voice.mp3", with the current millisecond time as
		// the prefix.
		return System.currentTimeMillis() + "$" + originFileName;
	}

	public static String getOriginFileName(String token) {
		if (TextUtils.isEmpty(token)) {
			return "";
		} else {
			// Everything after the last "$" is kept: "12345$voice.mp3" gives "voice.mp3". A name
			// with no "$" comes back whole, because lastIndexOf returns -1.
			return token.substring(token.lastIndexOf("$")+1);
		}
	}
}
