/*
 * Sends click, view, page-start and page-end tracking events through one of two channels. Each
 * event is first echoed to the debug log when test tracking is on. It is then handed to a
 * host-supplied track adapter if one is set, and only otherwise written to the Statistics SDK,
 * provided that SDK reports itself initialized. The short overloads supply an empty property map.
 */
package com.meituan.epassport.base.track;

import android.support.annotation.NonNull;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.utils.EpassportPrint;

import java.util.HashMap;
import java.util.Map;

public class StatUtil {

    private static final String TAG = "StatUtil";

    public static void disableAutoPVPD(@NonNull String activityName) {
        Statistics.disableAutoPVPD(activityName);
    }

    public static void onClick(@NonNull String page, @NonNull String cid, @NonNull String bid) {
        // Delegates with a fresh empty property map, so callers with no extra properties need not
        // build one.
        onClick(page, cid, bid, getValLab());
    }

    public static void onClick(@NonNull String page, @NonNull String cid, @NonNull String bid,
                               Map<String, Object> valLab) {
        // The log line is written even when neither channel then receives the event.
        if (EPassportSdkManager.isTestTracker()) {
            EpassportPrint.d(TAG, String.format("Click Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]", page, bid, cid));
        }
        // A registered adapter takes over completely. The early return skips Statistics, and the
        // adapter receives only page, bid and cid, so valLab is not forwarded on this path.
        if (EPassportSdkManager.getTrackAdapter() != null) {
            EPassportSdkManager.getTrackAdapter().click(page, bid, cid);
            return;
        }

        // With no adapter and an uninitialized Statistics, the event is dropped without any error
        // or log.
        if (Statistics.isInitialized()) {
            Statistics.getChannel().writeModelClick(page, bid, valLab, cid);
        }
    }

    public static void onView(@NonNull String page, @NonNull String cid, @NonNull String bid) {
        onView(page, cid, bid, getValLab());
    }

    public static void onView(@NonNull String page, @NonNull String cid, @NonNull String bid,
                              Map<String, Object> valLab) {
        if (EPassportSdkManager.isTestTracker()) {
            EpassportPrint.d(TAG, String.format("View Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]", page, bid, cid));
        }
        if (EPassportSdkManager.getTrackAdapter() != null) {
            EPassportSdkManager.getTrackAdapter().view(page, bid, cid);
            return;
        }
        if (Statistics.isInitialized()) {
            Statistics.getChannel().writeModelView(page, bid, valLab, cid);
        }
    }

    public static void onPageStart(@NonNull String page, @NonNull String cid) {
        onPageStart(page, cid, getValLab());
    }

    public static void onPageStart(@NonNull String page, @NonNull String cid,
                                   Map<String, Object> valLab) {
        if (EPassportSdkManager.isTestTracker()) {
            EpassportPrint.d(TAG, String.format("PageStart Tracker : pageInfoKey=[%s], cid=[%s]", page, cid));
        }
        if (EPassportSdkManager.getTrackAdapter() != null) {
            EPassportSdkManager.getTrackAdapter().pageStart(page, cid);
            return;
        }
        if (Statistics.isInitialized()) {
            // Registers the page with Statistics before writing its page view; only the page-start
            // path makes this call.
            Statistics.addPageInfo(page, cid);
            Statistics.getChannel().writePageView(page, cid, valLab);
        }
    }

    public static void onPageEnd(@NonNull String page, @NonNull String cid) {
        if (EPassportSdkManager.isTestTracker()) {
            EpassportPrint.d(TAG, String.format("PageEnd Tracker : pageInfoKey=[%s], cid=[%s]", page, cid));
        }
        if (EPassportSdkManager.getTrackAdapter() != null) {
            EPassportSdkManager.getTrackAdapter().pageEnd(page, cid);
            return;
        }
        if (Statistics.isInitialized()) {
            // Page end has no overload accepting custom properties, so it always sends an empty
            // map.
            Statistics.getChannel().writePageDisappear(page, cid, getValLab());
        }
    }


    /**
     * Builds a new mutable map on each call, so properties added for one event never carry over to
     * another.
     */
    private static Map<String, Object> getValLab() {
        return new HashMap<>();
    }

}
