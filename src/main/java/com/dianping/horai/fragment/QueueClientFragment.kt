/*
 * A queue list for the client device that forwards queue actions over the POS connection. Calling
 * a number only sends a call action and skips the base handling. Skip, repast and dialog edits run
 * the base handling first and then send the updated queue entry. newInstance stores the tab and
 * period under "select_tab" and "select_period".
 */
package com.dianping.horai.fragment

import android.os.Bundle

import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.provider.PosClientConnectManager

class QueueClientFragment: QueueFragment() {

    override fun callNumber(data: QueueInfo) {
        PosClientConnectManager.instance.sendCallAction(data)
    }

    override fun skipNumber(data: QueueInfo) {
        super.skipNumber(data)
        PosClientConnectManager.instance.sendQueue(data)
    }

    override fun repast(data: QueueInfo) {
        super.repast(data)
        PosClientConnectManager.instance.sendQueue(data)

    }

    override fun updateByDialog(queueInfo: QueueInfo) {
        super.updateByDialog(queueInfo)
        PosClientConnectManager.instance.sendQueue(queueInfo)
    }

    companion object {
        fun newInstance(tabType: Int, tablePeriod: Int): QueueClientFragment {
            val fragment = QueueClientFragment()
            val args = Bundle()
            args.putInt("select_tab", tabType)
            args.putInt("select_period", tablePeriod)
            fragment.setArguments(args)
            return fragment
        }
    }
}
