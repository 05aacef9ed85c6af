/*
 * Reads a bundle zip in one pass. It parses manifest.json, then walks the "res" records in order,
 * skipping any without url, file or a matching non-folder entry. Each remaining record is given
 * the caller's scope and offered to callback.isResNeed; when accepted, the entry's bytes go to
 * callback.onRes. It then collects the "configs" entries, each stamped with the scope, and calls
 * onFinish exactly once. Any exception on the way stops the walk before onFinish, and the zip is
 * closed in every case.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an offline bundle: a zip holding manifest.json ({"res": [resource records], "configs": [service
 * configs]}) and the resource files the records name.
 */
final class OffBundleParser {
    private static final String MANIFEST = "manifest.json";

    private OffBundleParser() {
    }

    static void parse(String scope, File bundleFile, ICallback callback) throws Exception {
        // ZipFile throws when the file is missing or is not a zip, before any callback.
        ZipFile zip = new ZipFile(bundleFile);
        try {
            ZipEntry manifestEntry = zip.getEntry(MANIFEST);
            // A zip without a manifest fails before any callback.
            if (manifestEntry == null) {
                throw new IOException("bundle without " + MANIFEST);
            }
            // Malformed manifest JSON throws a JSONException out of parse.
            JSONObject manifest = new JSONObject(new String(read(zip.getInputStream(manifestEntry)), "UTF-8"));

            JSONArray resList = manifest.optJSONArray("res");
            // A missing "res" array gives len 0, so the loop does nothing.
            for (int i = 0, len = resList == null ? 0 : resList.length(); i < len; i++) {
                JSONObject item = resList.optJSONObject(i);
                // Array items that are not JSON objects become null and are skipped below.
                NetResult.OffBundleResInfo resInfo = item == null ? null
                        : Util.fromJson(item.toString(), NetResult.OffBundleResInfo.class);
                if (resInfo == null || TextUtils.isEmpty(resInfo.url) || TextUtils.isEmpty(resInfo.file)) {
                    continue;
                }
                // The caller's scope overrides any scope in the record and is set before
                // isResNeed, so the callback sees it.
                resInfo.scope = scope;
                ZipEntry resEntry = zip.getEntry(resInfo.file);
                // isResNeed is asked only for records whose entry exists and is a file.
                if (resEntry == null || resEntry.isDirectory() || !callback.isResNeed(resInfo)) {
                    continue;
                }
                // The entry is read fully into memory and its zip stream closed, so the stream
                // handed to onRes does not depend on the zip staying open.
                callback.onRes(resInfo, new ByteArrayInputStream(read(zip.getInputStream(resEntry))));
            }

            List<ServiceConfig> configs = new ArrayList<>();
            JSONArray configList = manifest.optJSONArray("configs");
            if (configList != null) {
                // Gson parses the whole array at once; a malformed config throws and onFinish is
                // not called.
                List<ServiceConfig> parsed = Util.GSON.fromJson(configList.toString(),
                        new TypeToken<List<ServiceConfig>>() {
                        }.getType());
                if (parsed != null) {
                    for (ServiceConfig config : parsed) {
                        // Null array elements are dropped.
                        if (config != null) {
                            config.scope = scope;
                            configs.add(config);
                        }
                    }
                }
            }
            // Called even when there are no configs, with an empty list.
            callback.onFinish(configs);
        } finally {
            // Closes the zip on success and on any exception.
            zip.close();
        }
    }

    /** Reads the stream to its end and closes it. */
    static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            Util.closeCloseable(in);
        }
    }

    /**
     * Called on the parsing thread: isResNeed and onRes for each resource in manifest order, then
     * onFinish once.
     */
    interface ICallback {
        /** Whether the resource is newer than the cached one. */
        boolean isResNeed(NetResult.OffBundleResInfo resInfo);

        void onRes(NetResult.OffBundleResInfo resInfo, InputStream resInputStream);

        /** The bundle's service configs, each with the scope set. */
        void onFinish(List<ServiceConfig> serviceConfigList);
    }
}
