/*
 * Lists TV display templates in a RecyclerView, each row showing a preview image, a name, a
 * creation time and whether it is the default. Each entry's templateType doubles as the view type,
 * so type 1 inflates the portrait row layout and any other value the landscape one, and bindData
 * picks the matching placeholder image. Rows whose configId equals defaultId get the theme border
 * and a checked radio button. Taps pass that row's template to the optional listener.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.dianping.horai.base.mapimodel.OQWTvTmplConfig
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.base.utils.ImageLoadUtils
import com.dianping.horai.common.R

class TVTemplateAdapter constructor(private var templateList: List<OQWTvTmplConfig>) : RecyclerView.Adapter<TVTemplateAdapter.TemplateInfoViewHolder>() {

    interface OnItemClickListener {
        fun onClick(info: OQWTvTmplConfig)
    }

    var listener: OnItemClickListener? = null

    /**
     * Compared with each row's configId only while binding, so after changing it the adapter must
     * be notified before rows redraw.
     */
    var defaultId: Long = 0L

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return templateList.size
    }

    override fun onBindViewHolder(holder: TemplateInfoViewHolder, position: Int) {
        holder.bindData(templateList[position])
    }

    override fun getItemViewType(position: Int): Int {
        return templateList[position].templateType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateInfoViewHolder {
        return if (viewType == 1) {
            TemplateInfoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_template_info_portrait_layout, parent, false))
        } else {
            TemplateInfoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_template_info_layout, parent, false))
        }
    }

    inner class TemplateInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(info: OQWTvTmplConfig) {
            val context = itemView.context

            ImageLoadUtils.loadImageWithUri(context, itemView.findViewById<ImageView>(R.id.imageView), info.previewImageUrl,
                    if (info.templateType == 1) R.drawable.icon_default_content_portrait else R.drawable.icon_default_content)

            // TextUtils.isEmpty is true for null and empty names, which both fall back to the
            // fixed label.
            itemView.findViewById<TextView>(R.id.nameView).text = if (!TextUtils.isEmpty(info.configName)) info.configName else "未命名"

            // Both branches set the background and the checked state, so a recycled view never
            // keeps another row's default styling.
            if (info.configId == defaultId) {
                itemView.setBackgroundResource(R.drawable.bg_theme_border_radius5)
                itemView.findViewById<RadioButton>(R.id.defaultSelectedView).isChecked = true
            } else {
                itemView.setBackgroundResource(R.drawable.bg_gray_border_radius5)
                itemView.findViewById<RadioButton>(R.id.defaultSelectedView).isChecked = false
            }

            itemView.findViewById<TextView>(R.id.timeView).text = "创建时间：${DateUtils.dateFormatToString(info.createTime)}"

            // The listener is read at click time, so one set after binding still gets clicks;
            // while it is null, taps do nothing.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onClick(info)
                }
            })
        }
    }

}
