/*
 * Pairs an int status with a URL string and converts them between archive, parcel, DPObject and
 * JSON forms. The archive and parcel paths share the same two numeric tags. Both stop at an end
 * marker: a non-positive tag in the archive, and -1 in the parcel.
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

public class OQWCallNoInstructDetail implements Parcelable, Decoding {

    /**
     * createInstance returns a new empty detail only for its own type code and null otherwise.
     * createArray sizes arrays for readers.
     */
    public static final DecodingFactory<OQWCallNoInstructDetail> DECODER = new DecodingFactory<OQWCallNoInstructDetail>() {
        @Override
        public OQWCallNoInstructDetail[] createArray(int size) {
            return new OQWCallNoInstructDetail[size];
        }

        @Override
        public OQWCallNoInstructDetail createInstance(int type) {
            if (type == 24679) {
                return new OQWCallNoInstructDetail();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWCallNoInstructDetail> CREATOR = new Parcelable.Creator<OQWCallNoInstructDetail>() {
        @Override
        public OQWCallNoInstructDetail createFromParcel(Parcel in) {
            return new OQWCallNoInstructDetail(in);
        }

        @Override
        public OQWCallNoInstructDetail[] newArray(int size) {
            return new OQWCallNoInstructDetail[size];
        }
    };

    @SerializedName("status")
    public int status;

    @SerializedName("url")
    public String url;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tags until one is zero or negative. url takes a string value and status an int; a
        // field whose tag never appears keeps null or 0.
        while (true) {
            int index = unarchiver.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
                case 19790: {
                    url = unarchiver.readString();
                    break;
                }
                case 10272: {
                    status = unarchiver.readInt();
                    break;
                }
                default: {
                    // Unknown tags are passed to skipAnyObject instead of failing the decode.
                    unarchiver.skipAnyObject();
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes status, then url, each after its tag, and closes with -1. For example, status 1
        // with a null url gives 10272, 1, 19790, a null string, then -1. The constructor maps
        // these back by tag.
        out.writeInt(10272);
        out.writeInt(status);
        out.writeInt(19790);
        out.writeString(url);
        out.writeInt(-1);
    }

    @SuppressWarnings("unchecked")
    private OQWCallNoInstructDetail(Parcel in) {
        // Loops until the -1 terminator. It checks the url case before status, which is harmless
        // because each value is located by its tag rather than by position.
        while (true) {
            int index = in.readInt();
            switch (index) {
                case -1: {
                    return;
                }
                case 19790: {
                    this.url = in.readString();
                    break;
                }
                case 10272: {
                    this.status = in.readInt();
                    break;
                }
            }
        }
    }

    public OQWCallNoInstructDetail() {
    }


    /**
     * Returns null for null or empty input. Otherwise each slot holds the element's DPObject, or
     * null where the element was null.
     */
    public static DPObject[] toDPObjectArray(OQWCallNoInstructDetail[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpos = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null) {
                dpos[i] = array[i].toDPObject();
            } else {
                dpos[i] = null;
            }
        }
        return dpos;
    }

    public DPObject toDPObject() {
        // Stores the two fields under the keys Status and Url. A null url is passed through as
        // null.
        return new DPObject("OQWCallNoInstructDetail")
                .edit()
                .putInt("Status", status)
                .putString("Url", url)
                .generate();
    }

    public String toJson() {
        // New Gson per call; the JSON keys come from @SerializedName, so they are status and url.
        return new Gson().toJson(this);
    }

}
