/*
 * Holds a list of OQWShortUrl entries in shortUrlList beside the inherited statusCode and
 * errorDescription, and converts the response between the archive format, Android Parcels,
 * DPObject and JSON. OQWShortUrl's DECODER, CREATOR and toDPObjectArray handle the array elements.
 * decode and the parcel constructor both loop over integer keys. writeToParcel writes the same
 * keys in hexadecimal (0x8d, 0xb1a0 and 0x665a are 141, 45472 and 26202) and ends with 0xFFFFFFFF,
 * the -1 the constructor stops at.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWPreGenShortUrlResponse extends OQWResponse {
    /**
     * Final with no initializer here; the static block at the bottom gives it its only value.
     */
    public final static DecodingFactory<OQWPreGenShortUrlResponse> DECODER;
    public final static Parcelable.Creator<OQWPreGenShortUrlResponse> CREATOR = new Parcelable.Creator<OQWPreGenShortUrlResponse>() {


        public OQWPreGenShortUrlResponse createFromParcel(Parcel in) {
            return new OQWPreGenShortUrlResponse(in);
        }

        public OQWPreGenShortUrlResponse[] newArray(int size) {
            return (new OQWPreGenShortUrlResponse[size]);
        }

    };
    @SerializedName("shortUrlList")
    public OQWShortUrl[] shortUrlList;

    
    /**
     * Key 26202 reads the whole list through OQWShortUrl.DECODER. A key of zero or less ends the
     * loop, and unknown keys are skipped.
     */
    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int _flag = in.readMemberHash16();
            if (_flag <= 0) {
                break;
            }
            switch (_flag) {
            case 141:
                statusCode = in.readInt();
                break;
            case 45472:
                errorDescription = in.readString();
                break;
            case 26202:
                shortUrlList = in.readArray(OQWShortUrl.DECODER);
                break;
            default:
                in.skipAnyObject();
                break;
            }
        }
    }

    
    /**
     * writeTypedArray writes the array length and then each element, or -1 alone for a null array,
     * which createTypedArray reads back as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(0x8d);
        out.writeInt(statusCode);
        out.writeInt(0xb1a0);
        out.writeString(errorDescription);
        out.writeInt(0x665a);
        out.writeTypedArray(shortUrlList, flags);
        out.writeInt(0xFFFFFFFF);
    }

    
    public int describeContents() {
        return 0;
    }

    
    public OQWPreGenShortUrlResponse() {
    }

    /**
     * Reads pairs until -1. Since each key selects its own read, the three fields may arrive in
     * any order.
     */
    private OQWPreGenShortUrlResponse(Parcel in) {
        do {
            int _flag = in.readInt();
            if (_flag == 0xFFFFFFFF) {
                break;
            }
            switch (_flag) {
            case 45472:
                errorDescription = in.readString();
                break;
            case 141:
                statusCode = in.readInt();
                break;
            case 26202:
                shortUrlList = in.createTypedArray(OQWShortUrl.CREATOR);
                break;
            default:
                break;
            }
        } while (true);
    }

    
    /**
     * Null or empty input returns null; null entries remain null at their index.
     */
    public static DPObject[] toDPObjectArray(OQWPreGenShortUrlResponse[] array) {
        if (array != null && array.length > 0) {
            DPObject[] result = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; i++) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
            return result;
        }
        return null;
    }

    
    /**
     * ShortUrlList is built by OQWShortUrl.toDPObjectArray, so a null or empty list is stored as
     * null.
     */
    public DPObject toDPObject() {
        return (new DPObject("OQWPreGenShortUrlResponse").edit().putInt("StatusCode", statusCode).putString("ErrorDescription", errorDescription).putArray("ShortUrlList", OQWShortUrl.toDPObjectArray(shortUrlList))).generate();
    }

    
    /**
     * Gson serialises the nested OQWShortUrl array along with the inherited status fields.
     */
    public String toJson() {
        Gson _gson = new Gson();
        String json = _gson.toJson(this);
        return json;
    }

    static {
        // Only type id 24517 produces an instance; other ids return null.
        DECODER = new DecodingFactory<OQWPreGenShortUrlResponse>() {


            public OQWPreGenShortUrlResponse[] createArray(int size) {
                return new OQWPreGenShortUrlResponse[size];
            }

            public OQWPreGenShortUrlResponse createInstance(int type) {
                switch (type) {
                case 24517:
                    return new OQWPreGenShortUrlResponse();
                default:
                    return null;
                }
            }

        };
    }
}
