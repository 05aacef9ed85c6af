/*
 * Holds one review: int id and user level, several strings, and an array of ReviewPic. It converts
 * among the archive format, Parcels, DPObject and JSON. The picture array goes through
 * ReviewPic.DECODER, ReviewPic.CREATOR and ReviewPic.toDPObjectArray, so ReviewPic must supply all
 * three. writeToParcel writes keys in a different order than decode lists them, which is fine
 * because every reader dispatches on the key.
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

public class OQWReview implements Parcelable, Decoding {

    /**
     * createInstance answers only type 20770 and returns null for any other type.
     */
    public static final DecodingFactory<OQWReview> DECODER = new DecodingFactory<OQWReview>() {

        public OQWReview[] createArray(int size) {
            return (new OQWReview[size]);
        }


        public OQWReview createInstance(int type) {
            switch (type) {
                case 20770:
                    return new OQWReview();
            }
            return null;
        }

    };
    /**
     * Delegates to the private Parcel constructor.
     */
    public static final Creator<OQWReview> CREATOR = new Creator<OQWReview>() {

        public OQWReview createFromParcel(Parcel source) {
            return new OQWReview(source);
        }

        public OQWReview[] newArray(int size) {
            return (new OQWReview[size]);
        }

    };
    @SerializedName("userLevel")
    public int userLevel;
    @SerializedName("bigFace")
    public String bigFace;
    @SerializedName("userNickName")
    public String userNickName;
    @SerializedName("addTime")
    public String addTime;
    /**
     * Stays null when the stream carries no key 12939.
     */
    @SerializedName("reviewPicList")
    public ReviewPic[] reviewPicList;
    @SerializedName("reviewBody")
    public String reviewBody;
    @SerializedName("reviewTitle")
    public String reviewTitle;
    @SerializedName("reviewId")
    public int reviewId;
    
    
    /**
     * Loops until readMemberHash16 returns zero or less, and skips the values of unknown keys.
     * Fields whose keys never appear keep their defaults.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int m = decoder.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 12939:
                    // readArray builds the array with ReviewPic.DECODER, which creates and decodes
                    // each picture.
                    this.reviewPicList = decoder.readArray(ReviewPic.DECODER);
                    break;
                case 16783:
                    this.reviewTitle = decoder.readString();
                    break;
                case 30035:
                    this.userLevel = decoder.readInt();
                    break;
                case 31485:
                    this.reviewId = decoder.readInt();
                    break;
                case 42779:
                    this.userNickName = decoder.readString();
                    break;
                case 47081:
                    this.reviewBody = decoder.readString();
                    break;
                case 48260:
                    this.addTime = decoder.readString();
                    break;
                case 48737:
                    this.bigFace = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each value follows its int key, and the stream ends with -1. The keys match decode.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(30035);
        dest.writeInt(this.userLevel);
        dest.writeInt(48737);
        dest.writeString(this.bigFace);
        dest.writeInt(42779);
        dest.writeString(this.userNickName);
        dest.writeInt(48260);
        dest.writeString(this.addTime);
        dest.writeInt(12939);
        // writeTypedArray writes a length and then each element, with a null array written as
        // length -1. createTypedArray in the constructor reads these back, turning -1 into null.
        dest.writeTypedArray(this.reviewPicList, flags);
        dest.writeInt(47081);
        dest.writeString(this.reviewBody);
        dest.writeInt(16783);
        dest.writeString(this.reviewTitle);
        dest.writeInt(31485);
        dest.writeInt(this.reviewId);
        dest.writeInt(-1);
    }

    public OQWReview() {
    }

    /**
     * Reads key/value pairs until -1. Each key must be followed by exactly the value type that
     * writeToParcel wrote for it.
     */
    private OQWReview(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                break;
            }
            switch (m) {
                case 12939:
                    // ReviewPic.CREATOR rebuilds each element that writeTypedArray wrote.
                    this.reviewPicList = in.createTypedArray(ReviewPic.CREATOR);
                    break;
                case 16783:
                    this.reviewTitle = in.readString();
                    break;
                case 30035:
                    this.userLevel = in.readInt();
                    break;
                case 31485:
                    this.reviewId = in.readInt();
                    break;
                case 42779:
                    this.userNickName = in.readString();
                    break;
                case 47081:
                    this.reviewBody = in.readString();
                    break;
                case 48260:
                    this.addTime = in.readString();
                    break;
                case 48737:
                    this.bigFace = in.readString();
                    break;
            }
        }
    }
    /**
     * Returns null for null or zero-length input. For example, [r, null] becomes [r.toDPObject(),
     * null].
     */
    public static DPObject[] toDPObjectArray(OQWReview[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objArray = new DPObject[array.length];
        int size = array.length;
        for (int i = 0; i < size; i++) {
            if (array[i] != null) {
                objArray[i] = array[i].toDPObject();
            } else {
                objArray[i] = null;
            }
        }
        return objArray;
    }
    /**
     * Unlike the other classes here, the DPObject keys equal the field names. The pictures are
     * converted by ReviewPic.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWReview")
                .edit()
                .putInt("userLevel", this.userLevel)
                .putString("bigFace", this.bigFace)
                .putString("userNickName", this.userNickName)
                .putString("addTime", this.addTime)
                .putArray("reviewPicList", ReviewPic.toDPObjectArray(this.reviewPicList))
                .putString("reviewBody", this.reviewBody)
                .putString("reviewTitle", this.reviewTitle)
                .putInt("reviewId", this.reviewId)
                .generate();
    }


    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

}
