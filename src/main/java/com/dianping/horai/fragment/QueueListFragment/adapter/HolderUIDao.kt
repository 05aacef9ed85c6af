/*
 * Plain mutable holder of one queue entry's display fields; nullable strings start empty, min and
 * max start at -1, other numbers at 0 and isInvoke at false.
 */
package com.dianping.horai.fragment.QueueListFragment.adapter

class HolderUIDao {
    var numStr: String? = ""
    var callTime: Long = 0
    var callTimes = 0
    var addTime: Long = 0
    var waitTime = 0
    var peopleCount = 0
    var reserveTime: Long = 0
    var orderViewId: String? = ""
    var memberType = 0
    var memberLevel = 0
    var scannedQrcode = 0
    var isInvoke = false
    var keepQueue = 0
    var dpShopId: String? = ""
    var orderRemark: String? = ""
    var source = 0
    var phoneNo: String? = ""
    var min = -1
    var max = -1
    var tableType: String? = ""
}
