/*
 * Keeps a singleton registry of badge nodes keyed by string. The lazy instance registers itself
 * with AppLifeManager when it is built. onStart builds the tree and onDestroy empties the map, so
 * getRedPoint returns null before start and after destroy. Parent nodes share the same leaf
 * objects, so changing a leaf's pointCount shows up in every parent's getCount.
 */
package com.dianping.horai.base.manager.redpoint

import com.dianping.horai.base.manager.AppLifeManager
import com.dianping.horai.base.manager.IManagerLife

class RedPointManager : IManagerLife {
    private val redPointMap = HashMap<String, RedPointData>()

    fun getRedPoint(key: String): RedPointData? {
        return redPointMap[key]
    }

    val QUEUE_ACTIVITY_RP = "queue_activity_red_point"
    val POPUP_WINDOW_RP = "popup_window_red_point"
    val USER_HELP_RP = "user_help_red_point"
    val UPDATE_RP = "update_red_point"
    val VIP_SHOP_RP = "vip_shop_red_point"
    val MESSAGE_NEW = "message_new"
    val ANTI_SCALPER_RP = "anti_scalper_red_point"
    /**
     * The update and user-help leaves are children of both popup and queue-activity. For example,
     * update=1 and vip=2 give popup 1 and queue-activity 3. The message and anti-scalper nodes
     * have no children.
     */
    fun init() {
        val updateRedPoint = RedPointData(UPDATE_RP, 0)
        val userHelpRedPoint = RedPointData(USER_HELP_RP, 0)
        val vipRedPoint = RedPointData(VIP_SHOP_RP, 0)
        val popupRedPoint = RedPointData(POPUP_WINDOW_RP, 0).apply {
            addSubData(updateRedPoint)
            addSubData(userHelpRedPoint)
        }
        val queueActivityRedPoint = RedPointData(QUEUE_ACTIVITY_RP, 0).apply {
            addSubData(updateRedPoint)
            addSubData(userHelpRedPoint)
            addSubData(vipRedPoint)
        }
        val messageNewRedPoint = RedPointData(MESSAGE_NEW, 0)
        redPointMap[UPDATE_RP] = updateRedPoint
        redPointMap[USER_HELP_RP] = userHelpRedPoint
        redPointMap[POPUP_WINDOW_RP] = popupRedPoint
        redPointMap[QUEUE_ACTIVITY_RP] = queueActivityRedPoint
        redPointMap[VIP_SHOP_RP] = vipRedPoint
        redPointMap[MESSAGE_NEW] = messageNewRedPoint
        redPointMap[ANTI_SCALPER_RP] = RedPointData(ANTI_SCALPER_RP, 0)
    }

    init {
        AppLifeManager.instance.register(this)
    }

    override fun onStart() {
        init()
    }

    override fun onDestroy() {
        redPointMap.clear()
    }

    companion object {
        val instance: RedPointManager by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            RedPointManager()
        }
    }
}
