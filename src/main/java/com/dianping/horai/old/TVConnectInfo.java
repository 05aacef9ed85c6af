/*
 * Holds one TV screen's display settings alongside its connection details, forwards the
 * ITVDataSender calls to a wrapped sender, and persists the settings in shared preferences. Only
 * fields with a plain @Expose go into the saved JSON, so address, type, sender, media and the
 * connection flags stay in memory. Settings are keyed by TV model plus shop id. Setting the model
 * or the name pulls the stored copy back in through restoreConfig, and save2File writes the
 * current values out. Play order and deleted media lists are stored under the same key with a
 * suffix added.
 */
package com.dianping.horai.old;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.ITVDataSender;
import com.dianping.horai.base.model.ITVReply;
import com.dianping.horai.base.model.MediaInfo;
import com.dianping.horai.base.model.TVMedias;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class TVConnectInfo implements ITVDataSender, Serializable {
    public static final int TYPE_NETTY = 0;//局域网
    public static final int TYPE_BLUETOOTH = 1;//蓝牙

    /**
     * Read by isConnected only for TYPE_NETTY; other types ask BluetoothChatManager instead.
     */
    @Expose(deserialize = false, serialize = false)
    private boolean isConnected = false;
    @Expose(deserialize = false, serialize = false)
    private boolean doDisConnect = false;//是否主动关闭的连接
    @Expose(deserialize = false, serialize = false)
    private boolean supportNetty = true;

    @Expose
    private String tvName;
    @Expose
    private int orientation = 0;//电视方向
    @Expose
    private boolean isQRCodeOpen = false;//二维码开关
    @Expose
    private String tips;//文案
    @Expose
    private int tableNumFontSize = 50; //桌台号字号
    @Expose
    private int tipsFontSize = 50; //文案字号
    @Expose
    private boolean openDPContent = false;
    @Expose
    private boolean isTvCall = false;
    @Expose
    private int versionCode;
    @Expose
    private String tvmodel;
    @Expose(deserialize = false, serialize = false)
    private TVMedias tvMedias;

    private boolean isConnecting = false;

    @Expose(deserialize = false, serialize = false)
    private String address;
    @Expose(deserialize = false, serialize = false)
    private ITVDataSender itvDataSender;
    @Expose(deserialize = false, serialize = false)
    private int type;
    @Expose(deserialize = false, serialize = false)
    public List<MediaInfo> netMediaList;

    public TVConnectInfo(String address, ITVDataSender itvDataSender, int type) {
        this.address = address;
        this.itvDataSender = itvDataSender;
        this.type = type;
    }

    public String getTvmodel() {
        return tvmodel;
    }

    /**
     * Reads the map written by saveOrders under the config key plus "orders". The key contains
     * tvmodel, so while the model is unset the Java concatenation puts the text "null" into the
     * key.
     */
    public HashMap<String, Integer> loadOrder() {
        String json = PreferencesUtils.getString(CommonUtilsKt.app(), getNewKey() + "orders");

        return new Gson().fromJson(json, new TypeToken<HashMap<String, Integer>>() {
        }.getType());
    }

    /**
     * A null map is ignored, leaving any earlier saved order in place.
     */
    public void saveOrders(HashMap<String, Integer> map) {
        if (map == null) {
            return;
        }
        PreferencesUtils.putString(CommonUtilsKt.app(), getNewKey() + "orders", new Gson().toJson(map));
    }

    public List<MediaInfo> getNetMediaList() {
        return netMediaList;
    }

    public void setNetMediaList(List<MediaInfo> netMediaList) {
        this.netMediaList = netMediaList;
    }

    public TVMedias getTvMedias() {
        return tvMedias;
    }

    public void setTvMedias(TVMedias tvMedias) {
        this.tvMedias = tvMedias;
    }

    /**
     * Counterpart of saveDeletedMediaList; reads the list stored under the config key plus
     * "delete".
     */
    public List<MediaInfo> loadDeletedMediaList() {
        String json = PreferencesUtils.getString(CommonUtilsKt.app(), getNewKey() + "delete");
        List<MediaInfo> list = AppContext.getGson().fromJson(json, new TypeToken<List<MediaInfo>>() {
        }.getType());
        return list;
    }

    /**
     * Null is ignored, so passing null never clears the stored list; an empty list is written and
     * replaces it.
     */
    public void saveDeletedMediaList(List<MediaInfo> mediaList) {
        if (mediaList == null) {
            return;
        }
        PreferencesUtils.putString(CommonUtilsKt.app(), getNewKey() + "delete", new Gson().toJson(mediaList));
    }

    /**
     * The model is part of the preference key, so settings stored for the new model are merged in
     * straight away.
     */
    public void setTvmodel(String tvmodel) {
        this.tvmodel = tvmodel;
        restoreConfig();
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isOpenDPContent() {
        return openDPContent;
    }

    public void setOpenDPContent(boolean openDPContent) {
        this.openDPContent = openDPContent;
    }

    public boolean isTvCall() {
        return isTvCall;
    }

    public void setTvCall(boolean tvCall) {
        isTvCall = tvCall;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    public boolean isQRCodeOpen() {
        return isQRCodeOpen;
    }

    public void setQRCodeOpen(boolean QRCodeOpen) {
        isQRCodeOpen = QRCodeOpen;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTableNumFontSize(int tableNumFontSize) {
        this.tableNumFontSize = tableNumFontSize;
    }

    public int getTableNumFontSize() {
        return tableNumFontSize;
    }

    public int getTipsFontSize() {
        return tipsFontSize;
    }

    public void setTipsFontSize(int tipsFontSize) {
        this.tipsFontSize = tipsFontSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isSupportNetty() {
        return supportNetty;
    }

    public void setSupportNetty(boolean supportNetty) {
        this.supportNetty = supportNetty;
    }

    public boolean isDoDisConnect() {
        return doDisConnect;
    }

    public void setDoDisConnect(boolean doDisConnect) {
        this.doDisConnect = doDisConnect;
    }

    public String getTvName() {
        return tvName;
    }

    /**
     * Also triggers restoreConfig, but this loads something only once tvmodel is set, because
     * getTVConnectFromFile returns null while the model is empty.
     */
    public void setTvName(String tvName) {
        this.tvName = tvName;
        restoreConfig();
    }

    public boolean isConnected() {
        if (type == TYPE_NETTY) {
            return isConnected;
        }
        // Any non-netty type, such as TYPE_BLUETOOTH, is checked live by address rather than
        // through the stored flag.
        return BluetoothChatManager.isConnected(address);
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ITVDataSender getItvDataSender() {
        return itvDataSender;
    }

    /**
     * Null is ignored, so this setter can replace the sender but never clear it.
     */
    public void setItvDataSender(ITVDataSender itvDataSender) {
        if (itvDataSender == null) {
            return;
        }
        this.itvDataSender = itvDataSender;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setReply(ITVReply itvReply) {
        // This and the forwarding methods that follow do nothing while no sender is attached.
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.setReply(itvReply);
    }

    @Override
    public void sendShopInfoTo2TV() {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.sendShopInfoTo2TV();
    }

    @Override
    public void sendTVVersionInfo2TV() {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.sendTVVersionInfo2TV();
    }

    @Override
    public void sendQueueInfoList() {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.sendQueueInfoList();
    }

    @Override
    public void sendConfig(String json) {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.sendConfig(json);
    }

    @Override
    public void sendTips(String tips) {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.sendTips(tips);
    }


    @Override
    public void sendFontSize(String json) {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.sendFontSize(json);
    }

    @Override
    public void sendQRCodeConfig(String qrcode) {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.sendQRCodeConfig(qrcode);
    }

    @Override
    public void sendRecommand(boolean isOpen, String recommand, String dpcontent) {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.sendRecommand(isOpen, recommand, dpcontent);
    }

    @Override
    public void sendVideoInfos(int size, String text) {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.sendVideoInfos(size, text);
    }

    @Override
    public void disConnect(final String tip) {
        if (itvDataSender == null) {
            return;
        }
        itvDataSender.disConnect(tip);
    }

    /**
     * This and the next two methods forward without a null check, so a sender must be attached
     * before they are called.
     */
    @Override
    public void sendCallNum(String num) {
        itvDataSender.sendCallNum(num);
    }

    @Override
    public void sendStopCallNum() {
        itvDataSender.sendStopCallNum();
    }

    @Override
    public void sendCallPackage(long num) {
        itvDataSender.sendCallPackage(num);
    }

    //保存到本地
    public void save2File(Context context) {
        // A name that begins with this prefix is never saved.
        if (!TextUtils.isEmpty(tvName) && tvName.startsWith("电视设备")) {
            return;
        }
        // Builds JSON from @Expose fields only, so connection state, address and media never reach
        // storage.
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);

        // Writes only when a model is known, since the key is built from it; otherwise nothing is
        // stored.
        if (!TextUtils.isEmpty(tvmodel)) {
            PreferencesUtils.putString(CommonUtilsKt.app(), getNewKey(), json);
        }

    }

    /**
     * Merges the stored copy into this object one field at a time. Orientation, the QR switch and
     * TV call are copied whenever they differ. Tips are copied only when the stored text is
     * non-empty. Both font sizes are always overwritten. openDPContent can only be turned off:
     * current true with stored false gives false, while current false with stored true stays
     * false. Nothing changes when no stored copy exists.
     */
    public void restoreConfig() {
        TVConnectInfo tvConnectInfo = getTVConnectFromFile(CommonUtilsKt.app());
        if (tvConnectInfo != null) {
            if (getOrientation() != tvConnectInfo.getOrientation()) {
                setOrientation(tvConnectInfo.getOrientation());
            }

            if (!TextUtils.isEmpty(tvConnectInfo.getTips()) && !TextUtils.equals(getTips(), tvConnectInfo.getTips())) {
                setTips(tvConnectInfo.getTips());
            }

            if (isQRCodeOpen != tvConnectInfo.isQRCodeOpen) {
                setQRCodeOpen(tvConnectInfo.isQRCodeOpen());
            }
            if (isOpenDPContent() != tvConnectInfo.isOpenDPContent()) {
                //保存的为开启时维持当前值
                if (!tvConnectInfo.isOpenDPContent()) {
                    setOpenDPContent(false);
                }
            }
            if (isTvCall() != tvConnectInfo.isTvCall()) {
                setTvCall(tvConnectInfo.isTvCall);
            }
            // Copied unconditionally, so a stored size replaces any size set before restoring.
            tableNumFontSize = tvConnectInfo.tableNumFontSize;
            tipsFontSize = tvConnectInfo.tipsFontSize;
        }
    }


    /**
     * Returns null when tvmodel is empty. Otherwise, a value still found under the old name-based
     * key is moved once to the model-and-shop key, the old key is blanked, and the moved JSON is
     * parsed. Later calls read the new key directly.
     */
    private TVConnectInfo getTVConnectFromFile(Context context) {
        if (TextUtils.isEmpty(tvmodel)) {
            return null;
        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        //使用tvName读取的，为了以后都使用tvModel读取，特意移值数据
        String old = PreferencesUtils.getString(context, getOldKey());
        if (!TextUtils.isEmpty(old)) {
            PreferencesUtils.putString(context, getOldKey(), "");
            PreferencesUtils.putString(context, getNewKey(), old); //移值到新key
            // The parsed copy carries only exposed fields, so address, type and sender keep their
            // defaults in it.
            return gson.fromJson(old, TVConnectInfo.class);
        }
        String s = PreferencesUtils.getString(context, getNewKey()); //从新key读取
        return gson.fromJson(s, TVConnectInfo.class);

    }

    @NonNull
    private String getNewKey() {
        // Concatenated with no separator; for example, model "A1" and shop id 7 give
        // "SP_TV_CONFIG" followed by "A17".
        return "SP_TV_CONFIG" + tvmodel + CommonUtilsKt.getShopId();
    }

    @NonNull
    private String getOldKey() {
        // Key used before the migration, built from tvName alone; read and blanked only by
        // getTVConnectFromFile.
        return "SP_TV_CONFIG" + tvName;
    }

}
