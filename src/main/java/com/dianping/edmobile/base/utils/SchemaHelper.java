/*
 * Keeps in-memory histories of URL schemes, newest first. putUrlSchema adds to a short list of
 * starts and also writes a "start:" entry to a longer timestamped list. The show and resume
 * methods add only "show:" and "resume:" entries to the longer list. Both lists are public
 * copy-on-write lists, so readers iterate a snapshot. Empty input is ignored everywhere.
 */
package com.dianping.edmobile.base.utils;

import android.text.TextUtils;

import com.dianping.edmobile.base.utils.log.KLog;
import com.dianping.nvnetwork.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SchemaHelper {

    private static final String TAG = "SchemaHelper";
    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static final CopyOnWriteArrayList<String> listSchema = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<String> listSchemaAll = new CopyOnWriteArrayList<>();

    public static void putUrlSchema(String urlSchema) {
        if (TextUtils.isEmpty(urlSchema)) {
            return;
        }
        putUrlSchemeInternal("start: " + urlSchema);
        KLog.d(TAG, "urlSchema: " + urlSchema);
        // Trimming happens before insertion, so the list peaks at 11 entries: at size 11 one is
        // dropped and the add restores 11, while at size 10 nothing is dropped.
        if (listSchema.size() > 10) {
            listSchema.remove(listSchema.size()-1);
        }
        listSchema.add(0, urlSchema);
    }

    public static void putUrlSchemaOnShow(String urlSchema) {
        if (TextUtils.isEmpty(urlSchema)) {
            return;
        }
        putUrlSchemeInternal("show: " + urlSchema);
    }

    public static void putUrlSchemaOnResume(String urlSchema) {
        if (TextUtils.isEmpty(urlSchema)) {
            return;
        }
        putUrlSchemeInternal("resume: " + urlSchema);
    }

    private static void putUrlSchemeInternal(String urlSchema) {
        if (TextUtils.isEmpty(urlSchema)) {
            return;
        }
        // Same pattern with a threshold of 20, so this list holds at most 21 entries, and the
        // oldest entry is dropped first.
        if (listSchemaAll.size() > 20) {
            listSchemaAll.remove(listSchemaAll.size()-1);
        }
        // The entry carries a local-time stamp from the network library's clock, formatted to the
        // second.
        listSchemaAll.add(0, urlSchema + " " + fmt.format(new Date(DateUtil.currentTimeMillis())));
        KLog.d(TAG, "putUrlSchemeInternal: " + urlSchema + " " + fmt.format(new Date(DateUtil.currentTimeMillis())));
    }
}
