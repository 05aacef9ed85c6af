/*
 * Handles replies to a model request typed to OQWResponse; a failure changes nothing, and a
 * finished reply changes no state either, with a null result skipped by the safe call.
 */
package com.dianping.horai.utils

import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.mapimodel.OQWResponse
import com.dianping.model.SimpleMsg

class PostDeviceInfoHandler : ModelRequestHandler<OQWResponse>() {
    override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {

    }

    override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
        result?.let {
            if (it.statusCode == 2000) {
            }
        }
    }
}
