// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi): a handler that gets the response decoded
// into the request's model (through the request's DecodingFactory), or the failure's SimpleMsg.
package com.dianping.dataservice.mapi;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.model.SimpleMsg;

public abstract class ModelRequestHandler<T> implements RequestHandler<MApiRequest<T>, MApiResponse> {

    public abstract void onRequestFinish(MApiRequest<T> request, T result);

    public abstract void onRequestFailed(MApiRequest<T> request, SimpleMsg error);

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestFinish(MApiRequest<T> request, MApiResponse response) {
        Object body = response.result();
        T model;
        if (body instanceof DPObject && request.decoder() != null) {
            try {
                model = ((DPObject) body).decodeToObject(request.decoder());
            } catch (ArchiveException e) {
                onRequestFailed(request, new SimpleMsg("decode error", e.getMessage(), response.statusCode()));
                return;
            }
        } else {
            model = (T) body;
        }
        onRequestFinish(request, model);
    }

    @Override
    public void onRequestFailed(MApiRequest<T> request, MApiResponse response) {
        onRequestFailed(request, response == null ? null : response.message());
    }
}
