package com.dianping.horai.base.constants

//通知基础数据更新事件 true只替换可见元素，false 替换所有
class NotifyBaseQueueEvent(val isNotifyVisibleOnly: Boolean = false) {
}
