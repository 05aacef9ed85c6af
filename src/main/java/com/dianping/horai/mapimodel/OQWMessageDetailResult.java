/*
 * Holds one page of messages: the numbers pageNum, pageSize, totalPage and total, plus an array of
 * OQWMessageDetail. It converts them between the archive stream read by decode, an Android Parcel,
 * a DPObject and a Gson JSON string. For the array it delegates to OQWMessageDetail: its DECODER
 * inside decode, its CREATOR in the Parcel constructor and its toDPObjectArray in toDPObject. The
 * archive and Parcel tags must match across decode, writeToParcel and the Parcel constructor.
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

public class OQWMessageDetailResult implements Parcelable, Decoding {
    public static final DecodingFactory<OQWMessageDetailResult> DECODER = new DecodingFactory<OQWMessageDetailResult>() {
        @Override
        public OQWMessageDetailResult[] createArray(int size) {
            return new OQWMessageDetailResult[size];
        }

        @Override
        public OQWMessageDetailResult createInstance(int type) {
            // Only type 43948 produces an instance; others give null.
            if (type == 43948) {
                return new OQWMessageDetailResult();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWMessageDetailResult> CREATOR = new Parcelable.Creator<OQWMessageDetailResult>() {
        @Override
        public OQWMessageDetailResult[] newArray(int size) {
            return new OQWMessageDetailResult[size];
        }

        @Override
        public OQWMessageDetailResult createFromParcel(Parcel source) {
            return new OQWMessageDetailResult(source);
        }
    };
    @SerializedName("pageNum")
    public int pageNum;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("totalPage")
    public int totalPage;
    @SerializedName("total")
    public long total;
    @SerializedName("messageList")
    public OQWMessageDetail[] messageList;

    /**
     * Null or empty input returns null; each slot is converted independently and null slots remain
     * null.
     */
    public static DPObject[] toDPObjectArray(OQWMessageDetailResult[] array) {
        DPObject[] result = null;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, length = array.length; i < length; i++) {
                result[i] = array[i] != null ? array[i].toDPObject() : null;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        int type;
        do {
            type = decoder.readMemberHash16();
            if (type <= 0) {
                return;
            }
            switch (type) {
                default:
                    decoder.skipAnyObject();
                    break;
                case 17005:
                    this.pageNum = decoder.readInt();
                    break;
                case 24190:
                    // readArray builds the whole array from this one member, passing
                    // OQWMessageDetail.DECODER to create the elements.
                    this.messageList = decoder.readArray(OQWMessageDetail.DECODER);
                    break;
                case 56020:
                    this.totalPage = decoder.readInt();
                    break;
                case 58377:
                    this.pageSize = decoder.readInt();
                    break;
                case 61431:
                    // total is the only long member here; the Parcel side writes and reads it with
                    // writeLong and readLong to match.
                    this.total = decoder.readLong();
            }
        } while (type > 0);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(58377);
        dest.writeInt(this.pageSize);
        dest.writeInt(56020);
        dest.writeInt(this.totalPage);
        dest.writeInt(17005);
        dest.writeInt(this.pageNum);
        dest.writeInt(61431);
        dest.writeLong(this.total);
        dest.writeInt(24190);
        // writeTypedArray pairs with createTypedArray in the constructor; a null messageList is
        // written as null and read back as null.
        dest.writeTypedArray(this.messageList, flags);
        // The closing -1 is what ends the constructor's loop.
        dest.writeInt(-1);
    }

    public OQWMessageDetailResult() {
    }

    private OQWMessageDetailResult(Parcel in) {
        int type;
        do {
            type = in.readInt();
            switch (type) {
                case -1:
                    return;
                case 17005:
                    this.pageNum = in.readInt();
                    break;
                case 24190:
                    // createTypedArray uses OQWMessageDetail.CREATOR for each element, so the
                    // element format is set by OQWMessageDetail's own writeToParcel and Parcel
                    // constructor.
                    this.messageList = in.createTypedArray(OQWMessageDetail.CREATOR);
                    break;
                case 56020:
                    this.totalPage = in.readInt();
                    break;
                case 58377:
                    this.pageSize = in.readInt();
                    break;
                case 61431:
                    this.total = in.readLong();
            }
        } while (type != -1);

    }

    public DPObject toDPObject() {
        // The array goes through OQWMessageDetail.toDPObjectArray, so a null or empty messageList
        // is stored as a null array. The keys mix case: pageSize and pageNum sit beside TotalPage
        // and Total.
        return (new DPObject("OQWMessageDetailResult")).edit().putInt("pageSize", this.pageSize).putInt("TotalPage", this.totalPage).putInt("pageNum", this.pageNum).putLong("Total", this.total).putArray("MessageList", OQWMessageDetail.toDPObjectArray(this.messageList)).generate();
    }

    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
