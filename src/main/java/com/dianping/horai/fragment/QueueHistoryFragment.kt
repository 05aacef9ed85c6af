/*
 * Shows a shop's finished queue entries in a RecyclerView and lets the user revoke one or re-seat
 * it and print a promotion. processData builds the list on a background thread. It takes
 * QueueDataService's history list, either for all tables or only for the table types of the chosen
 * period. It then appends up to 100 database rows with status 5, 8 or 6 that QueueDataService does
 * not already hold, and hands the result to the adapter on the main thread. The period comes from
 * the "select_period" argument set by newInstance, and is read before initView and processData
 * run.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.adapter.QueueHistoryAdapter
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.QueueInfoDao
import com.dianping.horai.base.utils.IdleHandler
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.queueInfoDao
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.printer.HoraiPrinterException
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.callPromotionPrint
import com.dianping.horai.desk.DeskDataService
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.QueueServiceManager
import com.dianping.horai.nextmodule.connect.ConnectPosManager
import com.dianping.horai.nextmodule.connect.EventHandler

import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers

open class QueueHistoryFragment : HoraiBaseQueueFragment() {
    /**
     * 0 means no table filter; any other value limits both sources to the table types that
     * getTableListByPeriod returns for it.
     */
    var tablePeriod = 0
    lateinit var adapter: QueueHistoryAdapter
    /**
     * Replaced with the service's history list on each processData run, then extended with the
     * database rows.
     */
    open var allQueueInfo: MutableList<QueueInfo> = mutableListOf()
    /**
     * The adapter is built on this list, and onNext refills it in place, so the adapter and
     * fragment always share one list object.
     */
    val queueData = ArrayList<Any>()

    /**
     * Only success and failure give feedback, as a short toast; the other callbacks do nothing.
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

    override fun initActionBar(){

    }

    override fun onBaseCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_queue_history, container, false)
    }

    override fun onBaseViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onBaseViewCreated(view, savedInstanceState)
        // A missing argument falls back to 0, so all tables are shown.
        tablePeriod = arguments?.getInt("select_period") ?: 0
        // initView must come first, because onNext only updates the adapter once it is
        // initialized; otherwise the first result would be dropped.
        initView()
        processData()
        LogView(this, "horai_history")
    }

    override fun notifyQueue() {
        // The isInitialized check keeps this from throwing before initView has assigned the
        // adapter.
        if (this::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // A visibility hint that comes before the view exists is skipped, and
            // onBaseViewCreated does the first load instead.
            if (this::adapter.isInitialized) {
                LogView(this, "c_order_b_kw9bqz5c", "b_order_b_1hcn6f7n_mv")
                processData()
            }
        }

    }
    protected open fun processData() {
        Observable.create<MutableList<QueueInfo>> { subscriber ->
            var list: List<QueueInfo>? = null
            // For example, period 0 queries every table type, while period 2 adds a TableType IN
            // clause built from that period's tables.
            if (tablePeriod == 0) {
                allQueueInfo = QueueDataService.getInstance().historyQueueList
                list = queueInfoDao().queryBuilder().where(QueueInfoDao.Properties.ShopId.eq(getShopId()))
                        .whereOr(
                                QueueInfoDao.Properties.Status.eq(5),
                                QueueInfoDao.Properties.Status.eq(8),
                                QueueInfoDao.Properties.Status.eq(6)
                        )
                        .orderDesc(QueueInfoDao.Properties.UpdateTime)
                        .limit(100).list() as List<QueueInfo>
            } else {
                val tabelTypeInfos = TableDataService.getInstance().getTableListByPeriod(tablePeriod, 1)
                allQueueInfo = QueueDataService.getInstance().getHistoryQueueList(tabelTypeInfos)
                val tabelTypes = ArrayList<Int>()
                // Collects the int type of each table for the IN clause below.
                for (i in 0 until tabelTypeInfos.size) {
                    tabelTypes.add(tabelTypeInfos[i].type)
                }
                list = queueInfoDao().queryBuilder().where(QueueInfoDao.Properties.ShopId.eq(getShopId()))
                        .where(QueueInfoDao.Properties.TableType.`in`(tabelTypes))
                        .whereOr(
                                QueueInfoDao.Properties.Status.eq(5),
                                QueueInfoDao.Properties.Status.eq(8),
                                QueueInfoDao.Properties.Status.eq(6)
                        )
                        .orderDesc(QueueInfoDao.Properties.UpdateTime)
                        .limit(100).list() as List<QueueInfo>
            }
            if (list != null) {
                for (info in list) {
                    // Rows whose orderViewId QueueDataService already knows are skipped, so an
                    // entry is not listed twice. If 100 rows come back and 3 are known, 97 are
                    // appended.
                    if (QueueDataService.getInstance().queryQueueInfo(info.orderViewId) == null) {
                        allQueueInfo.add(info)
                    }
                }
            }
            // Only onNext is emitted and onCompleted is never called; an exception thrown in this
            // block reaches onError.
            subscriber.onNext(allQueueInfo)
        }
                .subscribeOn(SingleBackService.singleThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MutableList<QueueInfo>> {
                    override fun onNext(list: MutableList<QueueInfo>?) {
                        if (list != null) {
                            // Clearing and refilling keeps the adapter's reference to the list
                            // valid.
                            queueData.clear()
                            queueData.addAll(list)
                            if (this@QueueHistoryFragment::adapter.isInitialized) {
                                adapter.setData(queueData)
                                adapter.notifyDataSetChanged()
                            }
                        }

                    }

                    override fun onCompleted() {

                    }

                    // Errors are only logged, so the list keeps its previous contents.
                    override fun onError(e: Throwable?) {
                        if(e == null) {
                            sendNovaCodeLog(QueueHistoryFragment::class.java, "processData onError")
                        }else{
                            sendNovaCodeLog(QueueHistoryFragment::class.java, "processData", e)
                        }
                    }
                })
    }

    protected open fun initView() {
        val layoutmanager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        view!!.findViewById<RecyclerView>(R.id.historyRecyclerView).layoutManager = layoutmanager

        // The first callback revokes the clicked entry; the second re-seats it.
        adapter = QueueHistoryAdapter(queueData, {
            if (it is QueueInfo) {
                onCallCancel(it)
            }
        }, {
            if (it is QueueInfo) {
                // The status changes at once on the main thread, while repastQueue and the
                // promotion print wait for IdleHandler.
                it.status = 5
                IdleHandler.handle(Runnable{
                    QueueServiceManager.getInstance().repastQueue(it)
                    callPromotionPrint(this, it, printCallback)
                })
            }
        })
        view!!.findViewById<RecyclerView>(R.id.historyRecyclerView).adapter = adapter
    }

    protected open fun onCallCancel(data: QueueInfo) {
        LogClick(this, "c_order_b_kw9bqz5c", "b_order_b_d0ocaobc_mc")
        val configDetail = ShopConfigManager.getInstance().configDetail
        var canDelayLimit = configDetail.canDelayLimit
        var lastLineQueue = QueueDataService.getInstance().getQueueHead(data.tableType, data.highPriority)
        // Revoking is refused when the current head is too far past this entry. For example, head
        // 30, entry 22 and limit 5 give 8 > 5, so it is blocked. A limit of 0 or a null head
        // always allows it.
        if (lastLineQueue != null && canDelayLimit > 0 && lastLineQueue.num - data.num > canDelayLimit) {
            HoraiToastUtil.showLong(activity, "已超过过号数量上限，不可撤销")
        } else {
            // The row leaves the adapter's list before the service revokes it.
            adapter.data.remove(data)
            QueueServiceManager.getInstance().revokeQueue(data)
            if (!TextUtils.isEmpty(data.mealOrderId)) {
                // A linked meal order is cancelled asynchronously. On success the meal fields are
                // cleared, desk status is refreshed on completion, and errors go to EventHandler.
                ConnectPosManager.getInstance()
                        .cancelTableOrder(data.mealOrderId)
                        .doOnCompleted { DeskDataService.instance.getDeskStatus() }
                        .subscribe(
                                { success ->
                                    if (success) {
                                        data.mealOrderId = ""
                                        data.mealTableName = ""
                                    }
                                }
                        ) { throwable -> EventHandler.handleError(throwable) }
            }
            // This runs right away, without waiting for the meal-order cancel to finish.
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Stores the period under the same key that onBaseViewCreated reads.
         */
        fun newInstance(tablePeriod: Int): QueueHistoryFragment {
            val fragment = QueueHistoryFragment()
            val arguments = Bundle()
            arguments.putInt("select_period", tablePeriod)
            fragment.arguments = arguments
            return fragment
        }
    }
}
