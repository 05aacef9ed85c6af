/*
 * Sends JSON reports about the device and app to a fixed endpoint, stored Base64-encoded in mUri,
 * as HTTP POSTs through a wrapped URLConnection. Insert reports of start success or failure go out
 * on a new thread and their replies are discarded. isUnsupportMachine instead sends a search
 * request on the calling thread and turns the reply into 1, 0 or -1. Every payload carries the
 * device model, the OS release and the library version.
 */
package mt.protectinl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class NetReport {
    private static final String mUri = "aHR0cHM6Ly9hcHBzZWMtbW9iaWxlLm1laXR1YW4uY29tL2NyYXNoL3Yy";
    private static final String mtVersion = "1.3.2";

    /**
     * Encrypts text with AES-CBC and PKCS5 padding, taking key and IV bytes from the strings in
     * the platform default charset, and returns one-line Base64. It throws on an invalid key or IV
     * length.
     */
    public static String encrypt(String text, String charset, String key, String iv) throws Exception {
        Cipher mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        mCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = mCipher.doFinal(text.getBytes(charset));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Returns the response body only for status 200; any other status or any exception yields
     * null. The connection is disconnected in every case, and only a connect timeout is set.
     */
    public static String report(String u, String type, String data) {
        HttpURLConnection con = null;
        try {
            URL url = new URL(u);
            con = (HttpURLConnection) HttpURLWrapper.wrapURLConnection(url.openConnection());
            con.setConnectTimeout(5000);

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", type);
            con.setRequestProperty("Content-Length", "" + data.length());
            con.setDoOutput(true); // Send post data

            OutputStream os = con.getOutputStream();
            os.write(data.getBytes(Charset.defaultCharset()));


            if (con.getResponseCode() == 200) {
                InputStream is = con.getInputStream();

                StringBuilder ret = new StringBuilder();
                byte[] buf = new byte[1024];
                int count = 0;
                // Reads until read returns 0 or -1, decoding each chunk separately in the default
                // charset.
                do {
                    count = is.read(buf);
                    if (count > 0) {
                        ret.append(new String(buf, 0, count, Charset.defaultCharset()));
                    }
                } while (count > 0);

                ret.toString();
                return ret.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null)
                con.disconnect();
        }
        return null;
    }

    /**
     * Starts a new thread for each call, and the report's result is dropped.
     */
    public static void reportInThread(final String u, final String type, final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(u, type, data);
            }
        }).start();
    }

    /**
     * Sends an insert whose data has startSuccess "false" and crashInfo in the form
     * package|versionName|error, for example "com.example.app|2.0|timeout". versionName falls back
     * to "Unknown" when the lookup fails.
     */
    public static void reportMachineError(String error, Context context) {
        String deviceType = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String pkgName = context.getPackageName();
        String pkgVersion;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            pkgVersion = pinfo.versionName;
        } catch (Exception e) {
            pkgVersion = "Unknown";
        }

        HashMap<String, String> v = new HashMap<String, String>();
        v.put("deviceType", deviceType);
        v.put("osVersion", osVersion);
        v.put("mtpVersion", mtVersion);
        v.put("startSuccess", "false");
        v.put("crashInfo", pkgName + "|" + pkgVersion + "|" + error);

        HashMap<String, Object> a = new HashMap<String, Object>();
        a.put("type", "insert");
        a.put("data", v);

        // Serializes as {"type":"insert","data":{...}}. The endpoint is decoded from Base64 on
        // each call.
        String data = (new JSONObject(a)).toString();
        final String u = new String(Base64.decode(mUri, Base64.NO_WRAP));
        reportInThread(u, "application/json", data);
    }

    /**
     * Uses the same insert shape as reportMachineError, but with startSuccess "true", an empty
     * crashInfo and no package data, so no Context is needed.
     */
    public static void reportMachineSuccess() {
        String deviceType = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("deviceType", deviceType);
        v.put("osVersion", osVersion);
        v.put("mtpVersion", mtVersion);
        v.put("startSuccess", "true");
        v.put("crashInfo", "");


        HashMap<String, Object> a = new HashMap<String, Object>();
        a.put("type", "insert");
        a.put("data", v);

        String data = (new JSONObject(a)).toString();
        final String u = new String(Base64.decode(mUri, Base64.NO_WRAP));
        reportInThread(u, "application/json", data);
    }

    /**
     * Runs the request synchronously on the caller's thread; Android rejects network calls made on
     * the main thread.
     */
    public static int isUnsupportMachine() {
        String deviceType = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        HashMap<String, String> v = new HashMap<String, String>();
        v.put("deviceType", deviceType);
        v.put("osVersion", osVersion);
        v.put("mtpVersion", mtVersion);

        HashMap<String, Object> a = new HashMap<String, Object>();
        a.put("type", "search");
        a.put("data", v);

        final String data = (new JSONObject(a)).toString();
        final String u = new String(Base64.decode(mUri, Base64.NO_WRAP));
        // A null reply from report, whether from an error or a non-200 status, gives -1.
        String res = report(u, "application/json", data);
        if (res == null) {
            return -1;
        }
        // Status "success" with result "true" gives 1, and any other result or status gives 0. A
        // missing key or an unparsable body throws and gives -1.
        try {
            JSONObject jres = new JSONObject(res);
            if (TextUtils.equals(jres.getString("status"), "success")) {
                if (TextUtils.equals(jres.getString("result"), "true")) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        } catch (Throwable e) {

        }
        return -1;
    }
}
