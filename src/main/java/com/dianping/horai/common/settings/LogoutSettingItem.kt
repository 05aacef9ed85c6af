/*
 * Supplies the settings-list row that shows the shop name beside a logout label and runs a
 * callback from the caller when the row's container is tapped. getViewHolder builds an inner
 * holder that fills both texts and wires the click once, in its init block, from the outer item's
 * properties.
 */
package com.dianping.horai.common.settings

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dianping.horai.common.R
import com.dianping.horai.common.recycler.BaseRecyclerItem
import com.dianping.horai.common.recycler.BaseViewHolder

/**
 * 退出登录按钮项
 */
class LogoutSettingItem(
    private val shopName: String,
    private val logoutText: String = "退出登录",
    private val onLogoutClick: () -> Unit
) : BaseRecyclerItem(TYPE_LOGOUT) {

    override fun getLayoutID(): Int = R.layout.settings_logout_item

    override fun getViewHolder(v: View?): BaseViewHolder<*> {
        // The item's own callback is passed in, so the holder's onLogoutClick is the same function
        // as the item's.
        return LogoutViewHolder(v, onLogoutClick)
    }

    inner class LogoutViewHolder(
        itemView: View?,
        private val onLogoutClick: () -> Unit
    ) : BaseViewHolder<LogoutSettingItem>(itemView) {

        private val container: LinearLayout? =
            itemView?.findViewById(R.id.logoutContainer) as LinearLayout?

        private val shopNameView: TextView? =
            itemView?.findViewById(R.id.shopName) as TextView?

        private val logoutTextView: TextView? =
            itemView?.findViewById(R.id.logoutText) as TextView?

        init {
            // The texts come from the item that built this holder, not from any item later passed
            // to bindData, which does nothing; a null itemView makes every lookup null, so no text
            // or click is set.
            shopNameView?.text = shopName
            logoutTextView?.text = logoutText

            container?.setOnClickListener {
                onLogoutClick.invoke()
            }
        }

        override fun bindView(v: View) {
            // 初始化时已处理
        }

        override fun bindData(data: LogoutSettingItem) {
            // 数据已在初始化时处理
        }
    }

    companion object {
        const val TYPE_LOGOUT = 999
    }
}
