/*
 * Holds a shop's media list as a response type and converts it between an archive stream, an
 * Android parcel, a DPObject and JSON. decode fills mediaList through OQWMediaDo.DECODER. The
 * parcel methods carry that array as a tag/value pair ending with -1. toDPObject and toJson expose
 * the same list under the key mediaList. DECODER and CREATOR create the instances that these paths
 * fill.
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

public class OQWShopMediaResponse extends OQWResponse {

    public static final DecodingFactory<OQWShopMediaResponse> DECODER = new DecodingFactory<OQWShopMediaResponse>() {
        public OQWShopMediaResponse[] createArray(int size) {
            return (new OQWShopMediaResponse[size]);
        }

        public OQWShopMediaResponse createInstance(int token) {
            // Only token 27352 yields an instance; every other token gives null.
            if (token == 27352) {
                return (new OQWShopMediaResponse());
            }
            return null;
        }
    };
    public static final Parcelable.Creator<OQWShopMediaResponse> CREATOR = new Parcelable.Creator<OQWShopMediaResponse>() {
        public OQWShopMediaResponse[] newArray(int size) {
            return (new OQWShopMediaResponse[size]);
        }

        public OQWShopMediaResponse createFromParcel(Parcel source) {
            return (new OQWShopMediaResponse(source));
        }
    };
    @SerializedName("mediaList")
    public OQWMediaDo[] mediaList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Only the mediaList hash is matched. Reading stops at a hash of zero or below, and
            // every other member goes to skipAnyObject.
            int next = decoder.readMemberHash16();
            if (next <= 0) {
                break;
            }
            switch (next) {
                case (32051):
                    mediaList = decoder.readArray(OQWMediaDo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries the mediaList tag, the typed array and the -1 end marker, and nothing
        // else.
        dest.writeInt(32051);
        dest.writeTypedArray(mediaList, flags);
        dest.writeInt(-1);
    }

    public OQWShopMediaResponse() {
    }

    private OQWShopMediaResponse(Parcel source) {
        // The loop reads tags until -1. Only tag 32051 reads a value, which is a typed array built
        // with OQWMediaDo.CREATOR.
        while (true) {
            int readInt = source.readInt();
            if (readInt == -1) {
                return;
            }
            switch (readInt) {
                case (32051):
                    mediaList = source.createTypedArray(OQWMediaDo.CREATOR);
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWShopMediaResponse[] array) {
        // Returns null when the input is null or empty. Otherwise each non-null element is
        // converted and each null stays null.
        if (array != null && array.length > 0) {
            DPObject[] objects = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
            return objects;
        }
        return null;
    }

    @Override
    public DPObject toDPObject() {
        // The media items become a DPObject array through OQWMediaDo.toDPObjectArray under the key
        // mediaList.
        DPObject.Editor mapperFields = new DPObject("OQWShopMediaResponse").edit();
        mapperFields
                .putArray("mediaList", OQWMediaDo.toDPObjectArray(mediaList))
        ;
        return mapperFields.generate();
    }

    public String toJson() {
        // Json format of the object is same as the (this) serialized form.
        return new Gson().toJson(this);
    }
}
