/*
 * Holds app-wide numeric and string constants in a companion object, so they are read as
 * CommonConstants.NAME without an instance. Several groups reuse the same small integers, so a
 * value only means something next to the group it is compared against. Entries declared var can be
 * reassigned at runtime, which changes them for every reader.
 */
package com.dianping.horai.constants

class CommonConstants {

    companion object {
        val USE_OUR_CODER = 0
        val USE_WECHAT_CODER = 1
        val GUIDE_STEP_0 = 0
        val GUIDE_STEP_1 = 1
        val GUIDE_STEP_2 = 2
        val GUIDE_STEP_3 = 3
        /**
         * Steps run 0 to 3, and 4 marks the guide as finished, one past the last step.
         */
        val GUIDE_STEP_FINISH = 4
        var MESSAGE_DEFAULT = 0
        var FLAG_CUSTOM = 0
        var FLAG_OTHER = 1
        var FLAG_NONE = 2
        /**
         * Holds 29 flag labels in this order: 11 Latin letters, 8 Chinese characters, then the
         * digits 0 to 9.
         */
        var FLAG_ALL = arrayOf("A","B","C","D","E","F","G","H","I","K","V","甲","乙","丙","丁","戊","己","庚","辛","0","1","2","3","4","5","6","7","8","9")

        /**
         * 手机模式
         */
        val MOBILE_MODE = 1
        /**
         * 平板模式
         */
        val TABLET_MODE = 2
        /**
         * Values 3 and 4 keep these variants distinct from MOBILE_MODE (1) and TABLET_MODE (2).
         */
        val MOBILE_MODE_180 = 3
        val TABLET_MODE_180 = 4

        val CHECKBOX_CHECKED = "table_checkbox_checked"
        val CHECKBOX_UNCHECKED = "table_checkbox_unchecked"

        /**
         * At -1, SHARK_NULL lies outside the positive codes 1, 2, 5 and 200 below.
         */
        var SHARK_NULL = -1
        var SHARK_QUEUE_TAKE = 1
        var SHARK_QUEUE_CANCEL = 2
        /**
         * 扫码取号
         */
        var SHARk_QUEUE_SCAN = 5
        /**
         * 消息推送
         */
        var SHARK_MESSAGE_NEW = 200


        val CALLNUM_STANDARD_MODE = 2//标准模式
        val CALLNUM_QUICK_MODE = 1//快速模式

        val CALL_ONE_MODE = 1//单工模式
        val CALL_TWO_MODE = 2//双工模式
        val CALL_THREE_MODE = 3//三工模式

        /**
         * Holds U+2028, the Unicode line separator, as a one-character string.
         */
        var INVALID_JSON_CHAR = "\u2028"
        //普通叫号速率
        val CALL_SPEED_NORMAL = 1.0f
        //高速叫号速率
        val CALL_SPEED_FAST = 1.15f
        //极速叫号速率
        val CALL_SPEED_MOSTFAST = 1.3f
        //极速的极速叫号速率
        val CALL_SPEED_MOST_MOSTFAST = 1.4f


        var MESSAGE_NORMAL = 1
        var MESSAGE_YELLOW_TIP = 2
        var MESSAGE_DIALOG = 3


        /**
         * 消息未读
         */
        var MESSAGE_UNREAD=1
        /**
         * 消息已读
         */
        var MESSAGE_READ=2


    }
}
