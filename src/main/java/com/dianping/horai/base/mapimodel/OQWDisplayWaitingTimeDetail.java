/*
 * Carries a display waiting time (int) and a next display time (long). It converts them between
 * the archive stream, an Android Parcel, a DPObject and Gson JSON. decode and the private Parcel
 * constructor both fill fields by matching the key that precedes each value, 18934 for
 * nextDisplayTime and 7776 for displayWaitingTime, and stop at their end markers.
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

public class OQWDisplayWaitingTimeDetail implements Parcelable, Decoding {
    public static final DecodingFactory<OQWDisplayWaitingTimeDetail> DECODER = new DecodingFactory<OQWDisplayWaitingTimeDetail>() {
        public OQWDisplayWaitingTimeDetail[] createArray(int size) {
            return new OQWDisplayWaitingTimeDetail[size];
        }

        public OQWDisplayWaitingTimeDetail createInstance(int hash) {
            // Only the type hash 61728 produces an instance; any other hash gets null.
            return (hash == 61728) ? new OQWDisplayWaitingTimeDetail() : null;
        }
    };
    public static final Creator<OQWDisplayWaitingTimeDetail> CREATOR = new Creator<OQWDisplayWaitingTimeDetail>() {
        public OQWDisplayWaitingTimeDetail createFromParcel(Parcel parcel) {
            return new OQWDisplayWaitingTimeDetail(parcel);
        }

        public OQWDisplayWaitingTimeDetail[] newArray(int size) {
            return new OQWDisplayWaitingTimeDetail[size];
        }
    };
    @SerializedName("displayWaitingTime")
    public int displayWaitingTime;
    @SerializedName("nextDisplayTime")
    public long nextDisplayTime;

    public int describeContents() {
        return 0;
    }

    /**
     * Ends when readMemberHash16 gives zero or less. Unknown keys are skipped with skipAnyObject
     * so the stream stays aligned on keys, and missing members keep their defaults.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0)
                return;
            switch (hash) {
                case 18934:
                    this.nextDisplayTime = unarchiver.readLong();
                    break;
                case 7776:
                    this.displayWaitingTime = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }

    // fields are written as hash/value pairs, terminated by -1
    public void writeToParcel(Parcel parcel, int flags) {
        // nextDisplayTime goes through writeLong/readLong because it is a long; an int write here
        // would split it from its reader.
        parcel.writeInt(18934);
        parcel.writeLong(this.nextDisplayTime);
        parcel.writeInt(7776);
        parcel.writeInt(this.displayWaitingTime);
        parcel.writeInt(-1);
    }

    /**
     * Private, so Parcel input reaches it only through CREATOR. The loop runs until the -1 key;
     * with the two keys written by writeToParcel, it reads four values and then stops.
     */
    private OQWDisplayWaitingTimeDetail(Parcel parcel) {
        while (true) {
            int key = parcel.readInt();
            if (key == -1)
                return;
            switch (key) {
                case 18934:
                    this.nextDisplayTime = parcel.readLong();
                    break;
                case 7776:
                    this.displayWaitingTime = parcel.readInt();
            }
        }
    }

    public OQWDisplayWaitingTimeDetail() {
    }

    /**
     * Returns null for null or empty input. Null elements stay null at the same index instead of
     * being converted.
     */
    public static DPObject[] toDPObjectArray(OQWDisplayWaitingTimeDetail[] details) {
        if (details == null || details.length <= 0)
            return null;
        DPObject[] objects = new DPObject[details.length];
        int length = details.length;
        for (int i = 0; ; i++) {
            if (i >= length)
                return objects;
            if (details[i] == null)
                objects[i] = null;
            else
                objects[i] = details[i].toDPObject();
        }
    }

    /**
     * putLong keeps the full 64-bit nextDisplayTime in the DPObject.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWDisplayWaitingTimeDetail").edit().putLong("nextDisplayTime", this.nextDisplayTime).putInt("displayWaitingTime", this.displayWaitingTime).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
