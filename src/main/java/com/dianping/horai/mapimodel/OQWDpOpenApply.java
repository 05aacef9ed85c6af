/*
 * Holds an application's status and the time it was applied, and converts them between the archive
 * stream, an Android Parcel, a DPObject and JSON. decode fills the fields by member hash.
 * writeToParcel and the private Parcel constructor share a tag/value format ended by -1. Apart
 * from the empty constructor, a second constructor sets both fields directly.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWDpOpenApply implements Parcelable, Decoding {
    public static final DecodingFactory<OQWDpOpenApply> DECODER = new DecodingFactory<OQWDpOpenApply>() {
        @Override
        public OQWDpOpenApply[] createArray(int size) {
            return new OQWDpOpenApply[size];
        }

        @Override
        public OQWDpOpenApply createInstance(int type) {
            // Returns an instance only for type 61728's counterpart here, 22840; any other type
            // gives null.
            return type == 22840 ? new OQWDpOpenApply() : null;
        }
    };

    /**
     * 申请时间
     *
     */
    @SerializedName("applyTime")
    public long applyTime;

    /**
     * 申请状态
     *
     */
    @SerializedName("applyStatus")
    public int applyStatus;

    @SuppressWarnings("unused")
    public static final Creator<OQWDpOpenApply> CREATOR = new Creator<OQWDpOpenApply>() {
        @Override
        public OQWDpOpenApply createFromParcel(Parcel in) {
            return new OQWDpOpenApply(in);
        }

        @Override
        public OQWDpOpenApply[] newArray(int i) {
            return new OQWDpOpenApply[i];
        }
    };

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        int member;
        // Stops at a hash of 0 or below; applyTime is read as a long and applyStatus as an int,
        // and the two must not be swapped.
        while ((member = u.readMemberHash16()) > 0) {
            switch (member) {
                case 26396:
                    applyTime = u.readLong();
                    break;
                case 58813:
                    applyStatus = u.readInt();
                    break;
                default:
                    // Skipped members keep the stream aligned for the known ones after them.
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the tag and then the value for each field; the Parcel constructor reads them back
        // by these same tags.
        parcel.writeInt(26396);
        parcel.writeLong(applyTime);
        parcel.writeInt(58813);
        parcel.writeInt(applyStatus);
        // End marker for the constructor's read loop.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWDpOpenApply() {
    }

    /**
     * The status comes first and the time second, the reverse of the order the fields are declared
     * in; because the first parameter is an int, passing a long time first does not compile.
     */
    public OQWDpOpenApply(int applyStatus, long applyTime) {
        this.applyTime = applyTime;
        this.applyStatus = applyStatus;
    }

    private OQWDpOpenApply(Parcel in) {
        int member;

        // Reads tag/value pairs in any order until the -1 marker.
        while ((member = in.readInt()) != -1) {
            switch (member) {
                case 26396:
                    applyTime = in.readLong();
                    break;
                case 58813:
                    applyStatus = in.readInt();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWDpOpenApply[] array) {
        // Null or empty input gives null; null elements map to null at the same index.
        if (array == null || array.length <= 0)
            return null;
        DPObject[] result = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null)
                result[i] = array[i].toDPObject();
            else
                result[i] = null;
        }
        return result;
    }

    public DPObject toDPObject() {
        // The DPObject keys are the same as the JSON field names.
        return new DPObject("OQWDpOpenApply").edit()
                .putLong("applyTime", applyTime)
                .putInt("applyStatus", applyStatus)
                .generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
