/*
 * Runs the queue client screen. onCreate adds the client fragment on first creation, builds a
 * one-item settings menu, and registers with the table data service and EventBus. Both
 * registrations are released in onDestroy. EventBus events arrive on the main thread and reach the
 * take-number view only when it holds a current order view id. Table updates and onResume both
 * refresh that view, and Back asks for confirmation before ending the whole process.
 */
package com.dianping.horai.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.UpdateCreateQueueFail
import com.dianping.horai.base.constants.UpdateQueueEvent
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.dip2px
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.base.utils.sendNovaCodeLogI
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.R
import com.dianping.horai.fragment.QueueMainClientFragment
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.view.QueueMenuView
import com.dianping.horai.view.QueuePopupMenuNew
import com.dianping.horai.view.TakeNumView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.system.exitProcess

class QueueClientActivity : BaseHoraiActivity(), TableDataService.OnTableDataListener {
    lateinit var popupMenu: QueuePopupMenuNew
    lateinit var takeNumFragment: TakeNumView

    override fun pageName(): String {
        return "queue_client"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_queue_client)
        initActionBar(R.layout.actionbar_queue_client_layout)
        // Assigned before any handler runs. onResume, both EventBus handlers and onTableUpdate
        // read it, and reading a lateinit before this would throw.
        takeNumFragment = findViewById(R.id.takeNumContainer)
        // The client's queue: it finds the master, connects and mirrors its orders.
        if (savedInstanceState == null) {
            // Added only when savedInstanceState is null, because on recreation the fragment
            // manager restores the fragment itself and a second add would duplicate it.
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, QueueMainClientFragment()).commit()
        }
        popupMenu = buildQueueClientMenu(this)
        findViewById<TextView>(R.id.menuView).setOnClickListener {
            val actionBar = supportActionBar
            popupMenu.showAsDropDown(actionBar?.customView, dip2px(3f), 0)
        }
        // Keyed by this class, and onDestroy unregisters with the same key.
        TableDataService.getInstance().registerListener(javaClass, this)
        LogView(this, "c_order_b_ekqd2jrf")

        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        takeNumFragment.onResume()
    }

    fun buildQueueClientMenu(activity: Activity): QueuePopupMenuNew {
        val qpm = QueuePopupMenuNew(activity)
        qpm.reset()

        val settingsItem = QueueMenuView(activity)
        settingsItem.value = "设置"
        settingsItem.setOnClickListener {
            // Opens the settings screen taken from the screen config, then closes the menu.
            activity.startActivity(getScreenConfig().QueueSettingSchema())
            qpm.dismiss()
        }
        qpm.addView(settingsItem)

        return qpm
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateQueueEvent) {
        // Events can still arrive while the activity is finishing but before onDestroy unregisters
        // it, so they are dropped here.
        if (isFinishing) {
            return
        }
        val orderViewId = takeNumFragment.currentOrderViewId
        // An empty id means no order is being taken, so nothing is queried, and a null lookup
        // result is also ignored.
        if (orderViewId.isNotEmpty()) {
            QueueDataService.getInstance().queryQueueInfo(orderViewId)?.let {
                takeNumFragment.confirmQueueInfo(it)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateCreateQueueFail) {
        if (isFinishing) {
            return
        }
        val orderViewId = takeNumFragment.currentOrderViewId
        // Only a failure for the order currently shown is reported, so with current id A an event
        // for B is ignored.
        if (orderViewId.isNotEmpty() && orderViewId == event.orderViewId) {
            takeNumFragment.notifyQueueFail(event.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        TableDataService.getInstance().unRegisterListener(javaClass)
    }

    override fun onBackPressed() {
        val dialog = CommonDialog("提示", "退出后排队功能无法正常使用，是否退出？", this)
        dialog.setCancelButton("不退出") {
            dialog.dismiss()
        }
        dialog.setConfirmButton("确认退出") {
            dialog.dismiss()
            sendNovaCodeLogI(
                QueueClientActivity::class.java,
                "app_exit",
                QueueClientActivity::onBackPressed.name
            )
            finish()
            // exitProcess ends the whole app process with status 0, not just this screen.
            exitProcess(0)
        }
        dialog.show()
    }

    override fun onTableInit() {
    }

    override fun onTableUpdate() {
        // Each table change refreshes the take-number view the same way returning to this screen
        // does.
        takeNumFragment.onResume()
    }
}
