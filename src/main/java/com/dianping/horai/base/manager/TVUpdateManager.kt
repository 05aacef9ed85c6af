/*
 * Asks the server for TV app version info and reports the outcome through two callbacks, keeping
 * the request so release() can abort it.
 */
package com.dianping.horai.base.manager

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.mapimodel.OQWQueueVersionResponse
import com.dianping.model.SimpleMsg

class TVUpdateManager {
    /**
     * Holds only the latest request; a second check replaces it, so release() aborts just that
     * one.
     */
    var mRequest: MApiRequest<*>? = null

    fun checkTVAppVersionInfo(requestSuccessHandler: (OQWQueueVersionResponse) -> Unit,
                              requestFailHandler: () -> Unit) {
        val api = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/tvappversion.oqw", CacheType.DISABLED, OQWQueueVersionResponse.DECODER)
        mRequest = api
        HoraiServiceManager.mapiService()?.exec(api, object : ModelRequestHandler<OQWQueueVersionResponse>() {

            override fun onRequestFinish(req: MApiRequest<OQWQueueVersionResponse>?, result: OQWQueueVersionResponse?) {
                // Only statusCode 2000 reaches requestSuccessHandler; any other code, like a
                // network failure, calls requestFailHandler with no details.
                if (result!!.statusCode == 2000) {
                    requestSuccessHandler(result)
                } else {
                    requestFailHandler()
                }
            }

            override fun onRequestFailed(req: MApiRequest<OQWQueueVersionResponse>?, error: SimpleMsg?) {
                requestFailHandler()
            }
        })
    }

    fun release() {
        mRequest?.let{
            // Does nothing when no check has been started yet.
            HoraiServiceManager.mapiService()?.abort(mRequest, null, true);
        }
    }
}
