/*
 * Holds string tags in a companion object; the strings of the two later PRINT_TASK_ constants do
 * not repeat the print_task prefix.
 */
package com.dianping.horai.base.constants

class SnifferLogConstants {


    companion object {
        // 小票打印
        const val PRINT_TASK = "print_task"

        const val PRINT_TASK_TAKE_NUM = "take_num"

        const val PRINT_TASK_PROMOTION = "promotion"

        const val LOGIN = "login"

        /** 同步订单  */
        const val SYNC_ORDER = "sync_order"
    }
}
