/*
 * Holds a ticket with a title and a status string, plus two arrays of KuaidianTablePrint entries
 * named first and second. CREATOR builds an instance from an Android Parcel. DECODER and decode
 * fill one from an Unarchiver stream. writeToParcel, toDPObject and toJson write it back out. In
 * the Parcel form each field is an int tag followed by its value, ending with -1, and the reader
 * matches fields by tag. Each array element is handed to KuaidianTablePrint's own CREATOR, DECODER
 * or toDPObjectArray, so element layout lives in that class.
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

public class OQWKuaidianTableInfoTicket implements Parcelable, Decoding {

    /**
     * Read and written as a typed array under tag 36239, using KuaidianTablePrint's CREATOR and
     * DECODER.
     */
    @SerializedName("second")
    public KuaidianTablePrint[] second;

    @SerializedName("status")
    public String status;

    /**
     * Uses the same array handling as second, but under tag 55166.
     */
    @SerializedName("first")
    public KuaidianTablePrint[] first;

    @SerializedName("title")
    public String title;

    public static final Creator<OQWKuaidianTableInfoTicket> CREATOR = new Creator<OQWKuaidianTableInfoTicket>() {
        @Override
        public OQWKuaidianTableInfoTicket createFromParcel(Parcel source) {
            return new OQWKuaidianTableInfoTicket(source);
        }

        @Override
        public OQWKuaidianTableInfoTicket[] newArray(int size) {
            return new OQWKuaidianTableInfoTicket[size];
        }
    };

    public static final DecodingFactory<OQWKuaidianTableInfoTicket> DECODER = new DecodingFactory<OQWKuaidianTableInfoTicket>() {
        @Override
        public OQWKuaidianTableInfoTicket[] createArray(int size) {
            return new OQWKuaidianTableInfoTicket[size];
        }

        @Override
        public OQWKuaidianTableInfoTicket createInstance(int i) {
            // Only id 57590 yields a new ticket; any other id returns null.
            if (i == 57590) {
                return new OQWKuaidianTableInfoTicket();
            }

            return null;
        }
    };

    public OQWKuaidianTableInfoTicket() {
    }

    /**
     * Loops over tags until it reaches -1. Matching by tag means writeToParcel can emit the fields
     * in a different order (36239, 1343, 55166, 9420) and still be read back correctly.
     */
    private OQWKuaidianTableInfoTicket(Parcel in) {
        while (true) {
            switch (in.readInt()) {
                case 1343:
                    this.status = in.readString();
                    break;
                case 9420:
                    this.title = in.readString();
                    break;
                case 36239:
                    this.second = in.createTypedArray(KuaidianTablePrint.CREATOR);
                    break;
                case 55166:
                    this.first = in.createTypedArray(KuaidianTablePrint.CREATOR);
                    break;
                default:
                    break;
                case -1:
                    return;
            }
        }
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int i = in.readMemberHash16();
            // A tag of zero or less ends decoding, and fields that never appeared keep their
            // defaults (null here).
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 1343:
                    this.status = in.readString();
                    break;
                case 9420:
                    this.title = in.readString();
                    break;
                case 36239:
                    this.second = in.readArray(KuaidianTablePrint.DECODER);
                    break;
                case 55166:
                    this.first = in.readArray(KuaidianTablePrint.DECODER);
                    break;
                default:
                    // Unrecognised members are skipped as whole objects so the fields after them
                    // still line up.
                    in.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(36239);
        // writeTypedArray pairs with createTypedArray in the Parcel constructor, so the element
        // type must stay KuaidianTablePrint on both sides.
        out.writeTypedArray(this.second, flags);
        out.writeInt(1343);
        out.writeString(this.status);
        out.writeInt(55166);
        out.writeTypedArray(this.first, flags);
        out.writeInt(9420);
        out.writeString(this.title);
        // Sentinel that ends the constructor's read loop; it must remain last.
        out.writeInt(-1);
    }

    /**
     * A null or zero-length input gives null. Each non-null ticket is converted and null slots are
     * kept, so a three-element array with one null yields three entries, one of them null.
     */
    public static DPObject[] toDPObjectArray(OQWKuaidianTableInfoTicket[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; ++i) {
                dpArray[i] = array[i] != null ? array[i].toDPObject() : null;
            }

            return dpArray;
        } else {
            return null;
        }
    }

    public DPObject toDPObject() {
        // Both arrays are converted by KuaidianTablePrint.toDPObjectArray before being stored
        // under the same names as their JSON keys.
        return (new DPObject("OQWKuaidianTableInfoTicket")).edit().putArray("second", KuaidianTablePrint.toDPObjectArray(this.second)).putString("status", this.status).putArray("first", KuaidianTablePrint.toDPObjectArray(this.first)).putString("title", this.title).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
