/*
 * Carries one queue-order sync result and converts it between four forms: the archive format
 * (decode, reached through DECODER), an Android Parcel (writeToParcel, read back through CREATOR
 * and the private Parcel constructor), a DPObject (toDPObject) and JSON (toJson, via Gson and the
 * @SerializedName keys). Both decode and the Parcel constructor loop over integer tags and route
 * each tag to one field. Fields can therefore arrive in any order, and fields that never appear
 * keep their defaults. Nested arrays are handled by the element types' own DECODER, CREATOR and
 * toDPObjectArray members.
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

public class SyncQueueOrderResult implements Parcelable, Decoding
{
    /**
     * The archive reader uses this factory to create instances and arrays of this type.
     */
    public static final DecodingFactory<SyncQueueOrderResult> DECODER = new DecodingFactory<SyncQueueOrderResult>()
    {
        public SyncQueueOrderResult[] createArray(int i)
        {
            return new SyncQueueOrderResult[i];
        }

        // Returns a new object only when the argument equals 41295, and null for any other value,
        // so the caller gets nothing for a non-matching id.
        public SyncQueueOrderResult createInstance(int i)
        {
            if (i == 41295)
                return new SyncQueueOrderResult();
            return null;
        }
    };

    @SerializedName("queueIndexResult")
    public OQWQueueIndexResult[] queueIndexResult;

    @SerializedName("incrSyncRate")
    public int incrSyncRate;

    @SerializedName("onlineQueueOrder")
    public OQWOnlineQueueOrder[] onlineQueueOrder;

    @SerializedName("opTime")
    public long opTime;

    @SerializedName("incrSyncOrderStatus")
    public OQWIncrSyncOrderStatus[] incrSyncOrderStatus;

    @SerializedName("queueIndexSyncStatus")
    public int queueIndexSyncStatus;

    @SerializedName("queueOrderScanInfo")
    public OQWQueueOrderScanInfo[] queueOrderScanInfo;
    public static final Parcelable.Creator<SyncQueueOrderResult> CREATOR = new Parcelable.Creator<SyncQueueOrderResult>()
    {
        public SyncQueueOrderResult createFromParcel(Parcel parcel)
        {
            return new SyncQueueOrderResult(parcel);
        }

        public SyncQueueOrderResult[] newArray(int i)
        {
            return new SyncQueueOrderResult[i];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tag/value pairs until the unarchiver returns a tag of zero or below, which ends
        // this object. Each recognized tag reads its value into one field, so a repeated tag
        // overwrites the earlier value.
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 <= 0) {
                return;
            }
            if (readMemberHash16 != 4092) {
                if (readMemberHash16 != 6370) {
                    if (readMemberHash16 != 14149) {
                        if (readMemberHash16 != 16373) {
                            if (readMemberHash16 != 33076) {
                                if (readMemberHash16 != 33856) {
                                    if (readMemberHash16 != 60675) {
                                        // For an unrecognized tag, its value is still consumed so
                                        // that the next readMemberHash16 starts at the following
                                        // tag.
                                        unarchiver.skipAnyObject();
                                    } else {
                                        this.queueIndexResult = unarchiver.readArray(OQWQueueIndexResult.DECODER);
                                    }
                                } else {
                                    this.incrSyncRate = unarchiver.readInt();
                                }
                            } else {
                                this.onlineQueueOrder = unarchiver.readArray(OQWOnlineQueueOrder.DECODER);
                            }
                        } else {
                            this.opTime = unarchiver.readLong();
                        }
                    } else {
                        this.incrSyncOrderStatus = unarchiver.readArray(OQWIncrSyncOrderStatus.DECODER);
                    }
                } else {
                    this.queueIndexSyncStatus = unarchiver.readInt();
                }
            } else {
                this.queueOrderScanInfo = unarchiver.readArray(OQWQueueOrderScanInfo.DECODER);
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes each field as an int tag followed by its value. The tags match the ones the Parcel
     * constructor routes on. writeTypedArray records a null array in a form that createTypedArray
     * reads back as null.
     */
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(16373);
        parcel.writeLong(opTime);
        parcel.writeInt(6370);
        parcel.writeInt(queueIndexSyncStatus);
        parcel.writeInt(33856);
        parcel.writeInt(incrSyncRate);
        parcel.writeInt(60675);
        parcel.writeTypedArray(queueIndexResult, i);
        parcel.writeInt(4092);
        parcel.writeTypedArray(queueOrderScanInfo, i);
        parcel.writeInt(33076);
        parcel.writeTypedArray(onlineQueueOrder, i);
        parcel.writeInt(14149);
        parcel.writeTypedArray(incrSyncOrderStatus, i);
        // This end marker is what stops the Parcel constructor's loop. Without it, reading would
        // continue into whatever follows in the parcel.
        parcel.writeInt(-1);
    }

    public SyncQueueOrderResult()
    {
    }

    /**
     * Rebuilds the object from writeToParcel output. It reads a tag, then the value type that tag
     * implies, until it reads -1. Because of the tag routing, the order of fields in the parcel
     * does not matter.
     */
    private SyncQueueOrderResult(Parcel parcel)
    {
        while (true) {
            int tag = parcel.readInt();
            if (tag == -1) {
                return;
            }
            if (tag != 4092) {
                if (tag != 6370) {
                    if (tag != 14149) {
                        if (tag != 16373) {
                            if (tag != 33076) {
                                if (tag != 33856) {
                                    if (tag != 60675) {
                                        // unknown tag: nothing to read
                                    } else {
                                        this.queueIndexResult = parcel.createTypedArray(OQWQueueIndexResult.CREATOR);
                                    }
                                } else {
                                    this.incrSyncRate = parcel.readInt();
                                }
                            } else {
                                this.onlineQueueOrder = parcel.createTypedArray(OQWOnlineQueueOrder.CREATOR);
                            }
                        } else {
                            this.opTime = parcel.readLong();
                        }
                    } else {
                        this.incrSyncOrderStatus = parcel.createTypedArray(OQWIncrSyncOrderStatus.CREATOR);
                    }
                } else {
                    this.queueIndexSyncStatus = parcel.readInt();
                }
            } else {
                this.queueOrderScanInfo = parcel.createTypedArray(OQWQueueOrderScanInfo.CREATOR);
            }
        }
    }

    /**
     * Converts each element with toDPObject and keeps the positions. A null or empty input returns
     * null rather than an empty array, and a null element stays null: for example, [a, null]
     * becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(SyncQueueOrderResult[] arrays)
    {
        if ((arrays == null) || (arrays.length <= 0))
        {
            return null;
        }
        DPObject[] arrdPObject = new DPObject[arrays.length];
        int n = arrays.length;
        for (int i = 0; i < n; ++i)
        {
            if (arrays[i] != null)
            {
                arrdPObject[i] = arrays[i].toDPObject();
                continue;
            }
            arrdPObject[i] = null;
        }
        return arrdPObject;
    }

    public DPObject toDPObject()
    {
        return new DPObject("SyncQueueOrderResult").edit()
                .putLong("opTime", this.opTime)
                .putInt("QueueIndexSyncStatus", queueIndexSyncStatus)
                .putInt("IncrSyncRate", incrSyncRate)
                .putArray("QueueIndexResult", OQWQueueIndexResult.toDPObjectArray(this.queueIndexResult))
                .putArray("QueueOrderScanInfo", OQWQueueOrderScanInfo.toDPObjectArray(this.queueOrderScanInfo))
                .putArray("OnlineQueueOrder", OQWOnlineQueueOrder.toDPObjectArray(this.onlineQueueOrder))
                .putArray("IncrSyncOrderStatus", OQWIncrSyncOrderStatus.toDPObjectArray(this.incrSyncOrderStatus)).generate();
    }

    public String toJson()
    {
        return new Gson().toJson(this);
    }
}
