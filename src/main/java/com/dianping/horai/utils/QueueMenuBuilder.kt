/*
 * Builds the queue page's popup menu: it calls reset() on a new QueuePopupMenuNew, then adds
 * QueueMenuView rows in the order they appear on screen. Two rows depend on state. The VIP row
 * appears only when the stored per-shop flag from isOpenVip() is true. The self-service ticket row
 * appears only when the app is not in free-login mode. Each click handler opens a page, dialog or
 * fragment and then calls the menu's dismiss(). Rows that show a red dot override a refresh method
 * that sets the dot from RedPointManager state.
 */
package com.dianping.horai.utils

import android.content.Intent
import android.view.View
import com.dianping.edmobile.base.debug.DebugManager
import com.dianping.horai.activity.BaseHoraiQueueActivity
import com.dianping.horai.base.web.HoraiWebActivity
import com.dianping.horai.dataservice.QueueDataService
import com.dianping.horai.fragment.PrintStatisticsDialogFragment
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.manager.redpoint.RedPointManager
import com.dianping.horai.view.CommonDialog
import com.dianping.horai.view.QueueMenuView
import com.dianping.horai.view.QueuePopupMenuNew
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.fragment.shortToast
import com.dianping.horai.fragment.startActivity

/**
 * 构建菜单弹窗
 */
fun buildQueueMenu(activity: BaseHoraiQueueActivity, pageId: String): QueuePopupMenuNew {
    val menu = QueuePopupMenuNew(activity).apply {
        // Called before any addView, so every row below is added after the reset.
        reset()

        // VIP免排队
        if (isOpenVip()) {
            // Anonymous subclass whose refreshPointNew shows redPointNewView only when the
            // VIP_SHOP_RP point exists and showRedPoint() is true. INVISIBLE keeps the dot's
            // layout space, unlike GONE.
            val vipItem = object : QueueMenuView(activity) {
                override fun refreshPointNew() {
                    val RPD = RedPointManager.getRedPoint(RedPointManager.VIP_SHOP_RP)
                    if (RPD != null && RPD.showRedPoint()) {
                        redPointNewView.visibility = View.VISIBLE
                    } else {
                        redPointNewView.visibility = View.INVISIBLE
                    }
                }
            }
            vipItem.setValue("VIP免排队")
            vipItem.setOnClickListener {
                // Sets the VIP point count to 0 and saves the clicked flag, so the refresh that
                // follows runs against the cleared count.
                setHasClickedVip()
                vipItem.refreshPointNew()
                startActivity(activity,"verifycoupon")
                dismiss()
            }
            addView(vipItem)
        }

        // 顾客自助取号
        val mIsFreeLogin = HoraiInitApp.getInstance().isFreeLogin
        // In free-login mode the customer self-service row is never added.
        if (!mIsFreeLogin) {
            val qTake = QueueMenuView(activity).apply {
                setValue("顾客自助取号")
                setOnClickListener {
                    startActivity(activity,"usertakenum")
                    dismiss()
                }
            }
            addView(qTake)
        }

        // 归零排号
        addView(QueueMenuView(activity).apply {
            setValue("归零排号")
            setOnClickListener {
                LogClick(activity, pageId, "reset_click")
                // If the data service refuses a reset, only a toast is shown and no confirmation
                // dialog opens.
                if (!QueueDataService.getInstance().checkCanReset()) {
                    shortToast(activity, "当前仍有排队号，无法归零")
                } else {
                    val dialog = CommonDialog(activity)
                    dialog.setTitle("归零排号")
                    dialog.setContent("归零后，排队号将从 01 开始，是否归零 ？")
                    // Confirming resets the queue, shows a toast, sends the log and closes the
                    // dialog. Cancelling only closes it.
                    dialog.setConfirmButton("归零") {
                        QueueDataService.getInstance().resetQueue()
                        shortToast(activity, "归零成功")

                        sendNovaCodeLog(QueueMenuView::class.java, "resetQueue", "confirmRestQueue")

                        dialog.dismiss()
                    }
                    dialog.setCancelButton("取消") {
                        dialog.dismiss()
                    }

                    // An exception from show() is printed, not rethrown, so the click handler
                    // still reaches dismiss().
                    try {
                        dialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Runs on both branches right after the dialog is shown. The menu closes without
                // waiting for the user's choice.
                dismiss()
            }
        })

        // 打印数据
        addView(QueueMenuView(activity).apply {
            setValue("打印数据")
            setOnClickListener {
                LogClick(activity, pageId, "print_data_click")
                val printStatisticsFragment = PrintStatisticsDialogFragment()
                printStatisticsFragment.show(activity.supportFragmentManager, "printStatisticsDialog")
                dismiss()

            }
        })

        // 营业统计
        addView(QueueMenuView(activity).apply {
            setValue("营业统计")
            setOnClickListener {
                LogClick(activity, pageId, "horai_statistics_click")
                // Free-logged sessions open the statistics schema. Every other session opens
                // HoraiWebActivity with a built URL.
                if(FreeLoginManager.isFreeLogged()){
                    startActivity(activity,screenConfig.statisticsSchema())
                }else {
                    val intent = Intent(activity, HoraiWebActivity::class.java)
                    val url: String
                    // The URL depends on two checks. The debug-network flag picks the host, and an
                    // existing silent token adds a silentToken parameter from getToken(). shopId
                    // is always included, so four URLs are possible.
                    if (DebugManager.isIsNetDebug()) {
                        if (SilentLoginManger.isSilentLogined()) {
                            url = "https://test.merchant-portal.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1&shopId=${getShopId()}&silentToken=${SilentLoginManger.getToken()}"
                        } else {
                            url = "https://test.merchant-portal.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1&shopId=${getShopId()}"
                        }
                    } else {
                        if (SilentLoginManger.isSilentLogined()) {
                            url = "https://merchant-portal.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1&shopId=${getShopId()}&silentToken=${SilentLoginManger.getToken()}"
                        } else {
                            url = "https://merchant-portal.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1&shopId=${getShopId()}"
                        }
                    }
                    intent.putExtra("url", url)
                    intent.putExtra("titleName", "营业统计")
                    activity.startActivity(intent)
                }
                // The view log and dismiss() run after either branch.
                LogView(HoraiWebActivity::class.java, "horai_statistics")
                dismiss()

            }
        })

        // 通知中心
        addView(object : QueueMenuView(activity) {
            // Overrides refreshPoint, not refreshPointNew, and drives redPointView from the
            // MESSAGE_NEW point.
            override fun refreshPoint() {
                val rpd = RedPointManager.getRedPoint(RedPointManager.MESSAGE_NEW)
                if (rpd != null && rpd.showRedPoint()) {
                    redPointView.visibility = View.VISIBLE
                } else {
                    redPointView.visibility = View.INVISIBLE
                }
            }
        }.apply {
            setValue("通知中心")
            setOnClickListener {
                startActivity(activity,screenConfig.messageListSchema())
                dismiss()
            }
        })

        // 设置
        addView(object : QueueMenuView(activity) {
            // Same red-dot rule as the notification row, keyed on POPUP_WINDOW_RP.
            override fun refreshPoint() {
                val rpd = RedPointManager.getRedPoint(RedPointManager.POPUP_WINDOW_RP)
                if (rpd != null && rpd.showRedPoint()) {
                    redPointView.visibility = View.VISIBLE
                } else {
                    redPointView.visibility = View.INVISIBLE
                }
            }
        }.apply {
            setValue("设置")
            setOnClickListener {
                startActivity(activity,screenConfig.QueueSettingSchema())
                dismiss()
            }
        })
    }
    return menu
}
