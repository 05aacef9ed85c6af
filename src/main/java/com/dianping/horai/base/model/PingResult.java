/*
 * Plain holder for one ping run: target URL, success flag, info text, and average time and packet
 * loss kept as strings. getFormatLoss turns the loss text into an int.
 */
package com.dianping.horai.base.model;

/***
 * 网络disconnect探测工具
 *
 */
public class PingResult {
    private String info;
    private boolean isSuccess;
    private String url;
    private String avg;
    private String packageLoss;

    public void setInfo(String info) {
        this.info = info;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setPackageLoss(String packageLoss) {
        this.packageLoss = packageLoss;
    }

    public String getAvg() {
        return avg;
    }

    public String getPackageLoss() {
        return packageLoss;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Parses packageLoss as a plain whole number. Null, "", "12%" or "1.5" all throw inside the
     * try and leave 0, so a real loss of 0 and text that cannot be parsed give the same result.
     */
    public int getFormatLoss() {
        int loss = 0;
        try {
            loss = Integer.valueOf(packageLoss);
        } catch (Exception e) {
        }
        return loss;
    }
}
