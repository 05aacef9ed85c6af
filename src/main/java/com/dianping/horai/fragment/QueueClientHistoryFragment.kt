/*
 * A history list for the client device that builds its rows from local history data and reports
 * cancellations over the POS connection. newInstance stores only the period, under
 * "select_period".
 */
package com.dianping.horai.fragment

import android.os.Bundle

import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.provider.PosClientConnectManager

class QueueClientHistoryFragment: QueueHistoryFragment() {

    override fun processData() {
        queueData.clear()
        // Period 0 uses the whole history; any other period filters the history by the tables that
        // getTableListByPeriod returns for that period, with 1 as its second argument.
        if (tablePeriod == 0) {
            allQueueInfo = QueueDataService.getInstance().historyQueueList
        } else {
            var list = TableDataService.getInstance().getTableListByPeriod(tablePeriod, 1)
            allQueueInfo = QueueDataService.getInstance().getHistoryQueueList(list)
        }
        queueData.addAll(allQueueInfo)
        adapter.setData(queueData)
    }

    /**
     * Removes the entry from the adapter's list only, then refreshes the view before sending the
     * cancel action.
     */
    override fun onCallCancel(it: QueueInfo) {
        adapter.data.remove(it)
        adapter.notifyDataSetChanged()
        PosClientConnectManager.instance.sendCancelAction(it)
    }

    companion object {
        fun newInstance(tablePeriod: Int): QueueClientHistoryFragment {
            val fragment = QueueClientHistoryFragment()
            val args = Bundle()
            args.putInt("select_period", tablePeriod)
            fragment.setArguments(args)
            return fragment
        }
    }
}
