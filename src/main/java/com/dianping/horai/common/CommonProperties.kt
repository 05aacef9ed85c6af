package com.dianping.horai.common

/** The queue recommendation sentence appended to TV subtitles (see getQueueRecommand). */
val queueRecommand: String
    get() = getQueueRecommand()
