/*
 * Carries the result of a queue order sync: two int values and four arrays of nested OQW record
 * types. It uses the same tag scheme as the other mapimodel classes. Each field is written to a
 * Parcel as an int tag followed by its value, and -1 ends the sequence. Reading from a Parcel or
 * decoding an archive dispatches on those tags until the end condition, so order is free and
 * missing fields stay null or 0. Nested arrays are handled by each element type's own CREATOR,
 * DECODER or toDPObjectArray, which ties this class to those types' formats.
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

public class SyncQueueOrderResult implements Parcelable, Decoding {
    /**
     * Archive factory. createInstance returns an instance only for type 41295 and null for any
     * other type.
     */
    public static final DecodingFactory<SyncQueueOrderResult> DECODER = new DecodingFactory<SyncQueueOrderResult>() {
        public SyncQueueOrderResult[] createArray(int size) {
            return new SyncQueueOrderResult[size];
        }

        public SyncQueueOrderResult createInstance(int type) {
            return type == 41295 ? new SyncQueueOrderResult() : null;
        }
    };

    @SerializedName("queueIndexSyncStatus")
    public int queueIndexSyncStatus;
    @SerializedName("incrSyncRate")
    public int incrSyncRate;
    @SerializedName("queueIndexResult")
    public OQWQueueIndexResult[] queueIndexResult;
    @SerializedName("queueOrderScanInfo")
    public OQWQueueOrderScanInfo[] queueOrderScanInfo;
    @SerializedName("onlineQueueOrder")
    public OQWOnlineQueueOrder[] onlineQueueOrder;
    @SerializedName("incrSyncOrderStatus")
    public OQWIncrSyncOrderStatus[] incrSyncOrderStatus;

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the two ints first and then the four arrays, each after its tag. writeTypedArray
     * records the array length, or a null marker, before the elements and passes the flags value i
     * on to each element's writeToParcel.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(6370);
        parcel.writeInt(this.queueIndexSyncStatus);
        parcel.writeInt(33856);
        parcel.writeInt(this.incrSyncRate);
        parcel.writeInt(60675);
        parcel.writeTypedArray(this.queueIndexResult, i);
        parcel.writeInt(4092);
        parcel.writeTypedArray(this.queueOrderScanInfo, i);
        parcel.writeInt(33076);
        parcel.writeTypedArray(this.onlineQueueOrder, i);
        parcel.writeInt(14149);
        parcel.writeTypedArray(this.incrSyncOrderStatus, i);
        // The -1 terminator is required; without it the constructor's loop would read past this
        // object's data.
        parcel.writeInt(-1);
    }

    public SyncQueueOrderResult() {
    }

    /**
     * Each array tag is read back with createTypedArray and the matching element CREATOR, which
     * mirrors writeTypedArray, so a null array written with a tag comes back as null. A tag with
     * no case consumes nothing and the loop continues with the next int.
     */
    private SyncQueueOrderResult(Parcel parcel) {
        while (true) {
            int readInt = parcel.readInt();
            if (readInt != -1) {
                switch (readInt) {
                    case 4092:
                        this.queueOrderScanInfo = parcel.createTypedArray(OQWQueueOrderScanInfo.CREATOR);
                        break;
                    case 6370:
                        this.queueIndexSyncStatus = parcel.readInt();
                        break;
                    case 14149:
                        this.incrSyncOrderStatus = parcel.createTypedArray(OQWIncrSyncOrderStatus.CREATOR);
                        break;
                    case 33076:
                        this.onlineQueueOrder = parcel.createTypedArray(OQWOnlineQueueOrder.CREATOR);
                        break;
                    case 33856:
                        this.incrSyncRate = parcel.readInt();
                        break;
                    case 60675:
                        this.queueIndexResult = parcel.createTypedArray(OQWQueueIndexResult.CREATOR);
                        break;
                    default:
                }
            } else {
                return;
            }
        }
    }

    public static final Creator<SyncQueueOrderResult> CREATOR = new Creator<SyncQueueOrderResult>() {
        public SyncQueueOrderResult createFromParcel(Parcel parcel) {
            return new SyncQueueOrderResult(parcel);
        }

        public SyncQueueOrderResult[] newArray(int size) {
            return new SyncQueueOrderResult[size];
        }
    };

    /**
     * Arrays are read through readArray with each element type's DECODER, and ints through
     * readInt. Any other positive member value goes to skipAnyObject, and a zero or negative value
     * ends decoding.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 4092:
                        this.queueOrderScanInfo = unarchiver.readArray(OQWQueueOrderScanInfo.DECODER);
                        break;
                    case 6370:
                        this.queueIndexSyncStatus = unarchiver.readInt();
                        break;
                    case 14149:
                        this.incrSyncOrderStatus = unarchiver.readArray(OQWIncrSyncOrderStatus.DECODER);
                        break;
                    case 33076:
                        this.onlineQueueOrder = unarchiver.readArray(OQWOnlineQueueOrder.DECODER);
                        break;
                    case 33856:
                        this.incrSyncRate = unarchiver.readInt();
                        break;
                    case 60675:
                        this.queueIndexResult = unarchiver.readArray(OQWQueueIndexResult.DECODER);
                        break;
                    default:
                        unarchiver.skipAnyObject();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Converts elements one by one into the same positions, turning a null element into a null
     * slot. A null or empty input yields null.
     */
    public static DPObject[] toDPObjectArray(SyncQueueOrderResult[] array) {
        DPObject[] dpObjects = null;
        if (array != null && array.length > 0) {
            dpObjects = new DPObject[array.length];
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    dpObjects[i] = array[i].toDPObject();
                } else {
                    dpObjects[i] = null;
                }
            }
        }
        return dpObjects;
    }

    public DPObject toDPObject() {
        // Keys here begin with a capital letter, for example "QueueIndexSyncStatus", while the
        // JSON keys begin in lowercase. Each nested array is first converted by its element type's
        // own toDPObjectArray and then stored with putArray.
        return new DPObject("SyncQueueOrderResult").edit().putInt("QueueIndexSyncStatus", this.queueIndexSyncStatus).putInt("IncrSyncRate", this.incrSyncRate).putArray("QueueIndexResult", OQWQueueIndexResult.toDPObjectArray(this.queueIndexResult)).putArray("QueueOrderScanInfo", OQWQueueOrderScanInfo.toDPObjectArray(this.queueOrderScanInfo)).putArray("OnlineQueueOrder", OQWOnlineQueueOrder.toDPObjectArray(this.onlineQueueOrder)).putArray("IncrSyncOrderStatus", OQWIncrSyncOrderStatus.toDPObjectArray(this.incrSyncOrderStatus)).generate();
    }

    /**
     * A new Gson serializes the public fields, including the nested arrays, under their
     * SerializedName keys.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
