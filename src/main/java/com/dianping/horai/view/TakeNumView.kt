/*
 * A take-number panel that issues queue numbers either when a table type in a list is tapped or
 * when party size and phone are submitted through a keyboard. Each constructor inflates the layout
 * and wires the tip bar, the keyboard helper and the toggle button, then builds the table list.
 * onResume rebuilds that list and switches between the quick and standard layouts according to the
 * shop's take-number pattern. Both submission paths lazily create a single TakeNumHelper and go
 * through it, and the host passes results back through confirmQueueInfo and notifyQueueFail.
 * Whether the inflated layout is the big-screen variant decides list orientation, button labels
 * and the logging page id.
 */
package com.dianping.horai.view

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.horai.adapter.CallNumAdapter
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.KeyboardUtils
import com.dianping.horai.common.R
import com.dianping.horai.common.TakeNumHelper
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder

class TakeNumView : RelativeLayout {

    /**
     * Stays null until initView creates it, so every use goes through a safe call.
     */
    private var keyboardUtils : KeyboardUtils? = null

    /**
     * Created lazily on the first keyboard submit or table tap, and only when context is non-null;
     * until then confirmQueueInfo and notifyQueueFail do nothing.
     */
    private var takeNumHelper : TakeNumHelper? = null

    val TAG = "TakeNumView"

    /**
     * The getter ignores the backing field and returns the helper's id, or an empty string while
     * no helper exists.
     */
    var currentOrderViewId : String = ""
    get() {
        return takeNumHelper?.currentOrderViewId ?: ""
    }

    /**
     * Initialized only when refreshCallNum finds at least one available table, so any access must
     * check isInitialized first.
     */
    private lateinit var callNumAdapter: CallNumAdapter

    /**
     * This starting value from the utility is overwritten in initView by the layout check.
     */
    var isBigScreen = isBigScreen()

    constructor(context: Context?) : super(context) {
        // initView must run before refreshCallNum, because the list code reads isBigScreen and the
        // recycler view, and both exist only after inflation.
        initView()
        refreshCallNum()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        refreshCallNum()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
        refreshCallNum()
    }

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.fragment_take_num_layout, this, true)

        // Big-screen mode is inferred from whether the inflated resource variant contains
        // emptyView, which overrides the utility result.
        isBigScreen = findViewById<View>(R.id.emptyView) != null

        // The tip bar stays visible until the close button stores 1 under "tip_status", so a
        // dismissal persists across launches.
        findViewById<RelativeLayout>(R.id.tipBar)?.visibility = if (PreferencesUtils.getInt(app(), "tip_status", 0) == 0) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.tipCloseButton)?.setOnClickListener {
            findViewById<RelativeLayout>(R.id.tipBar)?.visibility = View.GONE
            PreferencesUtils.putInt(app(), "tip_status", 1)
        }

        keyboardUtils = KeyboardUtils(context,this,object :KeyboardUtils.KeyboardListener {
            override fun onSubmit(peopleNum: Int, phoneNum: String) {
                LogClick(this, getPageId(), "queue_number_click")
                // This is the same lazy-creation step as the table-tap path, so whichever path
                // runs first creates the shared helper.
                if(takeNumHelper == null && context != null){
                    takeNumHelper = TakeNumHelper(context,this@TakeNumView)
                }
                takeNumHelper?.takeNum(peopleNum,phoneNum)
            }
            override fun onChangeKeyboard(state: Int) {
                onKeyboardStateChange(state)
            }
            override fun onError(msg: String?) {
                // A null message falls back to a fixed default text.
                shortToast(msg ?: "发送错误")
            }
        })

        // Restores the saved keyboard status, where 0 means the keyboard is shown.
        refreshKeyboardView(PreferencesUtils.getInt(app(), "sp_keyboard_status",0))

        // the button's tag holds the keyboard status to switch to on the next click
        findViewById<TextView>(R.id.showKeyboard)?.setOnClickListener {
            refreshKeyboardView(findViewById<TextView>(R.id.showKeyboard)?.tag as Int)
            // After the refresh, a non-zero tag means the keyboard has just been shown, because
            // refreshKeyboardView(0) sets the tag to 1. On small screens a hint dialog then
            // appears until the flag is stored as 1, which happens on the first such click.
            if(findViewById<TextView>(R.id.showKeyboard)?.tag != 0){
                if(!isBigScreen){
                    if(PreferencesUtils.getInt(context, "SP_SHOW_KEYBOARD_TIP",0) != 1){
                        val dialog = CommonDialog("","您可点击下方人数快速取号哦",context)
                        dialog.setIgnoreButton("知道了"){
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                    PreferencesUtils.putInt(app(),"SP_SHOW_KEYBOARD_TIP",1)
                }
            }
        }
    }

    /**
     * Status 0 shows the keyboard and any other value hides it, and the tag is set to the opposite
     * value so the next click toggles. For example, status 0 shows the keyboard with tag 1, then a
     * click calls refreshKeyboardView(1), which hides it and sets tag 0.
     */
    private fun refreshKeyboardView(keyboardStatus : Int) {
        if(keyboardStatus == 0){
            keyboardUtils?.showKeyboard()
            findViewById<TextView>(R.id.showKeyboard)?.tag = 1
            findViewById<TextView>(R.id.showKeyboard)?.text = if(isBigScreen) "切换【快速取号】模式" else "收起"
        }else{
            keyboardUtils?.hideKeyboard()
            findViewById<TextView>(R.id.showKeyboard)?.tag = 0
            findViewById<TextView>(R.id.showKeyboard)?.text = if(isBigScreen) "切换【普通】模式" else "展开"
        }
    }

    /**
     * Opens the keyboard and hides the toggle, so the user cannot collapse it afterwards.
     */
    fun forceKeyboard(){
        refreshKeyboardView(0)
        findViewById<TextView>(R.id.showKeyboard)?.visibility = View.GONE
    }

    fun notifyQueueFail(msg: String?){
        if(takeNumHelper != null){
            takeNumHelper!!.notifyQueueFail(msg)
        }
    }

    fun confirmQueueInfo(queueInfo: QueueInfo){
        takeNumHelper?.confirmQueueInfo(queueInfo)
    }

    /**
     * The list is refreshed first, then the quick pattern shows the table list area and hides
     * number input, while any other pattern does the reverse.
     */
    fun onResume() {
        refreshCallNum()

        val shopInfo = ShopConfigManager.getInstance()
        if(shopInfo.infoDetail.takeNoPattern == CommonConstants.CALLNUM_QUICK_MODE){
            showQuickCallNumLayout()
        }else{
            showStandardCallNumLayout()
        }
        keyboardUtils?.refreshBottomList()
    }

    private fun refreshCallNum(){
        val nowAvailableTableList = TableDataService.getInstance().nowAvailableTableList
        // An empty table list hides the whole panel and leaves the adapter uncreated.
        if(nowAvailableTableList.size == 0){
            visibility = View.GONE
        }else{
            visibility = View.VISIBLE
            // The adapter is built once, and its orientation mode stays fixed from that moment;
            // later refreshes only swap its data and notify.
            if(!this@TakeNumView::callNumAdapter.isInitialized){
                callNumAdapter = CallNumAdapter(nowAvailableTableList, if(isBigScreen) CallNumAdapter.MODE_VERTICAL else CallNumAdapter.MODE_HORIZONTAL)
                callNumAdapter.setOnItemClickListener(object : CallNumAdapter.OnItemClickListener{
                    override fun onClick(data : Any) {
                        if(data is TableTypeInfo){
                            val map = HashMap<String, Any>()
                            map["type"] = data.type
                            LogClick(this, getPageId(), "queue_table_click", map)
                            if(takeNumHelper == null && context != null){
                                takeNumHelper = TakeNumHelper(context,this@TakeNumView)
                            }
                            takeNumHelper?.takeNum(data)
                        }
                    }
                })
            }else{
                callNumAdapter.setData(nowAvailableTableList)
                callNumAdapter.notifyDataSetChanged()
            }

            // The layout manager is replaced on every refresh so that the grid's column count
            // follows the current table count.
            findViewById<RecyclerView>(R.id.callNumRecyclerView)?.layoutManager = initCallNumLayoutManager(nowAvailableTableList.size)
            findViewById<RecyclerView>(R.id.callNumRecyclerView)?.adapter = callNumAdapter
            //桌位少的时候不用滚动
            if(!isBigScreen && nowAvailableTableList.size > 5){
                // For example, 7 tables in a 5-column grid make 2 rows, and the height is capped
                // at dp_150.
                findViewById<RecyclerView>(R.id.callNumRecyclerView)?.layoutParams?.also {
                    it.height = context.resources.getDimension(R.dimen.dp_150).toInt()
                }
            }else{
                findViewById<RecyclerView>(R.id.callNumRecyclerView)?.layoutParams?.also {
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    /**
     * Only small screens react to this: the arrow points up when the keyboard is GONE and down
     * otherwise, and each change is logged.
     */
    fun onKeyboardStateChange(state : Int){
        if(!isBigScreen){
            if(state == View.GONE){
                LogClick(context, "c_f8wgd9p5", "b_hntpyo4t")
                findViewById<TextView>(R.id.showKeyboard)?.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.drawable.icon_up_arrow),null)
            }else{
                LogClick(context, "c_f8wgd9p5", "b_26z11r4z")
                findViewById<TextView>(R.id.showKeyboard)?.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.drawable.icon_down_arrow),null)
            }
        }
    }

    /**
     * The page id keeps big-screen and regular logging events apart.
     */
    fun getPageId() : String{
        return if(isBigScreen) "horai_queue_hd" else "horai_queue"
    }

    /**
     * The number-input container differs by variant, being a NestedScrollView on big screens and a
     * LinearLayout otherwise.
     */
    fun showStandardCallNumLayout(){
        findViewById<LinearLayout>(R.id.lowerLayout)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.callNumTip)?.visibility = View.GONE
        if(isBigScreen){
            findViewById<NestedScrollView>(R.id.numInputLayoutNSV)?.visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.numInputLayout)?.visibility = View.VISIBLE
        }

        val logData = HashMap<String, Any>()
        logData["call_mode"] = "StandardCallNum"
        LogView(this, getPageId(), logData)
    }

    private fun showQuickCallNumLayout(){
        findViewById<LinearLayout>(R.id.lowerLayout)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.callNumTip)?.visibility = View.VISIBLE
        if(isBigScreen){
            findViewById<NestedScrollView>(R.id.numInputLayoutNSV)?.visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.numInputLayout)?.visibility = View.GONE
        }
        val logData = HashMap<String, Any>()
        logData["call_mode"] = "QuickCallNum"
        LogView(this, getPageId(), logData)
    }

    /**
     * Big screens get a vertical list, and others get a grid of at most 5 columns; for example, 3
     * tables give 3 columns and 8 give 5 columns over 2 rows. A count of 0 never arrives here
     * because refreshCallNum returns early when the list is empty.
     */
    private fun initCallNumLayoutManager(itemCount: Int) : LinearLayoutManager{
        return if(isBigScreen){
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        }else{
            var spanCount = if(itemCount >= 5) 5 else itemCount
            GridLayoutManager(context, spanCount)
        }
    }

    /**
     * Any exception raised while showing the snackbar is swallowed, so a failed message never
     * interrupts the caller.
     */
    fun shortToast(text:String){
        try{
            SnackbarBuilder(this, text, -1).show()
        } catch (e: Exception) {
        }
    }

    data class LogData(var id  : String, var long  : Long, var channel  : String, var printer  : String?)
}
