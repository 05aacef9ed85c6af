/*
 * Computes and shows queue statistics for the current shop over a range that always ends at the
 * close of yesterday: yesterday alone, the week so far or the month so far, picked by tab index.
 * initView wires the list and the tabs and runs update(0), and each tab selection logs an
 * analytics event and calls update with that position. update sets startTime and endTime first,
 * and the date label, summary counts and per-table-type rows all read those two fields, so the
 * range step must come first. Rows go into the shared data list, which the adapter also holds.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.horai.R
import com.dianping.horai.adapter.StatisticsTableAdapter
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.model.QueueInfoDao
import com.dianping.horai.base.model.StatisticsTableData
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.queueInfoDao
import com.dianping.horai.base.utils.screenConfig
import com.dianping.horai.base.utils.shopId
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.login.commonLogin
import com.dianping.horai.view.CustomDividerItemDecoration
import com.dianping.horai.view.PicTipDialog
import com.meituan.android.common.statistics.Statistics
import kotlinx.android.synthetic.main.fragment_statistics.*
import java.text.SimpleDateFormat
import java.util.Calendar

class StatisticsFragment: Fragment() {

    /**
     * Assigned in initView before the first update call; updateTable uses it, so an earlier update
     * would throw an uninitialized-property error.
     */
    lateinit var adapter: StatisticsTableAdapter

    /**
     * Range bounds in epoch milliseconds, rewritten by updateRange; both hold construction time
     * until the first update.
     */
    private var startTime = currentTimeMillis()

    private var endTime = currentTimeMillis()

    /**
     * Cleared and refilled by updateTable, and it is the same list instance passed to the adapter.
     */
    val data: MutableList<Any> = mutableListOf<Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_statistics,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {

        table.layoutManager = LinearLayoutManager(context)
        adapter = StatisticsTableAdapter(data)
        table.addItemDecoration(CustomDividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        table.adapter = adapter
        // Fills the view with the position-0 range at once; the listener below reacts only to
        // later selections.
        update(0)


        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position){
                    0 -> Statistics.getChannel().writeModelView("queue_statistics", "queue_statistics_day_btn", mutableMapOf<String,Any?>())
                    1 -> Statistics.getChannel().writeModelView("queue_statistics", "queue_statistics_week_btn", mutableMapOf<String,Any?>())
                    2 -> Statistics.getChannel().writeModelView("queue_statistics", "queue_statistics_month_btn", mutableMapOf<String,Any?>())
                }
                // A null tab passes null, which matches no branch in updateRange, so startTime
                // keeps its previous value while endTime still moves to yesterday's close.
                update(tab?.position)
            }

        })

        onlineTips.setOnClickListener {
            Statistics.getChannel().writeModelView("queue_statistics", "queue_statistics_topinfo_btn", mutableMapOf<String,Any?>())
            CommonDialog(context!!).apply {
                setTitle("提示")
                setContent("指通过美团、点评在线取号的订单量")
                setIgnoreButton("知道了",{
                    dismiss()
                })
                show()
            }
        }

        loginBtn.setOnClickListener {
            commonLogin(context!!,screenConfig.QueueSchema())
        }

        trendTips.setOnClickListener {
            Statistics.getChannel().writeModelView("queue_statistics", "queue_statistics_footinfo_btn", mutableMapOf<String,Any?>())
            PicTipDialog(
                context!!,
                R.style.TrainsparentDialog,
                R.drawable.trend_tip, "").show()
        }
    }

    private fun update(position: Int?) {
        updateRange(position)
        updateDate()
        updateSurvey()
        updateTable()
    }

    private fun updateRange(position: Int?) {
        val calendar = Calendar.getInstance()
        // With Monday first, the week branch lands on the Monday of yesterday's week: if today is
        // Wednesday the range runs Monday 00:00 to Tuesday 23:59:59; if today is Monday it covers
        // the whole previous Monday to Sunday.
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.add(Calendar.DATE, -1)

        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 0)
        endTime = calendar.timeInMillis
        when(position){
            0 -> {
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                startTime = calendar.timeInMillis
            }
            1 -> {
                calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                startTime = calendar.timeInMillis
            }
            2 -> {
                // First day of yesterday's month, so on the 1st the range covers the entire
                // previous month.
                calendar.set(Calendar.DAY_OF_MONTH,1)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                startTime = calendar.timeInMillis
            }
        }


        Log.e("time_test", "$startTime|$endTime")
    }

    private fun updateDate() {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // The day range spans 86,399,000 ms, just under 86,400,000, so it shows one date; a week
        // or month range that covers only yesterday (today is Tuesday or the 2nd) also shows one
        // date.
        if (endTime - startTime < 24*3600*1000){
            dateDuration.text = "统计时间：${sdf.format(startTime)}"
        } else {
            dateDuration.text = "统计时间：${sdf.format(startTime)}～${sdf.format(endTime)}"
        }
    }

    private fun updateSurvey() {
        // Both bounds are exclusive, so a record added exactly at startTime or at 23:59:59.000 is
        // not counted.
        totalCount.text = queueInfoDao().queryBuilder().where(
            QueueInfoDao.Properties.ShopId.eq(shopId),
            QueueInfoDao.Properties.AddTime.gt(startTime),
            QueueInfoDao.Properties.AddTime.lt(endTime)).count().toString()

        onlineCount.text = "0"

        // Same shop and range filter as the total, limited to records whose status equals 5.
        repastCount.text = queueInfoDao().queryBuilder().where(
            QueueInfoDao.Properties.ShopId.eq(shopId),
            QueueInfoDao.Properties.AddTime.gt(startTime),
            QueueInfoDao.Properties.AddTime.lt(endTime),
            QueueInfoDao.Properties.Status.eq(5)).count().toString()
    }

    private fun updateTable() {
        data.clear()
        val tableDataService: TableDataService = TableDataService.getInstance()
        for (typeInfo: TableTypeInfo in tableDataService.getAvailableTableList()){
            //所有取号数量
            val allCount: Int = queueInfoDao().queryBuilder().where(
                QueueInfoDao.Properties.ShopId.eq(shopId),
                QueueInfoDao.Properties.AddTime.gt(startTime),
                QueueInfoDao.Properties.AddTime.lt(endTime),
                QueueInfoDao.Properties.TableType.eq(typeInfo.type)).count().toInt()
            // A type with no records in the range is skipped only when its status is 0; other
            // types still get a row of zeros.
            if (allCount == 0 && typeInfo.status == 0) continue

            //进餐成功订单
            val list = queueInfoDao().queryBuilder().where(
                QueueInfoDao.Properties.AddTime.gt(startTime),
                QueueInfoDao.Properties.ShopId.eq(shopId),
                QueueInfoDao.Properties.AddTime.lt(endTime),
                QueueInfoDao.Properties.Status.eq(5),
                QueueInfoDao.Properties.TableType.eq(typeInfo.type)).list()

            //转化率
            val scale = if (allCount == 0) 0 else list.size * 100 / allCount

            //平均等位时间
            var duration = 0L
            for (queueInfo in list) {
                duration += queueInfo.mealTime - queueInfo.addTime
            }
            // Waits are cut to whole minutes before dividing by the count: waits of 600,000 and
            // 1,200,000 ms sum to 1800 s, 30 min, then 15.
            duration = if (list.size == 0) 0 else duration / 1000 / 60 / list.size

            // The rate is integer percent, so 3 of 8 gives 300 / 8 = 37, and 0 when allCount is 0.
            data.add(StatisticsTableData(typeInfo.tableName, allCount, list.size, scale, duration.toInt()))
        }

        adapter.setData(data)
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // Removed while the synthetic tab view is still reachable, so no selection callback runs
        // update after the views are gone.
        tab.clearOnTabSelectedListeners()
        super.onDestroyView()
    }
}
