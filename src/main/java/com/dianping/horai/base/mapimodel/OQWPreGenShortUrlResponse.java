/*
 * Holds the list of short URL entries from a response, next to a status code and error
 * description, and converts it between the archive stream (decode), an Android Parcel
 * (writeToParcel and the private constructor) and DPObject or JSON forms. Every encoded field is
 * keyed by an integer tag, so readers dispatch on the tag and not on position. The nested
 * OQWShortUrl array goes through that type's own CREATOR, DECODER and toDPObjectArray.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWPreGenShortUrlResponse extends OQWResponse {
    // 响应结果集合
    @SerializedName("shortUrlList")
    public OQWShortUrl[] shortUrlList;

    /**
     * createInstance returns an empty object only for the one type code it checks and null for any
     * other code, so an entry of another type yields no instance here.
     */
    public static final DecodingFactory<OQWPreGenShortUrlResponse> DECODER = new DecodingFactory<OQWPreGenShortUrlResponse>() {
        public OQWPreGenShortUrlResponse[] createArray(int size) {
            return new OQWPreGenShortUrlResponse[size];
        }

        public OQWPreGenShortUrlResponse createInstance(int type) {
            if (type == 24517) {
                return new OQWPreGenShortUrlResponse();
            } else {
                return null;
            }
        }
    };

    public OQWPreGenShortUrlResponse() {
    }

    /**
     * Reads tag/value pairs written by writeToParcel until the -1 marker. A tag with no case reads
     * no value, so each tag written must have a case here with the matching read call.
     */
    private OQWPreGenShortUrlResponse(Parcel in) {
        for (int i = in.readInt(); i != -1; i = in.readInt()) {
            switch (i) {
                case 141:
                    // statusCode and errorDescription are inherited fields; this class only fills
                    // them.
                    statusCode = in.readInt();
                    break;
                case 26202:
                    shortUrlList = in.createTypedArray(OQWShortUrl.CREATOR);
                    break;
                case 45472:
                    errorDescription = in.readString();
                    break;
            }
        }
    }

    public static final Parcelable.Creator<OQWPreGenShortUrlResponse> CREATOR = new Parcelable.Creator<OQWPreGenShortUrlResponse>() {
        public OQWPreGenShortUrlResponse[] newArray(int size) {
            return new OQWPreGenShortUrlResponse[size];
        }

        public OQWPreGenShortUrlResponse createFromParcel(Parcel in) {
            return new OQWPreGenShortUrlResponse(in);
        }
    };

    /**
     * Loops until readMemberHash16 returns zero or less. Unknown tags are skipped with
     * skipAnyObject, so extra members in the stream do not stop decoding, and members that are
     * absent keep their current values.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        for (int i = decoder.readMemberHash16(); i > 0; i = decoder.readMemberHash16()) {
            switch (i) {
                case 141:
                    this.statusCode = decoder.readInt();
                    break;
                case 26202:
                    this.shortUrlList = decoder.readArray(OQWShortUrl.DECODER);
                    break;
                case 45472:
                    this.errorDescription = decoder.readString();
                    break;
                default: decoder.skipAnyObject();
            }
        }
    }

    public DPObject toDPObject() {
        // The DPObject keys are capitalized and differ from the JSON names, so code reading this
        // DPObject must use StatusCode, ErrorDescription and ShortUrlList.
        return new DPObject("OQWPreGenShortUrlResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putArray("ShortUrlList", OQWShortUrl.toDPObjectArray(this.shortUrlList)).generate();
    }

    /**
     * Null or empty input gives null, not an empty array; null elements stay null at the same
     * index, so [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWPreGenShortUrlResponse[] array) {
        if (array != null && array.length > 0) {
            int size = array.length;
            DPObject[] dpObjectArray = new DPObject[size];

            for (int i = 0; i < size; i++) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            }

            return dpObjectArray;
        } else {
            return null;
        }
    }

    /**
     * Writes each value after its tag and ends with -1. The write order does not have to follow
     * the constructor's case order, because reading dispatches by tag.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(this.statusCode);
        out.writeInt(45472);
        out.writeString(this.errorDescription);
        out.writeInt(26202);
        out.writeTypedArray(this.shortUrlList, flags);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A new Gson is built on each call, and the JSON uses the SerializedName keys.
     */
    public String toJson(){
        return new Gson().toJson(this);
    }
}
