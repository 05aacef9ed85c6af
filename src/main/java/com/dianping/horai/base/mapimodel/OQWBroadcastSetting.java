/*
 * Carries broadcast playback settings: a repeat count, a repeat interval and an array of chosen
 * item ids. decode, the Parcel constructor with writeToParcel, toDPObject and toJson each move
 * these three values. The archive and parcel forms use the same numeric tags for each value.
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

public class OQWBroadcastSetting implements Parcelable, Decoding {

    /**
     * Builds an empty instance only for this class's type code and returns null for any other
     * code.
     */
    public static final DecodingFactory<OQWBroadcastSetting> DECODER = new DecodingFactory<OQWBroadcastSetting>() {
        @Override
        public OQWBroadcastSetting[] createArray(int size) {
            return new OQWBroadcastSetting[size];
        }

        @Override
        public OQWBroadcastSetting createInstance(int type) {
            if (type == 50874) {
                return new OQWBroadcastSetting();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWBroadcastSetting> CREATOR = new Parcelable.Creator<OQWBroadcastSetting>() {
        @Override
        public OQWBroadcastSetting createFromParcel(Parcel in) {
            return new OQWBroadcastSetting(in);
        }

        @Override
        public OQWBroadcastSetting[] newArray(int size) {
            return new OQWBroadcastSetting[size];
        }
    };

    @SerializedName("repeatInterval")
    public int repeatInterval;

    @SerializedName("repeat")
    public int repeat;

    @SerializedName("chosenItemIds")
    public int[] chosenItemIds;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loops over tag/value pairs until a non-positive tag. The id array arrives in a single
        // readIntArray call, and the two ints arrive through readInt.
        while (true) {
            int index = unarchiver.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
                case 40202: {
                    chosenItemIds = unarchiver.readIntArray();
                    break;
                }
                case 1279: {
                    repeatInterval = unarchiver.readInt();
                    break;
                }
                case 34826: {
                    repeat = unarchiver.readInt();
                    break;
                }
                default: {
                    unarchiver.skipAnyObject();
                    // Any tag other than the three fields is skipped via skipAnyObject.
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeIntArray stores the array length before the elements, or -1 for a null array.
        // createIntArray in the constructor reads that back, so a null chosenItemIds returns as
        // null and an empty one as empty.
        out.writeInt(40202);
        out.writeIntArray(chosenItemIds);
        out.writeInt(1279);
        out.writeInt(repeatInterval);
        out.writeInt(34826);
        out.writeInt(repeat);
        // The -1 terminator ends the constructor's read loop.
        out.writeInt(-1);
    }

    @SuppressWarnings("unchecked")
    private OQWBroadcastSetting(Parcel in) {
        // Reads a tag, then the value that tag names, and returns on -1. The reader and writer
        // share only the tags, not the order of the values.
        while (true) {
            int index = in.readInt();
            switch (index) {
                case -1: {
                    return;
                }
                case 40202: {
                    this.chosenItemIds = in.createIntArray();
                    break;
                }
                case 1279: {
                    this.repeatInterval = in.readInt();
                    break;
                }
                case 34826: {
                    this.repeat = in.readInt();
                    break;
                }
            }
        }
    }

    public OQWBroadcastSetting() {
    }


    /**
     * Null or zero-length input gives null. Null elements remain null at the same index in the
     * result.
     */
    public static DPObject[] toDPObjectArray(OQWBroadcastSetting[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpos = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null) {
                dpos[i] = array[i].toDPObject();
            } else {
                dpos[i] = null;
            }
        }
        return dpos;
    }

    public DPObject toDPObject() {
        // Built as one chained editor call. chosenItemIds is handed to putIntArray as is,
        // including when it is null.
        return new DPObject("OQWBroadcastSetting")
                .edit()
                .putIntArray("ChosenItemIds", chosenItemIds)
                .putInt("RepeatInterval", repeatInterval)
                .putInt("Repeat", repeat)
                .generate();
    }

    public String toJson() {
        // Gson writes chosenItemIds as a JSON array, and by default omits it entirely when it is
        // null.
        return new Gson().toJson(this);
    }

}
