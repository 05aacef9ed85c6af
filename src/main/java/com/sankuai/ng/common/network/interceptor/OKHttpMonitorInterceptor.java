/*
 * Records one CAT monitoring entry per OkHttp call. Before the call it stores the start time, URL
 * and request size; after it, the HTTP code, response time, size and a business status code parsed
 * from the body. Each call builds its own CatHttpInfo and keeps it in a ThreadLocal, so
 * processRequest, processResponse and processException reach it on the same thread. The entry is
 * reported in finally on success and on failure, and the ThreadLocal is cleared after that.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.business.common.monitor.cat.CatHttpInfo;
import com.sankuai.ng.business.common.monitor.cat.CatMonitorManager;
import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.common.network.monitor.CatMonitorConstants;
import com.sankuai.ng.commonutils.CollectionsUtils;
import com.sankuai.ng.commonutils.GsonUtils;
import com.sankuai.ng.commonutils.GzipUtils;
import com.sankuai.ng.commonutils.StringUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP和BEAN MVC拦截器
 *
 */
public class OKHttpMonitorInterceptor implements Interceptor {
    private static final String TAG = "OKHttpMonitorInterceptor";

    protected IConfigProvider mIConfigProvider;
    protected CatHttpInfo     catHttpInfo;
    /**
     * Holds the entry for the call in progress on this thread. It is set at the start of intercept
     * and removed in finally, so a pooled thread never carries an entry into its next call.
     */
    private final ThreadLocal<CatHttpInfo> mCatHttpInfo = new ThreadLocal<>();


    public OKHttpMonitorInterceptor(IConfigProvider mIConfigProvider) {
        this.mIConfigProvider = mIConfigProvider;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        CatHttpInfo catHttpInfo = new CatHttpInfo();
        this.catHttpInfo = catHttpInfo;
        mCatHttpInfo.set(catHttpInfo);
        // Extra data from the config provider is attached as JSON only when it is non-empty.
        if (!CollectionsUtils.isEmpty(mIConfigProvider.getCatExtraData())) {
            catHttpInfo.setExtraData(GsonUtils.toJson(mIConfigProvider.getCatExtraData()));
        }
        Response   response = null;
        Request request  = chain.request();
        try {
            processRequest(request);
            // 执行请求
            response = chain.proceed(chain.request());
            processResponse(response);
            return response;
        } catch (Exception e) {
            processException(e);
            // Rethrown after the failure is marked, so the caller still gets the exception.
            throw e;
        } finally {
            // Runs on both paths; on failure the catch has already set the HTTP code.
            CatMonitorManager.getInstance().getCatMonitorService().report(catHttpInfo);
            mCatHttpInfo.remove();
        }
    }

    private void processException(Exception e) {
        CatHttpInfo catHttpInfo = mCatHttpInfo.get();
        // Any exception, timeout or not, leaves HTTP code 101020 as the recorded value.
        catHttpInfo.setHttpCode(-1);
        //endpoint 断网错误码101020
        catHttpInfo.setHttpCode(101020);
    }
    private void processResponse(Response response){
        CatHttpInfo catHttpInfo = mCatHttpInfo.get();
        try {
            // peekBody copies at most 1 MiB (1 048 576 bytes) without consuming the body, so the
            // caller can still read it; a larger body is measured and parsed only from that
            // prefix.
            ResponseBody responseBody = response.peekBody(1024 * 1024);
            // Elapsed ms since processRequest stamped the start time.
            catHttpInfo.setResponseTime((int) (System.currentTimeMillis() - catHttpInfo.getTime()));
            catHttpInfo.setHttpCode(response.code());
            byte[] ssBytes = responseBody.bytes();
            int contentLength = ssBytes.length;
            String contentType = response.headers().get("Content-Type");
            MediaType mediaType = null;
            if (!StringUtils.isEmpty(contentType)) {
                mediaType = MediaType.parse(contentType);
            }
            // Decoding defaults to UTF-8 and follows a charset parameter in Content-Type when
            // present, e.g. "application/json; charset=ISO-8859-1".
            Charset charset = StandardCharsets.UTF_8;
            if (mediaType != null) {
                Charset cs = mediaType.charset(charset);
                charset = cs == null ? charset : cs;
            }

            int errorCode = CatMonitorConstants.ErrorCode.ERROR_JSON_PARSE;
            boolean isSuccessRes = false;
            String bodyMsg;
            String gzip = response.headers().get("Content-Encoding");
            // Gzip is detected by a substring match on Content-Encoding; gzipped bytes go through
            // GzipUtils.decompress instead of charset decoding.
            boolean isGzip = !StringUtils.isEmpty(gzip) && gzip.contains("gzip");
            if (isGzip) {
                bodyMsg = GzipUtils.decompress(ssBytes);
            } else {
                bodyMsg = new String(ssBytes, charset);
            }
            ApiResponse apiResponse = GsonUtils.fromJson(bodyMsg, ApiResponse.class);
            if (apiResponse != null) {
                // A parsed body yields its error code plus BASE_CAT_CODE, which keeps business
                // codes apart from HTTP codes; a body that does not parse keeps ERROR_JSON_PARSE.
                errorCode = apiResponse.getErrorCode() + CatMonitorConstants.BASE_CAT_CODE;
                isSuccessRes = true;
            }
            if (!isSuccessRes) {
                errorCode = CatMonitorConstants.ErrorCode.ERROR_JSON_PARSE;
            }
            catHttpInfo.setStatusCode(errorCode);
            // Size is the length of the peeked bytes, capped at 1 MiB, not the Content-Length
            // header.
            catHttpInfo.setResponseSize(contentLength);

        }  catch (IOException e) {
            // A read failure is only logged; the response is still returned and the partly filled
            // entry is still reported.
            LogHelper.w(TAG, "report error ", e);
        }
    }
    
    private void processRequest(Request request){
        CatHttpInfo catHttpInfo = mCatHttpInfo.get();
        if (request == null) {
            return;
        }
        // CAT上报
        catHttpInfo.setTime(System.currentTimeMillis());
        catHttpInfo.setUrl(request.url().toString());
        // Tunnel 0 is recorded for every request passing this interceptor.
        catHttpInfo.setTunnel(0);
        if (request.body() != null) {
            try {
                // OkHttp returns -1 when the length is unknown, and that value is stored as is;
                // the int cast truncates lengths above Integer.MAX_VALUE.
                catHttpInfo.setRequestSize((int) request.body().contentLength());
            } catch (IOException e) {
                LogHelper.w(TAG, "report error ", e);
            }
        }
    }
}
