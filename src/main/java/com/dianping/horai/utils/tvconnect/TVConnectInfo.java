/*
 * Holds one TV's state: connection status, display settings and media lists, and forwards send
 * calls to an ITVDataSender. Display settings are saved as JSON in preferences under a key built
 * from the TV model and shop id. Only @Expose fields that are not marked serialize=false and
 * deserialize=false get written. Setting the name or model calls restoreConfig, which reloads
 * saved settings, moving any config stored under the older name-based key to the new key first.
 * Orders and the deleted media list use the same key with a suffix.
 */
package com.dianping.horai.utils.tvconnect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.horai.base.model.MediaInfo;
import com.dianping.horai.model.TVMedias;
import com.dianping.horai.utils.BluetoothChatManager;
import com.dianping.horai.utils.BusinessUtilKt;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.base.model.ITVDataSender;
import com.dianping.horai.base.model.ITVReply;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class TVConnectInfo implements ITVDataSender, Serializable {

    /**
     * The type decides how isConnected is worked out: a stored flag for netty, a Bluetooth lookup
     * by address otherwise.
     */
    public static final int TYPE_NETTY = 0;
    public static final int TYPE_BLUETOOTH = 1;
    @Expose
    private String tvName;
    @Expose
    private String tvmodel;
    @Expose
    private int versionCode;
    /**
     * Fields marked with serialize and deserialize set to false are runtime state only and are
     * never saved or restored.
     */
    @Expose(serialize = false,deserialize = false)
    private boolean isConnected = false;
    @Expose(serialize = false,deserialize = false)
    private boolean doDisConnect = false;
    @Expose(serialize = false,deserialize = false)
    private boolean supportNetty = true;
    @Expose(serialize = false,deserialize = false)
    private String address;
    @Expose(serialize = false,deserialize = false)
    private ITVDataSender itvDataSender;
    @Expose(serialize = false,deserialize = false)
    private int type;

    @Expose
    private int orientation = 0;
    @Expose
    private boolean isQRCodeOpen = false;
    @Expose
    private boolean openDPContent = false;
    @Expose
    private boolean isTvCall = false;
    @Expose
    private String tips;
    @Expose
    private int tipsFontSize = 50;
    @Expose
    private int tableNumFontSize = 50;
    private boolean isConnecting = false;
    @Expose(serialize = false, deserialize = false)
    public List<MediaInfo> netMediaList;
    @Expose(serialize = false, deserialize = false)
    private TVMedias tvMedias;

    public TVConnectInfo(String address, ITVDataSender itvDataSender, int type) {
        this.address = address;
        this.itvDataSender = itvDataSender;
        this.type = type;
    }

    public String getTvmodel() {
        return tvmodel;
    }

    /**
     * Gson returns null when the stored string is null or empty, so callers must handle a missing
     * order map.
     */
    public HashMap<String,Integer> loadOrder(){
        String orderstr = PreferencesUtils.getString(CommonUtilsKt.app(), getNewKey() + "orders");

        return  new Gson().fromJson(orderstr, new TypeToken<HashMap<String,Integer>>(){}.getType());
    }

    public void saveOrders(HashMap<String,Integer> orders){
        if (orders != null){
            PreferencesUtils.putString(CommonUtilsKt.app(),getNewKey() + "orders",new Gson().toJson(orders));
        }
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
     * Returns null until a list has been saved; the media handler saves an empty list first for
     * that reason.
     */
    public List<MediaInfo> loadDeletedMediaList(){
        String delete = PreferencesUtils.getString(CommonUtilsKt.app(), getNewKey() + "delete");

        return  new Gson().fromJson(delete, new TypeToken<List<MediaInfo>>(){}.getType());
    }

    public void saveDeletedMediaList(List<MediaInfo> deletedMediaList){
        if (deletedMediaList != null){
            PreferencesUtils.putString(CommonUtilsKt.app(),getNewKey() + "delete",new Gson().toJson(deletedMediaList));
        }
    }

    /**
     * The storage key is built from the model, so changing it reloads the settings saved for the
     * new model.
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

    public void setTableNumFontSize(int size) {
        this.tableNumFontSize = size;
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
     * Reloads settings because a config still stored under the old name-based key is moved over
     * during the reload.
     */
    public void setTvName(String tvName) {
        this.tvName = tvName;
        restoreConfig();
    }

    /**
     * Netty TVs report the flag set by the connection callbacks; others ask BluetoothChatManager
     * about this address.
     */
    public boolean isConnected() {
        return type == TYPE_NETTY ? isConnected : BluetoothChatManager.isConnected(address);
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
     * A null sender is ignored, so the current sender is kept.
     */
    public void setItvDataSender(ITVDataSender itvDataSender) {
        if (itvDataSender != null)
            this.itvDataSender = itvDataSender;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * This and the other forwarding methods do nothing while no sender is set.
     */
    @Override
    public void setReply(ITVReply itvReply) {
        if (itvDataSender != null)
            itvDataSender.setReply(itvReply);
    }

    @Override
    public void sendShopInfoTo2TV() {
        if (itvDataSender != null)
            itvDataSender.sendShopInfoTo2TV();
    }

    @Override
    public void sendTVVersionInfo2TV() {
        if (itvDataSender != null)
            itvDataSender.sendTVVersionInfo2TV();
    }

    @Override
    public void sendQueueInfoList() {
        if (itvDataSender != null)
            itvDataSender.sendQueueInfoList();
    }

    @Override
    public void sendConfig(String configMd5) {
        if (itvDataSender != null)
            itvDataSender.sendConfig(configMd5);
    }

    @Override
    public void sendTips(String tipsMd5) {
        if (itvDataSender != null)
            itvDataSender.sendTips(tipsMd5);
    }

    @Override
    public void sendFontSize(String fontSizeMd5) {
        if (itvDataSender != null)
            itvDataSender.sendFontSize(fontSizeMd5);
    }

    @Override
    public void sendQRCodeConfig(String configMd5) {
        if (itvDataSender != null)
            itvDataSender.sendQRCodeConfig(configMd5);
    }

    @Override
    public void sendRecommand(boolean isOpen, String category,  String dpContent) {
        if (itvDataSender != null)
            itvDataSender.sendRecommand(isOpen, category, dpContent);
    }

    @Override
    public void sendVideoInfos(int type, String videoContentMD5) {
        if (itvDataSender != null)
            itvDataSender.sendVideoInfos(type, videoContentMD5);
    }

    @Override
    public void disConnect(String address) {
        if (itvDataSender != null)
            itvDataSender.disConnect(address);
    }

    /**
     * Names that start with the fixed prefix are never saved, and nothing is written without a
     * model, since the key needs one.
     */
    public void save2File(Context context){
        if (!TextUtils.isEmpty(tvName) && tvName.startsWith("电视设备")){
            return;
        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String tvConfig = gson.toJson(this);
        if (!TextUtils.isEmpty(tvmodel)){
            PreferencesUtils.putString(CommonUtilsKt.app(),getNewKey(),tvConfig);
        }
    }

    /**
     * Stored tips replace current tips only when non-empty, and open content is turned on only if
     * it was saved as on and hasDPContent also returns true.
     */
    public void restoreConfig(){
        TVConnectInfo connectFromFile = getTVConnectFromFile(CommonUtilsKt.app());
        if (connectFromFile != null){
            if (getOrientation() != connectFromFile.getOrientation()){
                setOrientation(connectFromFile.getOrientation());
            }
            if (!TextUtils.isEmpty(connectFromFile.getTips()) && !TextUtils.equals(getTips(), connectFromFile.getTips())){
                setTips(connectFromFile.getTips());
            }
            if (isQRCodeOpen != connectFromFile.isQRCodeOpen){
                setQRCodeOpen(connectFromFile.isQRCodeOpen());
            }
            if (isOpenDPContent() != connectFromFile.isOpenDPContent()){
                if (connectFromFile.isOpenDPContent()){
                    setOpenDPContent(BusinessUtilKt.hasDPContent());
                }else {
                    setOpenDPContent(false);
                }
            }

            if (isTvCall() != connectFromFile.isTvCall()){
                setTvCall(connectFromFile.isTvCall);
            }
            // Font sizes are copied without comparing, so they always take the saved values.
            this.tableNumFontSize = connectFromFile.tableNumFontSize;
            this.tipsFontSize = connectFromFile.tipsFontSize;
        }
    }

    /**
     * Returns null without a model. A value under the old key is cleared, copied to the new key
     * and returned, so later reads use the new key only.
     */
    private TVConnectInfo getTVConnectFromFile(Context context){
        if (TextUtils.isEmpty(tvmodel)) {
            return null;
        }

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String tvConfigOld = PreferencesUtils.getString(context,getOldKey());
        // migrate config stored under the old key to the new key
        if (!TextUtils.isEmpty(tvConfigOld)){
            PreferencesUtils.putString(context,getOldKey(),"");
            PreferencesUtils.putString(context,getNewKey(),tvConfigOld);
            return gson.fromJson(tvConfigOld, TVConnectInfo.class);
        }
        String tvConfig = PreferencesUtils.getString(context,getNewKey());
        return gson.fromJson(tvConfig, TVConnectInfo.class);
    }

    @NonNull
    private String getNewKey() {
        // For model "X1" and shop id 123 the key is "SP_TV_CONFIGX1123"; with no model set it
        // contains the text "null".
        return "SP_TV_CONFIG"+tvmodel+ CommonUtilsKt.getShopId();
    }

    @NonNull
    private String getOldKey() {
        return "SP_TV_CONFIG"+tvName;
    }

    /**
     * These three call the sender directly, without the null check used by the forwarding methods
     * above.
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
    public void sendCallPackage(long latestTime) {
        itvDataSender.sendCallPackage(latestTime);
    }
}
