/*
 * Fetches TV app version info with one uncached GET through the shared mapi service and routes the
 * outcome to one of two caller-supplied callbacks. The pending request is kept in mRequest so
 * release() can abort it, so release only has something to cancel after checkTVAppVersionInfo has
 * run.
 */
package com.dianping.horai.manager

import com.dianping.dataservice.Request
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.mapimodel.OQWQueueVersionResponse
import com.dianping.horai.utils.mapiService
import com.dianping.model.SimpleMsg

class TVUpdateManager{
    /**
     * Overwritten on every check call, so release only aborts the most recent request.
     */
    var mRequest: MApiRequest<*>? = null

    fun checkTVAppVersionInfo(requestSuccessHandler: (dataObject: OQWQueueVersionResponse) -> Unit,
                              requestFailHandler: () -> Unit) {
        mRequest = BasicMApiRequest.mapiGet("http://mapi.queue-service.example/mapi/queue/tvappversion.oqw", CacheType.DISABLED,
                OQWQueueVersionResponse.DECODER)
        mapiService().exec(mRequest as Request<*>, object : ModelRequestHandler<OQWQueueVersionResponse>() {

            override fun onRequestFailed(req: MApiRequest<OQWQueueVersionResponse>?, error: SimpleMsg?) {
                requestFailHandler()

            }

            override fun onRequestFinish(req: MApiRequest<OQWQueueVersionResponse>?,
                                         result: OQWQueueVersionResponse?) {
                // Only status code 2000 counts as success; any other code goes to the fail
                // handler, just like a transport failure. A null result throws here.
                if (result!!.statusCode == 2000) {

                    requestSuccessHandler(result)
                } else {
                    requestFailHandler()
                }
            }
        })
    }

    fun release(){
        if (mRequest != null){
            // mRequest is not cleared after the abort, so a later release aborts the same request
            // again.
            mapiService()!!.abort(mRequest as Request<*>, null, true)
        }
    }
}
