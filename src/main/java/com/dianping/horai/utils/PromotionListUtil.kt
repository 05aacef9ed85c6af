package com.dianping.horai.utils

import com.dianping.horai.model.PromotionInfo

/**
 * The shop's promotions as stored locally, for the data sent to LAN clients.
 */
fun queryPromotionList(): List<PromotionInfo> = promotionInfoDao().loadAll()
