/*
 * Binds one queue order row of a RecyclerView. Subclasses supply getUIDao, which turns a
 * QueueMutilInfo into a HolderUIDao, and bindData then sets every part of the row from that object
 * and from shop, account, promotion and voice-player singletons. bindData first hides the shared
 * horizontal label row, and any label that is shown switches it back on through
 * changeOrderHorizontalLabelVisible. Buttons pass clicks to listener with a click type and the
 * one-based display position. Reserve orders get a countdown timer owned by the holder, and a set
 * shared by all holders lets each order post ReserveTimeoutEvent only once until its id is
 * removed.
 */
package com.dianping.horai.fragment.QueueListFragment.adapter

import android.app.ProgressDialog
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.dianping.horai.antiscalper.repository.AntiScalperRepository
import com.dianping.horai.base.cloud.operate.TableSelectionManager
import com.dianping.horai.base.constants.ReserveTimeoutEvent
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.PromotionManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.UserTakeNumUtil
import com.dianping.horai.common.R
import com.dianping.horai.fragment.AntiScalperDetailFragment
import com.dianping.horai.utils.CountdownTimerUtil
import com.dianping.horai.utils.ReserveTimerManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holders are reused across orders, so the timer fields below must always match the order the
 * holder last bound, or an old timer could keep writing into a row that now shows another order.
 */
abstract class QueueAdapterHolderFather(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Receives every click from this row; while it is null the safe calls drop clicks without any
     * error. clickListener below reads and writes the same field.
     */
    var listener: QueueAdapter.OnItemClickListener? = null
    /**
     * Set only by bindCountdownTimer; set to null on cancel, on finish, or when a bind finds no
     * reserve time for the same order.
     */
    private var countdownTimer: CountdownTimerUtil? = null
    /**
     * Order id that countdownTimer belongs to, or empty when this holder owns no timer; it always
     * changes together with countdownTimer.
     */
    private var countdownOrderViewId = ""

    /**
     * 每笔订单（按 orderViewId）仅触发一次 [ReserveTimeoutEvent]
     */
    companion object {
        /**
         * Lives in the companion object, so every holder shares one set. Set.add returns true only
         * the first time an id is added, which is what makes the timeout event post at most once
         * per order.
         */
        private val firedTimeoutIds = mutableSetOf<String>()

        /**
         * Removing the id lets a later countdown for that order post its timeout event again;
         * removing an id that is not in the set does nothing.
         */
        fun clearFiredTimeout(orderId: String) {
            firedTimeoutIds.remove(orderId)
        }
    }

    /**
     * 控制更多菜单按钮的显示
     */
    private var isManualTakeNumEnabled: Boolean = false

    /**
     * Each call rebuilds the whole row, because the holder may still show views from a different
     * order. It replaces every click listener so that they capture this call's position and
     * queueInfo.
     */
    open fun bindData(queueInfo: QueueMutilInfo) {
        val uiDao = getUIDao(queueInfo)

        // Turns the adapter position into a one-based number that skips ignored rows, e.g.
        // adapterPosition 3 with ignoreNum 2 gives 2. Click callbacks receive this value, not
        // adapterPosition.
        val position = adapterPosition - queueInfo.ignoreNum + 1
        itemView.findViewById<TextView>(R.id.orderNum).text = position.toString()
        itemView.findViewById<TextView>(R.id.num).text = uiDao.numStr
        bindStopCallView(uiDao.numStr ?: "")

        val currTime = currentTimeMillis()

        val waitTime = if (uiDao.callTime == 0L)
            0
        else
            (currTime - uiDao.callTime) / 1000 / 60
        // The label row is hidden first; each label shown later in this method turns it back on,
        // so the row stays visible only if at least one label is shown.
        itemView.findViewById<LinearLayout>(R.id.ll_label_horizontal).visibility = View.GONE
        // When the order has location info, that text takes the label slot: the delay and
        // promotion labels are hidden and only the pre-order label is still decided by its flag.
        if (queueInfo.queueOrderDetailModel?.extraInfo != null && !TextUtils.isEmpty(queueInfo.queueOrderDetailModel?.extraInfo?.locationInfo)) {
            itemView.findViewById<TextView>(R.id.tableDelayView).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.promotionView).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_top_preorder_label).visibility = View.GONE

            itemView.findViewById<TextView>(R.id.bleView).visibility = View.VISIBLE
            changeOrderHorizontalLabelVisible(true)
            itemView.findViewById<TextView>(R.id.bleView).text = queueInfo.queueOrderDetailModel?.extraInfo?.locationInfo
            // A missing preOrderStatus is passed as -1 here but as 0 in the other branch, so
            // isShowPreOrderFlag sees different defaults depending on whether location info
            // exists.
            if (TableSelectionManager.isShowPreOrderFlag(queueInfo.queueOrderDetailModel?.preOrderStatus ?: -1)) {
                itemView.findViewById<ImageView>(R.id.iv_top_preorder_label).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_top_preorder_label).visibility = View.GONE
            }
            updateMemberUI(uiDao)
        } else {
            // The delay label needs both a positive skipCallNum in the shop config and the order's
            // isInvoke flag.
            val isShowDelayFlag = ShopConfigManager.getInstance().configDetail.skipCallNum > 0 && uiDao.isInvoke
            val isShowPreOrderFlag = TableSelectionManager.isShowPreOrderFlag(queueInfo.queueOrderDetailModel?.preOrderStatus ?: 0)
            // The second argument is minutes since the order was added, using integer division,
            // e.g. 150000 ms gives 2. The flag is set when the promotion manager returns at least
            // one valid promotion.
            val isShowPromotionFlag = PromotionManager.getInstance().checkPromotionValid(uiDao.addTime, (currTime - uiDao.addTime) / 1000 / 60).size > 0
            itemView.findViewById<TextView>(R.id.bleView).visibility = View.GONE
            // In every case below, the pre-order, delay and promotion labels each follow only
            // their own flag; the nesting only decides when the label row is turned on.
            if (isShowPreOrderFlag) {
                itemView.findViewById<ImageView>(R.id.iv_top_preorder_label).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tableDelayView).visibility = if (isShowDelayFlag) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.promotionView).visibility = if (isShowPromotionFlag) View.VISIBLE else View.GONE
                if (isShowDelayFlag || isShowPromotionFlag) changeOrderHorizontalLabelVisible(true)
            } else {
                if (isShowDelayFlag) {
                    itemView.findViewById<ImageView>(R.id.iv_top_preorder_label).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tableDelayView).visibility = View.VISIBLE
                    changeOrderHorizontalLabelVisible(true)
                    if (isShowPromotionFlag) {
                        itemView.findViewById<TextView>(R.id.promotionView).visibility = View.VISIBLE
                        changeOrderHorizontalLabelVisible(true)
                    } else {
                        itemView.findViewById<TextView>(R.id.promotionView).visibility = View.GONE
                    }
                } else {
                    if (isShowPromotionFlag) {
                        changeOrderHorizontalLabelVisible(true)
                        itemView.findViewById<TextView>(R.id.promotionView).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.iv_top_preorder_label).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tableDelayView).visibility = View.GONE
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_top_preorder_label).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.promotionView).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tableDelayView).visibility = View.GONE
                    }
                }
            }
            updateMemberUI(uiDao)
        }

        //顾客标签
        if (queueInfo.queueOrderDetailModel?.extraInfo != null) {
            val labels = queueInfo.queueOrderDetailModel?.extraInfo?.labels
            if (!labels.isNullOrEmpty() && labels.size > 0) {
                changeOrderHorizontalLabelVisible(true)
                itemView.findViewById<TextView>(R.id.sass_memeber).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sass_memeber).text = labels.get(0)
            } else {
                itemView.findViewById<TextView>(R.id.sass_memeber).visibility = View.GONE
            }

            if (!labels.isNullOrEmpty() && labels.size > 1) {
                changeOrderHorizontalLabelVisible(true)
                itemView.findViewById<TextView>(R.id.sass_memeber_second).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sass_memeber_second).text = labels.get(1)
            } else {
                itemView.findViewById<TextView>(R.id.sass_memeber_second).visibility = View.GONE
            }

            if (!labels.isNullOrEmpty() && labels.size > 2) {
                changeOrderHorizontalLabelVisible(true)
                itemView.findViewById<TextView>(R.id.sass_memeber_third).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sass_memeber_third).text = labels.get(2)
            } else {
                itemView.findViewById<TextView>(R.id.sass_memeber_third).visibility = View.GONE
            }
        } else {
            itemView.findViewById<TextView>(R.id.sass_memeber).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.sass_memeber_second).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.sass_memeber_third).visibility = View.GONE
        }

        //桌位人数
        if (HoraiAccountManager.getInstance().isCloudLogin) {
            // Cloud-login shops let the helper format the text from the table's min, max, people
            // count and table type. Other shops show "N人" only when the count is positive.
            UserTakeNumUtil.getInstance().updateTablePeopleNumTextUI(itemView.findViewById(R.id.peopleCount),
                    uiDao.min,
                    uiDao.max,
                    uiDao.peopleCount,
                    uiDao.tableType
            )
        } else {
            if (uiDao.peopleCount <= 0) {
                itemView.findViewById<TextView>(R.id.peopleCount).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.peopleCount).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.peopleCount).text = String.format("%d人", uiDao.peopleCount)
            }
        }
        //等待时间
        val stringBuilder = SpannableStringBuilder("")
        // Wait time is shown in whole minutes, e.g. waitTime 5 shows "5分钟"; the builder is set on
        // the msg view below.
        stringBuilder.append(uiDao.waitTime.toString() + "分钟")

        // The keep badge shows only when keepQueue is exactly 1. The scan badge shows for any
        // positive scannedQrcode.
        val orderKeepStatus = uiDao.keepQueue == 1
        val orderScanStatus_new = uiDao.scannedQrcode  > 0 //用于表示是否扫码
        // A remark takes priority over a phone number, so an order with both shows only the
        // remark. When neither exists, the comment view is hidden, but the keep and scan badges
        // are still updated.
        if (!TextUtils.isEmpty(uiDao.orderRemark)) { //备注
            val string: SpannableString = SpannableString(uiDao.orderRemark!!)
            val colorVar = itemView.context.resources.getColor(R.color.notice_ordermark_color)
            string.setSpan(ForegroundColorSpan(colorVar), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // convertAppendshowText puts "备注：" in front of the remark, unless the remark contains
            // "手机号", in which case only "手机号" is shown.
            showAppendShowText(true, true, orderKeepStatus, orderScanStatus_new, uiDao.orderRemark ?: "")
        } else if (!TextUtils.isEmpty(uiDao.phoneNo)) { //手机号
            // The phone number itself is never shown; passing "手机号" makes convertAppendshowText
            // show that word alone.
            showAppendShowText(true, false, orderKeepStatus, orderScanStatus_new, "手机号")
        } else if (!TextUtils.isEmpty(uiDao.orderRemark)) { //订单备注

        } else {
            showAppendShowText(false, false, orderKeepStatus, orderScanStatus_new, "")
        }
        itemView.findViewById<TextView>(R.id.msg).text = stringBuilder

        // ========== 预订订单倒计时逻辑 ==========
        val reserveTimeValue = uiDao.reserveTime
        val orderViewKey = uiDao.orderViewId ?: ""
        // A positive reserveTime shows the countdown and starts or reuses this holder's timer. If
        // the order has no reserve time, the timer is released and the timeout state is settled
        // below.
        if (reserveTimeValue > 0L) {
            itemView.findViewById<TextView>(R.id.tv_countdown).visibility = View.VISIBLE
            bindCountdownTimer(itemView, uiDao)
        } else {
            itemView.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE

            // 释放本 holder 为该订单占用的计时器
            if (countdownOrderViewId == orderViewKey) {
                // The timer is cancelled only when it belongs to this same order; a timer for a
                // different order is left as it is.
                countdownTimer?.cancel()
                countdownTimer = null
                countdownOrderViewId = ""
            }

            // keepQueue 为 0：清理去重标记，使之后可以再次触发
            if (uiDao.keepQueue == 0 && orderViewKey.isNotEmpty()) {
                // When keepQueue is 0, the dedup mark is cleared so a future countdown can post
                // again. When keepQueue is 1 and the reserve timer was ever started, the stop and
                // event happen once, because set.add is evaluated last and succeeds only on the
                // first such bind.
                firedTimeoutIds.remove(orderViewKey)
            } else if (uiDao.keepQueue == 1 && orderViewKey.isNotEmpty()
                       && ReserveTimerManager.wasEverStarted(orderViewKey)
                       && firedTimeoutIds.add(orderViewKey)) {
                // 曾启动过计时器的订单：停止计时并补发一次超时事件
                ReserveTimerManager.stop(orderViewKey)
                EventBus.getDefault().post(ReserveTimeoutEvent(orderViewKey))
            }
        }


        //叫号次数
        bindBadgeNum(uiDao.callTimes)
        //就餐蒋标

        if (ShopConfigManager.getInstance().isDaoZong) {
            // isDaoZong is checked before isConnectMasterPos, so a shop with both set shows "消费中".
            itemView.findViewById<TextView>(R.id.repast).text = "消费中"
        } else {
            if (ShopConfigManager.getInstance().isConnectMasterPos) {
                itemView.findViewById<TextView>(R.id.repast).text = "开台"
            } else {
                itemView.findViewById<TextView>(R.id.repast).text = "就餐"
            }
        }

        //根据是否展示sass 业务，"做餐"只有在连接sass的时候展示，否则只有就餐和过号(展示)
        if (HoraiAccountManager.getInstance().isRmsLogin) {
            // The make-order button is shown to RMS-login shops, but it is enabled only when a
            // pre-order id exists and preOrderStatus equals 100; otherwise it gets the disabled
            // background.
            itemView.findViewById<TextView>(R.id.makeSass).visibility = View.VISIBLE

            if (!queueInfo.queueOrderDetailModel?.preOrderId.isNullOrEmpty() && queueInfo.queueOrderDetailModel?.preOrderStatus == 100) {
                itemView.findViewById<TextView>(R.id.makeSass).setBackgroundResource(R.drawable.green_button_bg)
                itemView.findViewById<TextView>(R.id.makeSass).isEnabled = true
            } else {
                itemView.findViewById<TextView>(R.id.makeSass).isEnabled = false
                itemView.findViewById<TextView>(R.id.makeSass).setBackgroundResource(R.drawable.unable_button_bg)
            }

        } else {
            itemView.findViewById<TextView>(R.id.makeSass).visibility = View.GONE
        }
        itemView.findViewById<LinearLayout>(R.id.tableInfo).setOnClickListener { //桌位信息点击
            // The table-info area and the order-number view report the same TABLE_INFO click type.
            listener?.onClick(QueueAdapter.QueueItemClickType.TABLE_INFO, position, queueInfo, itemView)
        }
        itemView.findViewById<TextView>(R.id.orderNum).setOnClickListener { //桌号编辑事件
            listener?.onClick(QueueAdapter.QueueItemClickType.TABLE_INFO, position, queueInfo, itemView)
        }

        //叫号事件
        itemView.findViewById<TextView>(R.id.callNum).setOnClickListener {
            // Updates the row before the listener runs: the stop-call button appears and the badge
            // goes up by one. A hidden badge holds "0", so the first call shows 1, and a badge
            // showing 2 becomes 3.
            itemView.findViewById<TextView>(R.id.stopCallView).visibility = View.VISIBLE
            val tmpNum = itemView.findViewById<TextView>(R.id.badgeNum).text.toString().toIntOrNull() ?: 0
            bindBadgeNum(tmpNum + 1)
            listener?.onClick(QueueAdapter.QueueItemClickType.CALL_NUM, position, queueInfo, itemView)
        }
        itemView.findViewById<TextView>(R.id.makeSass).setOnClickListener {
            listener?.onClick(QueueAdapter.QueueItemClickType.SASS_MAKE_ORDER, position, queueInfo, itemView)
        }

        // 读取手动取号开关
        isManualTakeNumEnabled = ShopConfigManager.getInstance().takeNoConfirmConfig.confirmSwitch
        // Visibility follows the shop's take-number confirmation switch when the row is bound;
        // onEvent re-reads the switch later.
        itemView.findViewById<ImageView>(R.id.moreMenuButton).visibility = if (isManualTakeNumEnabled) View.VISIBLE else View.GONE

        itemView.findViewById<ImageView>(R.id.moreMenuButton)?.setOnClickListener {
            val orderId = uiDao.orderViewId
            val phoneNo = uiDao.phoneNo
            // Without an order id there is no record to open, so the click is ignored. A context
            // that is not a FragmentActivity is ignored too, because the dialog needs its fragment
            // manager.
            if (orderId.isNullOrEmpty()) return@setOnClickListener
            try {
                val activity = itemView.context as? FragmentActivity ?: return@setOnClickListener
                if (TextUtils.isEmpty(phoneNo)) {
                    // When the row has no phone number, it is fetched first: the query runs on the
                    // io scheduler and its result comes back on the main thread, while a progress
                    // dialog that cannot be dismissed by an outside touch blocks the row.
                    val pd = ProgressDialog(activity, com.dianping.horai.base.R.style.CustomProgressDialog)
                    pd.setMessage("加载中")
                    pd.setCanceledOnTouchOutside(false)
                    pd.show()
                    disposables.add(
                        repository.queryPhone(orderId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ phone ->
                                pd.dismiss()
                                // Both callbacks dismiss the dialog first. An empty phone number
                                // shows a toast instead of opening the detail dialog.
                                if (phone.isNullOrEmpty()) {
                                    Toast.makeText(itemView.context, "暂无手机号，无法查看取号记录", Toast.LENGTH_SHORT).show()
                                } else {
                                    AntiScalperDetailFragment.newInstance(orderId, phone, false)
                                        .show(activity.supportFragmentManager, "antiScalperDetail")
                                }
                            }, {
                                // Failures of the phone query arrive here and not in the catch
                                // block below, which only covers errors raised while the click
                                // itself runs.
                                pd.dismiss()
                                Toast.makeText(itemView.context, "无法打开取号记录", Toast.LENGTH_SHORT).show()
                            })
                    )
                } else {
                    AntiScalperDetailFragment.newInstance(orderId, phoneNo, false)
                        .show(activity.supportFragmentManager, "antiScalperDetail")
                }
            } catch (e: Exception) {
                // Covers errors raised while the click runs, such as showing the progress dialog
                // or the detail fragment.
                Toast.makeText(itemView.context, "打开取号记录失败", Toast.LENGTH_SHORT).show()
                e.printStackTrace()
            }
        }


        itemView.findViewById<TextView>(R.id.stopCallView).setOnClickListener {
            itemView.findViewById<TextView>(R.id.stopCallView).visibility = View.GONE
            listener?.onClick(QueueAdapter.QueueItemClickType.STOP_CALL_NUM, position, queueInfo, itemView)
        }

        itemView.findViewById<TextView>(R.id.repast).setOnClickListener {
            // Logs the click with the shop id and a 0/1 status taken from the pre-order flag
            // before passing it to the listener.
            LogClick(itemView.context, "null", "b_order_b_uxnhurtq_mc", hashMapOf<String, Any>(
                    Pair("poi_id", ShopConfigManager.getInstance().getShopIdStr())
                    , Pair("status", if (TableSelectionManager.isShowPreOrderFlag(queueInfo.queueOrderDetailModel?.preOrderStatus
                        ?: 0)) 1 else 0)
            ))

            listener?.onClick(QueueAdapter.QueueItemClickType.REPAST, position, queueInfo, itemView)
        }

        itemView.findViewById<TextView>(R.id.skipNum).setOnClickListener {
            listener?.onClick(QueueAdapter.QueueItemClickType.SKIP_NUM, position, queueInfo, itemView)
        }

        // Each group of source codes shows its own fixed label text. Only code 9 also changes the
        // text color and background; other codes leave whatever style the view already has.
        // Unlisted codes hide the label.
        when (uiDao.source) {
            2, 7 -> {
                itemView.findViewById<TextView>(R.id.source).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.source).text = "扫码"
                changeOrderHorizontalLabelVisible(true)
            }
            3, 5, 8 -> {
                changeOrderHorizontalLabelVisible(true)
                itemView.findViewById<TextView>(R.id.source).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.source).text = "点评"
            }
            4 -> {
                changeOrderHorizontalLabelVisible(true)
                itemView.findViewById<TextView>(R.id.source).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.source).text = "美团"
            }
            6 -> {
                changeOrderHorizontalLabelVisible(true)
                itemView.findViewById<TextView>(R.id.source).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.source).text = "公众号"
            }
            9 -> {
                changeOrderHorizontalLabelVisible(true)
                itemView.findViewById<TextView>(R.id.source).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.source).text = "从机"
                itemView.findViewById<TextView>(R.id.source).setTextColor(itemView.context.resources.getColor(R.color.weixin_color))
                itemView.findViewById<TextView>(R.id.source).setBackgroundResource(R.drawable.bg_weixin_border)

            }
            else -> {
                itemView.findViewById<TextView>(R.id.source).visibility = View.GONE
            }
        }
        bindSassView(queueInfo)
    }

    /**
     * Runs on the main thread for any String event posted on the bus. Whatever the string says, it
     * re-reads the confirmation switch and updates the more-menu button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // 读取手动取号开关
        isManualTakeNumEnabled = ShopConfigManager.getInstance().takeNoConfirmConfig.confirmSwitch
        itemView.findViewById<ImageView>(R.id.moreMenuButton).visibility = if (isManualTakeNumEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Holds the phone-query subscriptions started from the more-menu button of this holder.
     */
    private val disposables = CompositeDisposable()
    private val repository = AntiScalperRepository()

    private fun bindSassView(queueInfo: QueueMutilInfo) {
        if (!HoraiAccountManager.getInstance().isRmsLogin) {
            return
        }
    }

    /**
     * Any text containing "手机号" becomes exactly "手机号"; any other text is prefixed with "备注：",
     * including an empty string, which gives "备注：".
     */
    private fun convertAppendshowText(t: String): String {
        if (t.contains("手机号")) {
            return "手机号"
        } else {
            return "备注：" + t
        }
    }

    /**
     * @param isShow 是否展示
     * @param isOrderMark 是否展示的是备注
     */
    private fun showAppendShowText(isShow: Boolean, isOrderMark: Boolean, isShowKeep: Boolean, isShowScan: Boolean, appendText: String = "") {
        // Sets three independent parts: the comment view, the keep badge with its divider, and the
        // scan badge with its divider. Only the comment view turns the shared label row on.
        if (isShow) {
            if (isOrderMark) {
                itemView.findViewById<TextView>(R.id.orderCommentView).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.orderCommentView).text = convertAppendshowText(appendText)

            } else {
                itemView.findViewById<TextView>(R.id.orderCommentView).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.orderCommentView).text = convertAppendshowText(appendText)
            }
            changeOrderHorizontalLabelVisible(true)
        } else {
            itemView.findViewById<TextView>(R.id.orderCommentView).visibility = View.GONE
        }
        // The keep badge and its divider are always shown or hidden together.
        if (isShowKeep) {
            itemView.findViewById<TextView>(R.id.tv_keep_btn).visibility = if (isShowKeep) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.divider_line_keep_btn).visibility = if (isShowKeep) View.VISIBLE else View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_keep_btn).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.divider_line_keep_btn).visibility = View.GONE
        }

        if (isShowScan) {
            itemView.findViewById<TextView>(R.id.tv_scan).visibility = if (isShowScan) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.divider_line_scan).visibility = if (isShowScan) View.VISIBLE else View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_scan).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.divider_line_scan).visibility = View.GONE
        }

    }


    /**
     * Needs both a positive memberType and a positive memberLevel. Levels 5 and 6 each pick their
     * own icon; any other positive level hides the icon, but ll_top_tag and the label row stay
     * visible.
     */
    private fun updateMemberUI(uiDao: HolderUIDao) {
        if (uiDao.memberType <= 0 || uiDao.memberLevel <= 0) {
            itemView.findViewById<LinearLayout>(R.id.ll_label_horizontal).findViewById<ImageView>(R.id.iv_black_memeber_flag).visibility = View.GONE
            return
        }
        itemView.findViewById<LinearLayout>(R.id.ll_top_tag).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.ll_label_horizontal).findViewById<ImageView>(R.id.iv_black_memeber_flag).visibility = View.VISIBLE
        changeOrderHorizontalLabelVisible(true)
        if (uiDao.memberLevel == 5) {
            itemView.findViewById<LinearLayout>(R.id.ll_label_horizontal).findViewById<ImageView>(R.id.iv_black_memeber_flag).setImageResource(R.drawable.icon_black_gold_small)
        } else if (uiDao.memberLevel == 6) {
            itemView.findViewById<LinearLayout>(R.id.ll_label_horizontal).findViewById<ImageView>(R.id.iv_black_memeber_flag).setImageResource(R.drawable.icon_black_diamond_small)
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_label_horizontal).findViewById<ImageView>(R.id.iv_black_memeber_flag).visibility = View.GONE
        }
    }

    /**
     * The label row and the divider under it are always switched together, so the divider never
     * shows without the row.
     */
    private fun changeOrderHorizontalLabelVisible(visible: Boolean) {
        if (visible) {
            itemView.findViewById<LinearLayout>(R.id.ll_label_horizontal).apply {
                visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_label_horizontal).apply {
                visibility = View.GONE
                itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            }
        }
    }

    private fun bindStopCallView(numStr: String) {

        // The stop-call button is shown only while the voice player reports this number as being
        // called; bindData passes an empty string when numStr is null.
        if (QueueVoicePlayerManager.getInstance().checkInCall(numStr)) {
            itemView.findViewById<TextView>(R.id.stopCallView).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.stopCallView).visibility = View.GONE
        }
    }

    /**
     * A zero or negative count hides the badge but stores "0", so the call-click handler can still
     * parse it and add one.
     */
    private fun bindBadgeNum(callTimes: Int) {
        if (callTimes > 0) {
            itemView.findViewById<TextView>(R.id.badgeNum).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.badgeNum).text = callTimes.toString()
        } else {
            itemView.findViewById<TextView>(R.id.badgeNum).text = "0"
            itemView.findViewById<TextView>(R.id.badgeNum).visibility = View.GONE
        }
    }

    /**
     * Called once at the start of each bindData; everything bindData shows comes from the returned
     * object.
     */
    protected abstract fun getUIDao(order: QueueMutilInfo): HolderUIDao

    /**
     * Another name for listener; reading or writing it works on the same field.
     */
    var clickListener: QueueAdapter.OnItemClickListener?
        get() = listener
        set(value) {
            listener = value
        }

    /**
     * CountdownTimer 绑定
     *
     * - 若当前 itemView 已绑定同一 orderViewId 且 timer 正在运行 → 复用（跳过重建）
     * - 否则：取消旧 timer → 立刻渲染 UI → 创建并启动新 timer
     */
    private fun bindCountdownTimer(itemView: View, uiDao: HolderUIDao) {
        // Reuse keeps a running timer from being rebuilt and restarted on every rebind of the same
        // order, which would reset it to the reserveTime from the latest bind.
        val initialTime = uiDao.reserveTime
        val orderViewId = uiDao.orderViewId ?: ""

        // 复用：同一笔订单的 timer 仍在运行
        if (orderViewId == countdownOrderViewId) {
            // A timer for the same order that has already finished or been stopped is not reused,
            // and a new one is created from the current reserveTime.
            val existing = countdownTimer
            if (existing != null && existing.isRunning()) return
        }

        // 重建前释放旧 timer
        countdownTimer?.cancel()
        countdownTimer = null
        // The owner id is recorded before the new timer exists, so a later bind for the same order
        // can find it and reuse it.
        countdownOrderViewId = orderViewId

        // 立即渲染一帧
        itemView.findViewById<TextView>(R.id.tv_countdown).text = CountdownTimerUtil.formatTime(initialTime)

        // Shows the starting value at once, so the row never shows the previous order's text
        // before the first tick.
        countdownTimer = CountdownTimerUtil.fromMillis(initialTime).apply {
            setOnCountdownListener(object : CountdownTimerUtil.OnCountdownListener {
                override fun onTick(remainingMillis: Long) {
                    itemView.findViewById<TextView>(R.id.tv_countdown).text =
                        CountdownTimerUtil.formatTime(remainingMillis)
                }

                // Clears the owner fields first, so the next bind for this order creates a new
                // timer instead of trying to reuse the finished one.
                override fun onFinish() {
                    countdownTimer = null
                    countdownOrderViewId = ""
                    itemView.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE

                    // 停止该订单的预订计时
                    ReserveTimerManager.stop(orderViewId)

                    // 每笔订单只发送一次超时事件
                    if (orderViewId.isNotEmpty() && QueueAdapterHolderFather.firedTimeoutIds.add(orderViewId)) {
                        // Posted only for orders with a non-empty id, and only when no earlier
                        // finish or bind has already added that id to the shared set.
                        EventBus.getDefault().post(ReserveTimeoutEvent(orderViewId))
                    }
                }
            })
            start()
        }
    }

    /** 供外部释放 timer */
    fun cancelCountdownTimer() {
        // Clears only this holder's timer and owner id; the shared timeout set and
        // ReserveTimerManager are left unchanged.
        countdownTimer?.cancel()
        countdownTimer = null
        countdownOrderViewId = ""
    }


}
