/*
 * Holds a string array, an int and a string, and converts them between an Unarchiver stream,
 * Android parcels, a DPObject and Gson JSON. The parcel and archive readers both loop over integer
 * tags and assign the value that follows to the matching field, stopping at an end marker.
 * writeToParcel writes the same three tags followed by -1.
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

public class OQWVerifyCouponDetail implements Parcelable, Decoding {
    @SerializedName("userTags")
    public String[] userTags;
    @SerializedName("vipLevel")
    public int vipLevel;
    @SerializedName("userPicUrl")
    public String userPicUrl;

    public static final DecodingFactory<OQWVerifyCouponDetail> DECODER = new DecodingFactory<OQWVerifyCouponDetail>() {


        public OQWVerifyCouponDetail[] createArray(int size) {
                    return new OQWVerifyCouponDetail[size]; 
        }


        public OQWVerifyCouponDetail createInstance(int type) {
            // Only type 0x6edb creates an instance; other types return null.
            if (type == 0x6edb) {
                return new OQWVerifyCouponDetail();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWVerifyCouponDetail> CREATOR = new Parcelable.Creator<OQWVerifyCouponDetail>() {


        public OQWVerifyCouponDetail createFromParcel(Parcel in) {
            return new OQWVerifyCouponDetail(in);
        }


        public OQWVerifyCouponDetail[] newArray(int size) {
            return new OQWVerifyCouponDetail[size];
        }

    };



    public OQWVerifyCouponDetail() { 
    }

    private OQWVerifyCouponDetail(Parcel in) {

        while (true) {
            int flag = in.readInt();
            switch (flag) {

                case 0xe95c:
                    // createStringArray reads the array that writeStringArray wrote, including its
                    // length, so a null array that was written out reads back as null.
                    userTags = in.createStringArray();
                    break;

                case 0x8a17:
                    vipLevel = in.readInt();
                    break;

                case 0xe8a7:
                    userPicUrl = in.readString();
                    break;

                // This is the int -1 from writeToParcel, and it ends reading.
                case 0xFFFFFFFF:
                    return;

                default : 
                    break;
            }
        }

    }





    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int flag = in.readMemberHash16();
            // A hash of zero or less ends the members.
            if (flag <= 0)
                break;

            switch (flag) {

                case 0xe95c:
                    userTags = in.readStringArray();
                    break;
                case 0x8a17:
                    vipLevel = in.readInt();
                    break;
                case 0xe8a7:
                    userPicUrl = in.readString();
                    break;
                default :
                    // Unknown members are skipped whole so the stream stays on the next hash.
                    in.skipAnyObject();
                    break;
            }
        }
    }




    public static DPObject[] toDPObjectArray(OQWVerifyCouponDetail[] array) {
        // Returns null for null or empty input, and null elements become null entries at the same
        // index.
        if (array != null && array.length > 0) {
            DPObject array2[] = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    array2[i] = array[i].toDPObject();
                } else {
                    array2[i] = null;
                }
            }
            return array2;
        }
        return null;
    }

    public DPObject toDPObject() {
        // userTags goes in as a string array under UserTags, and vipLevel is stored even when it
        // is 0.
        return new DPObject("OQWVerifyCouponDetail").edit()
                .putStringArray("UserTags", userTags)
                .putInt("VipLevel", vipLevel)
                .putString("UserPicUrl", userPicUrl)
                .generate();
    }


    public String toJson() {
        return new Gson().toJson(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is userTags, vipLevel, userPicUrl; the readers match by tag, so the order
        // itself is free.
        dest.writeInt(0xe95c);
        dest.writeStringArray(userTags);

        dest.writeInt(0x8a17);
        dest.writeInt(vipLevel);

        dest.writeInt(0xe8a7);
        dest.writeString(userPicUrl);

        dest.writeInt(-1);

    }

}
