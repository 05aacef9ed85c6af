/*
 * Holds shared strings: the base address the Retrofit client is built with, a second address, a
 * log tag, and relative paths of the cloud television endpoints.
 */
package com.dianping.horai.tvconnect.constant

object Constants {
    const val BASE_URL = "https://queue.service.example/"
    const val TEST_URL = "https://queue.test.service.example"

    const val HOST_ESTABLISH_CONNECTION=""


    const val LOG_TAG_HORAI_TV_CONNECTION = "log_tag_horai_tv_connection"


    //客云tv交互接口
    const val URL_TV_CONNECT = "/cloud/queue/tv/connect"
    const val URL_SEND_MESSAGE_TO_TV = "/cloud/queue/tv/sendMessage"
    const val URL_QUERY_TV_LIST = "/cloud/queue/tv/queryList"
    const val URL_UPDATE_CONFIG_TV = "/cloud/queue/tv/updateConfig"
}
