/*
 * Sends data to one TV, identified by `uuid`, and uses the `TVDeviceConfig` handed in through
 * `setDeviceConfig`, so that call must come before any send. Each public `send*` method builds a
 * payload, either a JSONObject or Gson output, and passes it with an integer message type to the
 * private `send`. `send` picks the route on every call: the cloud request manager when logged in
 * and in cloud mode, the LAN link when logged in otherwise, and only a log line when logged out.
 * Version and template data may first be fetched asynchronously and then cached, the version in
 * `versionMsg` and the template in the shared config, so later calls can send without a fetch.
 */
package com.dianping.horai.provider;

import android.util.Log;

import com.dianping.edmobile.base.debug.DebugManager;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.TVUpdateManager;
import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWQueueVersionMsg;
import com.dianping.horai.base.mapimodel.OQWQueueVersionResponse;
import com.dianping.horai.base.mapimodel.OQWTvTmplConfigDetail;
import com.dianping.horai.base.mapimodel.QueueShopRecommandInfo;
import com.dianping.horai.base.model.CtvConfig;
import com.dianping.horai.base.model.CustomVoiceInfo;
import com.dianping.horai.base.model.CustomVoiceInfoDao;
import com.dianping.horai.base.model.IDeviceDataProvider;
import com.dianping.horai.base.model.TVDeviceConfig;
import com.dianping.horai.base.model.TVTemplateInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.utils.NetworkUtils;
import com.dianping.horai.localconnect.LocalConnectManager;
import com.dianping.horai.tvconnect.network.HoraiCloudTVRequestManager;
import com.dianping.logreportswitcher.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class TVDeviceDataProvider implements IDeviceDataProvider {
    /**
     * Routing key for both transports and the key used to look this TV up in
     * `TVDeviceConnectManager`; it is null until `setDeviceConfig` runs.
     */
    private String uuid;

    /**
     * `TVDeviceInfo.setDeviceDataProvider` passes its own config object here, so a template stored
     * in it is also seen by that `TVDeviceInfo` and written out by its `restoreConfig`.
     */
    private TVDeviceConfig tvDeviceConfig;

    /**
     * Filled by the first successful version check; after that `sendTVVersion` reuses it without
     * another request.
     */
    private OQWQueueVersionMsg versionMsg;

    /**
     * A cloud TV gets its messages through the cloud relay instead of the LAN link.
     */
    private boolean isCloudTVMode;

    public boolean isCloudTVMode() {
        return isCloudTVMode;
    }

    /**
     * `send` reads this flag on every call, so a change only affects messages sent afterwards.
     */
    public void setCloudTVMode(boolean cloudTVMode) {
        isCloudTVMode = cloudTVMode;
    }

    @Override
    public void setDeviceConfig(String uuid, TVDeviceConfig config) {
        this.tvDeviceConfig = config;
        this.uuid = uuid;
    }

    @Override
    public void disConnect() {
        // The disconnect message is sent before the LAN link is closed below, so in LAN mode it
        // can still go out over that link.
        send(1002, "");
        // Assumes the `TVDeviceInfo` for this uuid has its `DeviceInfo` set; the LAN link is
        // closed even in cloud mode.
        TVDeviceConnectManager.getInstance().getTVDevice(uuid).getDeviceInfo().setConnected(false);
        LocalConnectManager.getInstance().disconnect(uuid);
    }

    @Override
    public void sendTVVersion() {
        // The first call fetches the version asynchronously and sends from the success callback.
        // The failure callback does nothing, so no version message goes out on failure.
        if (versionMsg == null) {
            new TVUpdateManager().checkTVAppVersionInfo(new Function1<OQWQueueVersionResponse,Unit>() {
                @Override
                public Unit invoke(OQWQueueVersionResponse respone) {
                    versionMsg = respone.versionMsg;
                    doSendTVVersion();
                    return null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {return null;
                }
            });
        } else {
            doSendTVVersion();
        }
    }

    private void doSendTVVersion() {
        // Guards against a response that carries no version message.
        if (versionMsg == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("versionName",versionMsg.versionName);
            object.put("versionCode",versionMsg.versionCode);
            object.put("content",versionMsg.androidNote);
            object.put("downloadUrl",versionMsg.androidDownloadURL);
            object.put("downloadFileSha1",versionMsg.androidSHA1);
            object.put("forceUpdate",versionMsg.forceUpdate);
            // Any exception while building the JSON is caught below, and then nothing is sent.
            send(3004, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendShopInfo() {
        try {
            // Built fresh on every call from the account, shop and UUID managers; the device's own
            // local IP goes under the key `serverIp`.
            JSONObject object = new JSONObject();
            object.put("shopName", ShopConfigManager.getInstance().getShopName());
            object.put("serverIp", NetworkUtils.getlocalip());
            object.put("shopId", ShopConfigManager.getInstance().getShopId());
            object.put("uuid", UUidManager.INSTANCE.getUUid());
            object.put("version", Utils.getVersionCode(CommonUtilsKt.app()));
            object.put("token", HoraiAccountManager.getInstance().getToken());
            object.put("loginType", HoraiAccountManager.getInstance().loginType());
            object.put("isDebug", DebugManager.IS_NET_DEBUG);
            send(1001, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendTVConfig() {
        // The `TVConfig` fields are serialized with the shared Gson instance to form the payload.
        TVConfig config = new TVConfig();
        config.recommend = ShopConfigManager.getInstance().getShopRecommandInfo();
        config.shopUrl = ShopConfigManager.getInstance().getInfoDetail().url;
        // Throws if `setDeviceConfig` has not supplied a config yet.
        config.tipFontSize = tvDeviceConfig.getTipsFontSize();
        config.tableFontSize = tvDeviceConfig.getTableNumFontSize();
        config.orientation = tvDeviceConfig.getOrientation();
        send(3005, CommonUtilsKt.myGson().toJson(config));
    }

    @Override
    public void sendTemplateInfo() {
        // There are three cases. With no cached template and a non-zero shop template id, it
        // fetches, stores and sends. With a cached template, it sends the cache even if the id is
        // 0. With no cache and an id of 0, it sends an empty body.
        if (tvDeviceConfig.getTvTemplateInfo() == null && ShopConfigManager.getInstance().getConfigDetail().tvTmplConfigId != 0) {
            BusinessUtilKt.getTvTemplateDetail(ShopConfigManager.getInstance().getConfigDetail().tvTmplConfigId, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String error) {
                    return null;
                }
            }, new Function1<OQWTvTmplConfigDetail, Unit>() {
                @Override
                public Unit invoke(OQWTvTmplConfigDetail oqwTvTmplConfigDetail) {
                    // A null detail also sends nothing.
                    if (oqwTvTmplConfigDetail != null){
                        TVTemplateInfo info = new TVTemplateInfo();
                        info.setCreateTime(oqwTvTmplConfigDetail.createTime);
                        info.setData(oqwTvTmplConfigDetail.configData);
                        info.setTemplate(oqwTvTmplConfigDetail.templateData);
                        info.setId(oqwTvTmplConfigDetail.configId);
                        info.setImageUrl(oqwTvTmplConfigDetail.previewImageUrl);
                        info.setName(oqwTvTmplConfigDetail.configName);
                        info.setTemplateId(oqwTvTmplConfigDetail.templateId);
                        info.setType(oqwTvTmplConfigDetail.templateType);
                        info.setUpdateTime(oqwTvTmplConfigDetail.updateTime);
                        // The template is stored in the shared config, and `restoreConfig`
                        // persists it, so later calls, even after a restart, take the cached
                        // branch.
                        tvDeviceConfig.setTvTemplateInfo(info);
                        TVDeviceConnectManager.getInstance().getTVDevice(uuid).restoreConfig();
                        send(3007, CommonUtilsKt.myGson().toJson(info));
                    }
                    return null;
                }
            });
        } else if (tvDeviceConfig.getTvTemplateInfo() != null) {
            send(3007, CommonUtilsKt.myGson().toJson(tvDeviceConfig.getTvTemplateInfo()));
        } else if (ShopConfigManager.getInstance().getConfigDetail().tvTmplConfigId == 0) {
            send(3007, "");
        }
    }

    @Override
    public void sendCallInfo() {
        // Looks up the single stored voice package whose id matches the shop's configured one.
        long customId = ShopConfigManager.getInstance().getCustomVoicePackageId();
        CustomVoiceInfo voiceInfo = CommonUtilsKt.customVoiceInfoDao().queryBuilder()
                .where(CustomVoiceInfoDao.Properties.Id.eq(customId)).unique();
        send(3003, AppContext.getGson().toJson(voiceInfo));
    }

    @Override
    public void sendCallContent(String content) {
        // If `put` fails, the error is only printed and the message is still sent with the object
        // as it stands.
        JSONObject object = new JSONObject();
        try {
            object.put("callContent", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(5002, object.toString());
    }

    @Override
    public void sendStopCallCode() {
        // Sends an empty JSON object, `{}`, unlike the other empty-body messages, which send an
        // empty string.
        JSONObject object = new JSONObject();
        send(5003, object.toString());
    }

    @Override
    public void sendCtvLoginInfo(CtvConfig ctvConfig) {
        send(5006, AppContext.getGson().toJson(ctvConfig));
    }

    @Override
    public void sendCtvFindDevices() {
        send(5008, "");
    }

    private void send(int messageType, String info) {
        // Login is checked first. For example, logged in with cloud mode off goes to the LAN link.
        // The shop id is sent as a string.
        if (HoraiAccountManager.getInstance().isLogin() && isCloudTVMode) {
            HoraiCloudTVRequestManager.INSTANCE.sendMessageToTV(messageType, String.valueOf(ShopConfigManager.getInstance().getShopId()), this.uuid, info);
        } else if (HoraiAccountManager.getInstance().isLogin()) {
            LocalConnectManager.getInstance().send(this.uuid, messageType, info);
        } else {
            // The message is dropped; only its type is logged.
            Log.e("horai connect", "登出后发送数据 code：" + messageType);
        }
    }

    /**
     * Its fields form the JSON body of the TV configuration message.
     */
    class TVConfig {
        public QueueShopRecommandInfo recommend;
        public String shopUrl;
        public int tipFontSize;
        public int tableFontSize;
        public int orientation;
    }
}
