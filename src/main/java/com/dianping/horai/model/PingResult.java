/*
 * Collects the outcome of one ping as separately set values, mostly strings. Only getFormatLoss
 * interprets a value; the other accessors return exactly what was stored.
 */
package com.dianping.horai.model;

public class PingResult {
    private boolean isSuccess;
    private String info;
    private String packageLoss;
    private String avg;
    private String url;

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
     * Parses packageLoss as a decimal int. Any exception, from null, blank or non-numeric text,
     * gives 0; so "12" returns 12, while "12%" and "12.5" both return 0.
     */
    public int getFormatLoss() {
        try {
            int loss = Integer.valueOf(packageLoss);
            return loss;
        } catch (Exception e) {
            return 0;
        }
    }


}
