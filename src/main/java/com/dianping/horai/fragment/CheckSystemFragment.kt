/*
 * Builds a diagnostics screen with four buttons: two open printer and network check pages as
 * sub-settings, one clears cached statistics and old uploaded queue records, and one passes the
 * current day's log to Logan under a generated name. All handlers are attached in
 * onActivityCreated because each button is found through requireView(), which needs the inflated
 * view from onBaseCreateView.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.model.QueueInfoDao
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.queueInfoDao
import com.dianping.horai.base.utils.startSubSettingActivity
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.meituan.android.common.statistics.cache.DBCacheHandler
import com.dianping.networklog.Logan

class CheckSystemFragment : HoraiBaseFragment() {
    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_check_system_state_layout, container, false)
    }

    override fun initActionBar() {
        addActionBar("问题诊断")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<View>(R.id.startCheckBtn).setOnClickListener {
            // activity is null once the fragment is detached, and the click then does nothing.
            activity?.let {
                it.startSubSettingActivity(CheckPrinterInfoFragment::class.java)
            }
        }
        requireView().findViewById<View>(R.id.startCheckNetworkBtn).setOnClickListener {
            activity?.let {
                it.startSubSettingActivity(CheckNetworkInfoFragment::class.java)
            }
        }
        requireView().findViewById<View>(R.id.clearCacheBtn).setOnClickListener {
            // The dialog is shown on the main thread before the database work is handed to the
            // background service.
            showProgressDialog("清除中...")
            // Both deletes run inside one Runnable on SingleBackService, so the statistics table
            // is cleared before the queue records are pruned.
            SingleBackService.getInstance().handleEvent(Runnable {
                val helper = DBCacheHandler.getInstance(app())
                DBCacheHandler.clearTable(helper.writableDatabase)
                val now = currentTimeMillis()
                // uploaded records older than two days are deleted
                val from = now - 172800000L
                // Deletes only this shop's rows that have IsUpdate 1, Available 1 and AddTime
                // before the cutoff. For example, now 1,000,000,000,000 gives a cutoff of
                // 999,827,200,000. greenDAO deletes them without detaching entities from its
                // identity scope.
                queueInfoDao()
                        .queryBuilder().where(QueueInfoDao.Properties.ShopId.eq(getShopId()),
                                QueueInfoDao.Properties.IsUpdate.eq(1), QueueInfoDao.Properties.Available.eq(1),
                                QueueInfoDao.Properties.AddTime.lt(from)).buildDelete().executeDeleteWithoutDetachingEntities()
            })
            // The dialog closes on a fixed 2000 ms delay posted to the button, whether or not the
            // background delete has finished.
            requireView().findViewById<View>(R.id.clearCacheBtn).postDelayed({ dismissProgressDialog() }, 2000)
        }
        requireView().findViewById<View>(R.id.updateLogBtn).setOnClickListener {
            // The name joins the shop id, the current millis and a _user suffix. For example, shop
            // 42 at 1700000000000 gives 42_1700000000000_user. The toast is shown right after this
            // call returns.
            Logan.s(arrayOf(DateUtils.getCurrentDate()), "${getShopId()}_${currentTimeMillis()}_user")
            HoraiToastUtil.showLong(activity, "上传成功，感谢反馈")
        }
    }
}
