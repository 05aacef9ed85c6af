/*
 * Checks network reachability by running the system ping command five times against one host and
 * parsing its text output into a PingResult with packet loss and average round trip. pingAsync
 * runs this on a background executor, hands complete results to the listener, posts them on the
 * default EventBus, then sets DeviceStatusManager's time gap from the loss.
 */
package com.dianping.horai.common;

import android.text.TextUtils;

import com.dianping.horai.base.model.PingResult;
import com.dianping.horai.manager.DeviceStatusManager;
import com.sankuai.android.jarvis.Jarvis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;

public class PingUtils {

    public static void pingAsync(final IPing ipingListener){
        Jarvis.obtainExecutor().execute(() -> {
            PingResult pingResult = ping("api.example");
            // Results lacking either avg or packet loss are dropped silently, so the listener may
            // never be called.
            if (ipingListener != null && pingResult != null && !TextUtils.isEmpty(pingResult.getAvg()) && !TextUtils.isEmpty(pingResult.getPackageLoss())){
                try{
                    ipingListener.onResult(pingResult);
                    EventBus.getDefault().post(pingResult);
                    // A loss of 80 or more, as returned by getFormatLoss, selects the error gap;
                    // anything lower selects the normal gap.
                    if (pingResult.getFormatLoss() >= 80){
                        DeviceStatusManager.Companion.getInstance().setTimeGap(DeviceStatusManager.Companion.getInstance().getTimeGapError());
                    }else{
                        DeviceStatusManager.Companion.getInstance().setTimeGap(DeviceStatusManager.Companion.getInstance().getTimeGapNormal());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static PingResult ping(String url) {
        PingResult pingResult = new PingResult();
        pingResult.setUrl(url);
        String ping = "ping -c 5 " + url;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            // waitFor blocks until ping exits and only then is the output read; exit code 0 marks
            // success.
            process = runtime.exec(ping);
            int result = process.waitFor();

            in = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer info = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // Per-reply lines such as "64 bytes from ..." are dropped, so only header and
                // summary lines remain, joined without separators.
                if (!line.startsWith("64")) {
                    info.append(line);
                }

            }
            formatInformation(pingResult,info.toString());
            if (result == 0) {// 执行成功
                pingResult.setSuccess(true);
                pingResult.setInfo("ping " + url + " success" + " " + info.toString());
            } else {
                pingResult.setSuccess(false);
                pingResult.setInfo("ping " + url + " failed" + " " + info.toString());
            }
            pingResult.setInfo(info.toString());
        } catch (Exception ex) {
            ex.printStackTrace();

            // Any exception, whether from exec or from parsing, ends with success false and the
            // exception text as info.
            pingResult.setSuccess(false);
            pingResult.setInfo("ping " + url + " exception" + " " + ex.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pingResult;
    }

    /**
     * Packet loss is the text between "received," and the first "%": "5 packets transmitted, 5
     * received, 0% packet loss" gives "0"; if that text holds "errors,", the part after "errors,"
     * is used, e.g. "5 received, +2 errors, 40% packet loss" gives "40".
     */
    private static void formatInformation(PingResult result,String info){

        if(result == null || TextUtils.isEmpty(info)){
            return;
        }
        String packageLoss = "";
        int lossStartLength = "received,".length();
        int lossStart = info.indexOf("received,");
        int lossEnd = info.indexOf("%");
        packageLoss = info.substring(lossStart + lossStartLength,lossEnd);
        if(packageLoss.contains("errors,")){
            lossStartLength = "errors,".length();
            lossStart = info.indexOf("errors,");
            lossEnd = info.indexOf("%");
            packageLoss = info.substring(lossStart + lossStartLength,lossEnd);
        }
        result.setPackageLoss(packageLoss.trim());

        // Splitting on "/" makes index 4 the avg value, e.g. "rtt min/avg/max/mdev =
        // 1.1/2.2/3.3/0.4 ms" gives "2.2", as long as no earlier text holds a "/"; without "avg"
        // the average is "0".
        if(info.contains("avg")){
            String[] strings = info.split("/");
            result.setAvg(strings[4]);
        }else{
            result.setAvg("0");
        }
    }

    public interface IPing{
        void onResult(PingResult pingResult);
    }
}
