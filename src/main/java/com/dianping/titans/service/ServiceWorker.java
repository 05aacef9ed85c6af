/*
 * Serves WebView sub-resource requests from an offline cache, scoped to the page URL given through
 * setCurrentUrl. getOffResponse asks ServiceWorkerManager for the first rule matching the resource
 * and page. It then returns a cached file or else performs a synchronous download whose stream
 * writes itself to the cache once fully read. A read guard from ResourceRWGuarder is taken when a
 * cached file is served and released when its stream closes. register and unregister check the
 * scope against the current page and forward to ServiceWorkerManager.
 */
package com.dianping.titans.service;

import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceWorker {
    /**
     * The only scope schemes register accepts, compared by case-sensitive equals, so "HTTPS" is
     * refused.
     */
    private static final String[] WORKER_SCHEMES = new String[]{"https"};

    // 有可能多线程读写
    private volatile String mCurrentUrl;

    public void setCurrentUrl(String currentUrl) {
        mCurrentUrl = currentUrl;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    /**
     * Returns null below API 21 (LOLLIPOP), for an empty resource or page URL, when the
     * "switch_using_offline" config is false (the default is true), when no rule matches, or when
     * the rule is exclude. Otherwise it always returns a response, even if the download failed and
     * data stays null. Errors give null, or a RuntimeException in debug builds.
     */
    public OffResponse getOffResponse(final String resUrl) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP // 低版本不生效
                    || TextUtils.isEmpty(resUrl) // 资源为空不生效
                    || TextUtils.isEmpty(mCurrentUrl)) {      // 主资源为空不生效
                return null;
            }
            // enable switch
            if (!KNBConfig.getBooleanConfig("switch_using_offline", true)) {
                return null;
            }
            ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
            // get first matched config
            final Pair<String, ServiceConfig> first = manager.getFirstMatchedConfig(resUrl, mCurrentUrl);
            if (first == null) {
                if (ServiceWorkerManager.DEBUG) {
                    Log.d("knb_sw", "gor url: " + resUrl + " no matched config");
                }
                return null;
            }
            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "gor url: " + resUrl + " scope: " + first.first + " config: " + first.second);
            }
            // exclude
            ServiceConfig config = first.second;
            if (config.isExclude()) {
                return null;
            }
            final String scope = first.first;
            CacheManager cm = CacheManager.getInstance();
            // The scope is visited before the cache lookup, so a miss that falls through to
            // download still counts.
            cm.visitScope(scope);
            OffResponse offResponse = new OffResponse();
            offResponse.encoding = "UTF-8";
            offResponse.errMsg = "Cache OK";
            String mime = config.getMime();
            // An empty rule mime falls back to Util.getDefaultMime for the URL. The preset "Cache
            // OK" message is replaced by the server message if a download follows.
            offResponse.mime = TextUtils.isEmpty(mime) ? Util.getDefaultMime(resUrl) : mime;
            offResponse.scope = scope;
            boolean cacheResponse = getCacheResponse(resUrl, config, offResponse);
            if (cacheResponse) {
                return offResponse;
            }
            downloadOffResponse(resUrl, config, offResponse);
            return offResponse;
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Keys are lowercased while copying, and a later call overwrites an earlier one. For example,
     * a cached "Content-Type: text/html" followed by a rule "content-type: text/css" leaves
     * text/css.
     */
    private void mergeHeaderWithLowerCaseKey(Map<String, String> from, Map<String, String> to) {
        if (from == null || from.isEmpty() || to == null) {
            return;
        }
        for (Map.Entry<String, String> entry : from.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            to.put(key.toLowerCase(), value);
        }
    }

    /**
     * Returns true only after data, headers, err 200 and size are set. Any false result means the
     * caller falls through to downloadOffResponse.
     */
    private boolean getCacheResponse(String resUrl, ServiceConfig config, OffResponse offResponse) {
        // The noQuery flag shapes the key, so the key must match the one OffResManager used when
        // writing the entry.
        String resKey = FileUtil.getCacheKey(resUrl, config.isNoQuery());
        String scope = config.scope;

        CacheManager cm = CacheManager.getInstance();
        CacheInfo cacheInfo = cm.getCacheInfo(scope, resKey);
        if (cacheInfo == null || !config.isValid(cacheInfo)) {
            return false;
        }
        boolean checkAndSetRead = false;
        try {
            File file = new File(FileUtil.getScopeDir(scope), resKey);
            // A missing file or a refused read guard drops the cache record as well, so the next
            // request goes straight to download.
            if (!file.exists() || !ResourceRWGuarder.checkAndSetRead(resKey, true)) {
                cm.removeCacheInfo(scope, resKey);
                return false;
            }
            // Records that the guard is now held, so the catch releases it only if it was taken
            // here.
            checkAndSetRead = true;
            // multiple hit
            cacheInfo.hitCount++;
            cm.saveCacheInfo(cacheInfo);
            // first merge cache header, the config header, default header(if all null)
            Map<String, String> headers = new HashMap<>();
            mergeHeaderWithLowerCaseKey(cacheInfo.headers, headers);
            mergeHeaderWithLowerCaseKey(config.getHeaders(), headers);
            if (headers.isEmpty()) {
                // Default headers are used only when neither the cache entry nor the rule supplied
                // any.
                mergeHeaderWithLowerCaseKey(Util.getDefaultHeaders(resUrl), headers);
            }
            // overlay x-titansx-link
            headers.put("x-titansx-link", "offline");
            offResponse.headers = headers;
            // set inputStream
            offResponse.data = new LocalOffStream(file);
            offResponse.err = 200;
            offResponse.size = file.length();
            return true;
        } catch (Throwable e) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", null, e);
            }
            offResponse.data = null;
            if (checkAndSetRead) {
                ResourceRWGuarder.checkAndSetRead(resKey, false);
            }
            return false;
        }
    }

    /**
     * Wraps the cached file so that closing it frees the read guard keyed by the file's name, the
     * key getCacheResponse used to create the file.
     */
    private static class LocalOffStream extends FileInputStream {
        AtomicBoolean read = new AtomicBoolean(false);
        File file;

        LocalOffStream(File file) throws FileNotFoundException {
            super(file);
            this.file = file;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // compareAndSet releases the guard only on the first close, even if close is called
            // repeatedly.
            if (read.compareAndSet(false, true)) {
                ResourceRWGuarder.checkAndSetRead(file.getName(), false);
            }
        }
    }

    /**
     * Runs the request synchronously on the calling thread. If the call throws or has no body, it
     * returns with offResponse.data unset, and err is set only if a response came back.
     */
    private void downloadOffResponse(final String resUrl, final ServiceConfig config, OffResponse offResponse) {
        InputStream inputStream = null;
        Map<String, String> headers = new HashMap<>();
        long stamp = -1;
        ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
        try {
            Response<ResponseBody> response = manager.getRetrofit().create(Api.class).load(resUrl).execute();
            offResponse.err = response.code();
            String errMsg = response.message();
            offResponse.errMsg = errMsg == null ? "unknown" : errMsg;
            ResponseBody body = response.body();
            if (body != null) {
                // The stamp is taken when the body arrives and becomes the cache entry's age
                // origin for ServiceConfig.isValid.
                stamp = System.currentTimeMillis();
                List<Header> rawHeaders = response.headers();
                if (rawHeaders != null) {
                    for (Header header : rawHeaders) {
                        String headerName = header.getName();
                        String headerValue = header.getValue();
                        // Server header names are kept as sent, unlike the lowercased cache path;
                        // a repeated name keeps its last value.
                        headers.put(headerName, headerValue);
                    }
                }
                offResponse.headers = headers;
                // set response
                inputStream = body.source();
                offResponse.size = body.contentLength();
            }
        } catch (Throwable e) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", "retrofitDownload", e);
            }
            inputStream = null;
        }
        if (inputStream == null) {
            return;
        }
        // Only 2xx responses are cached. Others pass their stream straight through.
        if (offResponse.err < 200 || offResponse.err >= 300) {
            // no cache stream
            offResponse.data = inputStream;
        } else {
            final String scope = config.scope;
            final boolean noQuery = config.isNoQuery();
            final long cacheStamp = stamp;
            offResponse.data = new SWInputStream(inputStream, null, new SWInputStream.OnCloseListener() {
                // The cache record is built when the listener is created, sharing the same headers
                // map given to offResponse.
                CacheInfo cacheInfo = new CacheInfo.Builder().
                        scope(scope).
                        url(resUrl, noQuery).
                        headers(headers).
                        stamp(cacheStamp).
                        build();

                @Override
                public void onClose(boolean completed, ByteArrayOutputStream baos) {
                    // The cache is written only when the stream reports a complete read. The
                    // stored hit count starts at 1 for this first use.
                    if (completed) {
                        cacheInfo.hitCount++;
                        OffResManager.write2cacheWithCloseStream(new ByteArrayInputStream(baos.toByteArray()), cacheInfo);
                    }
                }
            });
        }
    }

    public void register(String scope, String scriptUrl, IRegisterListener l) {
        // 主框资源为空，直接拦截
        if (TextUtils.isEmpty(mCurrentUrl)) {
            if (l != null) {
                l.onResult(scope, IRegisterListener.ERR_INNER, "main doc null");
            }
            return;
        }
        // scope非法，直接拦截
        if (TextUtils.isEmpty(scope) || !mCurrentUrl.startsWith(scope)) {
            if (l != null) {
                l.onResult(scope, IRegisterListener.ERR_SCOPE, "scope illegal");
            }
            return;
        }
        // 配置为空，直接拦截
        if (TextUtils.isEmpty(scriptUrl)) {
            if (l != null) {
                l.onResult(scope, IRegisterListener.ERR_CONFIG_URL, "configure url empty");
            }
            return;
        }
        try {
            Uri uri = Uri.parse(scope);
            String scheme = uri.getScheme();
            boolean illegal = true;
            for (String allowed : WORKER_SCHEMES) {
                if (allowed.equals(scheme)) {
                    illegal = false;
                    break;
                }
            }
            if (illegal) {
                if (l != null) {
                    l.onResult(scope, IRegisterListener.ERR_SCHEME, "scheme forbidden");
                }
                return;
            }
            ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
            manager.register(scope, scriptUrl, l);
        } catch (Exception e) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", "register, err", e);
            }
            // Any exception from parsing or from the manager is reported as ERR_INNER with the
            // exception message.
            if (l != null) {
                l.onResult(scope, IRegisterListener.ERR_INNER, e.getMessage());
            }
        }
    }

    public void unregister(String scope) {
        // An empty scope is ignored silently, with no callback.
        if (TextUtils.isEmpty(scope)) {
            return;
        }
        ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
        manager.unregister(scope);
    }

    /**
     * Receives the scope, one of these codes, and a message: zero means success, a negative value
     * is an internal error, and positive values are validation failures.
     */
    public interface IRegisterListener {
        int ERR_SUCCEED = 0;        // 成功
        int ERR_INNER = -1;         // 内部错误
        int ERR_SCOPE = 1;          // scope地址非法
        int ERR_CONFIG_URL = 2;     // configUrl 内存为空
        int ERR_SCHEME = 3;         // scheme 非https
        int ERR_CONFIG_EMPTY = 4;   // 请求的配置为空

        void onResult(String scope, int errCode, String errMsg);
    }
}
