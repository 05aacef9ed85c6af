/*
 * Builds the queue screen's popup menu: it creates a QueuePopupMenuNew, adds QueueMenuView rows in
 * a fixed order and returns it without showing it. The VIP row appears only when isOpenVip() is
 * true, and the customer self-service number row only when the account is not in free-login mode;
 * the other five rows are always added. Each row's click handler logs a click event, carries out
 * its action (starting a route, opening a dialog or web page, or toggling a secondary-screen
 * presentation) and dismisses the menu. Rows that show a red dot override a refresh hook that
 * reads one RedPointManager entry.
 */
@file:JvmName("QueueMenuBuilderKt")

package com.dianping.horai.base.utils

import android.content.Intent
import android.view.View

import com.dianping.edmobile.base.debug.DebugManager
import com.dianping.horai.activity.BaseHoraiQueueActivity
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.redpoint.RedPointManager
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.web.HoraiWebActivity
import com.dianping.horai.fragment.PrintStatisticsDialogFragment
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.login.SilentLoginManger
import com.dianping.horai.view.ChooseSelfTakeScreenDialog
import com.dianping.horai.view.QueueMenuView
import com.dianping.horai.view.QueuePopupMenuNew

fun buildQueueMenu(activity: BaseHoraiQueueActivity, pageId: String): QueuePopupMenuNew {
    val queuePopupMenu = QueuePopupMenuNew(activity)
    // Called on the fresh menu before any row is added.
    queuePopupMenu.reset()

    if (isOpenVip()) {
        val vipItem = object : QueueMenuView(activity) {
            override fun refreshPointNew() {
                val newPoint = RedPointManager.instance
                        .getRedPoint(RedPointManager.instance.VIP_SHOP_RP)
                // The dot shows only when the VIP_SHOP_RP entry exists and reports showRedPoint().
                // INVISIBLE keeps the dot's layout space, so the row does not shift when the dot
                // toggles.
                if (newPoint != null && newPoint.showRedPoint()) {
                    redPointNewView.visibility = View.VISIBLE
                } else {
                    redPointNewView.visibility = View.INVISIBLE
                }
            }
        }
        vipItem.setValue("VIP免排队")
        vipItem.setOnClickListener {
            LogClick(activity, "null", "b_order_b_3f1cqxhs_mc")
            // setHasClickedVip zeroes the VIP red point count and saves the click. The refresh
            // right after it makes the dot reflect the cleared count before the route starts.
            setHasClickedVip()
            vipItem.refreshPointNew()
            activity.startActivity("verifycoupon")
            queuePopupMenu.dismiss()
        }
        queuePopupMenu.addView(vipItem)
    }

    if (!HoraiAccountManager.getInstance().isFreeLogin) {
        // 顾客自助取号
        val subScreenItem = QueueMenuView(activity)
        // The label follows the presentation state. A null presentation or one that is not showing
        // offers to open the feature, and a showing one offers to close it.
        val sps = activity.userSelfTakeNumberPresentation
        if (sps == null) {
            subScreenItem.setValue("顾客自助取号")
        } else if (sps.isShowing) {
            subScreenItem.setValue("关闭顾客自助取号")
        } else {
            subScreenItem.setValue("顾客自助取号")
        }
        subScreenItem.setOnClickListener {
            LogClick(activity, "null", "b_order_b_tk6t066o_mc")

            // Ignores clicks that arrive while the activity is finishing, since both branches
            // start activities or dialogs from it.
            if (activity.isFinishing) {
                return@setOnClickListener
            }

            // With no presentation object, self-service numbering can only open on the main screen
            // through the "usertakenum" route.
            if (activity.userSelfTakeNumberPresentation == null) {
                activity.startActivity("usertakenum")
                queuePopupMenu.dismiss()
            } else {
                val pg = activity.userSelfTakeNumberPresentation
                // A presentation that is showing is closed, and the label on this same row
                // switches back to the open text.
                if (pg?.isShowing == true) {
                    pg.dismiss()
                    subScreenItem.setValue("顾客自助取号")
                    queuePopupMenu.dismiss()
                } else {
                    activity.userSelfTakeNumberPresentation?.let {
                        // A presentation that is not showing lets the user choose a screen. The
                        // main choice starts the route, and the second choice shows the
                        // presentation and flips the label to the close text.
                        ChooseSelfTakeScreenDialog(activity, object : ChooseSelfTakeScreenDialog.Callback {
                            override fun onMainSelected() {
                                activity.startActivity("usertakenum")

                            }

                            override fun onSecondSelected() {
                                if (activity.isFinishing) {
                                    return
                                }

                                // 在第二块屏上显示自助取号
                                val pg2 = activity.userSelfTakeNumberPresentation
                                pg2?.show()
                                subScreenItem.setValue("关闭顾客自助取号")
                            }
                        }).show()
                    }

                    // The menu is dismissed at once, before the user picks a screen in the dialog.
                    queuePopupMenu.dismiss()
                }
            }
        }
        queuePopupMenu.addView(subScreenItem)
    }

    val resetItem = QueueMenuView(activity)
    resetItem.setValue("归零排号")
    resetItem.setOnClickListener {
        LogClick(activity, "null", "b_order_b_jvxf4o85_mc")

        LogClick(activity, pageId, "reset_click")
        // Resetting is refused with a toast while queue numbers remain. No dialog is shown in that
        // case.
        if (!QueueDataService.getInstance().checkCanReset()) {
            activity.shortToast("当前仍有排队号，无法归零")
        } else {
            val dialog = CommonDialog(activity)
            dialog.setTitle("归零排号")
            dialog.setContent("归零后，排队号将从 01 开始，是否归零 ？")
            // Only the confirm button resets the queue. It then toasts, logs the event and closes
            // the dialog.
            dialog.setConfirmButton("归零") {
                QueueDataService.getInstance().resetQueue()
                activity.shortToast("归零成功")
                sendNovaCodeLog(QueueMenuView::class.java,
                        "resetQueue",
                        "confirmRestQueue")
                dialog.dismiss()
            }
            dialog.setCancelButton("取消") { dialog.dismiss() }
            // A failure to show the dialog is only printed, so the click handler still reaches the
            // menu dismissal.
            try {
                dialog.show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Runs in both the refused and the dialog branch.
        queuePopupMenu.dismiss()
    }

    queuePopupMenu.addView(resetItem)


    val printItem = QueueMenuView(activity)
    printItem.setValue("打印数据")
    printItem.setOnClickListener {
        LogClick(activity, "null", "b_order_b_mmurgkth_mc")

        LogClick(activity, pageId,
                "print_data_click")
        val dialog = PrintStatisticsDialogFragment()
        dialog.show(activity.supportFragmentManager, "printStatisticsDialog")
        queuePopupMenu.dismiss()
    }
    queuePopupMenu.addView(printItem)


    val horaiStatistics = QueueMenuView(activity)
    horaiStatistics.setValue("营业统计")
    horaiStatistics.setOnClickListener {
        LogClick(activity, "null", "b_order_b_nq96azx9_mc")

        LogClick(activity, pageId,
                "horai_statistics_click")

        // Free-login accounts open statistics through a screen-config route. Other accounts get a
        // web page in HoraiWebActivity.
        if (HoraiAccountManager.getInstance().isFreeLogin) {
            activity.startActivity(getScreenConfig().statisticsSchema())
        } else {
            val intent = Intent(activity, HoraiWebActivity::class.java)
            // The debug network flag picks the test host over the production one. A silent login
            // adds its token to the query. Every variant carries shopId and channel.
            if (DebugManager.isIsNetDebug()) {
                if (SilentLoginManger.isSilentLogined()) {
                    intent.putExtra("url", "http://test.shop-portal.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1&shopId=" + getShopId() + "&silentToken=" + SilentLoginManger.getToken() + "&channel=" + getChannel(activity))
                } else {
                    intent.putExtra("url", "http://test.shop-portal.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1&shopId=" + getShopId() + "&channel=" + getChannel(activity))
                }
            } else {
                if (SilentLoginManger.isSilentLogined()) {
                    intent.putExtra("url", "https://shop-portal.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1&shopId=" + getShopId() + "&silentToken=" + SilentLoginManger.getToken() + "&channel=" + getChannel(activity))
                } else {
                    intent.putExtra("url", "https://shop-portal.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1&shopId=" + getShopId() + "&channel=" + getChannel(activity))
                }

            }
            // The web activity reads the page title from this extra.
            intent.putExtra("titleName", "营业统计")
            activity.startActivity(intent)
        }
        // The view event is logged for both the route and the web-page branch.
        LogView(HoraiWebActivity::class.java, "horai_statistics")
        queuePopupMenu.dismiss()
    }
    queuePopupMenu.addView(horaiStatistics)

    val notifiationItem = object : QueueMenuView(activity) {
        // This row's dot follows the MESSAGE_NEW entry, using the same visible/invisible rule as
        // the VIP row.
        override fun refreshPoint() {
            val newPoint = RedPointManager.instance
                    .getRedPoint(RedPointManager.instance.MESSAGE_NEW)
            if (newPoint != null && newPoint.showRedPoint()) {
                redPointView.visibility = View.VISIBLE
            } else {
                redPointView.visibility = View.INVISIBLE
            }
        }

    }
    notifiationItem.setValue("通知中心")
    notifiationItem.setOnClickListener {
        LogClick(activity, "null", "b_order_b_lg2oai7l_mc")

        activity.startActivity(getScreenConfig().messageListSchema())
        queuePopupMenu.dismiss()
    }
    queuePopupMenu.addView(notifiationItem)

    // 设置项的红点跟随弹窗红点
    val setting: QueueMenuView = object : QueueMenuView(activity) {
        override fun refreshPoint() {
            val redPoint = RedPointManager.instance
                    .getRedPoint(RedPointManager.instance.POPUP_WINDOW_RP)

            if (redPoint != null && redPoint.showRedPoint()) {
                redPointView.visibility = View.VISIBLE
            } else {
                redPointView.visibility = View.INVISIBLE
            }
        }
    }
    setting.setValue("设置")

    setting.setOnClickListener {
        LogClick(activity, "null", "b_order_b_iktlcc9d_mc")

        val screenConfig = getScreenConfig()
        // The settings screen is reached through a route taken from the current screen config.
        activity.startActivity(screenConfig.QueueSettingSchema())
        queuePopupMenu.dismiss()
    }
    queuePopupMenu.addView(setting)

    // The menu is returned unshown. The caller decides where to display it.
    return queuePopupMenu
}
