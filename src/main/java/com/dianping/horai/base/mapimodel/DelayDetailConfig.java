/*
 * Holds two int delay settings and converts them between four forms: the archive Unarchiver stream
 * via decode, an Android Parcel via writeToParcel and the private constructor, a DPObject via
 * toDPObject, and JSON via Gson. Both decode and the Parcel path read tagged members in a loop, so
 * the order of fields on the wire does not matter. In each, tag 18 maps to skipDelay and tag 49648
 * maps to timeLimit.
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
 * 延隔设置详情配置
 */
public class DelayDetailConfig implements Parcelable, Decoding {

    public static final DecodingFactory<DelayDetailConfig> DECODER = new DecodingFactory<DelayDetailConfig>() {
        public DelayDetailConfig[] createArray(int size) {
            return new DelayDetailConfig[size];
        }

        // Only type 54530 yields a new instance; any other type returns null.
        public DelayDetailConfig createInstance(int type) {
            switch (type) {
                case 54530:
                    return new DelayDetailConfig();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<DelayDetailConfig> CREATOR = new Parcelable.Creator<DelayDetailConfig>() {
        public DelayDetailConfig createFromParcel(Parcel in) {
            return new DelayDetailConfig(in);
        }

        public DelayDetailConfig[] newArray(int size) {
            return new DelayDetailConfig[size];
        }
    };

    /**
     * 跳叫间隔
     */
    @SerializedName("skipDelay")
    public int skipDelay;

    /**
     * 是否需要满足跳叫时长
     */
    @SerializedName("timeLimit")
    public int timeLimit;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member tags until one is zero or negative, which ends the object. For an unknown
        // tag, skipAnyObject consumes its value so the next read lands on a tag.
        while (true) {
            int flag = unarchiver.readMemberHash16();
            if (flag <= 0) {
                return;
            }
            switch (flag) {
                case 18:
                    this.skipDelay = unarchiver.readInt();
                    break;
                case 49648:
                    this.timeLimit = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes tag/value pairs followed by -1, the value the Parcel constructor stops on. Each
        // tag written here must also be handled there, because the default branch there reads no
        // value, and the value would then be taken as the next tag.
        out.writeInt(18);
        out.writeInt(this.skipDelay);
        out.writeInt(49648);
        out.writeInt(this.timeLimit);
        out.writeInt(-1);
    }

    public DelayDetailConfig() {
    }

    private DelayDetailConfig(Parcel in) {
        while (true) {
            int flags = in.readInt();
            if (flags == -1) {
                return;
            }
            switch (flags) {
                case 18:
                    this.skipDelay = in.readInt();
                    break;
                case 49648:
                    this.timeLimit = in.readInt();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null for a null or empty array. Otherwise it converts element by element and keeps
     * null slots, so [config, null] becomes [DPObject, null].
     */
    public static DPObject[] toDPObjectArray(DelayDetailConfig[] array) {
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

    public DPObject toDPObject() {
        return new DPObject("DelayDetailConfig").edit()
                .putInt("skipDelay", this.skipDelay)
                .putInt("timeLimit", this.timeLimit)
                .generate();
    }

    /**
     * Gson skips static fields by default, so only skipDelay and timeLimit are written, under
     * their SerializedName keys.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
