/*
 * Holds the result of an order update: an int statusChangeResult, an int queueIndexSyncStatus and
 * an array of OQWQueueIndexResult, in archive, Parcel, DPObject and JSON forms. decode reads the
 * array through OQWQueueIndexResult.DECODER. The Parcel path writes it with writeTypedArray and
 * reads it back with that class's CREATOR, and toDPObject converts it with
 * OQWQueueIndexResult.toDPObjectArray, so all three paths rely on members of that class. Both
 * readers dispatch on the same integer tags and stop at an end marker, so field order in
 * writeToParcel is free. DECODER returns instances only for type 7841.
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

public class OQWUpdateOrderResult implements Parcelable, Decoding {

    public static final DecodingFactory<OQWUpdateOrderResult> DECODER = new DecodingFactory<OQWUpdateOrderResult>() {
        public OQWUpdateOrderResult[] createArray(int size) {
            return new OQWUpdateOrderResult[size];
        }


        public OQWUpdateOrderResult createInstance(int type) {
            switch (type) {
                case 7841:
                    return new OQWUpdateOrderResult();
                default:
                    return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWUpdateOrderResult> CREATOR = new Parcelable.Creator<OQWUpdateOrderResult>() {
        public OQWUpdateOrderResult createFromParcel(Parcel parcel) {
            return new OQWUpdateOrderResult(parcel);
        }


        public OQWUpdateOrderResult[] newArray(int size) {
            return new OQWUpdateOrderResult[size];
        }

    };

    @SerializedName("statusChangeResult")
    public int statusChangeResult;

    @SerializedName("queueIndexSyncStatus")
    public int queueIndexSyncStatus;

    @SerializedName("queueIndexResult")
    public OQWQueueIndexResult[] queueIndexResult;


    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while(true){
            // The loop ends on a tag of zero or below; an absent array tag leaves queueIndexResult
            // null, and unknown tags go to skipAnyObject.
            int tag = unarchiver.readMemberHash16();
            if(tag<=0){
                return;
            }
            switch (tag){
                case 0x11ed:
                    this.statusChangeResult = unarchiver.readInt();
                    break;
                case 0x18e2:
                    this.queueIndexSyncStatus = unarchiver.readInt();
                    break;
                case 0xed03:
                    this.queueIndexResult = unarchiver.readArray(OQWQueueIndexResult.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }


    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(0x18e2);

        parcel.writeInt(queueIndexSyncStatus);

        parcel.writeInt(0xed03);

        // writeTypedArray stores the length before the elements, and a null array is written as
        // length -1, which createTypedArray turns back into null. That -1 follows the 0xed03 tag
        // and is consumed by createTypedArray, so it is not mistaken for the end marker.
        parcel.writeTypedArray(queueIndexResult,flags);


        parcel.writeInt(0x11ed);

        parcel.writeInt(statusChangeResult);
        // End marker; the constructor's loop returns when it reads this -1.
        parcel.writeInt(-1);

    }


    public int describeContents() {
        return 0;
    }

    public OQWUpdateOrderResult() {
    }

    /**
     * Reads tags until -1. The array case must use createTypedArray with
     * OQWQueueIndexResult.CREATOR to mirror writeTypedArray, or the remaining tags would be read
     * from the wrong position.
     */
    private OQWUpdateOrderResult(Parcel parcel) {

        while (true) {
            int token = parcel.readInt();
            if (token == -1) {
                return;
            }

            switch (token) {
                case 0x18e2:
                    this.queueIndexSyncStatus = parcel.readInt();
                    break;
                case 0xed03:
                    this.queueIndexResult = parcel.createTypedArray(OQWQueueIndexResult.CREATOR);
                    break;
                case 0x11ed:
                    this.statusChangeResult = parcel.readInt();
                    break;
            }
        }
    }


    /**
     * Returns null for a null or empty input and otherwise a same-length array, e.g. [r, null]
     * becomes [r.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWUpdateOrderResult[] array) {

        DPObject[] dpObjArr;


        if (array != null && array.length > 0) {

            dpObjArr = new DPObject[array.length];

            int len = array.length;

            for (int i = 0; i < len; ++i ) {

                if (array[i] != null) {

                    dpObjArr[i] = array[i].toDPObject();
                } else {

                    dpObjArr[i] = null;

                }

            }

        } else {

            dpObjArr = null;

        }


        return dpObjArr;

    }

    public DPObject toDPObject() {
        // Keys are capitalised, unlike the @SerializedName names, and the array's conversion is
        // left to OQWQueueIndexResult.toDPObjectArray.
        return new DPObject("OQWUpdateOrderResult").edit().putInt("QueueIndexSyncStatus", this.queueIndexSyncStatus).putArray("QueueIndexResult", OQWQueueIndexResult.toDPObjectArray(this.queueIndexResult)).putInt("StatusChangeResult", this.statusChangeResult).generate();
    }


    public String toJson(){
        // A new Gson each call; the nested OQWQueueIndexResult array is serialised by Gson along
        // with the two ints.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
