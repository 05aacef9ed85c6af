/*
 * Thin wrappers around StatUtil that report click, view and page-start events. Each event carries
 * a map built from the activity's find-account state: a nested "custom" map holding the check type
 * and account id read from FindAccountViewModelManager. The click overload that takes a result
 * code also adds that code to the map.
 */
package com.meituan.epassport.manage.customerv2;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.HashMap;

/**
 * 埋点工具
 */
public class CustomerPointUtils {

    public static void onMCBuriedPoint(FragmentActivity activity, String pageName, String pageTitle, String categroy) {
        StatUtil.onClick(pageName, pageTitle, categroy, createMap(activity));
    }

    /**
     * Same event as the four-argument click overload, but its map also carries the result code.
     */
    public static void onMCBuriedPoint(FragmentActivity activity, String pageName, String pageTitle, String categroy, int result) {
        StatUtil.onClick(pageName, pageTitle, categroy, createMap(activity, result));
    }

    public static void onMVBuriedPoint(FragmentActivity activity, String pageName, String pageTitle, String categroy) {
        StatUtil.onView(pageName, pageTitle, categroy, createMap(activity));
    }

    public static void onPVBuriedPoint(FragmentActivity activity, String pageName, String pageTitle) {
        StatUtil.onPageStart(pageName, pageTitle, createMap(activity));
    }

    private static HashMap<String, Object> createMap(FragmentActivity activity) {
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> customMap = new HashMap<>();
        customMap.put("customer_type", FindAccountViewModelManager.getCheckType(activity));
        customMap.put("customer_ID", FindAccountViewModelManager.getAccountId(activity));
        map.put("custom", customMap);
        return map;
    }

    /**
     * Builds the same nesting as the single-argument createMap, with an added "result" entry; both
     * are rebuilt on each call, so they reflect the manager's current values.
     */
    private static HashMap<String, Object> createMap(FragmentActivity activity, int result) {
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> customMap = new HashMap<>();
        customMap.put("customer_type", FindAccountViewModelManager.getCheckType(activity));
        customMap.put("customer_ID", FindAccountViewModelManager.getAccountId(activity));
        customMap.put("result", result);
        map.put("custom", customMap);
        return map;
    }
}
