/*
 * Shared codes for guide steps, message types and states, table-selection flags, screen modes and
 * call-out settings. The const val members are fixed, the plain val members are read through the
 * companion object, and the var members can be reassigned by any caller.
 */
package com.dianping.horai.base.constants

class CommonConstants{

    companion object{

        //使用我方秤码器
        val USE_OUR_CODER = 0
        //使用微信秤码器
        val USE_WECHAT_CODER = 1

        /**
         * Steps are consecutive from 0, so GUIDE_STEP_FINISH (4) is one past the last real step.
         */
        val GUIDE_STEP_0 = 0                 //引导页第零步
        val GUIDE_STEP_1 = 1                 //引导页第一步：初始化
        val GUIDE_STEP_2 = 2                 //引导页第二步：选桌
        val GUIDE_STEP_3 = 3                 //引导页第三步：打印
        val GUIDE_STEP_FINISH = 4            //引导页结束

        /**
         * Message type codes; SHARK_NULL (-1) lies outside the positive codes used for real types.
         */
        const val SHARK_NULL = -1                  //null
        const val SHARK_QUEUE_TAKE = 1             //顾客取号
        const val SHARK_QUEUE_CANCEL = 2           //顾客退号
        const val SHARK_QUEUE_SCAN = 5
        const val SHARK_TABLE_STATUS = 10          //状态更新
        const val SHARK_QUEUE_INFO = 100          //队列更新
        const val SHARK_MESSAGE_NEW = 200          //新消息

        var MESSAGE_NORMAL = 1                 //普通的白色样式
        var MESSAGE_YELLOW_TIP = 2             //黄底tip样式
        var MESSAGE_DIALOG = 3                 //弹窗样式
        var MESSAGE_DEFAULT = 0                //初次进入消息页，默认显示

        var MESSAGE_UNREAD = 1                 //未读
        var MESSAGE_READ = 2                   //已读

        //启用桌位选择功能
        var FLAG_CUSTOM = 0                  //启用指定桌位

        //关闭桌位选择功能
        var FLAG_OTHER = 1                  //禁用所有桌位

        var FLAG_NONE = 2                  //无桌形式

        /**
         * Holds 29 marker strings: 11 Latin letters, 8 Chinese characters and the digits 0 to 9;
         * the array's elements can be changed too.
         */
        var FLAG_ALL = arrayOf("A","B","C","D","E","F","G","H","I","K","V","甲","乙","丙","丁","戊","己","庚","辛","0",
                "1","2","3","4","5","6","7","8","9")      //标识所有选桌标识字符，包含票号

        /**
         * Each 180-degree variant is its base mode plus 2, e.g. MOBILE_MODE 1 becomes 3.
         */
        val MOBILE_MODE = 1              //手机模式
        val TABLET_MODE = 2              //平板模式
        val MOBILE_MODE_180 = 3          //180度手机模式
        val TABLET_MODE_180 = 4          //180度平板模式

        val CHECKBOX_CHECKED = "table_checkbox_checked"
        val CHECKBOX_UNCHECKED = "table_checkbox_unchecked"

        //普通呼号模式
        val CALLNUM_STANDARD_MODE = 2
        //快速呼号模式
        val CALLNUM_QUICK_MODE = 1

        val CALL_ONE_MODE = 1          //叫一次
        val CALL_TWO_MODE = 2          //叫两次
        val CALL_THREE_MODE = 3        //叫三次

        //叫号速度
        val CALL_SPEED_NORMAL = 1f     //正常

        /**
         * Speeds are playback multipliers in rising order, from 1f at normal speed up to 1.4f.
         */
        val CALL_SPEED_FAST = 1.15f     //1.15倍速

        val CALL_SPEED_MOSTFAST = 1.3f  //最快

        val CALL_SPEED_MOST_MOSTFAST = 1.4f  //最快+

        var INVALID_JSON_CHAR = "\u2028"//特殊json字符

    }
}
