/*
 * Holds queue and shop configuration models that each move between four forms: a tagged binary
 * archive read by decode, an Android Parcel written by writeToParcel and read back by a private
 * constructor, a DPObject, and Gson JSON. Every member is keyed by a 16-bit hash number, and
 * decode and the Parcel reader both loop over keys and pick a field per key, so fields may arrive
 * in any order. The Parcel form is a run of key/value pairs closed by -1. OQWShopConfigDetail
 * nests a QueueOrderAutoResetConfig and a QueueShopRecommandInfo among other models and hands
 * their encoding to those types.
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
 * Outer model with a boolean autoReset flag and a resetTimes string array; instances come from
 * DECODER, CREATOR or the public no-argument constructor.
 */
public class QueueOrderAutoResetConfig
implements Parcelable,
Decoding {
    /**
     * Archive factory: createInstance builds an empty instance only for the type hash 22184, so
     * 22184 gives a new object while 12345 gives null.
     */
    public static final DecodingFactory<QueueOrderAutoResetConfig> DECODER = new DecodingFactory<QueueOrderAutoResetConfig>(){

        @Override
        public QueueOrderAutoResetConfig[] createArray(int length) {
            return new QueueOrderAutoResetConfig[length];
        }

        @Override
        public QueueOrderAutoResetConfig createInstance(int hash16) {
            if (hash16 == 22184) {
                return new QueueOrderAutoResetConfig();
            }
            return null;
        }
    };
    /**
     * Gson writes this field under "resetTimes", which is also the key toDPObject uses.
     */
    @SerializedName(value="resetTimes")
    public String[] resetTimes;
    @SerializedName(value="autoReset")
    public boolean autoReset;
    /**
     * createFromParcel passes the parcel to the private constructor, which consumes entries up to
     * the -1 end marker.
     */
    public static final Parcelable.Creator<QueueOrderAutoResetConfig> CREATOR = new Parcelable.Creator<QueueOrderAutoResetConfig>(){

        @Override
        public QueueOrderAutoResetConfig createFromParcel(Parcel parcel) {
            return new QueueOrderAutoResetConfig(parcel);
        }

        @Override
        public QueueOrderAutoResetConfig[] newArray(int size) {
            return new QueueOrderAutoResetConfig[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) break;
            if (hash16 == 26692) {
                this.resetTimes = unarchiver.readStringArray();
                continue;
            }
            if (hash16 == 59047) {
                this.autoReset = unarchiver.readBoolean();
                continue;
            }
            // An unknown key's value is skipped rather than left in the stream, so the next
            // readMemberHash16 starts at the following key.
            unarchiver.skipAnyObject();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int mask) {
        parcel.writeInt(59047);
        // The boolean is stored as an int: true becomes 1, false becomes 0.
        parcel.writeInt(this.autoReset ? 1 : 0);
        parcel.writeInt(26692);
        // A null array is allowed here; createStringArray returns null for it on the reading side.
        parcel.writeStringArray(this.resetTimes);
        // End marker; none of the hash keys used is -1, so it cannot be taken for a key.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QueueOrderAutoResetConfig() {
    }

    /**
     * Loops over keys until -1 and reads exactly the value its writer put after each key, so the
     * result does not depend on key order.
     */
    private QueueOrderAutoResetConfig(Parcel parcel) {
        int hash16;
        while ((hash16 = parcel.readInt()) != -1) {
            switch (hash16) {
                case 59047: {
                    boolean flag = true;
                    // Only a stored 1 yields true; 0, or any other int, yields false.
                    if (parcel.readInt() != 1) {
                        flag = false;
                    }
                    this.autoReset = flag;
                    break;
                }
                case 26692: {
                    this.resetTimes = parcel.createStringArray();
                    break;
                }
            }
        }
    }

    /**
     * Returns null, not an empty array, when models is null or has no elements; otherwise a
     * same-length array where null entries stay null at their index, so [a, null] becomes
     * [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(QueueOrderAutoResetConfig[] models) {
        DPObject[] objects = null;
        if (models == null || models.length <= 0) return objects;
        objects = new DPObject[models.length];
        int length = models.length;
        int i = 0;
        while (i < length) {
            if (models[i] != null) {
                objects[i] = models[i].toDPObject();
            } else {
                objects[i] = null;
            }
            ++i;
        }
        return objects;
    }

    public DPObject toDPObject() {
        // Uses the same lower-case keys as the Gson names; a null resetTimes is passed through as
        // is.
        return new DPObject("QueueOrderAutoResetConfig").edit().putBoolean("autoReset", this.autoReset).putStringArray("resetTimes", this.resetTimes).generate();
    }

    public String toJson() {
        // A new Gson is built per call; the static DECODER and CREATOR are not written because
        // Gson skips static fields by default, and the field names come from SerializedName.
        Gson gson = new Gson();
        String string = gson.toJson(this);
        return string;
    }

    /**
     * Configuration holder with fifteen fields: nested models, an array of broadcast items, int
     * and boolean settings, a string and a string array.
     */
    public static class OQWShopConfigDetail
    implements Parcelable,
    Decoding {
        public static final DecodingFactory<OQWShopConfigDetail> DECODER = new DecodingFactory<OQWShopConfigDetail>(){

            @Override
            public OQWShopConfigDetail[] createArray(int length) {
                return new OQWShopConfigDetail[length];
            }

            @Override
            public OQWShopConfigDetail createInstance(int hash16) {
                // Only the type hash 37815 yields an instance; any other hash yields null.
                if (hash16 == 37815) {
                    return new OQWShopConfigDetail();
                }
                return null;
            }
        };
        @SerializedName(value="broadcastList")
        public OQWBroadcastItem[] broadcastList;
        @SerializedName(value="queueShopRecommandInfo")
        public QueueShopRecommandInfo queueShopRecommandInfo;
        @SerializedName(value="displayWaitingTimeDetail")
        public OQWDisplayWaitingTimeDetail displayWaitingTimeDetail;
        @SerializedName(value="broadcastSetting")
        public OQWBroadcastSetting broadcastSetting;
        @SerializedName(value="callNumberTimes")
        public int callNumberTimes;
        @SerializedName(value="addMisEnable")
        public boolean addMisEnable;
        /**
         * Kept as an int, not a boolean, in the archive, the Parcel, the DPObject and JSON alike.
         */
        @SerializedName(value="useWxPublic")
        public int useWxPublic;
        @SerializedName(value="queueAutoResetConfig")
        public QueueOrderAutoResetConfig queueAutoResetConfig;
        @SerializedName(value="onlineOrderConfig")
        public OnlineGetQueueOrderConfig onlineOrderConfig;
        @SerializedName(value="misId")
        public String misId;
        @SerializedName(value="qrCodeSwitchDetail")
        public QrCodeSwitchDetail qrCodeSwitchDetail;
        /**
         * Also an int in every form, written with writeInt and readInt.
         */
        @SerializedName(value="isMultiLoginOpen")
        public int isMultiLoginOpen;
        @SerializedName(value="oQWVipShopDetail")
        public OQWVipShopDetail oQWVipShopDetail;
        @SerializedName(value="orderRemarks")
        public String[] orderRemarks;
        @SerializedName(value="skipCallNum")
        public int skipCallNum;
        public static final Parcelable.Creator<OQWShopConfigDetail> CREATOR = new Parcelable.Creator<OQWShopConfigDetail>(){

            @Override
            public OQWShopConfigDetail createFromParcel(Parcel parcel) {
                return new OQWShopConfigDetail(parcel);
            }

            @Override
            public OQWShopConfigDetail[] newArray(int size) {
                return new OQWShopConfigDetail[size];
            }
        };

        @Override
        public void decode(Unarchiver unarchiver) throws ArchiveException {
            while (true) {
                int hash16 = unarchiver.readMemberHash16();
                if (hash16 <= 0) break;
                if (hash16 == 623) {
                    this.broadcastList = unarchiver.readArray(OQWBroadcastItem.DECODER);
                    continue;
                }
                if (hash16 == 3948) {
                    this.isMultiLoginOpen = unarchiver.readInt();
                    continue;
                }
                if (hash16 == 12005) {
                    this.displayWaitingTimeDetail = unarchiver.readObject(OQWDisplayWaitingTimeDetail.DECODER);
                    continue;
                }
                if (hash16 == 24501) {
                    this.onlineOrderConfig = unarchiver.readObject(OnlineGetQueueOrderConfig.DECODER);
                    continue;
                }
                if (hash16 == 24784) {
                    // The key 24784 here is the same number QueueShopRecommandInfo.DECODER accepts
                    // as its type hash.
                    this.queueShopRecommandInfo = unarchiver.readObject(QueueShopRecommandInfo.DECODER);
                    continue;
                }
                if (hash16 == 50796) {
                    this.callNumberTimes = unarchiver.readInt();
                    continue;
                }
                if (hash16 == 5872) {
                    this.skipCallNum = unarchiver.readInt();
                    continue;
                }
                if (hash16 == 53168) {
                    this.useWxPublic = unarchiver.readInt();
                    continue;
                }
                if (hash16 == 33244) {
                    this.misId = unarchiver.readString();
                    continue;
                }
                if (hash16 == 41472) {
                    this.orderRemarks = unarchiver.readStringArray();
                    continue;
                }
                if (hash16 == 61512) {
                    this.broadcastSetting = unarchiver.readObject(OQWBroadcastSetting.DECODER);
                    continue;
                }
                if (hash16 == 31233) {
                    // Reuses the outer class's DECODER, so the nested value is decoded by the
                    // decode method defined above.
                    this.queueAutoResetConfig = unarchiver.readObject(QueueOrderAutoResetConfig.DECODER);
                    continue;
                }
                if (hash16 == 34369) {
                    this.addMisEnable = unarchiver.readBoolean();
                    continue;
                }
                if (hash16 == 7541) {
                    this.qrCodeSwitchDetail = unarchiver.readObject(QrCodeSwitchDetail.DECODER);
                    continue;
                }
                if (hash16 == 44969) {
                    this.oQWVipShopDetail = unarchiver.readObject(OQWVipShopDetail.DECODER);
                    continue;
                }
                // Unknown keys have their value skipped so that later keys are still read from the
                // right place.
                unarchiver.skipAnyObject();
            }
        }

        @Override
        public void writeToParcel(Parcel parcel, int mask) {
            parcel.writeInt(3948);
            parcel.writeInt(this.isMultiLoginOpen);
            parcel.writeInt(24501);
            parcel.writeParcelable(this.onlineOrderConfig, mask);
            parcel.writeInt(24784);
            parcel.writeParcelable(this.queueShopRecommandInfo, mask);
            parcel.writeInt(5872);
            parcel.writeInt(this.skipCallNum);
            parcel.writeInt(31233);
            parcel.writeParcelable(this.queueAutoResetConfig, mask);
            parcel.writeInt(41472);
            parcel.writeStringArray(this.orderRemarks);
            parcel.writeInt(61512);
            parcel.writeParcelable(this.broadcastSetting, mask);
            parcel.writeInt(7541);
            parcel.writeParcelable(this.qrCodeSwitchDetail, mask);
            parcel.writeInt(44969);
            parcel.writeParcelable(this.oQWVipShopDetail, mask);
            parcel.writeInt(53168);
            parcel.writeInt(this.useWxPublic);
            parcel.writeInt(12005);
            parcel.writeParcelable(this.displayWaitingTimeDetail, mask);
            parcel.writeInt(50796);
            parcel.writeInt(this.callNumberTimes);
            parcel.writeInt(623);
            // writeTypedArray stores the length and each element; the reader rebuilds it with
            // createTypedArray and OQWBroadcastItem.CREATOR.
            parcel.writeTypedArray(this.broadcastList, mask);
            parcel.writeInt(33244);
            parcel.writeString(this.misId);
            parcel.writeInt(34369);
            // Stored as 1 or 0; the reader treats only 1 as true.
            parcel.writeInt(this.addMisEnable ? 1 : 0);
            parcel.writeInt(-1);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public OQWShopConfigDetail() {
        }

        /**
         * Each case reads one value and jumps back to the labelled loop at once; reading stops at
         * the -1 marker written last by writeToParcel.
         */
        private OQWShopConfigDetail(Parcel parcel) {
            int hash16;
            readLoop : while ((hash16 = parcel.readInt()) != -1) {
                switch (hash16) {
                    case 623: {
                        this.broadcastList = parcel.createTypedArray(OQWBroadcastItem.CREATOR);
                        continue readLoop;
                    }
                    case 34369: {
                        boolean flag = true;
                        if (parcel.readInt() != 1) {
                            flag = false;
                        }
                        this.addMisEnable = flag;
                        continue readLoop;
                    }
                    case 12005: {
                        // readParcelable needs a class loader to resolve the class name that
                        // writeParcelable recorded, so a SingleClassLoader for the expected class
                        // is passed and the result is cast to the field's type.
                        this.displayWaitingTimeDetail = (OQWDisplayWaitingTimeDetail)parcel.readParcelable(new SingleClassLoader(OQWDisplayWaitingTimeDetail.class));
                        continue readLoop;
                    }
                    case 61512: {
                        this.broadcastSetting = (OQWBroadcastSetting)parcel.readParcelable(new SingleClassLoader(OQWBroadcastSetting.class));
                        continue readLoop;
                    }
                    case 50796: {
                        this.callNumberTimes = parcel.readInt();
                        continue readLoop;
                    }
                    case 7541: {
                        this.qrCodeSwitchDetail = (QrCodeSwitchDetail)parcel.readParcelable(new SingleClassLoader(QrCodeSwitchDetail.class));
                        continue readLoop;
                    }
                    case 41472: {
                        this.orderRemarks = parcel.createStringArray();
                        continue readLoop;
                    }
                    case 24784: {
                        this.queueShopRecommandInfo = (QueueShopRecommandInfo)parcel.readParcelable(new SingleClassLoader(QueueShopRecommandInfo.class));
                        continue readLoop;
                    }
                    case 31233: {
                        // Read back through the outer class's CREATOR, chosen by the class name
                        // writeParcelable stored.
                        this.queueAutoResetConfig = (QueueOrderAutoResetConfig)parcel.readParcelable(new SingleClassLoader(QueueOrderAutoResetConfig.class));
                        continue readLoop;
                    }
                    case 3948: {
                        this.isMultiLoginOpen = parcel.readInt();
                        continue readLoop;
                    }
                    case 53168: {
                        this.useWxPublic = parcel.readInt();
                        continue readLoop;
                    }
                    case 24501: {
                        this.onlineOrderConfig = (OnlineGetQueueOrderConfig)parcel.readParcelable(new SingleClassLoader(OnlineGetQueueOrderConfig.class));
                        continue readLoop;
                    }
                    case 44969: {
                        this.oQWVipShopDetail = (OQWVipShopDetail)parcel.readParcelable(new SingleClassLoader(OQWVipShopDetail.class));
                        continue readLoop;
                    }
                    case 33244: {
                        this.misId = parcel.readString();
                        continue readLoop;
                    }
                    case 5872: {
                        this.skipCallNum = parcel.readInt();
                        continue readLoop;
                    }
                }
            }
            return;
        }

        /**
         * Same rules as the outer helper: null or empty input gives null, and null elements stay
         * null at their index.
         */
        public static DPObject[] toDPObjectArray(OQWShopConfigDetail[] models) {
            DPObject[] objects = null;
            if (models == null || models.length <= 0) return objects;
            objects = new DPObject[models.length];
            int length = models.length;
            int i = 0;
            while (i < length) {
                if (models[i] != null) {
                    objects[i] = models[i].toDPObject();
                } else {
                    objects[i] = null;
                }
                ++i;
            }
            return objects;
        }

        public DPObject toDPObject() {
            // Keys here start with a capital letter, unlike the Gson names and unlike the outer
            // class's DPObject keys. Each nested model that is null is put as null; otherwise it
            // is converted with its own toDPObject, and broadcastList goes through
            // OQWBroadcastItem.toDPObjectArray.
            return new DPObject("OQWShopConfigDetail").edit().putInt("IsMultiLoginOpen", this.isMultiLoginOpen).putObject("OnlineOrderConfig", this.onlineOrderConfig == null ? null : this.onlineOrderConfig.toDPObject()).putObject("QueueShopRecommandInfo", this.queueShopRecommandInfo == null ? null : this.queueShopRecommandInfo.toDPObject()).putInt("SkipCallNum", this.skipCallNum).putObject("QueueAutoResetConfig", this.queueAutoResetConfig == null ? null : this.queueAutoResetConfig.toDPObject()).putStringArray("OrderRemarks", this.orderRemarks).putObject("BroadcastSetting", this.broadcastSetting == null ? null : this.broadcastSetting.toDPObject()).putObject("QrCodeSwitchDetail", this.qrCodeSwitchDetail == null ? null : this.qrCodeSwitchDetail.toDPObject()).putObject("OQWVipShopDetail", this.oQWVipShopDetail == null ? null : this.oQWVipShopDetail.toDPObject()).putInt("UseWxPublic", this.useWxPublic).putObject("DisplayWaitingTimeDetail", this.displayWaitingTimeDetail == null ? null : this.displayWaitingTimeDetail.toDPObject()).putInt("CallNumberTimes", this.callNumberTimes).putArray("BroadcastList", OQWBroadcastItem.toDPObjectArray(this.broadcastList)).putString("MisId", this.misId).putBoolean("AddMisEnable", this.addMisEnable).generate();
        }

        public String toJson() {
            Gson gson = new Gson();
            String string = gson.toJson(this);
            return string;
        }
    }

    /**
     * Response model that adds masterIp to the statusCode and errorDescription fields it inherits.
     */
    public static class OQWMultiLoginCfgReponse
    extends OQWResponse {
        public static final DecodingFactory<OQWMultiLoginCfgReponse> DECODER = new DecodingFactory<OQWMultiLoginCfgReponse>(){

            @Override
            public OQWMultiLoginCfgReponse[] createArray(int length) {
                return new OQWMultiLoginCfgReponse[length];
            }

            @Override
            public OQWMultiLoginCfgReponse createInstance(int hash16) {
                // Only the type hash 28318 yields an instance.
                if (hash16 == 28318) {
                    return new OQWMultiLoginCfgReponse();
                }
                return null;
            }
        };
        @SerializedName(value="masterIp")
        public String masterIp;
        public static final Parcelable.Creator<OQWMultiLoginCfgReponse> CREATOR = new Parcelable.Creator<OQWMultiLoginCfgReponse>(){

            @Override
            public OQWMultiLoginCfgReponse createFromParcel(Parcel parcel) {
                return new OQWMultiLoginCfgReponse(parcel);
            }

            @Override
            public OQWMultiLoginCfgReponse[] newArray(int size) {
                return new OQWMultiLoginCfgReponse[size];
            }
        };

        @Override
        public void decode(Unarchiver unarchiver) throws ArchiveException {
            while (true) {
                int hash16 = unarchiver.readMemberHash16();
                if (hash16 <= 0) break;
                if (hash16 == 37775) {
                    this.masterIp = unarchiver.readString();
                    continue;
                }
                if (hash16 == 141) {
                    this.statusCode = unarchiver.readInt();
                    continue;
                }
                if (hash16 == 45472) {
                    this.errorDescription = unarchiver.readString();
                    continue;
                }
                unarchiver.skipAnyObject();
            }
        }

        @Override
        public void writeToParcel(Parcel parcel, int mask) {
            parcel.writeInt(141);
            parcel.writeInt(this.statusCode);
            parcel.writeInt(45472);
            parcel.writeString(this.errorDescription);
            parcel.writeInt(37775);
            parcel.writeString(this.masterIp);
            parcel.writeInt(-1);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public OQWMultiLoginCfgReponse() {
        }

        /**
         * Reads the same three keys in any order until -1.
         */
        private OQWMultiLoginCfgReponse(Parcel parcel) {
            int hash16;
            while ((hash16 = parcel.readInt()) != -1) {
                switch (hash16) {
                    case 37775: {
                        this.masterIp = parcel.readString();
                        break;
                    }
                    case 141: {
                        this.statusCode = parcel.readInt();
                        break;
                    }
                    case 45472: {
                        this.errorDescription = parcel.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Null or empty input gives null; null elements are kept as null.
         */
        public static DPObject[] toDPObjectArray(OQWMultiLoginCfgReponse[] models) {
            DPObject[] objects = null;
            if (models == null || models.length <= 0) return objects;
            objects = new DPObject[models.length];
            int length = models.length;
            int i = 0;
            while (i < length) {
                if (models[i] != null) {
                    objects[i] = models[i].toDPObject();
                } else {
                    objects[i] = null;
                }
                ++i;
            }
            return objects;
        }

        @Override
        public DPObject toDPObject() {
            // Puts the two inherited fields alongside MasterIp under capitalised keys.
            return new DPObject("OQWMultiLoginCfgReponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putString("MasterIp", this.masterIp).generate();
        }

        @Override
        public String toJson() {
            // Gson also includes fields declared in the superclass, so statusCode and
            // errorDescription appear in the JSON next to masterIp.
            Gson gson = new Gson();
            String string = gson.toJson(this);
            return string;
        }
    }
}
