/*
 * Holds an order view id and a status, and converts them between the archive stream, an Android
 * Parcel, a DPObject and Gson JSON. decode and the Parcel constructor share the member keys 10272
 * for status and 56950 for orderViewId. These match the tags writeToParcel emits, so a parceled
 * instance is rebuilt through CREATOR with both fields intact.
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

public class OQWQueueIndexResult implements Parcelable, Decoding {
    public static final DecodingFactory<OQWQueueIndexResult> DECODER = new DecodingFactory<OQWQueueIndexResult>() {
        public OQWQueueIndexResult[] createArray(int i) {
            return new OQWQueueIndexResult[i];
        }

        // Builds an empty instance only for the type hash 37575; any other hash gets null.
        public OQWQueueIndexResult createInstance(int i) {
            if (i == 37575) {
                return new OQWQueueIndexResult();
            }
            return null;
        }
    };
    public static final Creator<OQWQueueIndexResult> CREATOR = new Creator<OQWQueueIndexResult>() {
        public OQWQueueIndexResult createFromParcel(Parcel parcel) {
            return new OQWQueueIndexResult(parcel);
        }

        public OQWQueueIndexResult[] newArray(int i) {
            return new OQWQueueIndexResult[i];
        }
    };
    @SerializedName("orderViewId")
    public String orderViewId;
    @SerializedName("status")
    public int status;

    /**
     * Loops until readMemberHash16 gives zero or less; absent members keep their defaults, status
     * 0 and orderViewId null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                if (readMemberHash16 != 10272) {
                    if (readMemberHash16 != 56950) {
                        // Skipping keeps the reader aligned when the stream carries members this
                        // class does not read.
                        unarchiver.skipAnyObject();
                    } else {
                        this.orderViewId = unarchiver.readString();
                    }
                } else {
                    this.status = unarchiver.readInt();
                }
            } else {
                return;
            }
        }
    }

    /**
     * For status 3 and orderViewId "A1" the parcel holds 10272, 3, 56950, "A1", -1; the trailing
     * -1 is what stops the reading constructor.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(10272);
        parcel.writeInt(this.status);
        parcel.writeInt(56950);
        parcel.writeString(this.orderViewId);
        parcel.writeInt(-1);
    }

    public OQWQueueIndexResult() {
    }

    /**
     * Tags may come in any order, but each value must be read with the type it was written with:
     * readInt for status and readString for orderViewId.
     */
    private OQWQueueIndexResult(Parcel parcel) {
        while (true) {
            int readInt = parcel.readInt();
            if (readInt != -1) {
                if (readInt != 10272) {
                    if (readInt != 56950) {
                        continue;
                    } else {
                        this.orderViewId = parcel.readString();
                    }
                } else {
                    this.status = parcel.readInt();
                }
            } else {
                return;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for a null or zero-length array, and keeps null elements as null at the same
     * index.
     */
    public static DPObject[] toDPObjectArray(OQWQueueIndexResult[] results) {
        if (results == null || results.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[results.length];
        int length = results.length;
        int i = 0;
        while (i < length) {
            if (results[i] != null) {
                objects[i] = results[i].toDPObject();
            } else {
                objects[i] = null;
            }
            i++;
        }
        return objects;
    }

    public DPObject toDPObject() {
        return new DPObject("OQWQueueIndexResult").edit().putInt("Status", this.status).putString("OrderViewId", this.orderViewId).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
