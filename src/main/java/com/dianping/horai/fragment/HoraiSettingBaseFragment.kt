/*
 * Base class for setting pages that send results back. finish adds "isFragmentResult"=true to the
 * bundle it gives popBackSettingFragment. When the arguments carry that flag on resume or unhide,
 * onFragmentResult(arguments) replaces initData. onFragmentResume always runs last.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.utils.popBackSettingFragment

/**
 * 每一个传递数据源的页面都需要进行finish(data)和onFragmentResult相对应
 * 不是传递数据源的页面则不需要进行以上操作
 */
abstract class HoraiSettingBaseFragment: HoraiBaseFragment() {

    override fun onBaseCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(context).inflate(layout(), container, false)
    }

    override fun onResume() {
        super.onResume()
        // In the result branch the view is built first and then receives the data, and initData is
        // skipped. Otherwise initData runs before initView, so the views can use the loaded data.
        if(arguments?.getBoolean("isFragmentResult", false) == true){
            initView()
            onFragmentResult(arguments)
        }else{
            initData()
            initView()
        }
        onFragmentResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // When unhidden with the flag, only onFragmentResult runs. Unlike onResume, this
            // branch does not call initView.
            if(arguments?.getBoolean("isFragmentResult", false) == true){
                onFragmentResult(arguments)
            }else{
                initData()
                initView()
            }
            onFragmentResume()
        }
    }

    /**
     * 跳转回上一页
     */
    fun finish(){
        // finish with no data still sends the flag, so the previous page takes its result branch,
        // with no other keys.
        val bundle = Bundle()
        bundle.putBoolean("isFragmentResult", true)
        activity?.let {
            it.popBackSettingFragment(bundle)
        }
    }

    /**
     * 跳转回上一页携带数据
     */
    fun finish(bundle: Bundle) {
        // The flag is written into the caller's own bundle and replaces any "isFragmentResult"
        // value already there.
        bundle.putBoolean("isFragmentResult", true)
        activity?.let {
            it.popBackSettingFragment(bundle)
        }
    }

    /**
     * 返回页面布局
     */
    internal abstract fun layout(): Int

    /**
     * 数据相关，在此初始化
     */
    internal abstract fun initData()

    /**
     * view相关，在此初始化
     */
    internal abstract fun initView()

    /**
     * 每次resume最后调用
     */
    open fun onFragmentResume(){}

    /**
     * 后一个页面调finish()或finish(bundle)返回时触发
     */
    open fun onFragmentResult(data: Bundle?){}
}
