/*
 * Measures network quality by running the system ping command against a fixed host and parsing its
 * summary into a PingResult. pingAsync runs ping on a new thread and passes a complete result to
 * the caller's listener and to EventBus subscribers. It then sets the time gap held in
 * BusinessUtilKt to its error or its normal value, depending on packet loss. ping collects the
 * command output and sets the success flag and info text. formatInformation extracts the loss
 * percentage and the average round trip from that same text.
 */
package com.dianping.horai.utils;

import android.text.TextUtils;

import com.dianping.horai.model.PingResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;

/**
 * ping服务器，根据丢包率判断网络情况
 *
 */
public class PingUtils {
    /**
     * Receives the result on the background ping thread, not on the main thread.
     */
    public interface IPing {
        void onResult(PingResult pingResult);
    }

    public static void pingAsync(final IPing iPing) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PingResult pingResult = ping("api.service.example");
                // A result is delivered only when both the average and the loss were parsed, so an
                // unparsable ping reaches no listener and leaves the time gap unchanged.
                if (iPing != null && pingResult != null && !TextUtils.isEmpty(pingResult.getAvg()) && !TextUtils.isEmpty(pingResult.getPackageLoss())) {

                    try {
                        iPing.onResult(pingResult);
                        EventBus.getDefault().post(pingResult);
                        // A loss of 80 or more, such as 4 of 5 packets lost, selects the error
                        // time gap.
                        if(pingResult.getFormatLoss()>=80){
                            BusinessUtilKt.setTimeGap(BusinessUtilKt.getTimeGapError());
                        }else{
                            BusinessUtilKt.setTimeGap(BusinessUtilKt.getTimeGapNormal());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        thread.start();
    }

    public static PingResult ping(String url) {
        PingResult pingResult = new PingResult();
        pingResult.setUrl(url);
        try {
            // Sends five echo requests; waitFor blocks until the command exits, and its exit code,
            // 0 on success, decides the success flag.
            Process process = Runtime.getRuntime().exec("ping -c 5 " + url);
            int status = process.waitFor();
            InputStream in = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Per-reply lines begin with the byte count "64", so skipping them leaves only the
                // header and the statistics summary.
                if (!line.startsWith("64")) {
                    buffer.append(line);
                }
            }
            formatInformation(pingResult, buffer.toString());
            if (status == 0) {
                pingResult.setSuccess(true);
                pingResult.setInfo("ping " + url + " success " + buffer.toString());
            } else {
                pingResult.setSuccess(false);
                pingResult.setInfo("ping " + url + " failed " + buffer.toString());
            }

            pingResult.setInfo(buffer.toString());
            return pingResult;
        } catch (Exception e) {
            e.printStackTrace();
            pingResult.setSuccess(false);
            pingResult.setInfo("ping " + url + " exception " + e.toString());
        }
        return pingResult;
    }

    private static void formatInformation(PingResult pingResult, String buffer) {
        if (pingResult == null || TextUtils.isEmpty(buffer)) {
            return;
        }
        // Loss is read from the text between "received," and the first "%"; for "5 packets
        // transmitted, 5 received, 0% packet loss" this gives " 0", trimmed to "0".
        int beginIndex = buffer.indexOf("received,") + "received,".length();
        int endIndex = buffer.indexOf("%");
        String packageLoss = buffer.substring(beginIndex, endIndex);
        // When errors are reported, as in "0 received, +5 errors, 100% packet loss", the first
        // slice holds the error count, so the loss is read again after "errors,".
        if(packageLoss.contains("errors,")){
            beginIndex = buffer.indexOf("errors,") + "errors,".length();
            endIndex = buffer.indexOf("%");
            packageLoss = buffer.substring(beginIndex, endIndex);
        }
        pingResult.setPackageLoss(packageLoss.trim());
        if (buffer.contains("avg")) {
            // Splitting on "/" puts the average at index 4 when the summary is the first text with
            // slashes: "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" yields "rtt min", "avg",
            // "max", "mdev = 10.1", then "12.3".
            String misInfo = buffer.split("/")[4];
            pingResult.setAvg(misInfo);
        }else{
            pingResult.setAvg("0");
        }
    }
}
