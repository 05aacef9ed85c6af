/*
 * Collects the string keys sent with action-log events: a page id for each screen, usually
 * followed by the click and view ids reported on that screen. Every member is a const val in the
 * companion object, so callers use ActionLogConstants.NAME with no instance. Several constants
 * carry the same string under different names, so a logged key alone does not always show which
 * constant sent it.
 */
package com.dianping.horai.base.constants

class ActionLogConstants{
    companion object{
        /**
         * Page id of the main screen; the seven ids after it are the clicks on that screen, from
         * the shop bar to the three tabs.
         */
        const val HORAI_MAIN_PAGE_ID = "horai_main"  //页面id
        const val HORAI_MAIN_SHOP_BAR_CLICK = "horai_shopbar_click" //门店切换栏点击
        const val HORAI_MAIN_POI_ITEM_CLICK = "horai_poi_item_click" //门店点击入参
        const val HORAI_MAIN_HELP_CLICK = "horai_help_click" //帮助入口点击
        const val HORAI_MAIN_BACK_CLICK = "horai_back_click" //返回按钮点击
        const val HORAI_MAIN_QUEUE_CLICK = "horai_queue_click" //排队分析tab点击
        const val HORAI_MAIN_STATISTICS_CLICK = "horai_statistics_click" //运营数据tab点击
        const val HORAI_MAIN_SETTING_CLICK = "horai_setting_click" //店铺tab点击

        /**
         * Page id of the TV casting connection screen; TV_CONNECTED_CLICK is sent when a device is
         * picked there.
         */
        const val TV_CONNECTED_ID = "horai_tv_connect" //页面id
        const val TV_CONNECTED_CLICK = "horai_tv_connect_click" //投射选中设备

        // 登录
        const val LOGIN_PAGE_ID = "horai_login" //页面id
        /**
         * These two values carry no login wording in the string; only LOGIN_PAGE_ID ties them to
         * the login screen.
         */
        const val LOGIN_SUCCESS = "horai_success" //识别为合规账号进入首页
        const val LOGIN_FAILURE = "horai_failure" //识别为不合规账号，提示非本餐厅账号

        //店铺切换
        const val SHOP_CHOOSE_PAGE_ID = "shop_choose" //页面id

        // 排队分析页面
        const val QUEUE_PAGE_ID = "horai_queue"  //页面id
        /**
         * Same string as HORAI_MAIN_STATISTICS_CLICK; the two are separate constants, so changing
         * one leaves the other as it is.
         */
        const val QUEUE_STATISTICS_CLICK = "horai_statistics_click" //顾客等位数据跳转到运营数据click
        const val QUEUE_HISTORY_CLICK = "horai_history_click" //顾客等位数据跳转到历史数据click
        const val QUEUE_BROADCAST_CLICK = "broadcast_click" //语音播放click
        const val QUEUE_PRINT_DATA_CLICK = "print_data_click" //打印数据click
        const val QUEUE_RESET_CLICK = "reset_click" //重置队列click
        //前台叫号页面页面id
        const val QUEUE_HD_PAGE_ID = "horai_queue_hd"
        /**
         * Tap on a queue item of the front-desk calling page, whose page id is QUEUE_HD_PAGE_ID.
         */
        const val QUEUE_NUMBER_CLICK = "queue_number_click" //前台叫号页面队列item

        // 无打印机提示框
        const val QUEUE_NO_PRINTER_CANCLE_CLICK = "noprinter_cancel_click" //无打印机警告框取消按钮点击
        const val QUEUE_NO_PRINTER_SETTING_CLICK = "noprinter_setting_click" //无打印机警告框设置按钮点击

        //选桌引导页面
        const val QUEUE_TABLE_CLICK = "queue_table_click" //设置桌位选中、取消按钮
        const val QUEUE_TABLE_CHOOSE_CLICK = "queue_table_choose_click" //设置全选、全不选按钮

        const val QUEUE_AUTO_RESET_QUEUE = "auto_reset_queue"  //自动重置队列

        //历史页面
        const val QUEUE_HISTORY_PAGE_ID = "horai_history" //页面id

        //广告页
        const val QUEUE_ADVERTISEMENT_PAGE_ID = "queue_advertisement_page" //页面id
        /**
         * A plain "pageview" value that the string does not tie to the ad page;
         * QUEUE_ADVERTISEMENT_PAGE_ID identifies the page.
         */
        const val QUEUE_ADVERTISEMENT_PAGE_VIEW = "pageview" // pv
        const val QUEUE_ADVERTISEMENT_PAGE_SKIP = "queue_advertisement_page_skip" // 跳过

        // 蓝牙连接页面
        const val BLUETOOTH_CONNECT_PAGE_ID = "queue_bluetooth_setting_page"
        /**
         * Unlike the test-button keys below, the connect and bluetooth-open values have no page
         * prefix.
         */
        const val BLUETOOTH_CONNECT_CLICK = "connect_click"
        const val BLUETOOTH_OPEN_CLICK = "bluetooth_open_click"
        const val BLUETOOTH_CONNECT_TEST_CLICK = "queue_bluetooth_setting_page_test_btn_click"
        const val BLUETOOTH_CONNECT_TEST_PAGE_VIEW = "queue_bluetooth_setting_page_test_btn_view"

        // 引导-模式选择
        const val GUIDE_MODE_PAGE_ID = "queue_setting_guide_mode"
        /**
         * Guide keys embed their page id as a prefix, e.g. GUIDE_MODE_PAD_CLICK is
         * queue_setting_guide_mode followed by _pad.
         */
        const val GUIDE_MODE_NEXT_CLICK = "queue_setting_guide_mode_nextbtn"
        const val GUIDE_MODE_PAD_CLICK = "queue_setting_guide_mode_pad"
        const val GUIDE_MODE_MOBILE_CLICK = "queue_setting_guide_mode_phone"

        // 引导-桌位选择
        const val GUIDE_TABLE_PAGE_ID = "queue_setting_guide_table"
        const val GUIDE_TABLE_NEXT_CLICK = "queue_setting_guide_table_nextbtn"
        const val GUIDE_TABLE_BACK_CLICK = "queue_setting_guide_table_backbtn"

        // 引导-打印设置-检测
        const val GUIDE_PRINTER_PAGE_ID = "queue_setting_guide_printing"
        const val GUIDE_PRINTER_CONNECT_CLICK = "queue_setting_guide_printing_connectbtn"//连接按钮
        const val GUIDE_PRINTER_FINISH_CLICK = "queue_setting_guide_printing_donebtn"//完成按钮
        const val GUIDE_PRINTER_BLUETOOTH_OPEN_VIEW = "queue_setting_guide_bluetooth"//蓝牙打开页面
        const val GUIDE_PRINTER_BLUETOOTH_OPEN_CLICK = "queue_setting_guide_bluetooth_clikc"//蓝牙打开按钮
        const val GUIDE_PRINTER_BACK_CLICK = "queue_setting_guide_printing_backbtn"//返回按钮
        const val GUIDE_PRINTER_CONNECT_FAIL_DIALOG_VIEW = "queue_setting_guide_printing_failure"//连接失败弹框
        const val GUIDE_PRINTER_NO_PRINTER_DEVICE_VIEW = "queue_setting_guide_printing_noprint"//未检测到打印设备

        // 引导-入口
        const val GUIDE_SETTING_PAGE_ID = "queue_setting_guide_first"
        const val GUIDE_SETTING_START_CLICK = "queue_setting_guide_first_startbtn_click"

        // 叫号引导页面
        const val QUEUE_OPENING_PAGE_ID = "queue_openning_page"
        const val QUEUE_OPENING_BEGIN_BTN_VIEW = "queue_openning_page_begin_btn_view"
        const val QUEUE_OPENING_BEGIN_BTN_CLICK = "queue_openning_page_begin_btn_click"

        // 运营数据
        const val STATISTICS_PAGE_ID = "horai_statistics"
        const val STATISTICS_PRINT_CLICK = "statistics_print_click"    //打印

        // 用户帮助
        const val USER_HELP_PAGE_ID = "horai_user_help" //页面id

        // 投射设置页面
        const val TV_SETTING_PAGE_ID = "c_h72svvg2" //页面id
        /**
         * Unlike the readable keys above, the TV settings page id and these two event ids are
         * opaque codes, so copy them exactly; nothing in the names yields them.
         */
        const val TV_SETTING_DPCONTENT_PAGE_CLOSE = "b_v25ndqir"
        const val TV_SETTING_DPCONTENT_PAGE_OPEN = "b_rtz1xopq"
        // 广播
        const val BROADCAST_LIST_PAGE_ID = "broadcast_list_page"
        /**
         * Broadcast list keys; the voice and text pages below reuse short generic values across
         * screens.
         */
        const val BROADCAST_NEW_CLICK = "new_broadcast_click"
        const val BROADCAST_LIST_PLAY_CLICK = "play_click"
        const val BROADCAST_LIST_EDIT_CLICK = "edit_click"
        // 广播-语音广播《第一步 - 关闭、完成按钮》
        const val BROADCAST_VOICE_PAGE_ID = "voice_broadcast_page"
        const val BROADCAST_NEW_VOICE_CLICK = "new_voice_broadcast_click"
        /**
         * cancel_click is shared by this constant, BROADCAST_VOICE_DOWNLOAD_CANCEL_CLICK and
         * BROADCAST_TEXT_CANCEL_CLICK.
         */
        const val BROADCAST_VOICE_CANCEL_CLICK = "cancel_click"
        /**
         * complete_click is shared with BROADCAST_TEXT_COMPLETE_CLICK.
         */
        const val BROADCAST_VOICE_COMPLETE_CLICK = "complete_click"
        // 广播-语音广播《第二步 - 下载语音包》
        const val BROADCAST_VOICE_DOWNLOAD_CLICK = "voice_package_download_click"
        /**
         * The voice-package download cancel reuses cancel_click, whereas the text page's download
         * cancel, BROADCAST_TEXT_VOICE_PACKAGE_DOWNLOAD_CANCEL_CLICK, has its own value.
         */
        const val BROADCAST_VOICE_DOWNLOAD_CANCEL_CLICK = "cancel_click"

        // 广播-文字广播
        const val BROADCAST_TEXT_PAGE_ID = "text_broadcast_page"
        const val BROADCAST_NEW_TEXT_CLICK = "new_text_broadcast_click"

        const val BROADCAST_TEXT_CANCEL_CLICK = "cancel_click"
        const val BROADCAST_TEXT_COMPLETE_CLICK = "complete_click"
        // 广播-文字广播《文字广播 - 音乐设置》-》《下载广播推荐音效包》
        const val BROADCAST_TEXT_VOICE_PACKAGE_DOWNLOAD_CLICK = "voice_package_download_click"
        /**
         * Its download counterpart, BROADCAST_TEXT_VOICE_PACKAGE_DOWNLOAD_CLICK, holds the same
         * voice_package_download_click as BROADCAST_VOICE_DOWNLOAD_CLICK.
         */
        const val BROADCAST_TEXT_VOICE_PACKAGE_DOWNLOAD_CANCEL_CLICK = "voice_package_downloadcancel_click"

        // 广播下载
        const val BROADCAST_DOWNLOAD_CLICK = "download_click" // 下载点击
        /**
         * Download keys have no page id in this file; one is a click and this one is an exposure
         * of the success state.
         */
        const val BROADCAST_DOWNLOAD_SUCCESS_EXPOSURE_VIEW = "download_successful_exposure" // 下载成功曝光


        // 设置页面
        const val SETTING_PAGE_ID = "horai_setting"
        // 门店设置
        const val SETTING_HD_PAGE_ID = "horai_setting"
        // 叫号模式
        const val SETTING_BROADCAST_CLICK = "shop_broadcast_click"

    }
}
