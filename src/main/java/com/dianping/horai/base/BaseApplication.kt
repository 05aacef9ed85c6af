/*
 * Keeps the one live application object in a shared static field and, on app pause and resume,
 * switches background mode on both the global network layer and the mapi service together. The
 * field is set while the object is constructed.
 */
package com.dianping.horai.base

import android.support.multidex.MultiDexApplication
import com.dianping.dataservice.mapi.impl.DefaultMApiService
import com.dianping.edmobile.base.app.IApplicationLifecycle
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.nvnetwork.NVGlobal

abstract class BaseApplication : MultiDexApplication(), IApplicationLifecycle {

    companion object {

        var instance: BaseApplication? = null

        /**
         * Throws instead of returning null, so callers get the instance or an error.
         */
        fun instance(): BaseApplication? {
            if (instance == null) {
                throw IllegalStateException("Application has not been created")
            }
            return instance
        }
    }

    init {
        instance = this
    }

    override fun onApplicationResume() {
        NVGlobal.setBackgroundMode(false)
        (HoraiServiceManager.mapiService() as DefaultMApiService).setBackgroundMode(false)
    }

    override fun onApplicationPause() {
        NVGlobal.setBackgroundMode(true)
        (HoraiServiceManager.mapiService() as DefaultMApiService).setBackgroundMode(true)
    }

    override fun onApplicationStart() {
    }

    override fun onApplicationStop() {
    }

}
