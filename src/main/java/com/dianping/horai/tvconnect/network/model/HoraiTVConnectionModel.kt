/*
 * Response of the connect call, whose toString prints only the data payload and drops code and
 * msg.
 */
package com.dianping.horai.tvconnect.network.model

import com.dianping.horai.tvconnect.network.data.HoraiTVConnectionData

class HoraiTVConnectionModel : HoraiTVConnectionBaseModel<HoraiTVConnectionData>() {
    override fun toString(): String {
        return "${data}"
    }
}
