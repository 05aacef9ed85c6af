/*
 * A composite toolbar inflated from a layout, holding a search field, icon buttons, a WiFi-status
 * icon and an entry button whose visibility follows the shop's take-number confirmation switch.
 * Child-view clicks are forwarded to optional lambdas stored in fields, and those lambdas are read
 * at click time, so callers may set them any time after construction. The view listens for
 * EventBus string events to toggle the WiFi icon and re-read the switch: it registers during init,
 * re-registers on attach if needed, and unregisters on detach. The "more" icon opens a popup menu
 * whose four items each route to their own callback.
 */
package com.dianping.horai.base.view.standard

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dianping.horai.base.R
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.config.ShopConfigManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchToolbar : LinearLayout {

    private lateinit var searchView: SearchViewST
    private lateinit var broadcastIcon: IconImageST
    private lateinit var resetIcon: IconImageST
    private lateinit var printIcon: IconImageST
    private lateinit var moreIcon: IconImageST
    /**
     * Shown only while the last network_status_change event found the network unavailable; its
     * starting visibility comes from the layout.
     */
    private lateinit var icon_wifi_status: ImageView  // WiFi状态图标
    private lateinit var toolBarPopupMenu: ToolbarPopupMenu
    /**
     * VISIBLE exactly while confirmSwitch is true, re-evaluated at init and on the two config
     * events handled in onEvent.
     */
    private lateinit var antiScalperEntry: LinearLayout  // 反黄牛入口按钮
    
    // 人工取号开关，默认false
    private var isManualTakeNumEnabled: Boolean = false

    // 点击事件回调
    private var onSearchClickListener: (() -> Unit)? = null
    private var onBroadcastClickListener: (() -> Unit)? = null
    private var onResetClickListener: (() -> Unit)? = null
    private var onPrintClickListener: (() -> Unit)? = null
    private var onMoreClickListener: (() -> Unit)? = null

    /**
     * Popup items map as item1 to analysis, item2 to notification, item3 to setting, item4 to the
     * self-take-number lambda plus the interface callback.
     */
    private var onMoreItemNotificationClickListener: (() -> Unit)? = null
    private var onMoreItemAnalysisClickListener: (() -> Unit)? = null
    private var onMoreItemSettingClickListener: (() -> Unit)? = null
    // 手机号自助取号回调
    private var onUserSelfTakeNumberClickListener: (() -> Unit)? = null
    
    // 手机号自助取号回调接口
    interface UserSelfTakeNumberCallback {
        fun handleUserSelfTakeNumber()
    }
    
    /**
     * Replaced by a no-op object at the end of init, so it is non-null for any caller;
     * setUserSelfTakeNumberCallback overrides that default.
     */
    private var userSelfTakeNumberCallback: UserSelfTakeNumberCallback? = null

    /**
     * Every constructor funnels into init; attrs and the style arguments are passed along but init
     * does not read them.
     */
    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr, 0)
    }

    /**
     * The four-argument LinearLayout constructor only exists from API 21.
     */
    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // Attaching the inflated layout to this view must happen before the findViewById calls
        // below, which would otherwise return null into lateinit fields.
        LayoutInflater.from(context).inflate(R.layout.view_search_toolbar, this, true)
        // Lets children draw beyond this view's and their parents' bounds instead of being
        // clipped.
        setClipChildren(false)
        setClipToPadding(false)
        // Registration happens at construction, so events can arrive before the view is attached;
        // the lateinit views are assigned a few lines later within the same init call.
        EventBus.getDefault().register(this)
        
        // 初始化视图
        searchView = findViewById(R.id.search_view)
        broadcastIcon = findViewById(R.id.broadcast_icon)
        resetIcon = findViewById(R.id.reset_icon)
        printIcon = findViewById(R.id.print_icon)
        moreIcon = findViewById(R.id.more_icon)
        icon_wifi_status = findViewById(R.id.icon_wifi_status)  // 初始化WiFi状态图标
        antiScalperEntry = findViewById(R.id.antiScalperEntry)  // 初始化反黄牛入口按钮

        // 初始化自定义弹出菜单
        toolBarPopupMenu = ToolbarPopupMenu(context)
        
        // 获取人工取号开关状态
        isManualTakeNumEnabled = ShopConfigManager.getInstance().takeNoConfirmConfig.confirmSwitch
        
        // 根据开关状态设置反黄牛入口的可见性
        antiScalperEntry.visibility = if (isManualTakeNumEnabled) View.VISIBLE else View.GONE

        // 设置点击事件
        setupClickListeners()
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus throws if the same subscriber registers twice, so the check avoids failing when
        // init already registered this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        // Detaching leaves this view off the bus; a later re-attach registers it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetachedFromWindow()
    }

    // 接收EventBus消息，更新WiFi状态图标和反黄牛入口
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // Both checks are separate ifs on distinct strings, so each event touches at most one of
        // the two views; other strings are ignored.
        if ("network_status_change" == event) {
            if (AppContext.isNetworkAvailable()) {
                icon_wifi_status.visibility = View.GONE
            } else {
                icon_wifi_status.visibility = View.VISIBLE
            }
        }
        
        // 处理人工取号开关变化事件
        if ("manual_take_number_change" == event || "get_shop_config_success" == event) {
            // 更新人工取号开关状态
            isManualTakeNumEnabled = ShopConfigManager.getInstance().takeNoConfirmConfig.confirmSwitch
            // 更新反黄牛入口的可见性
            antiScalperEntry.visibility = if (isManualTakeNumEnabled) View.VISIBLE else View.GONE
        }
    }


    /**
     * Each lambda dereferences the listener field when clicked, so a listener set later is still
     * used, and a null one makes the click a no-op.
     */
    private fun setupClickListeners() {
        // 搜索按钮点击
        searchView.setOnSearchClickListener {
            onSearchClickListener?.invoke()
        }

        // 广播按钮点击
        broadcastIcon.setOnClickListener {
            onBroadcastClickListener?.invoke()
        }

        // 重置按钮点击
        resetIcon.setOnClickListener {
            onResetClickListener?.invoke()
        }

        // 打印按钮点击
        printIcon.setOnClickListener {
            onPrintClickListener?.invoke()
        }

        // 更多按钮点击
        moreIcon.setOnClickListener {
            // The caller's listener runs first, then the popup is anchored below the more icon.
            onMoreClickListener?.invoke()
            // 显示自定义弹出菜单
            toolBarPopupMenu.showAsDropDown(moreIcon)
        }

        // 反黄牛入口按钮点击
        antiScalperEntry.setOnClickListener {
            // The same more-click listener is invoked here before the activity is started.
            onMoreClickListener?.invoke()
            // 启动反黄牛页面
            val intent = Intent(context, Class.forName("com.dianping.horai.activity.AntiScalperActivity"))
            context.startActivity(intent)
        }

        // 设置自定义弹出菜单项的回调
        toolBarPopupMenu.setOnMenuItemClickListener(
            item1Listener = {
                onMoreItemAnalysisClickListener?.invoke()
            },
            item2Listener = {
                onMoreItemNotificationClickListener?.invoke()
            },
            item3Listener = {
                onMoreItemSettingClickListener?.invoke()
            },
            item4Listener = {
                // 触发手机号自助取号监听器
                onUserSelfTakeNumberClickListener?.invoke()
                // 通知使用者触发手机号自助取号流程
                userSelfTakeNumberCallback?.handleUserSelfTakeNumber()
            }
        )
        
        // 设置默认的空UserSelfTakeNumberCallback实现
        setUserSelfTakeNumberCallback(object : UserSelfTakeNumberCallback {
            // Empty body, so selecting item4 or calling triggerUserSelfTakeNumber does nothing
            // beyond the lambda until a caller supplies its own callback.
            override fun handleUserSelfTakeNumber() {
            }
        })
    }

    /**
     * 设置搜索提示文本
     */
    fun setSearchHint(hint: String) {
        searchView.setHintText(hint)
    }

    /**
     * 设置搜索点击监听器
     */
    fun setOnSearchClickListener(listener: () -> Unit) {
        onSearchClickListener = listener
    }

    /**
     * 设置广播点击监听器
     */
    fun setOnBroadcastClickListener(listener: () -> Unit) {
        onBroadcastClickListener = listener
    }

    /**
     * 设置重置点击监听器
     */
    fun setOnResetClickListener(listener: () -> Unit) {
        onResetClickListener = listener
    }

    /**
     * 设置打印点击监听器
     */
    fun setOnPrintClickListener(listener: () -> Unit) {
        onPrintClickListener = listener
    }

    /**
     * 设置更多按钮点击监听器
     */
    fun setOnMoreClickListener(listener: () -> Unit) {
        onMoreClickListener = listener
    }

    /**
     * 设置更多菜单项点击监听器
     */
    fun setOnMoreItemClickListener(
        analysisListener: (() -> Unit)?,
        settingListener: (() -> Unit)?,
        notificationListener: (() -> Unit)?,
        userSelfTakeNumberListener: (() -> Unit)? = null
    ) {
        // Parameter order differs from the menu order: analysis goes to item1, setting to item3,
        // notification to item2.
        onMoreItemAnalysisClickListener = analysisListener
        onMoreItemSettingClickListener = settingListener
        onMoreItemNotificationClickListener = notificationListener
        // Leaving out the fourth argument sets this to null, clearing any lambda set earlier
        // through setOnUserSelfTakeNumberClickListener.
        onUserSelfTakeNumberClickListener = userSelfTakeNumberListener
    }
    
    /**
     * 设置手机号自助取号回调
     * @param listener 回调函数
     */
    fun setOnUserSelfTakeNumberClickListener(listener: () -> Unit) {
        // Shares the field with setOnMoreItemClickListener; whichever call comes last wins.
        onUserSelfTakeNumberClickListener = listener
    }
    
    /**
     * 设置用户自助取号回调接口
     */
    fun setUserSelfTakeNumberCallback(callback: UserSelfTakeNumberCallback) {
        this.userSelfTakeNumberCallback = callback
    }
    
    /**
     * 手动触发用户自助取号流程
     */
    fun triggerUserSelfTakeNumber() {
        // Runs only the interface callback, not onUserSelfTakeNumberClickListener, unlike the
        // item4 menu path.
        userSelfTakeNumberCallback?.handleUserSelfTakeNumber()
    }

    /**
     * 更新反黄牛状态徽标
     * @param count 待处理的反黄牛预警数量
     */
    fun updateAntiScalperBadge(count: Int) {
        // 使用findViewById直接查找antiScalperBadge
        val badge = findViewById<TextView>(R.id.antiScalperBadge)
        
        // The badge is looked up on every call; if the layout has no such id the call changes
        // nothing.
        if (badge != null) {
            // Zero or negative counts hide the badge.
            if (count > 0) {
                // 有待处理预警，显示徽标
                if (count > 99) {
                    // For example 150 shows "99+" at 6sp, while 42 shows "42" at 8dp.
                    badge.text = "99+"
                    badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6f)
                } else {
                    badge.text = count.toString()
                    badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
                }
                badge.visibility = View.VISIBLE
                
                // 布局完成后保证徽标宽度不小于高度
                badge.post {
                    // Posting defers the read until after layout, when width and height are real;
                    // for example width 12 and height 16 sets width to 16, so the badge is at
                    // least as wide as it is tall.
                    val width = badge.width
                    val height = badge.height
                    if (width < height) {
                        val params = badge.layoutParams
                        params.width = height
                        badge.layoutParams = params
                    }
                }
            } else {
                // 无待处理预警，隐藏徽标
                badge.visibility = View.GONE
            }
        }
    }
}
