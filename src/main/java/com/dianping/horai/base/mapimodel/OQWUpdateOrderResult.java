/*
 * Holds the result of an order update: an operation time, a queue index sync status, an array of
 * OQWQueueIndexResult entries and a status change result. The same four fields are moved between
 * the archive stream through decode, an Android Parcel through writeToParcel and the private
 * constructor, a DPObject and a Gson JSON string. In the Parcel form each field follows its own
 * int tag and -1 ends the list, so the tag used for each field and its value type (long for
 * opTime, int or typed array for the rest) must match on both sides.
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
 * 订单更新结果数据
 */
public class OQWUpdateOrderResult implements Parcelable, Decoding {
    /**
     * <p>Fields:</p>
     * <pre>
     * opTime:long
     * queueIndexSyncStatus:int
     * queueIndexResult:OQWQueueIndexResult[]
     * statusChangeResult:int
     * </pre>
     */
    public static final DecodingFactory<OQWUpdateOrderResult> DECODER = new DecodingFactory<OQWUpdateOrderResult>() {
        public OQWUpdateOrderResult[] createArray(int size) {
            return (new OQWUpdateOrderResult[size]);
        }

        // Only type code 7841 yields an instance; any other code returns null.
        public OQWUpdateOrderResult createInstance(int type) {
            switch (type) {
                case 7841:
                    return new OQWUpdateOrderResult();

                default:
                    return null;
            }
        }

    };
    public static final Creator<OQWUpdateOrderResult> CREATOR = new Creator<OQWUpdateOrderResult>() {

        public OQWUpdateOrderResult[] newArray(int size) {
            return new OQWUpdateOrderResult[size];
        }

        public OQWUpdateOrderResult createFromParcel(Parcel source) {
            return new OQWUpdateOrderResult(source);
        }

    };
    /**
     * opTime is the one 64-bit field, so it is read and written with readLong and writeLong in
     * every form.
     */
    @SerializedName("opTime")
    public long opTime;
    @SerializedName("queueIndexSyncStatus")
    public int queueIndexSyncStatus;
    @SerializedName("queueIndexResult")
    public OQWQueueIndexResult[] queueIndexResult;
    @SerializedName("statusChangeResult")
    public int statusChangeResult;

    public OQWUpdateOrderResult() {
    }

    /**
     * Reads tag/value pairs until -1; tag 16373 is read as a long because writeToParcel writes a
     * long for it, and tag 60675 rebuilds the array through OQWQueueIndexResult.CREATOR.
     */
    private OQWUpdateOrderResult(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 4589:
                    this.statusChangeResult = in.readInt();
                    break;
                case 6370:
                    this.queueIndexSyncStatus = in.readInt();
                    break;
                case 16373:
                    this.opTime = in.readLong();
                    break;
                case 60675:
                    this.queueIndexResult = in.createTypedArray(OQWQueueIndexResult.CREATOR);
                    break;

            }
        }
    }

    /**
     * Null or zero-length input gives null; otherwise the output has the same length, with null
     * wherever the input has null.
     */
    public static DPObject[] toDPObjectArray(OQWUpdateOrderResult[] array) {
        if ((array == null) || (array.length <= 0)) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    /**
     * Loops over member keys until one is zero or less; fields not present keep their defaults, 0
     * for the numbers and null for the array.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 4589:
                    this.statusChangeResult = unarchiver.readInt();
                    break;
                case 6370:
                    this.queueIndexSyncStatus = unarchiver.readInt();
                    break;
                case 16373:
                    this.opTime = unarchiver.readLong();
                    break;
                case 60675:
                    // The array elements are built through OQWQueueIndexResult.DECODER.
                    this.queueIndexResult = unarchiver.readArray(OQWQueueIndexResult.DECODER);
                    break;
                default:
                    // Unknown members are skipped so that the remaining members are still read at
                    // the right offsets.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes opTime, queueIndexSyncStatus, queueIndexResult and statusChangeResult in that order,
     * each after its tag; the constructor matches by tag, so only the pairing of tag and value
     * type matters.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(16373);
        out.writeLong(this.opTime);
        out.writeInt(6370);
        out.writeInt(this.queueIndexSyncStatus);
        out.writeInt(60675);
        out.writeTypedArray(this.queueIndexResult, flags);
        out.writeInt(4589);
        out.writeInt(this.statusChangeResult);
        out.writeInt(-1);
    }

    public DPObject toDPObject() {
        // The time is stored under the lower-case key opTime while the other keys are capitalised,
        // and the result array is converted by OQWQueueIndexResult.toDPObjectArray before it is
        // stored.
        return new DPObject("OQWUpdateOrderResult").edit().putLong("opTime", opTime)
                .putInt("QueueIndexSyncStatus", queueIndexSyncStatus).putArray("QueueIndexResult", OQWQueueIndexResult.toDPObjectArray(queueIndexResult))
                .putInt("StatusChangeResult", statusChangeResult).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
