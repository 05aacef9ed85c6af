/*
 * Base class for setting pages. It inflates layout() and, on each resume, calls initData, then
 * onFragmentResume, then initView. initData is skipped when the arguments hold "is_pop_back" set
 * to true. Showing a hidden page runs the same path again through onResume. finish returns to the
 * previous page through the activity's popBackSettingFragment.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.utils.popBackSettingFragment

abstract class HoraiBaseSettingFragment: HoraiBaseFragment() {

    override fun onBaseCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(context).inflate(layout(), container, false)
    }

    override fun onResume() {
        super.onResume()
        // 返回到本页时不重新加载数据
        if(arguments?.getBoolean("is_pop_back") != true){
            initData()
        }
        onFragmentResume()
        initView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // This calls onResume directly, so super.onResume runs again as well.
            onResume()
        }
    }

    fun finish(){
        // When the fragment is detached, activity is null and finish does nothing.
        activity?.let {
            it.popBackSettingFragment()
        }
    }

    fun finish(bundle: Bundle) {
        activity?.let {
            it.popBackSettingFragment(bundle)
        }
    }

    /**
     * 数据相关，在此初始化
     */
    internal abstract fun initData()

    /**
     * view相关，在此初始化
     */
    internal abstract fun initView()

    /**
     * 返回页面布局
     */
    internal abstract fun layout(): Int

    /**
     * 每次resume时调用
     */
    open fun onFragmentResume(){}
}
