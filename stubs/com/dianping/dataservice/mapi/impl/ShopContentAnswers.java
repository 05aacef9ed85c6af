// Stand-in for the queue server (see QueueServerStore): promotions, coupons, voice packs, media, messages, releases.
package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.horai.base.mapimodel.OQWPosVersion;
import com.dianping.horai.base.mapimodel.OQWPromotionDetail;
import com.dianping.horai.base.mapimodel.OQWQueueVersionMsg;
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse;

import java.util.List;
import java.util.Map;

final class ShopContentAnswers {
    private ShopContentAnswers() {
    }

    /** The answer to a request of this part, or null when it is not one. */
    static DPObject answer(QueueServerStore.Shop shop, String api, Map<String, String> params, List<NameValuePair> headers) {
        return null;
    }

    /** getshopinfoall: adds the shop's promotions and the published app versions to the answer. */
    static DPObject shopInfoAll(QueueServerStore.Shop shop, OQWShopInfoAllResponse response) {
        OQWPromotionDetail promotions = new OQWPromotionDetail();
        response.oQWPromotionDetail = promotions;
        // No release published (version 0, no name, note or download): no newer app version to offer.
        OQWQueueVersionMsg queueVersion = new OQWQueueVersionMsg();
        queueVersion.versionName = "";
        queueVersion.androidNote = "";
        queueVersion.androidDownloadURL = "";
        queueVersion.androidSHA1 = "";
        OQWPosVersion posVersion = new OQWPosVersion();
        posVersion.versionName = "";
        posVersion.updateNote = "";
        response.oQWQueueVersionMsg = queueVersion;
        response.oQWPosVersion = posVersion;
        // The models archive an empty list as none; the server sends it as an empty list.
        DPObject promotionDetail = promotions.toDPObject().edit().putArray("PromotionList", new DPObject[0]).generate();
        return response.toDPObject().edit().putObject("OQWPromotionDetail", promotionDetail).generate();
    }
}
