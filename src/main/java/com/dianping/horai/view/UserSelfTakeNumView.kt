/*
 * Lets a guest take a queue number in two steps: first pick one of the meal periods that are open
 * now, then pick a party size from a grid. Both RecyclerView adapters report taps through the
 * CallBack built in initView. That callback switches between the period list and the size grid,
 * and it stores the chosen period in selectedPeriodInfo. onBackPressed returns the view to the
 * period list and reloads it; a successful take, the back button and a delayed auto-return all
 * call it. While attached, the view is registered with SyncLooperManager under TAG, and each sync
 * beat reloads the list only while the list is on screen.
 */
package com.dianping.horai.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.sync.OnSyncListener
import com.dianping.horai.base.manager.sync.SyncLooperManager
import com.dianping.horai.base.model.TimePeriodInfo
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.TakeNumHelper
import kotlinx.android.synthetic.main.view_user_self_take_number_layout.view.*

class UserSelfTakeNumView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), OnSyncListener {

    // inflate attaches the layout to this view, so the synthetic view references used below
    // resolve against it.
    init {
        inflate(context, R.layout.view_user_self_take_number_layout, this)
    }

    // Created on the first period click and kept afterwards, so the grid's layout manager and item
    // decoration are added only once.
    internal var takeNumAdapter: TakeNumberAdapter? = null
    private var periodAdapter: PeriodAdapter? = null
    // Built on the first size tap; outerContext is copied into it only at that moment, so it must
    // be set beforehand.
    internal var takeNumHelper: TakeNumHelper? = null
    // PeriodAdapter holds this same list, so it is cleared and refilled in place and then the
    // adapter is notified, rather than being reassigned.
    internal val periodList = mutableListOf<TimePeriodInfo>()
    var outerContext: Context? = null
    internal var backRunnable: Runnable? = null
    internal var selectedPeriodInfo: TimePeriodInfo? = null
    internal var inputKeyboardDialog: EditTextKeyboardDialog? = null

    // Tap positions index into this list; the last entry is not numeric and takes its own path,
    // while every other entry is parsed with toInt.
    val numberList = arrayListOf<String>("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12+")

    // initView runs on every attach and rebuilds the adapters and callback; the sync registration
    // made here is removed in onDetachedFromWindow under the same TAG.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initView()
        SyncLooperManager.instance.addSyncListener(TAG, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SyncLooperManager.instance.removeSyncListener(TAG)
    }

    override fun onDestroy() {
    }

    override fun onStart() {
    }


    // Passes timeExt as the start of the window, not the timeBegin shown in the rows.
    internal fun checkPeriodAvailable(timePeriodInfo: TimePeriodInfo): Boolean {
        return DateUtils.checkInTime(timePeriodInfo.timeExt, timePeriodInfo.timeEnd)
    }

    fun initView() {
        periodList.clear()
        // Drops entries with id -1 as well as periods outside their window.
        periodList += TableDataService.getInstance().periodList.filter { it.id != -1 && checkPeriodAvailable(it) }
        tipTv.text = "取号前请选择您的就餐时间"
        back.setOnClickListener { onBackPressed() }
        val callBack = object : CallBack {
            override fun onPeriodClick(position: Int) {
                // The check is repeated at tap time because the list can be out of date since its
                // last refresh.
                if (checkPeriodAvailable(periodList[position]).not()) {
                    HoraiToastUtil.showShort(this@UserSelfTakeNumView, "该市别未在可取号时间段")
                    return
                }
                periodRecyclerView.visibility = View.GONE
                back.visibility = View.VISIBLE
                selectedPeriodInfo = periodList[position]
                tipTv.text = "${selectedPeriodInfo?.name} (${selectedPeriodInfo?.timeBegin} - ${selectedPeriodInfo?.timeEnd})，请选择就餐人数"
                takeNumContainer.visibility = View.VISIBLE
                if (takeNumAdapter == null) {
                    takeNumAdapter = TakeNumberAdapter(numberList, this)
                    takeNumRecyclerView.layoutManager = GridLayoutManager(context, 3)
                    takeNumRecyclerView.addItemDecoration(GridItemDecoration(1, 1, resources.getColor(R.color.divide_line_gray), false))
                    takeNumRecyclerView.adapter =takeNumAdapter
                }
                // go back to the period list automatically after two minutes
                removeCallbacks(backRunnable)
                // The runnable is created once and reused, so removeCallbacks can cancel the
                // pending post by identity; each period tap restarts the timer.
                if (backRunnable == null) {
                    backRunnable = Runnable {
                        onBackPressed()
                    }
                }
                postDelayed(backRunnable, 120000)
            }

            override fun onTakeNumClick(position: Int) {
                if (takeNumHelper==null){
                    takeNumHelper=TakeNumHelper(context, this@UserSelfTakeNumView)
                    takeNumHelper?.activityContext = outerContext
                    takeNumHelper?.callback = object : TakeNumHelper.Callback{
                        override fun onTakeNumSuccess() {
                            // After a successful take, the view returns to the period list 500 ms
                            // later.
                            postDelayed({
                                onBackPressed()
                            },500)
                        }

                        override fun onTakeNumFailed() {
                        }
                    }
                }
                // the last entry ("12+") asks for the party size on a keyboard dialog
                if (position == numberList.size - 1) {
                    // The dialog is reused, and each time it receives the current helper and
                    // period id so that it can take the number itself.
                    if (inputKeyboardDialog == null) {
                        inputKeyboardDialog = EditTextKeyboardDialog(context)
                    }
                    inputKeyboardDialog?.let {
                        it.takeNumHelper = takeNumHelper
                        it.periodId = selectedPeriodInfo?.id
                        it.show()
                    }
                    return
                }
                // For example, position 3 sends party size 4, an empty string and the selected
                // period's id.
                takeNumHelper?.takeNum(numberList[position].toInt(), "", selectedPeriodInfo?.id)
            }

        }
        periodAdapter = PeriodAdapter(periodList, callBack)
        periodRecyclerView.layoutManager = LinearLayoutManager(context)
        periodRecyclerView.adapter = periodAdapter
        // When no period passes the filter, the tip text switches to the empty-state message.
        if (periodList.isEmpty()) tipTv.text = "当前无可取号市别"
        header.setOnClickListener { refreshPeriodList() }
    }

    // Applies the same filter as initView; notifyDataSetChanged redraws every row.
    private fun refreshPeriodList() {
        periodList.clear()
        periodList += TableDataService.getInstance().getPeriodList().filter { it.id != -1 && checkPeriodAvailable(it) }
        periodAdapter?.notifyDataSetChanged()
        if (periodList.isEmpty()) tipTv.text = "当前无可取号市别"
    }

    // Closes an open keyboard dialog, cancels the pending auto-return, restores the period-list
    // state and reloads the list.
    internal fun onBackPressed() {
        inputKeyboardDialog?.let {
            if (it.isShowing) it.cancel()
        }
        takeNumContainer.visibility = View.GONE
        periodRecyclerView.visibility = View.VISIBLE
        back.visibility = View.GONE
        tipTv.text = "取号前请选择您的就餐时间"
        removeCallbacks(backRunnable)
        refreshPeriodList()
    }

    // While the size grid is showing, the list is left as it is until onBackPressed reloads it.
    override fun beatSyncOnce() {
        if (periodRecyclerView.visibility == View.VISIBLE) {
            refreshPeriodList()
        }
    }


    interface CallBack {
        fun onPeriodClick(position: Int)
        fun onTakeNumClick(position: Int)
    }

    // Each row shows the name with its begin and end times; a tap reports the bound position to
    // onPeriodClick, which indexes periodList.
    class PeriodAdapter(val list: List<TimePeriodInfo>, val callback: CallBack? = null) : RecyclerView.Adapter<PeriodVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeriodVH {
            return PeriodVH(LayoutInflater.from(parent.context).inflate(R.layout.item_self_take_peroid_layout, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: PeriodVH, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.periodTv).text = "${list[position].name} (${list[position].timeBegin} - ${list[position].timeEnd})"
            holder.itemView.setOnClickListener {
                callback?.onPeriodClick(position)
            }
        }
    }


    class PeriodVH(itemView: View) : RecyclerView.ViewHolder(itemView)


    // The item layout's root must be a TextView, because onBindViewHolder casts itemView to one.
    class TakeNumberAdapter(val list: List<String>, val callback: CallBack? = null) : RecyclerView.Adapter<TakeNumberVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TakeNumberVH {
            val tv = LayoutInflater.from(parent.context).inflate(R.layout.item_self_take_number_layout, parent, false)
            return TakeNumberVH(tv)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: TakeNumberVH, position: Int) {
            (holder.itemView as TextView).text = list[position]
            holder.itemView.setOnClickListener {
                callback?.onTakeNumClick(position)
            }
        }
    }


    class TakeNumberVH(itemView: View) : RecyclerView.ViewHolder(itemView)


    // The key under which this view registers and unregisters with SyncLooperManager.
    companion object {
        const val TAG = "UserSelfTakeNumView"
    }

}
