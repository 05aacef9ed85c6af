/*
 * Holds a list of OQWQueueTableNumberLimit entries and an open flag. In a Parcel the list is a
 * typed array built with OQWQueueTableNumberLimit.CREATOR. In an archive it is read with
 * OQWQueueTableNumberLimit.DECODER. When converting to a DPObject, each element goes through
 * OQWQueueTableNumberLimit.toDPObjectArray. As in the element class, each Parcel field is an int
 * tag followed by its value, ending with -1, and decode stops at a tag of zero or less. The
 * config's own id for DECODER is 2312.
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

public class OQWQueueTableNumberLimitConfig implements Parcelable, Decoding {
    /**
     * When converted to a DPObject, a null or empty list is stored as null, because
     * OQWQueueTableNumberLimit.toDPObjectArray returns null in both cases.
     */
    @SerializedName("tableLimitList")
    public OQWQueueTableNumberLimit[] tableLimitList;
    /**
     * In the Parcel form this is 1 or 0 under tag 9854; reading treats only 1 as true.
     */
    @SerializedName("open")
    public boolean open;


    public static final Creator<OQWQueueTableNumberLimitConfig> CREATOR = new Creator<OQWQueueTableNumberLimitConfig>() {
        @Override
        public OQWQueueTableNumberLimitConfig createFromParcel(Parcel source) {
            return new OQWQueueTableNumberLimitConfig(source);
        }

        @Override
        public OQWQueueTableNumberLimitConfig[] newArray(int size) {
            return new OQWQueueTableNumberLimitConfig[size];
        }
    };

    public static final DecodingFactory<OQWQueueTableNumberLimitConfig> DECODER = new DecodingFactory<OQWQueueTableNumberLimitConfig>() {
        @Override
        public OQWQueueTableNumberLimitConfig[] createArray(int size) {
            return new OQWQueueTableNumberLimitConfig[size];
        }

        @Override
        public OQWQueueTableNumberLimitConfig createInstance(int i) {
            // Only id 2312 yields a config; any other id returns null.
            if (i == 2312) {
                return new OQWQueueTableNumberLimitConfig();
            }

            return null;
        }
    };

    public OQWQueueTableNumberLimitConfig() {
    }

    /**
     * Reads tags until -1 and assigns fields by tag. The writer emits the list first (56777), then
     * the flag (9854), but the reader does not depend on that order.
     */
    private OQWQueueTableNumberLimitConfig(Parcel in) {
        while (true) {
            switch (in.readInt()) {
                case 9854:
                    this.open = in.readInt() == 1;
                    break;
                case 56777:
                    // Elements are rebuilt by OQWQueueTableNumberLimit's private Parcel
                    // constructor through its CREATOR.
                    this.tableLimitList = in.createTypedArray(OQWQueueTableNumberLimit.CREATOR);
                    break;
                default:
                    break;
                case -1:
                    return;
            }
        }
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int i = in.readMemberHash16();
            // Stops at a tag of zero or less. If the list never appears it stays null, not empty.
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 9854:
                    this.open = in.readBoolean();
                    break;
                case 56777:
                    // readArray uses OQWQueueTableNumberLimit.DECODER, which accepts only that
                    // class's id, 27325.
                    this.tableLimitList = in.readArray(OQWQueueTableNumberLimit.DECODER);
                    break;
                default:
                    // Unknown members are skipped so that known tags after them are still read.
                    in.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(56777);
        out.writeTypedArray(this.tableLimitList, flags);
        out.writeInt(9854);
        out.writeInt(this.open ? 1 : 0);
        // Terminator for the constructor loop; it must be written after every field.
        out.writeInt(-1);
    }

    /**
     * Null or empty input gives null, and null elements map to null. For example, a single-element
     * array [c] becomes [c.toDPObject()].
     */
    public static DPObject[] toDPObjectArray(OQWQueueTableNumberLimitConfig[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; ++i) {
                dpArray[i] = array[i] != null ? array[i].toDPObject() : null;
            }

            return dpArray;
        } else {
            return null;
        }
    }

    public DPObject toDPObject() {
        // Builds a DPObject named OQWQueueTableNumberLimitConfig that stores the element array
        // under tableLimitList and the flag under open.
        return (new DPObject("OQWQueueTableNumberLimitConfig")).edit().putArray("tableLimitList", OQWQueueTableNumberLimit.toDPObjectArray(this.tableLimitList)).putBoolean("open", this.open).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
