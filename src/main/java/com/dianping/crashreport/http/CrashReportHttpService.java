/*
 * Assembles crash data as JSON and posts report strings, gzip-compressed, to a crash-log endpoint.
 * getCrashObject fills a JSON object with app, device and thread fields, and setCrashContent adds
 * the report body. sendCrash posts a report string on a new thread through execSync and calls the
 * caller's ReportInterface only after an HTTP 200. Failures are printed or logged and not
 * rethrown, so callers learn of them only through execSync's boolean or the missing callback. The
 * static date formatter is shared by every call to getCrashObject.
 */
package com.dianping.crashreport.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.crashreport.util.CrashReportHelper;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class CrashReportHttpService {

    private static final String CRASH_URL = "https://crashlog.example/broker-service/crashlog";
    private static final String DEBUG_CRASH_URL = "https://crashlog-beta.example/broker-service/crashlog";
    /**
     * Gives crashTime a second-resolution timestamp in the device's default locale and time zone.
     */
    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Returns false for a null or empty URL without opening a connection; otherwise true only on
     * response code 200, and false on any other code or any exception.
     */
    public static boolean execSync(String url, String postData) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpURLConnection conn = null;
        OutputStream os = null;
        boolean succ = false;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) HttpURLWrapper.wrapURLConnection(u.openConnection());
            conn.setUseCaches(false);
            conn.setReadTimeout(15000);
            conn.addRequestProperty("Content-Type", "multipart/form-data");
            conn.addRequestProperty("Accept-Encoding", "gzip");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            os = conn.getOutputStream();
            // The body is postData gzip-compressed as UTF-8; an empty postData writes zero bytes.
            os.write(gzipString(postData, null));
            os.flush();

            conn.connect();

            //判断最终访问情况
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                succ = true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return succ;
    }

    /**
     * When user info is present, that same object is filled and returned, so these keys overwrite
     * any same-named user keys. If a put throws, the object comes back holding only the keys added
     * before the failure.
     */
    public static JSONObject getCrashObject(BaseCrashReportData reportData, String threadName, String reason) {
        JSONObject object;
        if (reportData.getUserInfo() == null) {
            object = new JSONObject();
        } else {
            object = reportData.getUserInfo();
        }
        try {
            object.put("appId", reportData.getAppId());
            object.put("debug", reportData.isDebug());
            object.put("crashTime", fmt.format(new Date(System.currentTimeMillis())));
            object.put("platVersion", Build.VERSION.RELEASE);
            object.put("os-build", Build.ID);
            object.put("deviceBrand", Build.BRAND);
            object.put("deviceModel", Build.MODEL);
            object.put("device-fingerprint", Build.FINGERPRINT);
            object.put("platform", "android");

            object.put("thread", threadName);
            object.put("reason", reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Mutates the object passed in; a failed put is printed and the object is left without
     * crashContent.
     */
    public static void setCrashContent(JSONObject object, String crashReport) {
        try {
            object.put("crashContent", crashReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array for null or empty input, and also on any IOException, for example an
     * unknown charset name. A null or empty charset falls back to UTF-8.
     */
    private static byte[] gzipString(String rawString, String charset) {
        if (TextUtils.isEmpty(rawString)) {
            return new byte[0];
        }
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        //要写入到的流
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // gzip输出流
        GZIPOutputStream gZIPOutputStream = null;
        try {
            //给一个字节数组输出流 创建一个gzip输出流
            gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);

            //gzip输出流写入数据 从而进入到 字节数组输出流
            gZIPOutputStream.write(rawString.getBytes(charset));

            //输出流刷新
            gZIPOutputStream.flush();

            //输出流关闭
            gZIPOutputStream.close();

            // The gzip stream was closed just above, which writes the gzip trailer, so the bytes
            // read next form a complete stream. Closing a ByteArrayOutputStream has no effect, so
            // toByteArray still works.
            byteArrayOutputStream.close();
            //从字节数组输出流转为数组 即 gzip结果
            return byteArrayOutputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes both streams again on every path; a second close on either is harmless.
            try {
                byteArrayOutputStream.close();
                if (gZIPOutputStream != null) {
                    gZIPOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new byte[0];
    }

    /**
     * A null or empty report returns at once, with no log line and no thread. Otherwise the whole
     * report is logged at info level before sending.
     */
    public static void sendCrash(final String report, final ReportInterface reportInterface) {
        if (TextUtils.isEmpty(report)) {
            return;
        }
        Log.i(CrashReportHelper.TAG, report);
        new Thread("Send Crash Report") {
            @Override
            public void run() {
                try {
                    // Picks the beta endpoint only when the report text contains the literal
                    // "debug=true".
                    if (execSync(report.contains("debug=true") ? DEBUG_CRASH_URL : CRASH_URL, report)) {
                        if (reportInterface != null) {
                            // Deletion happens only after a 200 response, so a failed send never
                            // triggers it.
                            reportInterface.deleteReport();
                        }
                        Log.d(CrashReportHelper.TAG, "Crash report send success");
                    } else {
                        Log.e(CrashReportHelper.TAG, "Failed to send crash report");
                    }
                } catch (Exception e) {
                    Log.e(CrashReportHelper.TAG, "Failed to send crash report " + e);
                }
            }
        }.start();
    }


    /**
     * The callback sendCrash invokes on its worker thread after a successful upload.
     */
    public interface ReportInterface {
        void deleteReport();
    }
}
