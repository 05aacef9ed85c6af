/*
 * Holds one review record, made of user and review values, a picture array and a numeric id, and
 * moves it between four forms. decode fills it from an archive stream, writeToParcel and the
 * private constructor exchange it through an Android Parcel, toDPObject rebuilds it as a DPObject,
 * and toJson renders it with Gson. In both binary forms each value is paired with a numeric key,
 * and the readers branch on that key, so values can arrive in any order and fields that never
 * appear keep their defaults (0 or null).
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

/**
 * 点评相关接口>>>评论
 * 
 */
public class OQWReview implements Parcelable, Decoding {

    /**
     * Factory used with the archive reader: createInstance builds an object only for type code
     * 20770 and returns null for any other code, while createArray gives an array of this type of
     * the requested size.
     */
    public static final DecodingFactory<OQWReview> DECODER = new DecodingFactory<OQWReview>() {

        @Override
        public OQWReview[] createArray(int size) {
            return new OQWReview[size];
        }

        @Override
        public OQWReview createInstance(int type) {
            return (type == 20770) ? new OQWReview() : null;
        }

    };

    /**
     * Creator Android needs to rebuild the object; createFromParcel passes the parcel to the
     * private constructor, which expects the tag and value pairs that writeToParcel writes.
     */
    public static final Parcelable.Creator<OQWReview> CREATOR = new Parcelable.Creator<OQWReview>() {

        @Override
        public OQWReview createFromParcel(Parcel source) {
            return new OQWReview(source);
        }

        @Override
        public OQWReview[] newArray(int size) {
            return new OQWReview[size];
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
     * Null when the key never appears; toDPObject passes it to ReviewPic.toDPObjectArray as it is.
     */
    @SerializedName("reviewPicList")
    public ReviewPic[] reviewPicList;

    @SerializedName("reviewBody")
    public String reviewBody;

    @SerializedName("reviewTitle")
    public String reviewTitle;

    @SerializedName("reviewId")
    public int reviewId;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int i;
        // Reads one member key at a time and stops once readMemberHash16 returns zero or less;
        // each key picks the field that the value after it is read into.
        while ((i = decoder.readMemberHash16()) > 0) {
            switch (i) {
                case 30035:
                    this.userLevel = decoder.readInt();
                    break;
                case 48737:
                    this.bigFace = decoder.readString();
                    break;
                case 42779:
                    this.userNickName = decoder.readString();
                    break;
                case 48260:
                    this.addTime = decoder.readString();
                    break;
                case 12939:
                    // The whole picture array is read in one call, with each element built by
                    // ReviewPic.DECODER.
                    this.reviewPicList = decoder.readArray(ReviewPic.DECODER);
                    break;
                case 47081:
                    this.reviewBody = decoder.readString();
                    break;
                case 16783:
                    this.reviewTitle = decoder.readString();
                    break;
                case 31485:
                    this.reviewId = decoder.readInt();
                    break;
                default:
                    // An unknown key is still followed by a value; skipAnyObject consumes it so
                    // the next readMemberHash16 starts on a key and not on leftover data.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field is written as an int tag and then its value; the tags are the same numbers
        // decode matches, and the constructor switches on them, so a tag, its write call and its
        // read call must change together.
        parcel.writeInt(30035);
        parcel.writeInt(this.userLevel);

        parcel.writeInt(48737);
        parcel.writeString(this.bigFace);

        parcel.writeInt(42779);
        parcel.writeString(this.userNickName);

        parcel.writeInt(48260);
        parcel.writeString(this.addTime);

        parcel.writeInt(12939);
        // writeTypedArray stores the length, or a null marker, and then each element through
        // ReviewPic's own parcel code; the constructor reads it back with createTypedArray and
        // ReviewPic.CREATOR.
        parcel.writeTypedArray(this.reviewPicList, flags);

        parcel.writeInt(47081);
        parcel.writeString(this.reviewBody);

        parcel.writeInt(16783);
        parcel.writeString(this.reviewTitle);

        parcel.writeInt(31485);
        parcel.writeInt(this.reviewId);

        // -1 ends the record; the constructor loops until it reads this value, so it must be
        // written last and no field may use -1 as its tag.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        // 0 means the flattened data holds no file descriptors.
        return 0;
    }

    public OQWReview() {
    }

    private OQWReview(Parcel parcel) {
        int i;
        // Reads tags until the -1 written by writeToParcel; each case reads the same value type
        // that was written after that tag, which keeps the following pairs aligned.
        while ((i = parcel.readInt()) != -1) {
            switch (i) {
                case 30035:
                    this.userLevel = parcel.readInt();
                    break;
                case 48737:
                    this.bigFace = parcel.readString();
                    break;
                case 42779:
                    this.userNickName = parcel.readString();
                    break;
                case 48260:
                    this.addTime = parcel.readString();
                    break;
                case 12939:
                    this.reviewPicList = parcel.createTypedArray(ReviewPic.CREATOR);
                    break;
                case 47081:
                    this.reviewBody = parcel.readString();
                    break;
                case 16783:
                    this.reviewTitle = parcel.readString();
                    break;
                case 31485:
                    this.reviewId = parcel.readInt();
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWReview[] array) {
        // A null or empty input gives null rather than an empty array; otherwise the output has
        // the same length, and a null element stays null at its index.
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            dpObjects[i] = (array[i] != null) ? array[i].toDPObject() : null;
        }
        return dpObjects;
    }

    public DPObject toDPObject() {
        // Every field is put on each call: ints even when 0, and strings as they are, null
        // included.
        DPObject.Editor builder = new DPObject("OQWReview").edit();

        builder.putInt("userLevel", this.userLevel);
        builder.putString("bigFace", this.bigFace);
        builder.putString("userNickName", this.userNickName);
        builder.putString("addTime", this.addTime);
        builder.putArray("reviewPicList", ReviewPic.toDPObjectArray(this.reviewPicList));
        builder.putString("reviewBody", this.reviewBody);
        builder.putString("reviewTitle", this.reviewTitle);
        builder.putInt("reviewId", this.reviewId);

        return builder.generate();
    }

    public String toJson(){
        // Gson serialises the instance fields under their @SerializedName names; by Gson's
        // defaults, static members such as DECODER and CREATOR are not included.
        Gson gson = new Gson();
        String json=gson.toJson(this);
        return json;
    }
}
