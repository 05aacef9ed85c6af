/*
 * Keeps one shared manager over the private "app_update" preferences and uses them to check a
 * downloaded update package. get creates the instance on the first call only, so that call's
 * context picks the preferences. isOkDownLoadApk turns the stored install path into a file and
 * passes it to SHA1Utils.
 */
package com.dianping.edmobile.base.update.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.edmobile.base.update.core.UpDataConstans;
import com.dianping.edmobile.base.update.utils.SHA1Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DPDownloadManager implements UpDataConstans {
	/**
	 * Maps codes 0 to 2 to update-type names; it is filled once by the static block below.
	 */
	public static Map<Integer, String> UPDATEMAP = new HashMap<>();

	/**
	 * Synchronized so concurrent first calls create only one instance; contexts passed on later
	 * calls are ignored.
	 */
	public static synchronized DPDownloadManager get(Context context) {
		if (sInstance == null) {
			sInstance = new DPDownloadManager(context);
		}
		return sInstance;
	}

	static {
		UPDATEMAP.put(0, "update_type_user");
		UPDATEMAP.put(1, "update_type_silence");
		UPDATEMAP.put(2, "download_type_silence");
	}

	private DPDownloadManager(Context context) {
		this.downloadPreference = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
	}

	public DownLoadBuilder buildDownLoadBuilder() {
		return (new DownLoad.Builder());
	}

	public boolean isOkDownLoadApk(String sha1) {
		String apkName = this.downloadPreference.getString("installPath", "");
		Uri uri = Uri.parse(apkName);

		return this.isOkDownLoadApk(sha1, uri.getPath());
	}

	public boolean isOkDownLoadApk(String sha1, String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			NovaCodeLog.e(this.getClass(), "Local File not exists");
			return false;
		} else if (!SHA1Utils.testSHA1(file, sha1)) {
			NovaCodeLog.e(this.getClass(), "Local File SHA check not pass");
			return false;
		} else {
			return true;
		}
	}

	public boolean isUpdateApkFromAutoWifi() {
		return this.downloadPreference.getBoolean("autowifi", false);
	}

	private static DPDownloadManager sInstance;
	private DownLoad downLoader;

	private SharedPreferences downloadPreference;

}
