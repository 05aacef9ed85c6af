/*
 * Cloud TV is used only when the network is available and the mutable isCloudTVModeOn switch, on
 * by default, is set.
 */
package com.dianping.horai.base.cloud.tv

import com.dianping.horai.base.initapplication.AppContext

object CloudTVManager {

    //云tv电视开关
    var isCloudTVModeOn = true


    /**
     * 是否使用云播电视
     */
    fun useCloudTVChannel(): Boolean {
        return AppContext.isNetworkAvailable() && isCloudTVModeOn
    }


}
