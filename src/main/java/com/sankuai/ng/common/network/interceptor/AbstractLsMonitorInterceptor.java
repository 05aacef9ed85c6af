/*
 * Builds one monitoring record for each HTTP call through this interceptor and reports it to the
 * Cat monitor service. intercept creates a CatHttpInfo and stores it in a ThreadLocal. The private
 * steps then fill it in order: processRequest sets start time, URL and request size;
 * processResponse sets elapsed time, HTTP code, business code and response size; processException
 * sets a fixed status code. Subclasses supply the reported URL and the network type. Reporting
 * happens in finally, so a failed call is reported as well.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.business.common.monitor.cat.CatHttpInfo;
import com.sankuai.ng.business.common.monitor.cat.CatMonitorManager;
import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.common.network.monitor.CatMonitorConstants;
import com.sankuai.ng.commonutils.NumberUtils;
import com.sankuai.ng.retrofit2.Header;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.List;

/**
 * @description Cat 监控拦截器
 */
public abstract class AbstractLsMonitorInterceptor implements Interceptor {

    /**
     * Holds the record made by the latest intercept call; the private steps read the ThreadLocal
     * instead of this field.
     */
    protected CatHttpInfo catHttpInfo;

    protected IConfigProvider mIConfigProvider;

    /**
     * Per-thread slot that lets the private steps find the record of the call running on this
     * thread without passing it as a parameter.
     */
    private final ThreadLocal<CatHttpInfo> mCurrentInfo = new ThreadLocal<CatHttpInfo>();

    public AbstractLsMonitorInterceptor(IConfigProvider configProvider) {
        this.mIConfigProvider = configProvider;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        CatHttpInfo catHttpInfo = new CatHttpInfo();
        this.catHttpInfo = catHttpInfo;
        mCurrentInfo.set(catHttpInfo);
        catHttpInfo.setNetworkType(getCatNetWorkType());
        Request request = chain.request();
        try {
            processRequest(request);
            RawResponse response = chain.proceed(chain.request());
            processResponse(response);
            return response;
        } catch (Exception e) {
            processException(e);
            // Rethrows after recording, so the monitor never hides a failure from the chain.
            throw e;
        } finally {
            // Cleared before reporting so a reused thread holds no stale record; the report uses
            // the local reference, so the removal does not affect it.
            mCurrentInfo.remove();
            CatMonitorManager.getInstance().getCatMonitorService().report(catHttpInfo);
        }
    }

    private void processException(Exception e) {
        CatHttpInfo catHttpInfo = mCurrentInfo.get();
        catHttpInfo.setStatusCode(101020);
    }

    private void processResponse(RawResponse response) {
        CatHttpInfo catHttpInfo = mCurrentInfo.get();
        // Milliseconds since processRequest stamped the start time, cast to int.
        catHttpInfo.setResponseTime((int) (System.currentTimeMillis() - catHttpInfo.getTime()));
        if (response == null) {
            catHttpInfo.setStatusCode(CatMonitorConstants.ErrorCode.ERROR_RESPONSE_NULL);
            return;
        }
        catHttpInfo.setHttpCode(response.code());
        // 101012 表示未取到业务码
        int codeInt = CatMonitorConstants.ErrorCode.ERROR_PARSE_HEADER_CODE;
        int size = 0;
        List<Header> headers = response.headers();
        // If Response-Code appears more than once, the last one wins; an unparseable value falls
        // back to the not-found code.
        for (Header header : headers) {
            if ("Response-Code".equals(header.getName())) {
                codeInt = NumberUtils.parseInt(header.getValue(), CatMonitorConstants.ErrorCode.ERROR_PARSE_HEADER_CODE);
            } else if ("Content-Length".equals(header.getName())) {
                size = NumberUtils.parseInt(header.getValue(), 0);
            }
        }
        // Only a parsed code is offset by BASE_CAT_CODE, e.g. header value 200 becomes
        // BASE_CAT_CODE + 200; the not-found code is reported unchanged.
        codeInt = codeInt == CatMonitorConstants.ErrorCode.ERROR_PARSE_HEADER_CODE ? codeInt : CatMonitorConstants.BASE_CAT_CODE + codeInt;
        catHttpInfo.setStatusCode(codeInt);
        catHttpInfo.setResponseSize(size);
    }

    private void processRequest(Request request) {
        CatHttpInfo catHttpInfo = mCurrentInfo.get();
        // With a null request, time, URL and size stay unset, but intercept still proceeds with
        // the call.
        if (request == null) {
            return;
        }
        catHttpInfo.setTime(System.currentTimeMillis());
        catHttpInfo.setUrl(getCatUrl(request.url()));
        catHttpInfo.setTunnel(0);
        // Request size is recorded only when there is a body, and its long length is cast to int.
        if (request.body() != null) {
            catHttpInfo.setRequestSize((int) request.body().contentLength());
        }
    }

    /**
     * 获取URL
     * @param url 原始URL
     * @return 修正URL
     */
    protected abstract String getCatUrl(String url);

    /**
     * 获取网络请求类型
     * @return 网络类型
     */
    protected abstract int getCatNetWorkType();
}
