/*
 * Keeps offline bundles current and bounds their disk cache. An accepted update call, at most one
 * per five-second window, queues a retry pass for resources parked in the temp directory and then
 * a task that asks the server for each scope's latest bundle, downloads a bsdiff patch or the
 * whole bundle, parses it into per-resource cache files and records, optionally registers the
 * scope's service configs, and reports each request to its listener before removing it from the
 * pending set. Resource writes that fail are parked in the temp directory with a JSON index so the
 * retry pass can finish them later. A separate clean pass deletes scope files in usage order once
 * the cache grows past its limit.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.bsdiff.BSPatchUtil;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.Reporter;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线包的更新、失败重试与缓存空间清理
 */
public final class OffResManager {

    private static final String TAG = "knb_orm";
    private static final String BUNDLE_URL_FORMAT = "https://bundle.example/bundles";
    private static final String DEBUG_BUNDLE_URL_FORMAT = "http://bundle-server.example/bundles";

    /**
     * Cleaning starts only above this size and stops once the total falls below
     * CLEAN_THRESHOLD_CACHE_SIZE; 100L << 20 is 104857600 bytes, and the 25 MiB gap between the
     * two limits means one pass frees well beyond the trigger point.
     */
    private static final long MAX_CACHE_SIZE = 100L << 20; // 100M
    private static final long CLEAN_THRESHOLD_CACHE_SIZE = 75L << 20; // 75M，清理到低于该值为止

    public static final int ERR_BUNDLE_INFO = 0; // 离线包更新请求流程失败
    public static final int ERR_BUNDLE_DOWNLOAD = -1; // 码包下载失败
    public static final int ERR_BUNDLE_PARSE = -2; // 码包解析失败
    public static final int ERR_BUNDLE_REGISTER = -4; // 码包注册失败
    public static final int ERR_BUNDLE_OTHER = -5; // 未被处理的请求
    public static final int ERR_BUNDLE_AUTO_UNREGISTER = -6; // 服务端要求删除已注册业务，消息为 succeed 或 failed

    /**
     * Minimum gap between accepted update batches; also the delay before the retry pass that a
     * parse schedules after parking resources.
     */
    public static final long MIN_REQUEST_INTERVAL_MILLS = 5000;

    /**
     * Time of the last accepted update call; it is 0 until then, so the first call always passes
     * the window check.
     */
    private static volatile long sLastRequestStamp;
    /**
     * Remaining wait computed by the latest trigger call, exposed through getNextWindowDelayMills
     * so a caller refused by the window can learn how long to wait.
     */
    private static volatile long sNextWindowDelayMills;

    public static long getNextWindowDelayMills() {
        return sNextWindowDelayMills;
    }

    /**
     * A null request returns false before the window is computed; otherwise the call goes to the
     * list overload.
     */
    public static boolean triggerOffBundleUpdate(Context context, OffBundleRequest request) {
        return request != null && triggerOffBundleUpdate(context, Collections.singletonList(request));
    }

    public static boolean triggerOffBundleUpdate(Context context, List<OffBundleRequest> requests) {
        long curr = System.currentTimeMillis();
        // Example: last accepted at t=10000 and called at t=12000 gives 5000 - 2000 = 3000 ms to
        // wait, so the call returns false; at t=16000 the result is negative and clamps to 0. The
        // window is checked before the empty-list check, so an empty list still refreshes the
        // delay but not the stamp.
        sNextWindowDelayMills = Math.max(0, MIN_REQUEST_INTERVAL_MILLS - (curr - sLastRequestStamp));
        if (sNextWindowDelayMills > 0) {
            return false;
        }
        if (requests == null || requests.isEmpty()) {
            return false;
        }

        // If the manager cannot be created nothing is queued and the stamp stays unchanged, so the
        // next call is not throttled.
        if (!ServiceWorkerManager.createInstance(context)) {
            return false;
        }
        sLastRequestStamp = curr;

        KNBRuntime runtime = KNBRuntime.getRuntime();
        // Submitted ahead of the update task on every call that passes the checks; its submission
        // result does not affect the return value.
        runtime.executeOnIOThread(new RetryUpdateRunnable()); // 重试逻辑
        boolean executed = runtime.executeOnIOThread(new OffBundleUpdateTask(requests));
        if (executed) {
            sLastRequestStamp = curr; // 只统计实际提交的任务
        }
        return executed;
    }

    public static void triggerSpaceClean(Context context) {
        if (!ServiceWorkerManager.createInstance(context)) {
            return;
        }
        // All work runs on the pool; any Throwable ends the pass and is logged only in debug
        // builds.
        KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // 清理根目录下的文件
                    File baseDir = FileUtil.getBaseDir();
                    // Only plain files at the root are deleted; subdirectories such as scope
                    // directories are left for the usage-based pass.
                    File[] rootTempFiles = baseDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isFile();
                        }
                    });
                    if (rootTempFiles != null) {
                        for (File file : rootTempFiles) {
                            file.delete();
                        }
                    }

                    long totalLength = FileUtil.getFileSize(baseDir);
                    // Temp size is subtracted because its deletion is only queued, not awaited.
                    // Example: a base of 120 MiB with 10 MiB in temp counts as 110 MiB, above the
                    // 100 MiB limit, so cleaning runs. Deleting temp also drops any resources
                    // parked for retry.
                    long tmpSize = FileUtil.getFileSize(FileUtil.getTmpDir());
                    if (tmpSize > 0) {
                        KNBRuntime.getRuntime().executeOnIOThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FileUtil.deleteFileForce(FileUtil.getTmpDir());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        totalLength -= tmpSize;
                    }
                    if (totalLength <= MAX_CACHE_SIZE) {
                        return;
                    }
                    CacheManager cm = CacheManager.getInstance();
                    // 按照业务使用记录逐个清理
                    for (String scope : cm.getScopeUsage()) {
                        totalLength -= deleteScopeCacheFile(scope, false);
                        if (totalLength < CLEAN_THRESHOLD_CACHE_SIZE) {
                            break;
                        }
                        totalLength -= deleteScopeCacheFile(scope, true);
                        if (totalLength < CLEAN_THRESHOLD_CACHE_SIZE) {
                            break;
                        }
                        cm.removeUsage(scope); // 被清理的业务从使用列表移除
                    }
                } catch (Throwable e) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(TAG, null, e);
                    }
                }
            }
        });
    }

    /**
     * @param containsBundle 是否同时删除离线包目录，scope目录下的资源文件和缓存记录总会删除
     * @return 删除的长度
     */
    private static long deleteScopeCacheFile(String scope, boolean containsBundle) throws IOException {
        // Returns 0 when the scope directory is absent, even with containsBundle set, so the
        // bundle is counted and removed only when the scope directory exists.
        File scopeDir = FileUtil.getScopeDir(scope);
        if (!scopeDir.exists()) {
            return 0;
        }
        long totalLength = 0;

        if (containsBundle) {
            final File bundleDir = FileUtil.getOffBundleDir(scope);
            // Bundle size is counted before its deletion is queued on the IO thread, so the
            // returned total includes bytes that may not be freed yet.
            totalLength += FileUtil.getFileSize(bundleDir);
            KNBRuntime.getRuntime().executeOnIOThread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.deleteFileForce(bundleDir);
                }
            });
        }

        File[] resFiles = scopeDir.listFiles();
        for (File resFile : resFiles) {
            if (resFile.isDirectory()) {
                continue;
            }
            String key = resFile.getName();
            long length = resFile.length();
            // Claims the key through the guard; a key the guard refuses is skipped and adds
            // nothing to the total.
            if (!ResourceRWGuarder.checkAndSetWrite(key, false, true)) {
                continue;
            }
            try {
                // The length read before deletion is added only if the delete succeeds, and only
                // then is the cache record dropped, so records and files stay paired.
                if (resFile.delete()) {
                    totalLength += length;
                    CacheManager.getInstance().removeCacheInfo(scope, key);
                }
            } finally {
                // Releases the claim on every path, including a failed delete.
                ResourceRWGuarder.checkAndSetWrite(key, true, false);
            }
        }
        return totalLength;
    }

    /**
     * 清除Scope里面的所有信息，包括码包
     */
    static void clearScopeAsync(final String scope) {
        KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteScopeCacheFile(scope, true);
                } catch (Throwable e) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(TAG, null, e);
                    }
                }
            }
        });
    }

    /**
     * 是否比缓存中的资源更新
     */
    private static boolean isOffResYounger(NetResult.OffBundleResInfo resInfo, String scope) {
        if (resInfo == null) {
            return false;
        }
        // The lookup key is derived from the resource url. Newer means there is no cached record
        // or the stamp is strictly larger: stamp 200 against a cached 150 is true, and equal
        // stamps are false.
        CacheInfo cacheInfo = CacheManager.getInstance().getCacheInfo(scope, FileUtil.getCacheKey(resInfo.url, false));
        return cacheInfo == null || resInfo.stamp > cacheInfo.stamp;
    }

    /**
     * 写入到缓存，资源文件一同写入，结束后关闭流
     */
    static boolean write2cacheWithCloseStream(InputStream stream, CacheInfo cacheInfo) {
        try {
            String scope = cacheInfo.scope;
            String key = cacheInfo.key;

            // If the key cannot be claimed the method returns false; the outer finally still
            // closes the stream.
            if (!ResourceRWGuarder.checkAndSetWrite(key, false, true)) {
                return false;
            }
            try {
                // 先文件后数据
                FileUtil.writeFileWithClose(new File(FileUtil.getScopeDir(scope), key), stream);
                CacheManager.getInstance().saveCacheInfo(cacheInfo);
                return true;
            } catch (Throwable e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(TAG, null, e);
                }
            } finally {
                ResourceRWGuarder.checkAndSetWrite(key, true, false);
            }
        } finally {
            Util.closeCloseable(stream);
        }
        return false;
    }

    public static OffBundleInfo getOffBundleInfo(String scope) {
        if (TextUtils.isEmpty(scope)) {
            return null;
        }
        NetResult.OffBundle offBundle = CacheManager.getInstance().getOffBundleInfo(scope);
        // A record without a hash counts as no bundle, matching fetchLastBundleInfo, which treats
        // an empty hash as no local bundle.
        return offBundle == null || TextUtils.isEmpty(offBundle.hash) ? null : new OffBundleInfo(offBundle.scope, offBundle.group, offBundle.hash, offBundle.size);
    }

    /**
     * Finishes resource writes parked in the temp directory by parseAndSave; it runs on every
     * accepted trigger and again after any parse that parked resources.
     */
    private static class RetryUpdateRunnable implements Runnable {

        @Override
        public void run() {
            try {
                File tmpDir = FileUtil.getTmpDir();
                File[] tmpFiles = tmpDir.listFiles(new FilenameFilter() { // 跳过off-bundle-开头的文件
                    @Override
                    public boolean accept(File dir, String name) {
                        return !name.startsWith("off-bundle-");
                    }
                });
                // With nothing to retry the whole temp directory is removed, including any files
                // the filter skipped.
                if (tmpFiles == null || tmpFiles.length < 1) { // 没有可重试的文件，清空tmp目录
                    FileUtil.deleteFileForce(tmpDir);
                    return;
                }
                File offBundleInfoStore = FileUtil.getTmpOffBundleInfoFile();
                // The index maps each parked file name to its resource info JSON; if its content
                // does not parse, the pass ends in the catch below with no file deleted.
                JSONObject resInfoData = new JSONObject(FileUtil.readFile(offBundleInfoStore));

                JSONObject remainResInfo = new JSONObject(); // 写入失败的资源信息，留待下次重试
                for (File tmpFile : tmpFiles) {
                    String resInfoJsonStr = resInfoData.optString(tmpFile.getName());
                    NetResult.OffBundleResInfo resInfo = Util.fromJson(resInfoJsonStr, NetResult.OffBundleResInfo.class);

                    boolean deleteTmpFile = true;
                    // 没有资源信息的文件直接删除
                    if (resInfo != null) {
                        // A parked file with no index entry, or no longer newer than the cache, is
                        // deleted without being written.
                        if (isOffResYounger(resInfo, resInfo.scope)) {
                            // 写入失败时记录下来，流由写入方法关闭
                            FileInputStream fileInputStream = new FileInputStream(tmpFile);
                            boolean w2cSuccess = write2cacheWithCloseStream(fileInputStream, resInfo.asCacheInfo());
                            if (!w2cSuccess) {
                                remainResInfo.put(tmpFile.getName(), resInfo.toString());
                                deleteTmpFile = false; // 保留文件等待下次重试
                            }
                        }
                    }
                    if (deleteTmpFile) {
                        tmpFile.delete();
                    }
                }

                // The index is rewritten with only the entries that still fail, dropping those
                // written or discarded in this pass.
                FileUtil.writeFile(FileUtil.getTmpOffBundleInfoFile(), remainResInfo.toString());
                if (remainResInfo.length() > 0) {
                    Log.w(TAG, "retry remain: " + remainResInfo);
                }
            } catch (Exception e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(TAG, null, e);
                }
            }
        }
    }

    /**
     * Runs one batch of update requests on a worker thread; the requests map serves as the set
     * still waiting for an outcome, and every path of run ends by failing whatever is left in it.
     */
    private static class OffBundleUpdateTask implements Runnable {

        /**
         * Used as a set: values are always null, and removal by notifyAndRemove is how later steps
         * learn that a request is finished.
         */
        final HashMap<OffBundleRequest, Object> requests = new HashMap<>();
        final Api api;

        /**
         * Set at the start of run and used for the timing sent with every report.
         */
        long startStamp; // 任务开始时间

        OffBundleUpdateTask(List<OffBundleRequest> requests) {
            for (int i = 0, len = requests.size(); i < len; i++) {
                this.requests.put(requests.get(i), null);
            }
            // The Retrofit client comes from the manager, so construction needs
            // ServiceWorkerManager already created, which the trigger checks first.
            api = ServiceWorkerManager.getInstance().getRetrofit().create(Api.class);
        }

        /**
         * 下载资源，请求失败或无内容时返回null
         */
        private InputStream download(String url, OffBundleRequest request) throws IOException {
            // Synchronous call on the task's own thread.
            Response<ResponseBody> response = api.load(url).execute();
            if (response == null || !response.isSuccessful()) {
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            // Records the body's reported length, which the outcome report sends as its value.
            request.downloadSize = body.contentLength();
            return body.source();
        }

        private void notifyAndRemoveAll(Throwable e) {
            if (requests.isEmpty()) {
                return;
            }
            // Iterates a copy because notifyAndRemove removes entries from the map, and removing
            // while iterating keySet directly would throw ConcurrentModificationException.
            HashSet<OffBundleRequest> requestCache = new HashSet<>(requests.keySet());
            for (OffBundleRequest request : requestCache) {
                notifyAndRemove(request, e);
            }
        }

        private void notifyAndRemove(OffBundleRequest request, Throwable e) {
            if (KNBWebManager.isDebug() && e != null) {
                Log.e(TAG, request.scope + "-" + request.group + " update error:" + e.getMessage());
            }

            // On any error the scope of an autoRegister request is unregistered; a success (null
            // error) leaves registration untouched.
            if (request.autoRegister && e != null) { // 失败时取消注册
                ServiceWorkerManager.getInstance().unregister(request.scope);
            }
            OffBundleRequest.IRequestListener listener = request.listener;
            if (listener != null) {
                listener.onFinished(request, e);
            }

            // success 0，fail 1，这里记录了是新码包下载还是补丁下载
            Map<String, Object> tags = new HashMap<>();
            tags.put("scope", request.scope);
            tags.put("group", request.group);
            tags.put("patch", request.isDiffUpdate ? 1 : 0);
            tags.put("status", e == null ? 0 : 1);
            Reporter.report("titansx-bundle", tags, request.downloadSize);
            // Timing runs from task start, so requests finished later in the batch report longer
            // durations.
            Reporter.reportTiming("Bundle.Update", System.currentTimeMillis() - startStamp);
            // Removal comes last, after the listener and both reports.
            requests.remove(request);
        }

        /**
         * 差量更新流程：下载补丁并与本地码包合成新码包
         */
        private void diffFlow(String url, NetResult.OffBundle bundle, OffBundleRequest request) throws IOException {
            InputStream response = download(url, request);
            if (response == null) {
                notifyAndRemove(request, new SWException(ERR_BUNDLE_DOWNLOAD, "diff failed"));
                return;
            }

            try {
                String scope = request.scope;
                File diffFile = FileUtil.getOffBundleDiffFile(scope); // 写bsdiff文件
                FileUtil.writeFileWithClose(diffFile, response);

                File patchedFile = FileUtil.getOffBundlePatchedFile(scope); // 合成后的码包
                File originFile = FileUtil.getOffBundleFile(scope); // 获取原来的码包
                // The patch is written to a separate file, so originFile is untouched if patching
                // throws.
                BSPatchUtil.bspatch(originFile, patchedFile, diffFile);

                // Both steps must succeed; `&&` skips the rename when the delete fails. The diff
                // file is removed only on success.
                boolean flag = originFile.delete() && patchedFile.renameTo(originFile);
                if (flag) {
                    diffFile.delete();
                    parseAndSave(bundle, request);
                } else {
                    notifyAndRemove(request, new SWException(ERR_BUNDLE_PARSE, "patch failed"));
                }
            } catch (Throwable e) {
                // 失败时删除码包目录
                try {
                    // Any failure while writing, patching or parsing removes the whole bundle
                    // directory before the request is failed.
                    FileUtil.deleteFileForce(FileUtil.getOffBundleDir(request.scope));
                } catch (Throwable ex) {
                    if (KNBWebManager.isDebug()) {
                        Log.e(TAG, null, ex);
                    }
                }
                notifyAndRemove(request, e);
            }
        }

        /**
         * 全量更新流程：下载完整码包
         */
        private void bundleFlow(NetResult.OffBundle bundle, OffBundleRequest request) throws IOException {
            InputStream response = download(bundle.url, request);
            if (response == null) {
                notifyAndRemove(request, new SWException(ERR_BUNDLE_DOWNLOAD, "bundle failed"));
                return;
            }

            try {
                // A full download overwrites the bundle file; unlike diffFlow, a failure here
                // leaves the bundle directory in place.
                FileUtil.writeFileWithClose(FileUtil.getOffBundleFile(request.scope), response);
                parseAndSave(bundle, request);
            } catch (Throwable e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(TAG, null, e);
                }
                notifyAndRemove(request, e);
            }
        }

        private void parseAndSave(final NetResult.OffBundle bundle, final OffBundleRequest request) {
            try {
                String scope = request.scope;

                OffBundleParser.parse(scope, FileUtil.getOffBundleFile(scope), new OffBundleParser.ICallback() {

                    // Lazily loaded copy of the temp index, filled only when a resource has to be
                    // parked, so a parse that parks nothing never reads or rewrites the index.
                    JSONObject remainResInfo;

                    private void initRemainResInfo() {
                        if (remainResInfo == null) {
                            try {
                                File offBundleInfoStore = FileUtil.getTmpOffBundleInfoFile();
                                // Starts from the existing index so entries parked by earlier runs
                                // survive when onFinish rewrites the file; an unreadable index is
                                // replaced by an empty one, dropping those entries.
                                remainResInfo = new JSONObject(FileUtil.readFile(offBundleInfoStore));
                            } catch (Exception e) {
                                if (KNBWebManager.isDebug()) {
                                    Log.e(TAG, null, e);
                                }
                                remainResInfo = new JSONObject();
                            }
                        }
                    }

                    @Override
                    public boolean isResNeed(NetResult.OffBundleResInfo resInfo) {
                        // Filters by stamp against the request scope's cache record, as
                        // isOffResYounger does.
                        boolean younger = isOffResYounger(resInfo, request.scope);
                        if (KNBWebManager.isDebug()) {
                            Log.d(TAG, "is res need: " + resInfo.url + " - " + younger);
                        }
                        return younger;
                    }

                    @Override
                    public void onRes(NetResult.OffBundleResInfo resInfo, InputStream resInputStream) {
                        if (resInfo == null || resInputStream == null) {
                            return;
                        }
                        CacheInfo cacheInfo = resInfo.asCacheInfo();
                        byte[] resData;
                        try {
                            // Reads the whole resource into memory so the same bytes can go to the
                            // cache and, if that fails, to the temp directory; a read failure
                            // drops this resource with only a debug log.
                            resData = OffBundleParser.read(resInputStream);
                        } catch (Throwable e) {
                            if (KNBWebManager.isDebug()) {
                                Log.e(TAG, null, e);
                            }
                            return;
                        }
                        boolean w2cSuccess = write2cacheWithCloseStream(new ByteArrayInputStream(resData), cacheInfo);
                        if (w2cSuccess) { // 正常成功持久化
                            return;
                        }

                        // 写入缓存失败，暂存到tmp目录等待重试
                        try {
                            // Parked under the cache key, the file name RetryUpdateRunnable later
                            // uses to find the index entry.
                            FileUtil.writeFileWithClose(new File(FileUtil.getTmpDir(), cacheInfo.key), new ByteArrayInputStream(resData));
                            // The scope is copied onto resInfo before serializing because the
                            // retry pass checks freshness against resInfo.scope.
                            resInfo.scope = cacheInfo.scope;
                            initRemainResInfo();
                            remainResInfo.put(cacheInfo.key, resInfo.toString());
                        } catch (Throwable e) {
                            if (KNBWebManager.isDebug()) {
                                Log.e(TAG, null, e);
                            }
                        }
                    }

                    @Override
                    public void onFinish(List<ServiceConfig> serviceConfigList) {
                        if (remainResInfo != null && remainResInfo.length() > 0) {
                            try {
                                FileUtil.writeFile(FileUtil.getTmpOffBundleInfoFile(), remainResInfo.toString());
                            } catch (Throwable e) {
                                if (KNBWebManager.isDebug()) {
                                    Log.e(TAG, null, e);
                                }
                            }

                            // The retry pass is scheduled 5000 ms later only when this parse
                            // parked something.
                            KNBRuntime.getRuntime().executeOnIOThread(new RetryUpdateRunnable(), MIN_REQUEST_INTERVAL_MILLS); // 重试逻辑
                        }

                        // A registration failure is reported here and removes the request;
                        // parseAndSave detects that through containsKey and skips saving bundle
                        // info.
                        if (request.autoRegister) {
                            boolean successRegister = ServiceWorkerManager.getInstance().register(request.scope, serviceConfigList);
                            if (!successRegister) {
                                notifyAndRemove(request, new SWException(ERR_BUNDLE_REGISTER, "register failed"));
                                return;
                            }
                        }
                    }
                });

                if (!requests.containsKey(request)) {
                    return; // 注册失败时已通知并移除
                }
                // The bundle record and its hash are saved only after parse and registration
                // succeed, so a failed update keeps the previous hash.
                CacheManager.getInstance().saveOffBundleInfo(scope, bundle);
                notifyAndRemove(request, null);
            } catch (Exception e) {
                // Any exception from parsing fails the request with ERR_BUNDLE_PARSE wrapping the
                // cause.
                notifyAndRemove(request, new SWException(ERR_BUNDLE_PARSE, e));
            }
        }

        /**
         * 向服务端查询各请求的最新码包信息，失败时结束所有请求
         */
        private boolean fetchLastBundleInfo(List<NetResult.OffBundle> result) throws IOException, JSONException {
            CacheManager cm = CacheManager.getInstance();
            // Request body shape: {"data": [{"scope", "group", "hash"}, ...]}, one entry per valid
            // request.
            JSONArray params = new JSONArray();

            // 遍历副本，notifyAndRemove 会修改 requests
            for (OffBundleRequest request : new ArrayList<>(requests.keySet())) {
                String scope = request.scope;
                if (TextUtils.isEmpty(scope)) {
                    notifyAndRemove(request, new RuntimeException("empty scope")); // 不符合调用规范，异常参数
                    continue;
                }
                String group = request.group;
                if (TextUtils.isEmpty(group)) {
                    group = "default";
                    request.group = group;
                }
                NetResult.OffBundle offBundle = cm.getOffBundleInfo(scope);
                String oldHash = offBundle == null ? null : offBundle.hash;
                request.isDiffUpdate = !TextUtils.isEmpty(oldHash); // 本地有码包时尝试差量更新
                JSONObject v = new JSONObject();
                v.put("scope", scope);
                v.put("group", group);
                // org.json removes a key when put is given null, so a scope without a local bundle
                // is sent with only scope and group.
                v.put("hash", oldHash);
                params.put(v);
            }

            JSONObject data = new JSONObject();
            data.put("data", params);
            String url = KNBWebManager.isDebug() ? DEBUG_BUNDLE_URL_FORMAT : BUNDLE_URL_FORMAT;
            Response<NetResult.OffBundleResult> response = api.getOffBundles(url, data).execute();

            NetResult.OffBundleResult offBundle = null;
            Throwable error = null;
            // The first failing check sets the error: no response, a non-success HTTP code, no
            // body, a status other than 1, or a null result list.
            if (response == null) {
                error = new SWException(ERR_BUNDLE_INFO, "no response");

            } else if (!response.isSuccessful()) {
                error = new SWException(ERR_BUNDLE_INFO, "server failed: " + response.code());
            } else {
                offBundle = response.body();
                if (offBundle == null) {
                    error = new SWException(ERR_BUNDLE_INFO, "no bundle");
                } else if (offBundle.status != 1) {
                    error = new SWException(ERR_BUNDLE_INFO, "status error: " + offBundle.status);
                } else if (offBundle.result == null) {
                    error = new SWException(ERR_BUNDLE_INFO, "no result");
                }
            }

            if (error != null) {
                notifyAndRemoveAll(error); // 会清理掉当前所有的任务
                return false;
            }
            // Entries are not matched to requests here; run pairs them by scope and group.
            result.addAll(offBundle.result);

            return true;
        }

        private OffBundleRequest findRequest(String scope, String group) {
            for (OffBundleRequest request : requests.keySet()) {
                // Exact match on both fields; group was normalized to "default" in
                // fetchLastBundleInfo, so the server must return that value. A finished request is
                // gone from the map, so a second entry for the same pair finds nothing and is
                // skipped.
                if (request.scope.equals(scope) && request.group.equals(group)) {
                    return request;
                }
            }
            return null;
        }

        @Override
        public void run() {
            try {
                startStamp = System.currentTimeMillis();
                List<NetResult.OffBundle> responseList = new ArrayList<>(requests.size());
                if (!fetchLastBundleInfo(responseList)) {
                    return;
                }

                for (int i = 0, len = responseList.size(); i < len; i++) {
                    NetResult.OffBundle bundle = responseList.get(i);
                    // 找到服务端返回的离线包对应的更新请求
                    OffBundleRequest request = findRequest(bundle.scope, bundle.group);
                    if (request == null) {
                        continue;
                    }

                    int status = bundle.status;
                    // Status 0 means up to date and counts as success, -1 asks for the scope to be
                    // unregistered, and any other value means a new bundle is available.
                    if (status == 0) {
                        notifyAndRemove(request, null); // bundle.status = 0 --no need update
                    } else if (status == -1) { // un-register
                        String result = ServiceWorkerManager.getInstance().unregister(bundle.scope) ? "succeed" : "failed";
                        // Reported as an error with ERR_BUNDLE_AUTO_UNREGISTER whether or not
                        // unregistering succeeded; the message tells which.
                        notifyAndRemove(request, new SWException(ERR_BUNDLE_AUTO_UNREGISTER, result));
                    } else {
                        NetResult.OffBundleDiff diff = bundle.diff;
                        // 补丁信息缺失时改为全量更新
                        if (request.isDiffUpdate && (diff == null || TextUtils.isEmpty(diff.url))) {
                            request.isDiffUpdate = false;
                        }

                        if (request.isDiffUpdate) { // 差量更新
                            diffFlow(diff.url, bundle, request);
                        } else { // 全量更新
                            bundleFlow(bundle, request);
                        }
                    }
                }

                // Requests the server did not answer, or that no flow removed, fail with
                // ERR_BUNDLE_OTHER; finished requests are no longer in the map and are unaffected.
                notifyAndRemoveAll(new SWException(ERR_BUNDLE_OTHER, "not handled"));
            } catch (Throwable e) {
                // Any Throwable, such as an IOException from a download, fails every remaining
                // request, including those whose response entries were not reached.
                notifyAndRemoveAll(e);
            }
        }
    }
}
