package com.dianping.horai.constants

/**
 * 自定义语音下载事件
 */
data class CustomVoiceDownloadEvent(val id:Long,val isSuccess:Boolean)
