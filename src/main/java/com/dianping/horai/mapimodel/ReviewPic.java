/*
 * Holds one review media entry, either a picture or a video, and converts it between four forms:
 * an Android Parcel, the archive stream read through Unarchiver, a DPObject and a Gson JSON
 * string. Reading from a Parcel and decoding from the archive both loop over int tags, send each
 * tag to its field, and stop at an end marker. Fields can therefore arrive in any order, and
 * absent ones keep their Java defaults. writeToParcel writes the same five tags that the Parcel
 * constructor and decode switch on, so a tag changed in one place must be changed in all three.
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

public class ReviewPic implements Parcelable, Decoding {
    /**
     * The archive layer uses this to allocate instances and arrays. createInstance builds a
     * ReviewPic only for type 38439 and returns null for every other type.
     */
    public static final DecodingFactory<ReviewPic> DECODER = new DecodingFactory<ReviewPic>() {
        public ReviewPic[] createArray(int size) {
            return new ReviewPic[size];
        }

        public ReviewPic createInstance(int type) {
            return type == 38439 ? new ReviewPic() : null;
        }
    };

    @SerializedName("mediaType")
    public int mediaType;
    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("url")
    public String url;
    @SerializedName("picId")
    public int picId;
    @SerializedName("reviewId")
    public int reviewId;

    public int describeContents() {
        return 0;
    }

    /**
     * Each field is written as its tag followed by its value, and the sequence ends with -1, which
     * is what ends the read loop in the Parcel constructor. The flags argument i is not used.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(40618);
        parcel.writeInt(this.mediaType);
        parcel.writeInt(58964);
        parcel.writeString(this.videoUrl);
        parcel.writeInt(50542);
        parcel.writeString(this.url);
        parcel.writeInt(34334);
        parcel.writeInt(this.picId);
        parcel.writeInt(31485);
        parcel.writeInt(this.reviewId);
        parcel.writeInt(-1);
    }

    public ReviewPic() {

    }

    /**
     * Reads tag/value pairs until it reads -1, so the order in which writeToParcel emits fields
     * does not matter. A tag that matches no case goes to default and consumes no value.
     */
    private ReviewPic(Parcel parcel) {
        while (true) {
            int readInt = parcel.readInt();
            if (readInt != -1) {
                switch (readInt) {
                    case 31485:
                        this.reviewId = parcel.readInt();
                        break;
                    case 34334:
                        this.picId = parcel.readInt();
                        break;
                    case 40618:
                        this.mediaType = parcel.readInt();
                        break;
                    case 50542:
                        this.url = parcel.readString();
                        break;
                    case 58964:
                        this.videoUrl = parcel.readString();
                        break;
                    default:
                }
            } else {
                return;
            }
        }
    }

    public static final Creator<ReviewPic> CREATOR = new Creator<ReviewPic>() {
        public ReviewPic createFromParcel(Parcel parcel) {
            return new ReviewPic(parcel);
        }

        public ReviewPic[] newArray(int size) {
            return new ReviewPic[size];
        }
    };

    /**
     * Members are read until readMemberHash16 returns zero or a negative number. An unmatched
     * value goes to skipAnyObject so that its payload is consumed and the next read starts at the
     * following member; breaking without skipping would misalign the stream.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 31485:
                        this.reviewId = unarchiver.readInt();
                        break;
                    case 34334:
                        this.picId = unarchiver.readInt();
                        break;
                    case 40618:
                        this.mediaType = unarchiver.readInt();
                        break;
                    case 50542:
                        this.url = unarchiver.readString();
                        break;
                    case 58964:
                        this.videoUrl = unarchiver.readString();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Positions are kept: element k of the result comes from element k of the input, and a null
     * element gives a null slot. A null or zero-length input returns null rather than an empty
     * array.
     */
    public static DPObject[] toDPObjectArray(ReviewPic[] array) {
        DPObject[] dpObjects = null;
        if (array != null && array.length > 0) {
            dpObjects = new DPObject[array.length];
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    dpObjects[i] = array[i].toDPObject();
                } else {
                    dpObjects[i] = null;
                }
            }
        }
        return dpObjects;
    }

    /**
     * Field keys here are the same lowercase names used for JSON, for example "picId" and
     * "reviewId".
     */
    public DPObject toDPObject() {
        return new DPObject("ReviewPic").edit().putInt("mediaType", this.mediaType).putString("videoUrl", this.videoUrl).putString("url", this.url).putInt("picId", this.picId).putInt("reviewId", this.reviewId).generate();
    }

    /**
     * A new Gson is built on each call. It writes the public instance fields under their
     * SerializedName keys, so a picture with picId 7 produces JSON containing "picId":7, and a
     * null url is left out by Gson's default settings.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
