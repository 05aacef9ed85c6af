/*
 * Keeps a process-wide map from key to RedPointData, which init builds as a small tree. Two
 * aggregate points share leaf children, so one leaf change shows in both. getRedPoint returns null
 * for every key until init has run.
 */
package com.dianping.horai.manager.redpoint

object RedPointManager {
    private val redPointMap = HashMap<String, RedPointData>()
    val UPDATE_RP = "update_red_point"
    val USER_HELP_RP = "user_help_red_point"
    val POPUP_WINDOW_RP = "popup_window_red_point"
    //用户活动
    val QUEUE_ACTIVITY_RP = "queue_activity_red_point"

    val VIP_SHOP_RP = "vip_shop_red_point"

    val MESSAGE_NEW = "message_new"

    fun getRedPoint(key: String): RedPointData?{
        return redPointMap[key]
    }

    /**
     * Calling init again replaces every entry with fresh zero-count objects and drops earlier
     * counts.
     */
    fun init(){
        val updateRPD = RedPointData(UPDATE_RP, 0)
        val userHelpRPD = RedPointData(USER_HELP_RP, 0)
        val vipShopRPD = RedPointData(VIP_SHOP_RP, 0)

        val popupRPD = RedPointData(POPUP_WINDOW_RP, 0)
        // The update and user-help leaves are shared objects, so a count of 1 on updateRPD makes
        // both popup and queue-activity show a red point.
        popupRPD.addSubData(updateRPD)
        popupRPD.addSubData(userHelpRPD)

        val queueAcRPD = RedPointData(QUEUE_ACTIVITY_RP, 0)
        queueAcRPD.addSubData(updateRPD)
        queueAcRPD.addSubData(userHelpRPD)
        queueAcRPD.addSubData(vipShopRPD)

        // The message point has no children and no parent, so only its own pointCount matters.
        val messagePRD = RedPointData(MESSAGE_NEW, 0)

        redPointMap[UPDATE_RP] = updateRPD
        redPointMap[USER_HELP_RP] = userHelpRPD
        redPointMap[POPUP_WINDOW_RP] = popupRPD
        redPointMap[QUEUE_ACTIVITY_RP] = queueAcRPD
        redPointMap[VIP_SHOP_RP] = vipShopRPD
        redPointMap[MESSAGE_NEW] = messagePRD
    }




}
