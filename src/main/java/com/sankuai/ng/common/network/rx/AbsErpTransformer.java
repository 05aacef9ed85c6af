/*
 * Shared checks that turn a failed server reply into an exception for the Rx transformers, with
 * one variant for JSON ApiResponse bodies and one for Thrift RestThriftResponse bodies. Each
 * throws NullResponseException for a null body and returns quietly on success. Otherwise it logs
 * the code and message, builds an ApiException carrying the extra error map, hands it to
 * ExceptionCenter with reportCat forwarded, and throws it.
 */
package com.sankuai.ng.common.network.rx;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ExceptionCenter;
import com.sankuai.ng.common.network.exception.NullResponseException;
import com.sankuai.sjst.local.server.http.response.thrift.RestThriftResponse;
import com.sankuai.sjst.local.server.http.response.thrift.Status;

import java.util.Map;

import org.apache.thrift.TBase;

class AbsErpTransformer {

    private static final String TAG = "AbsErpTransformer";
    /**
     * 处理业务层面异常
     *
     * @param body
     * @throws ApiException
     */
    protected static <T> void handleBusinessException(ApiResponse<T> body, Map<String, Object> extraErrorMap, boolean reportCat) throws ApiException {
        if (body == null) {
            throw new NullResponseException("ApiResponse is null");
        }

        if (body.isSuccessful()) {
            return;
        }
        LogHelper.e(TAG, body.getErrorCode() + " " + body.getErrorMsg());
        ApiException exception = ApiException.builder(body);
        exception.addExtra(extraErrorMap);

        // ExceptionCenter sees the exception before the caller does, so its handling runs even if
        // the caller swallows the throw.
        ExceptionCenter.handleException(exception, reportCat);

        throw exception;
    }


    /**
     * 处理业务层面异常
     *
     * @param body
     * @throws ApiException
     */
    protected static <T extends TBase> void handleThriftBusinessException(RestThriftResponse<T> body, Map<String, Object> extraErrorMap, boolean reportCat) throws ApiException {
        if (body == null) {
            throw new NullResponseException("ApiResponse is null");
        }

        Status status = body.getStatus();
        // Status code 0 is the only success; any other code, negative included, becomes an
        // ApiException. A null status makes getCode throw a NullPointerException.
        if (status.getCode() == 0) {
            return;
        }

        LogHelper.e(TAG, status.getCode() + " " + status.getMessage());

        ApiException exception = ApiException.builder(body.getStatus());
        exception.addExtra(extraErrorMap);

        ExceptionCenter.handleException(exception, reportCat);

        throw exception;
    }
}
