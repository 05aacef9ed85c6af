/*
 * Carries a set of shop configuration values, namely ints, strings, one boolean, a string array,
 * several nested objects and an array of broadcast items, and converts it between the same four
 * forms as the other models here. decode reads an archive stream keyed by member hash,
 * writeToParcel and the private constructor exchange tagged values through a Parcel, toDPObject
 * rebuilds a DPObject, and toJson produces JSON with Gson. Nested values go through their own
 * DECODER, Parcelable code and toDPObject methods, so each nested class must support all three for
 * this class to work.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 门店相关接口>>>获取门店配置信息
 * 
 */
public class OQWShopConfigDetail implements Parcelable, Decoding {

    /**
     * Only type code 37815 produces an instance; any other type code gets null from
     * createInstance.
     */
    public static final DecodingFactory<OQWShopConfigDetail> DECODER = new DecodingFactory<OQWShopConfigDetail>() {

        @Override
        public OQWShopConfigDetail[] createArray(int size) {
            return new OQWShopConfigDetail[size];
        }

        @Override
        public OQWShopConfigDetail createInstance(int type) {
            return (type == 37815) ? new OQWShopConfigDetail() : null;
        }

    };

    /**
     * Android creator that passes the parcel to the private constructor, which reads the tagged
     * record ending in -1 that writeToParcel writes.
     */
    public static final Parcelable.Creator<OQWShopConfigDetail> CREATOR = new Parcelable.Creator<OQWShopConfigDetail>() {

        @Override
        public OQWShopConfigDetail createFromParcel(Parcel source) {
            return new OQWShopConfigDetail(source);
        }

        @Override
        public OQWShopConfigDetail[] newArray(int size) {
            return new OQWShopConfigDetail[size];
        }

    };

    @SerializedName("tableZeroSet")
    public int tableZeroSet;

    /**
     * Nested objects stay null when their key is absent; writeToParcel and toDPObject both accept
     * a null here.
     */
    @SerializedName("dpOpenApply")
    public OQWDpOpenApply dpOpenApply;

    @SerializedName("shopFixQrcode")
    public String shopFixQrcode;

    @SerializedName("shopUrl")
    public String shopUrl;

    @SerializedName("queueSkipNum")
    public int queueSkipNum;

    @SerializedName("queueStartNum")
    public int queueStartNum;

    @SerializedName("isShowPromotion")
    public int isShowPromotion;

    @SerializedName("queueAppStartAdLink")
    public String queueAppStartAdLink;

    @SerializedName("queueAppStartAd")
    public String queueAppStartAd;

    @SerializedName("isMultiLoginOpen")
    public int isMultiLoginOpen;

    @SerializedName("onlineOrderConfig")
    public OnlineGetQueueOrderConfig onlineOrderConfig;

    @SerializedName("queueShopRecommandInfo")
    public QueueShopRecommandInfo queueShopRecommandInfo;

    @SerializedName("skipCallNum")
    public int skipCallNum;

    @SerializedName("queueAutoResetConfig")
    public QueueOrderAutoResetConfig queueAutoResetConfig;

    /**
     * Null when absent; writeStringArray and createStringArray carry a null array through the
     * parcel as null.
     */
    @SerializedName("orderRemarks")
    public String[] orderRemarks;

    @SerializedName("broadcastSetting")
    public OQWBroadcastSetting broadcastSetting;

    @SerializedName("qrCodeSwitchDetail")
    public QrCodeSwitchDetail qrCodeSwitchDetail;

    @SerializedName("oQWVipShopDetail")
    public OQWVipShopDetail oQWVipShopDetail;

    @SerializedName("useWxPublic")
    public int useWxPublic;

    @SerializedName("displayWaitingTimeDetail")
    public OQWDisplayWaitingTimeDetail displayWaitingTimeDetail;

    @SerializedName("callNumberTimes")
    public int callNumberTimes;

    @SerializedName("broadcastList")
    public OQWBroadcastItem[] broadcastList;

    @SerializedName("misId")
    public String misId;

    /**
     * The only boolean field; in the parcel it is stored as an int, 1 for true and 0 for false.
     */
    @SerializedName("addMisEnable")
    public boolean addMisEnable;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int i;
        // The keys here are listed in a different order from the field declarations and from
        // writeToParcel; that does not matter, because each value is found by the key that comes
        // before it.
        while ((i = decoder.readMemberHash16()) > 0) {
            switch (i) {
                case 59252:
                    // readObject builds the nested value with OQWDpOpenApply.DECODER; every nested
                    // object below follows the same pattern with its own DECODER.
                    this.dpOpenApply = decoder.readObject(OQWDpOpenApply.DECODER);
                    break;
                case 32172:
                    this.shopUrl = decoder.readString();
                    break;
                case 22237:
                    this.queueStartNum = decoder.readInt();
                    break;
                case 24753:
                    this.queueAppStartAd = decoder.readString();
                    break;
                case 24501:
                    this.onlineOrderConfig = decoder.readObject(OnlineGetQueueOrderConfig.DECODER);
                    break;
                case 7541:
                    this.qrCodeSwitchDetail = decoder.readObject(QrCodeSwitchDetail.DECODER);
                    break;
                case 33244:
                    this.misId = decoder.readString();
                    break;
                case 61512:
                    this.broadcastSetting = decoder.readObject(OQWBroadcastSetting.DECODER);
                    break;
                case 5872:
                    this.skipCallNum = decoder.readInt();
                    break;
                case 13832:
                    this.queueSkipNum = decoder.readInt();
                    break;
                case 36478:
                    this.isShowPromotion = decoder.readInt();
                    break;
                case 50001:
                    this.tableZeroSet = decoder.readInt();
                    break;
                case 41472:
                    // The whole string array is read in one call.
                    this.orderRemarks = decoder.readStringArray();
                    break;
                case 12005:
                    this.displayWaitingTimeDetail = decoder.readObject(OQWDisplayWaitingTimeDetail.DECODER);
                    break;
                case 50796:
                    this.callNumberTimes = decoder.readInt();
                    break;
                case 26448:
                    this.shopFixQrcode = decoder.readString();
                    break;
                case 11418:
                    this.queueAppStartAdLink = decoder.readString();
                    break;
                case 24784:
                    this.queueShopRecommandInfo = decoder.readObject(QueueShopRecommandInfo.DECODER);
                    break;
                case 31233:
                    this.queueAutoResetConfig = decoder.readObject(QueueOrderAutoResetConfig.DECODER);
                    break;
                case 3948:
                    this.isMultiLoginOpen = decoder.readInt();
                    break;
                case 44969:
                    this.oQWVipShopDetail = decoder.readObject(OQWVipShopDetail.DECODER);
                    break;
                case 53168:
                    this.useWxPublic = decoder.readInt();
                    break;
                case 623:
                    // The broadcast array is read in one call, with each element built by
                    // OQWBroadcastItem.DECODER.
                    this.broadcastList = decoder.readArray(OQWBroadcastItem.DECODER);
                    break;
                case 34369:
                    this.addMisEnable = decoder.readBoolean();
                    break;
                default:
                    // An unrecognised key still has a value after it; skipping it keeps the next
                    // readMemberHash16 on a key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written as tag and value in declaration order; the tags reuse decode's keys
        // and must match the cases in the private constructor.
        parcel.writeInt(50001);
        parcel.writeInt(this.tableZeroSet);

        parcel.writeInt(59252);
        // writeParcelable writes the object's class name and then its own parcel data, or a null
        // marker when the field is null; the constructor's readParcelable uses these to rebuild
        // the object or return null.
        parcel.writeParcelable(this.dpOpenApply, flags);

        parcel.writeInt(26448);
        parcel.writeString(this.shopFixQrcode);

        parcel.writeInt(32172);
        parcel.writeString(this.shopUrl);

        parcel.writeInt(13832);
        parcel.writeInt(this.queueSkipNum);

        parcel.writeInt(22237);
        parcel.writeInt(this.queueStartNum);

        parcel.writeInt(36478);
        parcel.writeInt(this.isShowPromotion);

        parcel.writeInt(11418);
        parcel.writeString(this.queueAppStartAdLink);

        parcel.writeInt(24753);
        parcel.writeString(this.queueAppStartAd);

        parcel.writeInt(3948);
        parcel.writeInt(this.isMultiLoginOpen);

        parcel.writeInt(24501);
        parcel.writeParcelable(this.onlineOrderConfig, flags);

        parcel.writeInt(24784);
        parcel.writeParcelable(this.queueShopRecommandInfo, flags);

        parcel.writeInt(5872);
        parcel.writeInt(this.skipCallNum);

        parcel.writeInt(31233);
        parcel.writeParcelable(this.queueAutoResetConfig, flags);

        parcel.writeInt(41472);
        // writeStringArray stores the length and then each string, or a null marker, which
        // createStringArray reads back in the same shape.
        parcel.writeStringArray(this.orderRemarks);

        parcel.writeInt(61512);
        parcel.writeParcelable(this.broadcastSetting, flags);

        parcel.writeInt(7541);
        parcel.writeParcelable(this.qrCodeSwitchDetail, flags);

        parcel.writeInt(44969);
        parcel.writeParcelable(this.oQWVipShopDetail, flags);

        parcel.writeInt(53168);
        parcel.writeInt(this.useWxPublic);

        parcel.writeInt(12005);
        parcel.writeParcelable(this.displayWaitingTimeDetail, flags);

        parcel.writeInt(50796);
        parcel.writeInt(this.callNumberTimes);

        parcel.writeInt(623);
        // The length, or a null marker, and each item's own parcel data; read back by
        // createTypedArray with OQWBroadcastItem.CREATOR.
        parcel.writeTypedArray(this.broadcastList, flags);

        parcel.writeInt(33244);
        parcel.writeString(this.misId);

        parcel.writeInt(34369);
        // true is written as 1 and false as 0; for example, true becomes 1 here, and the
        // constructor's comparison with 1 turns it back into true.
        parcel.writeInt(this.addMisEnable ? 1 : 0);

        // Terminator that the constructor's loop waits for; it must stay after every field.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWShopConfigDetail() {
    }

    private OQWShopConfigDetail(Parcel parcel) {
        int i;
        // Reads tag and value pairs until -1. The cases follow decode's order rather than
        // writeToParcel's, which works because each pair is matched by its tag; a case must read
        // exactly the type written for that tag, or every later pair is misread.
        while ((i = parcel.readInt()) != -1) {
            switch (i) {
                case 59252:
                    // Each nested object is read by readParcelable with a SingleClassLoader
                    // constructed for that object's class and passed as the loader argument.
                    this.dpOpenApply = parcel.readParcelable(new SingleClassLoader(OQWDpOpenApply.class));
                    break;
                case 32172:
                    this.shopUrl = parcel.readString();
                    break;
                case 22237:
                    this.queueStartNum = parcel.readInt();
                    break;
                case 24753:
                    this.queueAppStartAd = parcel.readString();
                    break;
                case 24501:
                    this.onlineOrderConfig = parcel.readParcelable(new SingleClassLoader(OnlineGetQueueOrderConfig.class));
                    break;
                case 7541:
                    this.qrCodeSwitchDetail = parcel.readParcelable(new SingleClassLoader(QrCodeSwitchDetail.class));
                    break;
                case 33244:
                    this.misId = parcel.readString();
                    break;
                case 61512:
                    this.broadcastSetting = parcel.readParcelable(new SingleClassLoader(OQWBroadcastSetting.class));
                    break;
                case 5872:
                    this.skipCallNum = parcel.readInt();
                    break;
                case 13832:
                    this.queueSkipNum = parcel.readInt();
                    break;
                case 36478:
                    this.isShowPromotion = parcel.readInt();
                    break;
                case 50001:
                    this.tableZeroSet = parcel.readInt();
                    break;
                case 41472:
                    // Reads back the length and strings written by writeStringArray, or null.
                    this.orderRemarks = parcel.createStringArray();
                    break;
                case 12005:
                    this.displayWaitingTimeDetail = parcel.readParcelable(new SingleClassLoader(OQWDisplayWaitingTimeDetail.class));
                    break;
                case 50796:
                    this.callNumberTimes = parcel.readInt();
                    break;
                case 26448:
                    this.shopFixQrcode = parcel.readString();
                    break;
                case 11418:
                    this.queueAppStartAdLink = parcel.readString();
                    break;
                case 24784:
                    this.queueShopRecommandInfo = parcel.readParcelable(new SingleClassLoader(QueueShopRecommandInfo.class));
                    break;
                case 31233:
                    this.queueAutoResetConfig = parcel.readParcelable(new SingleClassLoader(QueueOrderAutoResetConfig.class));
                    break;
                case 3948:
                    this.isMultiLoginOpen = parcel.readInt();
                    break;
                case 44969:
                    this.oQWVipShopDetail = parcel.readParcelable(new SingleClassLoader(OQWVipShopDetail.class));
                    break;
                case 53168:
                    this.useWxPublic = parcel.readInt();
                    break;
                case 623:
                    // Rebuilds the broadcast array, or null, with OQWBroadcastItem.CREATOR.
                    this.broadcastList = parcel.createTypedArray(OQWBroadcastItem.CREATOR);
                    break;
                case 34369:
                    // Only the stored value 1 reads as true, which matches the 1 or 0 that
                    // writeToParcel writes.
                    this.addMisEnable = parcel.readInt() == 1;
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWShopConfigDetail[] array) {
        // A null or empty input gives null; otherwise each element is converted at the same index,
        // and a null element stays null.
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            dpObjects[i] = (array[i] != null) ? array[i].toDPObject() : null;
        }
        return dpObjects;
    }

    public DPObject toDPObject() {
        // Builds a DPObject named after the class and puts every field on each call, ints even
        // when 0.
        DPObject.Editor builder = new DPObject("OQWShopConfigDetail").edit();

        builder.putInt("tableZeroSet", this.tableZeroSet);
        // A nested object is converted only when it is non-null; a null field is put as null
        // rather than calling toDPObject on it.
        builder.putObject("dpOpenApply", this.dpOpenApply == null ? null : this.dpOpenApply.toDPObject());
        builder.putString("shopFixQrcode", this.shopFixQrcode);
        builder.putString("shopUrl", this.shopUrl);
        builder.putInt("queueSkipNum", this.queueSkipNum);
        builder.putInt("queueStartNum", this.queueStartNum);
        builder.putInt("isShowPromotion", this.isShowPromotion);
        builder.putString("QueueAppStartAdLink", this.queueAppStartAdLink);
        builder.putString("QueueAppStartAd", this.queueAppStartAd);
        builder.putInt("IsMultiLoginOpen", this.isMultiLoginOpen);
        builder.putObject("OnlineOrderConfig", this.onlineOrderConfig == null ? null : this.onlineOrderConfig.toDPObject());
        builder.putObject("QueueShopRecommandInfo", this.queueShopRecommandInfo == null ? null : this.queueShopRecommandInfo.toDPObject());
        builder.putInt("SkipCallNum", this.skipCallNum);
        builder.putObject("QueueAutoResetConfig", this.queueAutoResetConfig == null ? null : this.queueAutoResetConfig.toDPObject());
        // The string array is put as it is, null included.
        builder.putStringArray("OrderRemarks", this.orderRemarks);
        builder.putObject("BroadcastSetting", this.broadcastSetting == null ? null : this.broadcastSetting.toDPObject());
        builder.putObject("QrCodeSwitchDetail", this.qrCodeSwitchDetail == null ? null : this.qrCodeSwitchDetail.toDPObject());
        builder.putObject("OQWVipShopDetail", this.oQWVipShopDetail == null ? null : this.oQWVipShopDetail.toDPObject());
        builder.putInt("UseWxPublic", this.useWxPublic);
        // The same null guard as the other nested objects, written with the condition reversed.
        builder.putObject("DisplayWaitingTimeDetail", this.displayWaitingTimeDetail != null ? this.displayWaitingTimeDetail.toDPObject() : null);
        builder.putInt("CallNumberTimes", this.callNumberTimes);
        // The array conversion is delegated to OQWBroadcastItem.toDPObjectArray, which receives
        // the field even when it is null.
        builder.putArray("BroadcastList", OQWBroadcastItem.toDPObjectArray(this.broadcastList));
        builder.putString("MisId", this.misId);
        builder.putBoolean("AddMisEnable", this.addMisEnable);

        return builder.generate();
    }

    public String toJson(){
        Gson gson = new Gson();
        // Gson walks the fields by reflection, so nested objects and arrays are written out
        // recursively under their @SerializedName names.
        String json=gson.toJson(this);
        return json;
    }
}
