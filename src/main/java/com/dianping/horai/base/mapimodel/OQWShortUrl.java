/*
 * Holds a URL and a view id as two strings. decode reads them from an Unarchiver stream by member
 * tag, writeToParcel and the private Parcel constructor round-trip them as tag-value pairs ending
 * in -1, toDPObject stores them under Url and ViewId, and toJson uses Gson with the url and viewId
 * names.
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

public class OQWShortUrl implements Parcelable, Decoding {
    public static final Parcelable.Creator<OQWShortUrl> CREATOR = new Parcelable.Creator<OQWShortUrl>() {
        public OQWShortUrl createFromParcel(Parcel in) {
            return new OQWShortUrl(in);
        }

        public OQWShortUrl[] newArray(int size) {
            return new OQWShortUrl[size];
        }
    };
    public static final DecodingFactory<OQWShortUrl> DECODER = new DecodingFactory<OQWShortUrl>() {
        public OQWShortUrl[] createArray(int size) {
            return new OQWShortUrl[size];
        }

        // Only type 10665 yields an instance; any other type returns null.
        public OQWShortUrl createInstance(int type) {
            if (type == 10665) {
                return new OQWShortUrl();
            }
            return null;
        }
    };
    @SerializedName("url")
    public String url;
    @SerializedName("viewId")
    public String viewId;

    /**
     * Reads until readMemberHash16 returns zero or less; 19790 fills url, 33400 fills viewId,
     * other tags are skipped with skipAnyObject, and a repeated tag overwrites the earlier value.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int n = decoder.readMemberHash16();
            if (n > 0) {
                if (n != 19790) {
                    if (n != 33400) {
                        decoder.skipAnyObject();
                    } else {
                        this.viewId = decoder.readString();
                    }
                } else {
                    this.url = decoder.readString();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Each string follows its int tag, and -1 marks the end for the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(19790);
        out.writeString(this.url);
        out.writeInt(33400);
        out.writeString(this.viewId);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWShortUrl() {
    }

    /**
     * Reads tags until -1, in any order; a string whose tag never appears stays null.
     */
    private OQWShortUrl(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                return;
            }
            if (m == 19790) {
                this.url = in.readString();
            } else if (m == 33400) {
                this.viewId = in.readString();
            }
        }
    }

    /**
     * Null or empty input returns null rather than an empty array; null elements stay null at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(OQWShortUrl[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpArray = new DPObject[array.length];
        for (int i = 0; i < dpArray.length; i++) {
            if (array[i] != null) {
                dpArray[i] = array[i].toDPObject();
            } else {
                dpArray[i] = null;
            }
        }
        return dpArray;
    }

    /**
     * Keys are capitalized, Url and ViewId, while the Gson names are url and viewId, so each
     * consumer must use its own form's keys.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWShortUrl").edit()
                .putString("Url", this.url)
                .putString("ViewId", this.viewId)
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
