// Stand-in for the privacy SDK's policy: how often the in-app permission dialog may be shown again.
package com.meituan.android.privacy.interfaces.config;

public class PrivacyPolicy {
    private final int intervalShowAppAlert;

    public PrivacyPolicy(int intervalShowAppAlertHours) {
        this.intervalShowAppAlert = intervalShowAppAlertHours;
    }

    /** Hours to wait before the in-app dialog of a refused permission is shown again. */
    public int getIntervalShowAppAlert() {
        return intervalShowAppAlert;
    }
}
