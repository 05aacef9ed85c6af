/*
 * Polls the table-selection result of one order at a fixed interval, up to a maximum count, and
 * reports the outcome through a success callback or a stop callback. startPolling first calls
 * stopPolling to clear any earlier run, then stores its parameters in this singleton's shared
 * state and issues the first query at once. Each pending response goes through
 * scheduleNextPolling, which posts a delayed runnable back into startPollingInternal. Because all
 * state lives in the object, only one run exists at a time, and a generation counter lets
 * responses from a replaced run be dropped.
 */
package com.dianping.horai.utils

import android.os.Handler
import android.os.Looper
import com.dianping.horai.base.cloud.model.TableSelectResultQueryModel
import com.dianping.horai.base.cloud.model.TableSelectionResultPollingModel
import com.dianping.horai.base.cloud.operate.TableSelectionManager
import com.dianping.horai.base.net.Result
import com.dianping.horai.base.utils.debugLog

/**
 * 桌台选择轮询管理器
 * Manager for table selection polling
 */
object TableSelectionPollingManager {
    
    /**
     * Bound to the main looper, so delayed polls run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var pollingRunnable: Runnable? = null
    private var isPolling = false
    /**
     * Bumped by every stopPolling, including the one inside startPolling; each query captures the
     * value and ignores its response if it has changed.
     */
    private var pollingGeneration = 0
    
    // 轮询参数
    private var orderViewId: String? = null
    private var maxPollingCount = 0
    private var pollingInterval = 1000L
    /**
     * Counts queries already issued, because it is incremented right after each request is sent.
     */
    private var currentPollingCount = 0
    
    // 轮询成功回调
    private var onPollingSuccess: ((TableSelectResultQueryModel?) -> Unit)? = null
    // 停止轮询回调（包含轮询系统错误和达到最大次数）
    private var onPollingStop: ((TableSelectResultQueryModel?) -> Unit)? = null
    
    /**
     * 开始轮询
     * @param orderViewId 订单视图ID
     * @param selectionResult 桌台选择结果（包含轮询次数和间隔）
     * @param onSelectionSuccess 轮询成功回调（订单最终状态）
     * @param onPollingError 停止轮询回调（包含轮询系统错误和达到最大次数）
     */
    fun startPolling(
        orderViewId: String,
        selectionResult: TableSelectionResultPollingModel,
        onSelectionSuccess: (TableSelectResultQueryModel?) -> Unit,
        onPollingError: (TableSelectResultQueryModel?) -> Unit
    ) {
        debugLog("log_tag_num_operation", "桌台选择轮询-开始轮询 - 订单ID: ${orderViewId}, 最大轮询次数: ${selectionResult.pollingCount}, 轮询间隔: ${selectionResult.pollingInterval}ms")
        
        // 如果已经在轮询，先停止之前的轮询
        stopPolling()
        
        this.isPolling = true
        this.orderViewId = orderViewId
        this.maxPollingCount = selectionResult.pollingCount
        // Taken as milliseconds, as the scheduling log and postDelayed use it.
        this.pollingInterval = selectionResult.pollingInterval.toLong()
        this.onPollingSuccess = onSelectionSuccess
        this.onPollingStop = onPollingError
        this.currentPollingCount = 0
        
        debugLog("log_tag_num_operation", "桌台选择轮询-轮询参数设置完成 - 订单ID: ${orderViewId}, 当前轮询次数: ${currentPollingCount}")
        startPollingInternal()
    }
    
    /**
     * 停止轮询
     */
    fun stopPolling() {
        isPolling = false
        // Invalidates responses still in flight, so a late reply from the previous run cannot fire
        // the new run's callbacks.
        pollingGeneration++
        val hadRunnable = pollingRunnable != null
        val orderId = orderViewId
        val pollingCount = currentPollingCount
        
        pollingRunnable?.let {
            handler.removeCallbacks(it)
        }
        pollingRunnable = null
        currentPollingCount = 0
        
        if (hadRunnable) {
            debugLog("log_tag_num_operation", "桌台选择轮询-停止轮询 - 订单ID: ${orderId}, 已执行轮询次数: ${pollingCount}")
        }
    }
    
    /**
     * 内部方法：开始轮询
     */
    private fun startPollingInternal() {
        // orderViewId is set by startPolling and never cleared, so this only returns when polling
        // was never started.
        val orderId = orderViewId ?: return
        
        debugLog("log_tag_num_operation", "桌台选择轮询-执行第${currentPollingCount + 1}次轮询 - 订单ID: ${orderId}, 剩余轮询次数: ${maxPollingCount - currentPollingCount}")
        
        // 检查是否达到最大次数
        if (currentPollingCount >= maxPollingCount) {
            debugLog("log_tag_num_operation", "桌台选择轮询-达到最大轮询次数，结束轮询 - 订单ID: ${orderId}, 总轮询次数: ${maxPollingCount}")
            onPollingStop?.invoke(null)
            return
        }
        
        // Captured before the request, so the callbacks compare against the run that issued it.
        val generation = pollingGeneration
        // 开始轮询（轮询次数从1开始）
        TableSelectionManager.queryTableSelectResult(
            currentPollingCount + 1,
            orderId,
            object : Result<TableSelectResultQueryModel> {
            override fun onSuccess(data: TableSelectResultQueryModel?) {
                if (generation != pollingGeneration) return
                debugLog("log_tag_num_operation", "桌台选择轮询-第${data?.loopCnt}次轮询成功 - 订单ID: ${orderId}, 状态: ${data?.status ?: "null"}")
                
                // 判断订单选择状态
                data?.let {
                    // "2" means done and reports success, "3" means failed and reports a stop with
                    // the data. "1", any other value, or null data fall through and schedule
                    // another poll.
                    if (it.selectStatus == "2") {
                        // 订单完成
                        debugLog("log_tag_num_operation", "桌台选择轮询-订单已完成，停止轮询 - 订单ID: ${orderId}, 订单最终状态: ${it.status}, 执行轮询次数: ${currentPollingCount + 1}")
                        onPollingSuccess?.invoke(data)
                        // Returns without scheduling, so polling ends here. isPolling and the
                        // stored callbacks are left as they are.
                        return
                    } else if (it.selectStatus == "1") {
                        // 订单未完成，继续轮询
                        debugLog("log_tag_num_operation", "桌台选择轮询-订单未完成，继续轮询 - 订单ID: ${orderId}, 订单当前状态: ${it.status}")
                    } else if (it.selectStatus == "3") {
                        // 订单明确下单失败，停止轮询
                        debugLog("log_tag_num_operation", "桌台选择轮询-订单明确下单失败，订单ID: ${orderId}, 订单当前状态: ${it.status}")
                        onPollingStop?.invoke(data)
                        return
                    }
                }
                
                // 继续轮询
                scheduleNextPolling()
            }
            
            override fun onError(errorCode: Int, msg: String?) {
                // Any error reports a stop with null and schedules nothing, so a single failed
                // request ends the run.
                if (generation != pollingGeneration) return
                // 详细日志：记录轮询失败
                debugLog("log_tag_num_operation", "桌台选择轮询-第${currentPollingCount + 1}次轮询失败 - 订单ID: ${orderId}, 错误码: ${errorCode}, 错误信息: ${msg}, 继续下次轮询")
                // 轮询出错时，停止轮询
                onPollingStop?.invoke(null)
            }
        })
        
        // 立即更新计数（下次轮询会使用这个更新后的值）
        currentPollingCount++
    }
    
    /**
     * 安排下一次轮询
     */
    private fun scheduleNextPolling() {
        val orderId = orderViewId ?: return
        
        // 检查是否仍在轮询且未达到最大次数
        if (!isPolling) {
            return
        }
        
        // Needed because currentPollingCount was already incremented for the query just answered.
        // With a max of 2, after the second reply the count is 2 and the run stops here.
        if (currentPollingCount >= maxPollingCount) {
            debugLog("log_tag_num_operation", "桌台选择轮询-调度下次轮询时发现已达到最大次数，结束轮询 - 订单ID: ${orderId}, 总轮询次数: ${maxPollingCount}")
            onPollingStop?.invoke(null)
            return
        }
        
        debugLog("log_tag_num_operation", "桌台选择轮询-调度下次轮询 - 订单ID: ${orderId}, 延迟时间: ${pollingInterval}ms, 下次为第${currentPollingCount + 1}次轮询")
        
        // Rechecks isPolling when it fires, in case stopPolling ran after it was posted but before
        // removeCallbacks could take it.
        pollingRunnable = Runnable {
            if (isPolling) {
                startPollingInternal()
            }
        }
        
        pollingRunnable?.let {
            if (isPolling) {
                handler.postDelayed(it, pollingInterval)
            }
        }
    }
}
