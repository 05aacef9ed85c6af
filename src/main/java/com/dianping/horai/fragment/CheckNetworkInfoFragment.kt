/*
 * Runs a one-shot network diagnosis when the hosting activity is created and shows the outcome on
 * screen. checkNetworkInfo checks device connectivity, then request availability, then starts an
 * asynchronous ping. Each step appends a line to the networkResult text and records a RESULT_CODE
 * for an ERROR_CODE in checkInfo. validResult reads that shared map and, once no entry is still
 * NO_CHECK, swaps the buttons and writes a summary with one hint per failed check. The ping
 * callback posts back through runOnUIThread before touching views or the map.
 */
package com.dianping.horai.fragment

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.model.PingResult
import com.dianping.horai.base.utils.app
import com.dianping.horai.common.PingUtils
import com.dianping.horai.common.R
import com.dianping.util.NetworkUtils

class CheckNetworkInfoFragment : HoraiBaseFragment() {


    /**
     * State of a single check: NO_CHECK means still pending, and validResult waits on any pending
     * entry.
     */
    enum class RESULT_CODE{
        NO_CHECK,
        SUCCESS,
        FAULT,
        SKIP_CHECK
    }

    /**
     * The checks that can be tracked; only keys actually put into checkInfo take part in the
     * completion test.
     */
    enum class ERROR_CODE{
        NETWORK_CONNECT_BROKEN,
        ORDER_SYNC_FAIL,
        NETWORK_POOR_STATE,
        TV_SYNC_STATE,
        CLIENT_SYNC_STATE
    }
    /**
     * Shared between checkNetworkInfo, the ping callback and validResult; map access happens on
     * the UI thread.
     */
    var checkInfo = HashMap<ERROR_CODE,RESULT_CODE>()

    override fun onBaseCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_check_network_layout,container,false)
    }

    override fun initActionBar() {
        addCustomActionbar("问题诊断")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Seeding these three keys as NO_CHECK makes validResult hold back its summary until each
        // has been resolved.
        checkInfo[ERROR_CODE.NETWORK_CONNECT_BROKEN] = RESULT_CODE.NO_CHECK
        checkInfo[ERROR_CODE.ORDER_SYNC_FAIL] = RESULT_CODE.NO_CHECK
        checkInfo[ERROR_CODE.NETWORK_POOR_STATE] = RESULT_CODE.NO_CHECK
        // Tapping the quick-check area only reveals the recheck text; it does not restart the
        // diagnosis.
        requireView().findViewById<ConstraintLayout>(R.id.quickCheckBtn).setOnClickListener {
            requireView().findViewById<TextView>(R.id.reCheckBtn).visibility = View.VISIBLE
        }
        // Resets the buttons to the in-progress layout before the checks start.
        requireView().findViewById<ConstraintLayout>(R.id.quickCheckBtn).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.reCheckBtn).visibility = View.GONE
        checkNetworkInfo()
    }

    /**
     * The checks run in order, and the ping result arrives later. validResult is called only from
     * the ping paths, so the summary appears after the ping finishes.
     */
    private fun checkNetworkInfo(){
        requireView().findViewById<ImageView>(R.id.loadingIcon).animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim)
        requireView().findViewById<TextView>(R.id.startCheckNetworkBtn).text = "网络问题诊断中"
        //check network connection
        if(!NetworkUtils.isNetworkConnected(app() as Context)){
            requireView().findViewById<TextView>(R.id.networkResult).append("网络未连接")
            checkInfo[ERROR_CODE.NETWORK_CONNECT_BROKEN] = RESULT_CODE.FAULT
            requireView().findViewById<TextView>(R.id.reCheckBtn).text = "检测到网络未开启，请打开wifi或使用4G后重试"
            requireView().findViewById<ConstraintLayout>(R.id.quickCheckBtn).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.reCheckBtn).visibility = View.VISIBLE
            // Leaving early keeps ORDER_SYNC_FAIL and NETWORK_POOR_STATE at NO_CHECK, and no ping
            // is sent. The no-network message set just above is the final text, and validResult
            // never runs.
            return
        }else{
            requireView().findViewById<TextView>(R.id.networkResult).append("网络连接正常")
            checkInfo[ERROR_CODE.NETWORK_CONNECT_BROKEN] = RESULT_CODE.SUCCESS
        }
        //check request condition
        if(AppContext.isNetworkAvailable()){
            // The lines use a "\r\n" prefix so each result after the first lands on its own line
            // in the same TextView.
            requireView().findViewById<TextView>(R.id.networkResult).append("\r\n订单同步正常")
            checkInfo[ERROR_CODE.ORDER_SYNC_FAIL] = RESULT_CODE.SUCCESS
        }else{
            requireView().findViewById<TextView>(R.id.networkResult).append("\r\n订单同步发生错误")
            checkInfo[ERROR_CODE.ORDER_SYNC_FAIL] = RESULT_CODE.FAULT
        }
        //ping test
        PingUtils.pingAsync(object : PingUtils.IPing{
            override fun onResult(result: PingResult?) {
                // The ping can finish after the fragment is detached; returning here avoids
                // requireView failing on a view that is gone.
                if (activity==null || !isAdded) return
                if (result!!.isSuccess) {
                    runOnUIThread(Runnable {
                        // With an empty avg, NETWORK_POOR_STATE stays NO_CHECK, so validResult
                        // finds a pending entry and leaves the screen in its in-progress state.
                        if(!TextUtils.isEmpty(result.avg)){
                            // The average latency is treated as milliseconds. For example, 30
                            // matches the first band and 120 the second, and both count as
                            // SUCCESS. 50 falls in the first range because it is checked first.
                            // 450, or a negative value, reaches the else branch and counts as
                            // FAULT.
                            if (result.avg.toFloat() in 0f..50f) {
                                requireView().findViewById<TextView>(R.id.networkResult).append("\r\n网络连接较优")
                                checkInfo[ERROR_CODE.NETWORK_POOR_STATE] = RESULT_CODE.SUCCESS
                            } else if (result.avg.toFloat() in 50f..300f) {
                                requireView().findViewById<TextView>(R.id.networkResult).append("\r\n网络连接良好")
                                checkInfo[ERROR_CODE.NETWORK_POOR_STATE] = RESULT_CODE.SUCCESS
                            } else {
                                requireView().findViewById<TextView>(R.id.networkResult).append("\r\n网络连接极差")
                                checkInfo[ERROR_CODE.NETWORK_POOR_STATE] = RESULT_CODE.FAULT
                            }
                        }
                        // Loss and latency are appended even when avg is empty, so the values are
                        // shown as received.
                        requireView().findViewById<TextView>(R.id.networkResult).append("  丢包率 ${result.packageLoss}%")
                        requireView().findViewById<TextView>(R.id.networkResult).append(", 延时 ${result.avg}ms")
                        validResult()
                    })
                }else{
                    runOnUIThread(Runnable {
                        // A failed ping marks the latency check as failed without adding a result
                        // line, then finishes the diagnosis.
                        checkInfo[ERROR_CODE.NETWORK_POOR_STATE] = RESULT_CODE.FAULT
                        validResult()
                    })
                }
            }
        })

        val validTVResult = {
            runOnUIThread(Runnable {
                if (activity==null || !isAdded) return@Runnable

                checkInfo[ERROR_CODE.TV_SYNC_STATE] = RESULT_CODE.SKIP_CHECK
                requireView().findViewById<TextView>(R.id.networkResult).append("\r\n未连接TV")
                validResult()
            })
        }
    }

    /**
     * Does nothing until every entry is resolved, so calling it early is harmless.
     */
    fun validResult(){
        val unCheckMap = checkInfo.filter {
            it.value == RESULT_CODE.NO_CHECK
        }
        // Once all checks are resolved, the in-progress controls are hidden and the button text is
        // restored for a new run.
        if(unCheckMap.isEmpty()){
            requireView().findViewById<ConstraintLayout>(R.id.quickCheckBtn).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.startCheckNetworkBtn).text = "网络问题诊断"
            requireView().findViewById<TextView>(R.id.reCheckBtn).visibility = View.VISIBLE
            val failMap = checkInfo.filter {
                it.value == RESULT_CODE.FAULT
            }
            // No FAULT entries means every check is SUCCESS or SKIP_CHECK, so the reassuring
            // message is shown and the tip is hidden.
            if(failMap.isEmpty()){//normal situation
                requireView().findViewById<TextView>(R.id.reCheckBtn).text = "当前网络良好，请放心使用"
                requireView().findViewById<TextView>(R.id.resultTip).visibility = View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.reCheckBtn).text = "当前网络较差，建议立即优化网络"
                requireView().findViewById<TextView>(R.id.resultTip).visibility = View.VISIBLE
                // The tip is appended to rather than replaced, so any earlier tip text stays in
                // front of this header.
                requireView().findViewById<TextView>(R.id.resultTip).append("取号机当前有以下问题:")
                if(checkInfo[ERROR_CODE.ORDER_SYNC_FAIL] == RESULT_CODE.FAULT){
                    requireView().findViewById<TextView>(R.id.resultTip).append("\r\n此设备订单同步出现问题，排队用户无法查询到排队进度，并且美团/点评App及公众号内无法取号，建议立即检查店内网络并重启设备")
                }
                if(checkInfo[ERROR_CODE.NETWORK_POOR_STATE] == RESULT_CODE.FAULT){
                    requireView().findViewById<TextView>(R.id.resultTip).append("\r\n当前网速较慢，可能引起美团/点评App取号较慢")
                }
                // A key missing from the map returns null here, which never equals FAULT, so this
                // hint appears only if one of these keys was stored as FAULT.
                if(checkInfo[ERROR_CODE.TV_SYNC_STATE] == RESULT_CODE.FAULT || checkInfo[ERROR_CODE.CLIENT_SYNC_STATE] == RESULT_CODE.FAULT){
                    requireView().findViewById<TextView>(R.id.resultTip).append("\r\n局域网连接不稳定，可能引起TV和从机数据不同步")
                }
            }
        }
    }


}
