/*
 * Holds paging counters and an array of OQWMessageDetail, and moves them between four forms:
 * decode fills the fields from an Unarchiver stream, writeToParcel and the private Parcel
 * constructor carry them across Android parcels, toDPObject rebuilds them as a DPObject, and
 * toJson renders them with Gson. Both readers are keyed loops in which each value follows an int
 * key. Keys may arrive in any order, and a field whose key never appears keeps its Java default.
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

public class OQWMessageDetailResult implements Parcelable, Decoding {

    /**
     * Only type 43948 yields an instance; any other type returns null, so createInstance callers
     * must handle null.
     */
    public static final DecodingFactory<OQWMessageDetailResult> DECODER = new DecodingFactory<OQWMessageDetailResult>() {
        @Override
        public OQWMessageDetailResult[] createArray(int size) {
            return new OQWMessageDetailResult[size];
        }

        @Override
        public OQWMessageDetailResult createInstance(int type) {
            switch (type) {
                case 43948:
                    return new OQWMessageDetailResult();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<OQWMessageDetailResult> CREATOR = new Parcelable.Creator<OQWMessageDetailResult>() {
        @Override
        public OQWMessageDetailResult createFromParcel(Parcel source) {
            return new OQWMessageDetailResult(source);
        }

        @Override
        public OQWMessageDetailResult[] newArray(int size) {
            return new OQWMessageDetailResult[size];
        }
    };

    @SerializedName("pageSize")
    public int pageSize;

    @SerializedName("totalPage")
    public int totalPage;

    @SerializedName("pageNum")
    public int pageNum;

    /**
     * Unlike the three int paging fields, total is read from the archive, parceled and put into
     * the DPObject as a long.
     */
    @SerializedName("total")
    public long total;

    @SerializedName("messageList")
    public OQWMessageDetail[] messageList;

    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int member = archiver.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 58377:
                    pageSize = archiver.readInt();
                    break;
                case 56020:
                    totalPage = archiver.readInt();
                    break;
                case 17005:
                    pageNum = archiver.readInt();
                    break;
                case 61431:
                    total = archiver.readLong();
                    break;
                case 24190:
                    messageList = archiver.readArray(OQWMessageDetail.DECODER);
                    break;
                // Skipping the value under an unrecognised key keeps the stream aligned, so the
                // next readMemberHash16 reads a key rather than leftover data.
                default:
                    archiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each field goes out as a key followed by its value, matching the keys that the Parcel
        // constructor switches on; the write order need not match the read order.
        out.writeInt(58377);
        out.writeInt(pageSize);

        out.writeInt(56020);
        out.writeInt(totalPage);

        out.writeInt(17005);
        out.writeInt(pageNum);

        out.writeInt(61431);
        out.writeLong(total);

        out.writeInt(24190);
        // writeTypedArray writes a null messageList as length -1, which createTypedArray turns
        // back into null.
        out.writeTypedArray(messageList, flags);

        // This -1 is the only value that ends the Parcel constructor's loop, so it must stay after
        // the last pair.
        out.writeInt(-1);
    }

    public OQWMessageDetailResult() { }

    private OQWMessageDetailResult(Parcel in) {
        while (true) {
            int member = in.readInt();
            if (member == -1) {
                break;
            }
            switch (member) {
                case 58377:
                    pageSize = in.readInt();
                    break;
                case 56020:
                    totalPage = in.readInt();
                    break;
                case 17005:
                    pageNum = in.readInt();
                    break;
                case 61431:
                    total = in.readLong();
                    break;
                case 24190:
                    messageList = in.createTypedArray(OQWMessageDetail.CREATOR);
                    break;
            }
        }
    }

    /**
     * Returns null, not an empty array, for null or zero-length input; otherwise the length is
     * kept and null entries stay null, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWMessageDetailResult[] base) {
        if (base == null || base.length == 0) {
            return null;
        }
        DPObject[] result = new DPObject[base.length];
        for (int i = 0; i < result.length; i++) {
            if (base[i] != null) {
                result[i] = base[i].toDPObject();
            } else {
                result[i] = null;
            }
        }
        return result;
    }

    public DPObject toDPObject() {
        // DPObject keys are case-sensitive as written, mixing "pageSize" and "pageNum" with
        // "TotalPage", "Total" and "MessageList", so any reader must use these exact spellings.
        return new DPObject("OQWMessageDetailResult")
                .edit()
                .putInt("pageSize", pageSize)
                .putInt("TotalPage", totalPage)
                .putInt("pageNum", pageNum)
                .putLong("Total", total)
                .putArray("MessageList", OQWMessageDetail.toDPObjectArray(messageList))
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int describeContents() {
        return 0;
    }
}
