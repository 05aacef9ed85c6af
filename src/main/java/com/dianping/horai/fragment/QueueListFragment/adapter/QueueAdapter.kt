/*
 * Shows a list of QueueMutilInfo items in a RecyclerView, where each item names its own row type,
 * plus an optional footer row after the data and a single empty-state row when the list is empty.
 * getItemCount and getItemViewType work out the rows from showEmpty, showFooter and data.
 * onCreateViewHolder then inflates a layout per type and gives the current listener to the
 * clickable holders, and onBindViewHolder fills each holder according to its class. The listener
 * is copied only when a holder is created, so set it before rows are first built. Queue holders
 * have their countdown timers cancelled when recycled.
 */
package com.dianping.horai.fragment.QueueListFragment.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dianping.horai.base.net.Result
import com.dianping.horai.common.R
import com.dianping.horai.fragment.QueueListFragment.cloud.HistoryCloudItemHolder
import com.dianping.horai.fragment.QueueListFragment.cloud.QueueCloudFragment
import com.dianping.horai.fragment.QueueListFragment.cloud.QueueViewCloudHolder
import com.dianping.horai.fragment.QueueListFragment.local.QueueLocalViewHolder

class QueueAdapter(initData: ArrayList<QueueMutilInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Row type codes; TITLE, QUEUE and the two cloud types come from each item's viewType, while
     * FOOTER and EMPTY are produced by getItemViewType itself.
     */
    companion object {
        const val TITLE_VIEW_TYPE = 0
        const val FOOTER_VIEW_TYPE = 1
        const val QUEUE_VIEW_TYPE = 2
        const val QUEUE_CLOUD_TYPE = 3
        const val QUEUE_CLOUD_HISTORY_TYPE = 4
        const val EMPTY_VIEW_TYPE = 5
    }

    enum class QueueItemClickType {
        //开台
        CALL_NUM,
        //过号
        STOP_CALL_NUM,
        //入席
        REPAST,
        //跳号
        SKIP_NUM,
        //点击整个item
        TABLE_INFO,
        //撤销
        HISTORY_REVOKE,
        //历史入席
        HISTORY_REPAST,
        //生成订单 SASS
        SASS_MAKE_ORDER,
        //SASS入席
        SASS_REPAST
    }

    //点击事件回调 position:点击到的item index info:当前数据源 view:点击到的View
    interface OnItemClickListener {
        fun onClick(actionType: QueueItemClickType, position: Int, info: QueueMutilInfo, view: View)
    }

    //排队单操作回调：入席、跳号交给对应方法，callback 为空
    abstract class QueueItemClickListener : OnItemClickListener {
        //留号
        abstract fun onReserveClick(item: QueueMutilInfo)
        abstract fun onSkipNumClick(item: QueueMutilInfo, callback: Result<Any>?)
        //取消排队
        abstract fun onCancelClick(item: QueueMutilInfo, callback: Result<Any>?)
        abstract fun onRepastClick(item: QueueMutilInfo, callback: Result<Any>?)

        /**
         * Only REPAST, HISTORY_REPAST and SKIP_NUM are routed here, always with a null callback;
         * every other action is ignored unless a subclass overrides onClick, and onReserveClick
         * and onCancelClick are never reached from this dispatch.
         */
        override fun onClick(actionType: QueueItemClickType, position: Int, info: QueueMutilInfo, view: View) {
            when (actionType) {
                QueueItemClickType.REPAST, QueueItemClickType.HISTORY_REPAST -> onRepastClick(info, null)
                QueueItemClickType.SKIP_NUM -> onSkipNumClick(info, null)
                else -> {
                }
            }
        }
    }

    /**
     * Holds the caller's list object itself, so outside changes show up only after a notify call.
     */
    var data: ArrayList<QueueMutilInfo> = initData
    /**
     * Read only in onCreateViewHolder; holders already created keep the listener they were given.
     */
    var listener: OnItemClickListener? = null

    var showFooter = false
    var showEmpty = false

    var footerText = QueueCloudFragment.NO_MORE_ORDER
    var emptyText = "当前暂无排队"

    /**
     * Title, history and queue holders read data[position]; footer and empty holders read
     * footerText or emptyText instead, which matters because the footer's position equals
     * data.size and has no item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleViewHolder) {
            holder.bindData(data[position])
        } else if (holder is FooterViewHolder) {
            holder.bindData()
        } else if (holder is EmptyViewHolder) {
            holder.bindData()
        } else if (holder is HistoryCloudItemHolder){
            holder.bindData(data[position])
        } else if (holder is QueueAdapterHolderFather){
            holder.bindData(data[position])
        }
    }

    /**
     * Stops the holder's countdown before the holder is reused for another position.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is QueueAdapterHolderFather) {
            holder.cancelCountdownTimer()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TITLE_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.queue_adapter_title_item, parent, false)
                return TitleViewHolder(view)
            }

            FOOTER_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.queue_adapter_footer_item, parent, false)
                return FooterViewHolder(view)
            }
            // Cloud and local queue rows share queue_adapter_item and differ only in holder class.
            QUEUE_CLOUD_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.queue_adapter_item, parent, false)
                val cloudHolder = QueueViewCloudHolder(view)
                cloudHolder.clickListener = listener
                return cloudHolder
            }
            QUEUE_CLOUD_HISTORY_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.queue_history_adapter_item, parent, false)
                val cloudHistoryHolder = HistoryCloudItemHolder(view)
                cloudHistoryHolder.clickListener = listener
                return cloudHistoryHolder
            }
            EMPTY_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.queue_adapter_empty_item, parent, false)
                return EmptyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.queue_adapter_item, parent, false)
                val holder= QueueLocalViewHolder(view)
                holder.clickListener = listener
                return holder
            }
        }
    }

    /**
     * Example: showEmpty with no data gives 1 row; showFooter with 3 items gives 4; with no data,
     * showEmpty off and showFooter on, the single row is the footer.
     */
    override fun getItemCount(): Int {
        //显示空不为0
        if (showEmpty && data.isEmpty()) return 1
        //没结束时有footer但是footer不计算在data内
        if (showFooter) return data.size + 1
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        //显示空不为0
        if (showEmpty && data.isEmpty()) {
            return EMPTY_VIEW_TYPE
        }
        // With 3 items and a footer, position 3 is the footer; without a footer, position never
        // reaches data.size.
        if (position == data.size) {
            return FOOTER_VIEW_TYPE
        }
        return data[position].viewType
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }


    /**
     * A full refresh is used because the row count and row types can both change here; the default
     * text differs from emptyText's starting value.
     */
    fun setEmptyView(show: Boolean, text: String = "暂无订单") {
        showEmpty = show
        emptyText = text
        notifyDataSetChanged()
    }

    //顶部View
    inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(obj: QueueMutilInfo) {
            // Text is set only for title items, so any other item leaves the previous text in
            // place.
            if (obj.viewType == TITLE_VIEW_TYPE) {
                val view = itemView.findViewById<TextView>(R.id.title)
                view.text = obj.title
            }
        }

    }

    //Footer View 显示没有更多排队
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData() {
            // footerText is read at bind time, so a new value appears on the next bind.
            val view = itemView.findViewById<TextView>(R.id.footerText)
            view.text = footerText
        }
    }

    //空View
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData() {
            val view = itemView.findViewById<TextView>(R.id.emptyText)
            view.text = emptyText
        }
    }
}
