/*
 * Shows a shop's past queue tickets, either all of them or only those for one table period passed
 * as a fragment argument. processData gathers them on a single background thread and delivers them
 * on the main thread. It takes the in-memory history list from QueueDataService and adds up to 100
 * stored rows with status 5, 6 or 8, newest update first, skipping rows the service still knows.
 * The result replaces queueData, the list handed to the adapter. initView must build the adapter
 * before a load arrives, or the rows are kept but not shown. Each row can be revoked through
 * onCallCancel, or marked as dining, which re-queues the ticket and prints a promotion.
 */
package com.dianping.horai.fragment.QueueListFragment.localHistory

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.QueueInfoDao
import com.dianping.horai.base.printer.HoraiPrinterException
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.utils.IdleHandler
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.queueInfoDao
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.shopId
import com.dianping.horai.base.utils.writeToLogan
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.callPromotionPrint
import com.dianping.horai.desk.DeskDataService
import com.dianping.horai.fragment.HoraiBaseQueueFragment
import com.dianping.horai.fragment.requireView
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.QueueServiceManager
import com.dianping.horai.nextmodule.connect.ConnectPosManager
import com.dianping.horai.nextmodule.connect.EventHandler

import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * Open so that subclasses can replace the loading, the view setup, the revoke rule and the backing
 * list.
 */
open class QueueHistoryFragment : HoraiBaseQueueFragment() {
    lateinit var adapter: QueueHistoryAdapter
    /**
     * The same list instance is given to the adapter in initView, so onNext refills it in place.
     */
    val queueData = ArrayList<Any>()
    /**
     * 0 means no period filter; any other value restricts the rows to that period's table types.
     */
    var tablePeriod = 0
    /**
     * Reassigned on every processData run, then extended with database rows that are not already
     * known to the service.
     */
    open var allQueueInfo = mutableListOf<QueueInfo>()

    companion object {
        fun newInstance(tablePeriod: Int): QueueHistoryFragment {
            val fragment = QueueHistoryFragment()
            val bundle = Bundle()
            // Read back under the same key in onBaseViewCreated.
            bundle.putInt("select_period", tablePeriod)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onBaseCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.fragment_queue_history, container, false)
        return view
    }

    override fun onBaseViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onBaseViewCreated(view, savedInstanceState)
        // Falls back to 0, the unfiltered view, when no arguments were set.
        tablePeriod = arguments?.getInt("select_period", 0) ?: 0
        initView()
        processData()
        LogView(this, "horai_history")
    }

    override fun notifyQueue() {
        // The queue can change before initView has built the adapter, so refreshing is skipped
        // until then.
        if(::adapter.isInitialized){
            adapter.notifyDataSetChanged()
        }
    }

    override fun initActionBar() {

    }

    @SuppressLint("CheckResult")
    protected open fun processData() {
        Observable.create(object : Observable.OnSubscribe<MutableList<QueueInfo>> {
            override fun call(subscriber: Subscriber<in MutableList<QueueInfo>>) {
                val result = if (tablePeriod == 0) {
                    allQueueInfo = QueueDataService.getInstance().historyQueueList
                    // The whereOr group is ANDed with the shop condition, so only this shop's rows
                    // with one of the three statuses match.
                    queueInfoDao().queryBuilder()
                        .where(QueueInfoDao.Properties.ShopId.eq(shopId))
                        .whereOr(
                            QueueInfoDao.Properties.Status.eq(5),
                            QueueInfoDao.Properties.Status.eq(8),
                            QueueInfoDao.Properties.Status.eq(6)
                        ).orderDesc(QueueInfoDao.Properties.UpdateTime)
                        .limit(100).list()
                } else {
                    // The period's table list drives both the in-memory history and the TableType
                    // IN filter below.
                    val tableTypeList = TableDataService.getInstance().getTableListByPeriod(tablePeriod, 1)
                    allQueueInfo = QueueDataService.getInstance().getHistoryQueueList(tableTypeList)
                    val tableTypes = ArrayList<Int>()
                    for (i in tableTypeList.indices) {
                        tableTypes.add(tableTypeList[i].type)
                    }
                    queueInfoDao().queryBuilder()
                        .where(QueueInfoDao.Properties.ShopId.eq(shopId))
                        .where(QueueInfoDao.Properties.TableType.`in`(tableTypes))
                        .whereOr(
                            QueueInfoDao.Properties.Status.eq(5),
                            QueueInfoDao.Properties.Status.eq(8),
                            QueueInfoDao.Properties.Status.eq(6)
                        ).orderDesc(QueueInfoDao.Properties.UpdateTime)
                        .limit(100).list()
                }
                // A stored row is added only when queryQueueInfo finds nothing for its
                // orderViewId, so a ticket already in the service's history list is not shown
                // twice.
                result?.forEach {
                    if (QueueDataService.getInstance().queryQueueInfo(it.orderViewId) == null) {
                        allQueueInfo.add(it)
                    }
                }
                subscriber.onNext(allQueueInfo)
            }
        }).subscribeOn(SingleBackService.singleThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MutableList<QueueInfo>> {
                // Failures are only logged, and the list on screen stays as it was.
                override fun onError(e: Throwable?) {
                    e?.run {
                        sendNovaCodeLog(QueueHistoryFragment::class.java,"processData",e)
                    } ?:kotlin.run {
                        sendNovaCodeLog(QueueHistoryFragment::class.java,"processData onError")
                    }
                }

                override fun onNext(t: MutableList<QueueInfo>?) {
                    t?.let {
                        // The list is cleared before filling so that repeated loads replace the
                        // rows instead of stacking them.
                        queueData.clear()
                        queueData.addAll(it)
                        if(::adapter.isInitialized){
                            adapter.setData(queueData)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onCompleted() {
                }

            })
    }

    protected open fun initView() {
        val historyRecyclerView = requireView().findViewById<RecyclerView>(R.id.historyRecyclerView)
        historyRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The first lambda handles revoke; the trailing lambda handles the dining action.
        adapter = QueueHistoryAdapter(queueData, {
            if (it is QueueInfo) {
                writeToLogan("log_tag_num_operation", "历史订单-撤销：$it")
                onCallCancel(it)
            }
        }) {
            if (it is QueueInfo) {
                writeToLogan("log_tag_num_operation", "历史订单-就餐：$it")
                // The status is set to 5 at once, while repastQueue and the promotion print wait
                // on IdleHandler.
                it.status = 5
                IdleHandler.handle {
                    QueueServiceManager.getInstance().repastQueue(it)
                    callPromotionPrint(this, it, printCallback)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.historyRecyclerView).adapter = adapter
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads each time the page becomes visible, but only after initView has run.
        if (isVisibleToUser && ::adapter.isInitialized) {
            LogView(this, "c_order_b_kw9bqz5c", "b_order_b_1hcn6f7n_mv")
            processData()
        }
    }
    protected open fun onCallCancel(data: QueueInfo) {
        LogClick(this, "c_order_b_kw9bqz5c", "b_order_b_d0ocaobc_mc")
        // A limit of 0 or below turns off the skip-distance check.
        val limit = ShopConfigManager.getInstance().getConfigDetail().canDelayLimit
        val head = QueueDataService.getInstance().getQueueHead(data.tableType, data.highPriority)
        // Example: limit 3, head.num 20, data.num 15 gives 20 - 15 = 5, which is more than 3, so a
        // toast appears and nothing changes; reserve orders are never blocked by this check.
        if (head != null && limit > 0
            && head.num - data.num > limit && !data.reserveOrder) {
            HoraiToastUtil.showLong(activity, "已超过过号数量上限，不可撤销")
            return
        }
        // The row leaves the list before revokeQueue and is redrawn by the notify call at the end
        // of the method.
        adapter.data.remove(data)
        QueueServiceManager.getInstance().revokeQueue(data)
        if (!TextUtils.isEmpty(data.mealOrderId)) {
            // When the ticket has a linked meal order, the order is cancelled on the POS
            // connection. Once that stream completes, desk status is fetched again whatever the
            // result was.
            ConnectPosManager.getInstance().cancelTableOrder(data.mealOrderId)
                .doOnCompleted { DeskDataService.instance.getDeskStatus() }
                .subscribe(
                    { aBoolean ->
                        if (aBoolean == true) {
                            // The meal link is cleared only when the cancel reports true; errors
                            // go to EventHandler and leave it in place.
                            data.mealOrderId = ""
                            data.mealTableName = ""
                        }
                    },
                    { e -> EventHandler.handleError(e) }
                )
        }
        adapter.notifyDataSetChanged()
    }
    /**
     * Only success and failure give feedback, each as a short toast; the other callbacks do
     * nothing.
     */
    private val printCallback = object : IHoraiPrintCallback {

        override fun onPrePrint(currentTime: Long) {

        }

        override fun onPrintSuccess(currentTime: Long) {
            HoraiToastUtil.showShort(activity, "优惠打印成功")
        }

        override fun onPrintFail(currentTime: Long, e: HoraiPrinterException) {
            HoraiToastUtil.showShort(activity, "优惠打印失败")
        }

        override fun onPrintLog(currentTime: Long, log: String) {
        }

        override fun onPrintFinished(currentTime: Long) {
        }
    }
}
