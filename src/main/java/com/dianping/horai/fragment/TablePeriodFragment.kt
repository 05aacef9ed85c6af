/*
 * Lets the user pick one time-period template from a list fetched by getTimePeriodList and returns
 * the choice to the caller. The starting templateId comes from the fragment arguments, adapter
 * taps update templateId and templateName through the listener, and submit packs both into the
 * Bundle passed to finish.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.dianping.horai.adapter.TablePeriodAdapter
import com.dianping.horai.base.mapimodel.OQWTimePeriodTemplate
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.getTimePeriodList
import kotlinx.android.synthetic.main.fragment_table_period_layout.*

class TablePeriodFragment : HoraiBaseSettingFragment() {

    override fun layout(): Int {
        return R.layout.fragment_table_period_layout
    }

    // Stays 0 when no "templateId" argument is given; submit returns whatever this holds at the
    // time.
    private var templateId = 0
    private var templateName = ""

    lateinit var adapter: TablePeriodAdapter

    override fun initData() {
        templateId = arguments?.getInt("templateId") ?: 0
    }

    override fun initView() {
        showProgressDialog("加载中")
        // The first lambda handles failure by showing the message and falling through to the empty
        // view, so the progress dialog is dismissed on both paths.
        getTimePeriodList({
            HoraiToastUtil.showShort(activity, it)
            refreshList(ArrayList())
            dismissProgressDialog()
        }, {
            refreshList(it.toMutableList())
            dismissProgressDialog()
        })
    }

    private fun refreshList(list: MutableList<OQWTimePeriodTemplate>) {
        if (list.isNotEmpty()) {
            // The adapter is built only once, from the first non-empty list and the templateId
            // held at that moment.
            if (!this::adapter.isInitialized) {
                adapter = TablePeriodAdapter(list, templateId)
                adapter.listener = object : TablePeriodAdapter.OnItemClickListener {
                    override fun onSelectClick(item: OQWTimePeriodTemplate) {
                        templateId = item.templateId
                        templateName = item.displayName
                    }
                }
            }

            // The name is looked up here so a submit without any tap still returns one; with
            // templateId 0 and no template of id 0, submit returns 0 with an empty name.
            templateName = list.find { it.templateId == templateId }?.displayName ?: ""

            periodListView.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            periodListView.adapter = adapter
            noneView.visibility = View.GONE
            periodListView.visibility = View.VISIBLE
        } else {
            noneView.visibility = View.VISIBLE
            periodListView.visibility = View.GONE
        }
    }

    override fun initActionBar() {
        addOperatorActionBar("取号模版选择", View.OnClickListener {
            submit()
        }, View.OnClickListener {
            finish()
        })
    }

    private fun submit() {
        val b = Bundle()
        b.putInt("templateId", templateId)
        b.putString("templateName", templateName)
        finish(b)
    }
}
