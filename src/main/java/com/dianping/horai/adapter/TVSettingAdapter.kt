/*
 * Shows a list of TV screens as RecyclerView rows, where each item is either a TVConnectInfo or a
 * TVDeviceInfo and each kind gets its own layout and view holder. getItemViewType picks the kind
 * from the item's class, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * passes the item to that holder's bindData. The holders fill in names, connection state, switches
 * and setting values, and forward every tap or toggle to one of two listener interfaces. The
 * hosting screen does the actual work behind those callbacks and supplies a new tvInfos list when
 * data changes.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.horai.common.R
import com.dianping.horai.common.getQueueRecommand
import com.dianping.horai.old.TVConnectInfo
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.horai.view.SwitchView
import kotlinx.android.synthetic.main.item_tvconfig_old_layout.view.*
import kotlinx.android.synthetic.main.item_tvconfig_layout.view.callModeCell
import kotlinx.android.synthetic.main.item_tvconfig_layout.view.contentCell
import kotlinx.android.synthetic.main.item_tvconfig_layout.view.fontSizeCell
import kotlinx.android.synthetic.main.item_tvconfig_layout.view.orientationCell

/**
 * Open, so the hosting screen can extend it; it keeps no state beyond the list, the two listeners
 * and the two visibility flags.
 */
open class TVSettingAdapter : RecyclerView.Adapter<TVSettingAdapter.BaseTVInfoViewHolder>() {
    /**
     * Items of mixed types; assigning a new list does not refresh the view by itself, so the
     * caller must still call a notify method afterwards.
     */
    var tvInfos: List<Any> = arrayListOf()

    var onItemClickListener: OnItemClickListener? = null
    var onItemClickOldListener: OnItemClickOldListener? = null
    /**
     * Read only while binding legacy rows, so it affects only rows bound after it changes.
     */
    var hideConfig: Boolean = false
        private set
    /**
     * Defaults to true, which keeps the legacy rows' DP switch row hidden unless the caller sets
     * false before binding.
     */
    var hideDPContent = true

    override fun getItemViewType(position: Int): Int {
        // TVConnectInfo items map to TYPE_OLD_TV, and every other item, TVDeviceInfo or not, maps
        // to TYPE_NEW_TV; for a non-TVDeviceInfo item, TVInfoViewHolder.bindData returns without
        // touching the row.
        return if (tvInfos[position] is TVConnectInfo) {
            TYPE_OLD_TV
        } else if (tvInfos[position] is TVDeviceInfo) {
            TYPE_NEW_TV
        } else {
            TYPE_NEW_TV
        }
    }

    override fun getItemCount(): Int {
        return tvInfos.size
    }

    override fun onBindViewHolder(holder: BaseTVInfoViewHolder, position: Int) {
        // Reads tvInfos[position] directly, so the list must not change size between the notify
        // call and binding.
        if (tvInfos.isNotEmpty()) {
            holder.bindData(position, tvInfos[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseTVInfoViewHolder {
        return if (viewType == TYPE_OLD_TV) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tvconfig_old_layout, parent, false)
            TVInfoOldViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tvconfig_layout, parent, false)
            TVInfoViewHolder(view)
        }
    }

    /**
     * Binds TVDeviceInfo items and reports each action through onItemClickListener, keyed by the
     * device uuid.
     */
    inner class TVInfoViewHolder(itemView: View) : BaseTVInfoViewHolder(itemView) {

        /**
         * Every click and switch listener is set again on each bind, because holders are recycled
         * and each callback must report the item now in the row, not an earlier one.
         */
        override fun bindData(pos: Int, obj: Any) {
            val info = obj as? TVDeviceInfo ?: return
            itemView.run {

                tvConfigName.text = info.deviceInfo.deviceName

                // The button's label and action both follow isConnected: a connected device gets
                // onDel with its connection flag, and a disconnected one gets onAdd with its uuid.
                if (info.deviceInfo.isConnected) {
                    disconnectTV.text = "断开连接"
                    disconnectTV.setOnClickListener {
                        onItemClickListener?.onDel(info.uuid, info.deviceInfo.isConnected)
                    }

                } else {
                    disconnectTV.text = "重连"
                    disconnectTV.setOnClickListener {
                        onItemClickListener?.onAdd(info.uuid)
                    }
                }

                setOnClickListener {
                    onItemClickListener?.onItemClick(info.uuid, info.deviceInfo.deviceName)
                }

                // The switch's state is set from the config before its listener is attached, so a
                // toggle only comes from the user; each toggle updates the view first and then
                // notifies the listener.
                callModeCell.setOpened(info.tvDeviceConfig.isTvCall)
                callModeCell.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
                    override fun toggleToOn(view: SwitchView) {
                        callModeCell.setOpened(true)
                        onItemClickListener?.onSwitchCall(info.uuid, true)

                    }

                    override fun toggleToOff(view: SwitchView) {
                        callModeCell.setOpened(false)
                        onItemClickListener?.onSwitchCall(info.uuid, false)

                    }
                })
                fontSizeCell.setOnClickListener {
                    onItemClickListener?.onFontSize(info.uuid, info.deviceInfo.versionCode)
                }
                // Shows the template name when both the config and its template are present, and
                // otherwise a fixed prompt text.
                val contentName = if (info.tvDeviceConfig != null && info.tvDeviceConfig.tvTemplateInfo != null) {
                    info.tvDeviceConfig.tvTemplateInfo.name
                } else {
                    "请选择展示方案"
                }

                contentCell.setValue(contentName)
                contentCell.setOnClickListener {
                    onItemClickListener?.onContent(info.uuid)
                }
                // An orientation of 0 gives the first label, 1 gives the second, and any other
                // value, for example 2 or -1, gives the third.
                val configStr = if (info.tvDeviceConfig.orientation == 0) {
                    "横屏"
                } else if (info.tvDeviceConfig.orientation == 1) {
                    "竖屏1"
                } else {
                    "竖屏2"
                }
                orientationCell.setValue(configStr)
                orientationCell.setOnClickListener {
                    onItemClickListener?.onOrientationConfig(info.uuid)
                }
            }
        }
    }

    /**
     * Binds TVConnectInfo items; unlike the new-style rows, every callback receives the whole info
     * object through onItemClickOldListener.
     */
    inner class TVInfoOldViewHolder(itemView: View) : BaseTVInfoViewHolder(itemView) {
        override fun bindData(pos: Int, obj: Any) {
            val info = obj as? TVConnectInfo ?: return
            itemView.run {

                tvConfigName.text = info.tvName

                if (info.isConnected) {
                    disconnectTV.text = "断开连接"
                    disconnectTV.setOnClickListener {
                        onItemClickOldListener?.onDel(info)
                    }

                } else {
                    disconnectTV.text = "重连"
                    disconnectTV.setOnClickListener {
                        onItemClickOldListener?.onAdd()
                    }
                }

                setOnClickListener {
                    onItemClickOldListener?.onItemClick(info)
                }

                playerLayout.setOnClickListener {
                    onItemClickOldListener?.onPlayContentSetting(info)
                }
                // The whole config row is hidden or shown on each bind, so a recycled row never
                // keeps the visibility from an earlier bind.
                if (hideConfig) {
                    configLayout.visibility = View.GONE
                } else {
                    configLayout.visibility = View.VISIBLE
                }

                // Uses the same orientation mapping as the new-style rows: 0 gives the first
                // label, 1 the second, and anything else the third.
                config.text = if (info.orientation == 0) {
                    "横屏"
                } else if (info.orientation == 1) {
                    "竖屏1"
                } else {
                    "竖屏2"
                }


                // The row and its value text both call onConfig, so tapping either one works the
                // same.
                configLayout.setOnClickListener {
                    onItemClickOldListener?.onConfig(info)
                }
                config.setOnClickListener {
                    onItemClickOldListener?.onConfig(info)
                }

                val tip = info.tips
                // An empty or null tip shows a fixed placeholder; otherwise a fixed sentence with
                // trailing spaces is removed, and then every copy of the getQueueRecommand() text;
                // for a tip made of that sentence plus "abc", the row shows "abc".
                val desText = if (TextUtils.isEmpty(tip)) {
                    "无字幕"
                } else {
                    var contentStr = tip
                    if (contentStr.contains("美团排队支持在线取号，无需到店，即可取号。     ")) {
                        contentStr = contentStr.replace("美团排队支持在线取号，无需到店，即可取号。     ", "")
                    }
                    val recommand = getQueueRecommand()
                    // Skipped when getQueueRecommand() returns empty text, so only a non-empty
                    // value is removed from the tip.
                    if (!TextUtils.isEmpty(recommand)) {
                        if (contentStr.contains(recommand)) {
                            contentStr = contentStr.replace(recommand, "")
                        }
                    }
                    contentStr
                }

                tips.text = desText

                tipsLayout.setOnClickListener {
                    onItemClickOldListener?.onTips(info)
                }
                tips.setOnClickListener {
                    onItemClickOldListener?.onTips(info)
                }

                // Each of the three switches below works the same way: its state comes from the
                // info, and each toggle sets the view and then calls onSwitch, onSwitchDP or
                // onSwitchCall with the new value.
                switchButton.setOpened(info.isQRCodeOpen)
                switchButton.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
                    override fun toggleToOn(view: SwitchView) {
                        switchButton.setOpened(true)
                        onItemClickOldListener?.onSwitch(info, true)
                    }

                    override fun toggleToOff(view: SwitchView) {
                        switchButton.setOpened(false)
                        onItemClickOldListener?.onSwitch(info, false)
                    }
                })

                // Hiding the layout only changes visibility; the DP switch below is still set and
                // wired while it is hidden.
                if (hideDPContent) {
                    switchDPLayout.visibility = View.GONE
                } else {
                    switchDPLayout.visibility = View.VISIBLE
                }
                switchDP.setOpened(info.isOpenDPContent)
                switchDP.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
                    override fun toggleToOn(view: SwitchView) {
                        switchDP.setOpened(true)
                        onItemClickOldListener?.onSwitchDP(info, true)
                    }

                    override fun toggleToOff(view: SwitchView) {
                        switchDP.setOpened(false)
                        onItemClickOldListener?.onSwitchDP(info, false)
                    }
                })

                switchCallButton.setOpened(info.isTvCall)
                switchCallButton.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
                    override fun toggleToOn(view: SwitchView) {
                        switchCallButton.setOpened(true)
                        onItemClickOldListener?.onSwitchCall(info, true)
                    }

                    override fun toggleToOff(view: SwitchView) {
                        switchCallButton.setOpened(false)
                        onItemClickOldListener?.onSwitchCall(info, false)
                    }
                })

                fontSizeLayout.setOnClickListener {
                    onItemClickOldListener?.onFontSize(info)
                }
            }
        }
    }

    /**
     * Shared base type, so onBindViewHolder can call bindData without knowing which row kind it
     * holds; obj is untyped and each subclass checks the type for itself.
     */
    abstract class BaseTVInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(pos: Int, obj: Any)
    }

    /**
     * Callbacks for legacy rows; onAdd receives no item, so the handler has to find the target on
     * its own.
     */
    interface OnItemClickOldListener {
        fun onSwitch(data: TVConnectInfo, isOpen: Boolean)
        fun onSwitchDP(data: TVConnectInfo, isOpen: Boolean)
        fun onSwitchCall(data: TVConnectInfo, isOpen: Boolean)
        fun onTips(data: TVConnectInfo)
        fun onDel(data: TVConnectInfo)
        fun onAdd()
        fun onItemClick(data: TVConnectInfo)
        fun onPlayContentSetting(data: TVConnectInfo)
        fun onConfig(data: TVConnectInfo)
        fun onFontSize(data: TVConnectInfo)
    }

    /**
     * Callbacks for new-style rows, most of them keyed by the device uuid; onAdd receives that
     * uuid as its address argument.
     */
    interface OnItemClickListener {
        fun onItemClick(key: String, deviceName: String?)
        fun onDel(key: String, isConnected: Boolean)
        fun onAdd(address: String)
        fun onContent(key: String)
        fun onOrientationConfig(key: String)
        fun onFontSize(key: String, versionCode: Int)
        fun onSwitchCall(key: String, isOpen: Boolean)
    }

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; the two
     * values must stay different.
     */
    companion object {

        const val TYPE_NEW_TV = 0
        const val TYPE_OLD_TV = 1
    }
}
