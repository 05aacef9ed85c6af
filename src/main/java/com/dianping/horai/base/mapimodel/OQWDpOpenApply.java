/*
 * Holds an application status and application time, and moves them between the archive stream, an
 * Android Parcel, a DPObject and Gson JSON. The public no-argument constructor gives DECODER an
 * empty object for decode to fill, while the two-argument constructor sets both fields directly.
 * Both readers match keys 26396 for applyTime and 58813 for applyStatus, in any order.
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

public class OQWDpOpenApply implements Parcelable, Decoding {

    public static final DecodingFactory<OQWDpOpenApply> DECODER = new DecodingFactory<OQWDpOpenApply>() {
        public OQWDpOpenApply[] createArray(int size) {
            return new OQWDpOpenApply[size];
        }

        public OQWDpOpenApply createInstance(int hash) {
            // Returns a fresh instance only for type hash 22840; any other hash yields null.
            return (hash == 22840) ? new OQWDpOpenApply() : null;
        }
    };
    public static final Creator<OQWDpOpenApply> CREATOR = new Creator<OQWDpOpenApply>() {
        @Override
        public OQWDpOpenApply createFromParcel(Parcel in) {
            return new OQWDpOpenApply(in);
        }

        @Override
        public OQWDpOpenApply[] newArray(int size) {
            return new OQWDpOpenApply[size];
        }
    };
    /**
     * 申请状态
     */
    @SerializedName("applyStatus")
    public int applyStatus;
    /**
     * 申请时间
     */
    @SerializedName("applyTime")
    public long applyTime;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash = unarchiver.readMemberHash16();
            // This break sits outside the switch, so it leaves the while loop and ends decoding.
            // The breaks inside the switch end only a case.
            if (hash <= 0) {
                break;
            }

            switch (hash) {
                // applyTime is read as a long and applyStatus as an int; these types must match
                // what the archive holds for each key.
                case 26396:
                    this.applyTime = unarchiver.readLong();
                    break;
                case 58813:
                    this.applyStatus = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }

    }

    // fields are written as hash/value pairs, terminated by -1
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // applyTime is written first, but the reader accepts either order because every value
        // carries its key.
        parcel.writeInt(26396);
        parcel.writeLong(this.applyTime);
        parcel.writeInt(58813);
        parcel.writeInt(this.applyStatus);
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reached only through CREATOR. The break on -1 exits the loop; the breaks in the switch just
     * end a case.
     */
    private OQWDpOpenApply(Parcel parcel) {
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                break;
            }

            switch (key) {
                case 26396:
                    this.applyTime = parcel.readLong();
                    break;
                case 58813:
                    this.applyStatus = parcel.readInt();
                    break;
            }
        }

    }

    public OQWDpOpenApply(int applyStatus, long applyTime) {
        this.applyStatus = applyStatus;
        this.applyTime = applyTime;
    }

    /**
     * A null or empty array maps to null. Otherwise, each non-null element becomes a DPObject at
     * the same index and null elements remain null.
     */
    public static DPObject[] toDPObjectArray(OQWDpOpenApply[] oqwDpOpenApplys) {
        if (oqwDpOpenApplys != null && oqwDpOpenApplys.length > 0) {
            DPObject[] objs = new DPObject[oqwDpOpenApplys.length];
            int len = oqwDpOpenApplys.length;

            for (int i = 0; i < len; ++i) {
                boolean isNull = oqwDpOpenApplys[i] == null;
                if (isNull) {
                    objs[i] = null;
                } else {
                    objs[i] = oqwDpOpenApplys[i].toDPObject();
                }
            }

            return objs;
        } else {
            return null;
        }
    }

    public DPObject toDPObject() {
        // The DPObject keys match the Java field names.
        return (new DPObject("OQWDpOpenApply")).edit().putLong("applyTime", this.applyTime).putInt("applyStatus", this.applyStatus).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public OQWDpOpenApply() {
    }
}
