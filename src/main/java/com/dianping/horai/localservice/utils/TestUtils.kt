package com.dianping.horai.localservice.utils

import java.util.concurrent.CyclicBarrier

/**
 * Nine sample JSON arrays, each with one normal-priority entry for tableType 1. peopleCount runs
 * from 1 to 9.
 */
val xxx = arrayListOf<String>(
    "[{\"highPriority\":0,\"orderViewId\":\"1876793849915460132139981\",\"peopleCount\":1,\"phoneNo\":\"10000000000\",\"pushCode\":1,\"scanCodeStatus\":0,\"shopId\":132139983,\"source\":4,\"tableType\":1}]",
    "[{\"highPriority\":0,\"orderViewId\":\"1876793849915460132139982\",\"peopleCount\":2,\"phoneNo\":\"10000000000\",\"pushCode\":1,\"scanCodeStatus\":0,\"shopId\":132139983,\"source\":5,\"tableType\":1}]",
    "[{\"highPriority\":0,\"orderViewId\":\"1876793849915460132139983\",\"peopleCount\":3,\"phoneNo\":\"10000000000\",\"pushCode\":1,\"scanCodeStatus\":0,\"shopId\":132139983,\"source\":6,\"tableType\":1}]",
    "[{\"highPriority\":0,\"orderViewId\":\"1876793849915460132139984\",\"peopleCount\":4,\"phoneNo\":\"10000000000\",\"pushCode\":1,\"scanCodeStatus\":0,\"shopId\":132139983,\"source\":7,\"tableType\":1}]",
    "[{\"highPriority\":0,\"orderViewId\":\"1876793849915460132139985\",\"peopleCount\":5,\"phoneNo\":\"10000000000\",\"pushCode\":1,\"scanCodeStatus\":0,\"shopId\":132139983,\"source\":6,\"tableType\":1}]",
    "[{\"highPriority\":0,\"orderViewId\":\"1876793849915460132139986\",\"peopleCount\":6,\"phoneNo\":\"10000000000\",\"pushCode\":1,\"scanCodeStatus\":0,\"shopId\":132139983,\"source\":5,\"tableType\":1}]",
    "[{\"highPriority\":0,\"orderViewId\":\"1876793849915460132139987\",\"peopleCount\":7,\"phoneNo\":\"10000000000\",\"pushCode\":1,\"scanCodeStatus\":0,\"shopId\":132139983,\"source\":4,\"tableType\":1}]",
    "[{\"highPriority\":0,\"orderViewId\":\"1876793849915460132139988\",\"peopleCount\":8,\"phoneNo\":\"10000000000\",\"pushCode\":1,\"scanCodeStatus\":0,\"shopId\":132139983,\"source\":3,\"tableType\":1}]",
    "[{\"highPriority\":0,\"orderViewId\":\"1876793849915460132139988\",\"peopleCount\":9,\"phoneNo\":\"10000000000\",\"pushCode\":1,\"scanCodeStatus\":0,\"shopId\":132139983,\"source\":3,\"tableType\":1}]"
)

/**
 * The range 0..8 is inclusive, so nine Worker threads are started. They share one barrier, which
 * releases its waiting threads each time 8 of them have called await.
 */
fun testGenQueue() {
    val cyclicBarrier = CyclicBarrier(8)
    for (i in 0..8) {
        println(i)
        val worker = Worker(i, cyclicBarrier)
        Thread(worker).start()
        // Each thread start is staggered by 100 ms.
        Thread.sleep(100)
    }
}
