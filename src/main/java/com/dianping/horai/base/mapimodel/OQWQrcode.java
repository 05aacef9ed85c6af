/*
 * Holds a QR code's url and uuid and moves them between three forms: the archive format through
 * DECODER and decode, an Android Parcel through writeToParcel and CREATOR, and DPObject or JSON
 * through toDPObject and toJson. Both binary forms write an int tag before each value, and the
 * readers assign fields by tag, so order is free.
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

/**
 * 二维码
 */

public class OQWQrcode implements Parcelable, Decoding {

    /**
     * Gives a new empty instance only for type 27882 and null for any other type.
     */
    public static final DecodingFactory<OQWQrcode> DECODER = new DecodingFactory<OQWQrcode>() {
        @Override
        public OQWQrcode[] createArray(int size) {
            return (new OQWQrcode[size]);
        }

        @Override
        public OQWQrcode createInstance(int type) {
            if (type == 27882) {
                return new OQWQrcode();
            } else {
                return null;
            }
        }

    };
    /**
     * Creates objects from a Parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<OQWQrcode> CREATOR = new Parcelable.Creator<OQWQrcode>() {

        @Override
        public OQWQrcode createFromParcel(Parcel in) {
            return new OQWQrcode(in);
        }

        @Override
        public OQWQrcode[] newArray(int size) {
            return new OQWQrcode[size];
        }

    };
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("url")
    public String url;

    /**
     * Stops at the first tag of zero or less. 19790 reads url and 26611 reads uuid; other tags are
     * skipped whole with skipAnyObject. Absent members stay null.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();

            if (memberId <= 0) {
                break;
            }
            if (memberId != 19790) {
                if (memberId != 26611) {
                    decoder.skipAnyObject();
                } else {
                    uuid = decoder.readString();
                }
            } else {
                url = decoder.readString();
            }
        }
    }

    // 打包成parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes url and then uuid, each behind its tag, and finishes with -1 for the reading
        // loop. A null string is written and read back as null.
        out.writeInt(19790);
        out.writeString(url);
        out.writeInt(26611);
        out.writeString(uuid);
        out.writeInt(-1);
    }

    public OQWQrcode() {
    }

    /**
     * Reads tag ints until -1 and fills url or uuid by tag. An unknown tag is ignored, and the
     * next int is taken as a tag.
     */
    private OQWQrcode(Parcel in) {
        while (true) {
            int memberId = in.readInt();
            if (memberId == -1) {
                break;
            }
            if (memberId != 19790) {
                if (memberId != 26611) {
                    continue;
                } else {
                    uuid = in.readString();
                }
            } else {
                url = in.readString();
            }
        }
    }

    /**
     * Returns null for a null or empty array. Otherwise every slot is converted one to one, and
     * null entries stay null.
     */
    public static DPObject[] toDPObjectArray(OQWQrcode[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            int i = 0;
            int length = array.length;
            while (i < length) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
                ++i;
            }
            return dpArray;
        }
        return null;
    }

    /**
     * Keys are "Url" and "Uuid", with a capital first letter, unlike the JSON names.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWQrcode")
                .edit()
                .putString("Url", url)
                .putString("Uuid", uuid)
                .generate();
    }

    /**
     * Gson uses the SerializedName keys "uuid" and "url" and leaves out static fields.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
