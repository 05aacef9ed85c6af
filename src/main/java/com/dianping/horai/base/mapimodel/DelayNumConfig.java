/*
 * Holds the delay-number setting: its type, an on/off switch and an optional array of
 * DelayDetailConfig entries. It converts that setting between the archive stream, an Android
 * Parcel, a DPObject and JSON. Each conversion hands the nested array to the matching
 * DelayDetailConfig member: its DECODER when decoding, its CREATOR for Parcels and its
 * toDPObjectArray for DPObject. Both read paths are tag-driven loops that stop on a terminator, so
 * the order of members does not matter.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 延隔号配置项
 */
public class DelayNumConfig implements Parcelable, Decoding {

    public static final DecodingFactory<DelayNumConfig> DECODER = new DecodingFactory<DelayNumConfig>() {
        public DelayNumConfig[] createArray(int size) {
            return new DelayNumConfig[size];
        }

        // Only type 51743 yields a new instance; other types give null.
        public DelayNumConfig createInstance(int type) {
            switch (type) {
                case 51743:
                    return new DelayNumConfig();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<DelayNumConfig> CREATOR = new Parcelable.Creator<DelayNumConfig>() {
        public DelayNumConfig createFromParcel(Parcel in) {
            return new DelayNumConfig(in);
        }

        public DelayNumConfig[] newArray(int size) {
            return new DelayNumConfig[size];
        }
    };

    /**
     * 延隔方式 0:时间延间  1:手动延隔
     */
    @SerializedName("delayType")
    public int delayType;

    /**
     * 时间延隔时间详情，只有延隔方式为时间延隔时才会下发
     */
    @SerializedName("delayDetails")
    public DelayDetailConfig[] delayDetails;

    /**
     * 延隔号配置开关
     */
    @SerializedName("delaySwitch")
    public boolean delaySwitch;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver arc) throws ArchiveException {
        while (true) {
            int flag = arc.readMemberHash16();
            if (flag <= 0) {
                return;
            }
            switch (flag) {
                case 28983:
                    this.delayDetails = arc.readArray(DelayDetailConfig.DECODER);
                    break;
                case 42839:
                    this.delayType = arc.readInt();
                    break;
                case 58917:
                    this.delaySwitch = arc.readBoolean();
                    break;
                default:
                    arc.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes three tag/value pairs and the -1 terminator. writeTypedArray also records a null
        // array, which createTypedArray reads back as null, so a null delayDetails survives the
        // round trip.
        out.writeInt(28983);
        out.writeTypedArray(this.delayDetails, flags);
        out.writeInt(42839);
        out.writeInt(this.delayType);
        out.writeInt(58917);
        // The boolean goes out as 1 or 0, and the constructor treats only 1 as true.
        out.writeInt(this.delaySwitch ? 1 : 0);
        out.writeInt(-1);
    }

    public DelayNumConfig() {
    }

    /**
     * Loops over tags until -1. The array, int and boolean branches must each read exactly what
     * writeToParcel wrote for the same tag, since the default branch reads no value.
     */
    private DelayNumConfig(Parcel in) {
        while (true) {
            int flags = in.readInt();
            if (flags == -1) {
                return;
            }
            switch (flags) {
                case 28983:
                    this.delayDetails = in.createTypedArray(DelayDetailConfig.CREATOR);
                    break;
                case 42839:
                    this.delayType = in.readInt();
                    break;
                case 58917:
                    this.delaySwitch = in.readInt() == 1;
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(DelayNumConfig[] array) {
        if (array != null && array.length > 0) {
            DPObject[] tArray = new DPObject[array.length];
            for (int i = 0; i < tArray.length; i++) {
                if (array[i] != null) {
                    tArray[i] = array[i].toDPObject();
                } else {
                    tArray[i] = null;
                }
            }
            return tArray;
        }
        return null;
    }

    /**
     * An empty delayDetails array becomes null here, because toDPObjectArray returns null for both
     * null and empty input.
     */
    public DPObject toDPObject() {
        return new DPObject("DelayNumConfig").edit()
                .putArray("delayDetails", DelayDetailConfig.toDPObjectArray(this.delayDetails))
                .putInt("delayType", this.delayType)
                .putBoolean("delaySwitch", this.delaySwitch)
                .generate();
    }

    /**
     * Gson writes delayDetails as a nested array of DelayDetailConfig objects under their own
     * SerializedName keys, and leaves out the static DECODER and CREATOR.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
    
}
