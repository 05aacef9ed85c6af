package com.dianping.horai.localservice.utils

import com.dianping.horai.base.utils.currentTimeMillis
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CyclicBarrier

/**
 * One thread of testGenQueue: waits at the shared barrier, then prints its index and the time, so
 * the threads released together show how close they ran.
 */
class Worker(private val i: Int, private val cb: CyclicBarrier) : Runnable {

    override fun run() {
        try {
            cb.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: BrokenBarrierException) {
            e.printStackTrace()
        }
        println("i:$i@${currentTimeMillis()}")
    }
}
