/*
 * Holds three user fields (a tag array, an int level and a picture URL) and moves them between
 * four forms: a keyed archive stream, an Android Parcel, a DPObject and Gson JSON. On the archive
 * path, DECODER builds an empty instance only for type 28379, and decode then fills fields as
 * their member hashes arrive. On the Parcel path, writeToParcel puts each value behind a tag and
 * ends with -1, and the private constructor reads tag/value pairs until that -1. toDPObject and
 * toJson build their output from the field values current at call time.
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

public class OQWVerifyCouponDetail implements Parcelable, Decoding {

    public static final DecodingFactory<OQWVerifyCouponDetail> DECODER = new DecodingFactory<OQWVerifyCouponDetail>() {
       
        public OQWVerifyCouponDetail[] createArray(int size) {
            return new OQWVerifyCouponDetail[size];
        }

        
        public OQWVerifyCouponDetail createInstance(int type) {
            // Any other type id gives null, so no instance is made for a type this class does not
            // handle.
            if (type == 28379) {
                return new OQWVerifyCouponDetail();
            }
            return null;
        }
    };

    public static final Creator<OQWVerifyCouponDetail> CREATOR = new Creator<OQWVerifyCouponDetail>() {
        
        public OQWVerifyCouponDetail createFromParcel(Parcel source) {
            return new OQWVerifyCouponDetail(source);
        }

        
        public OQWVerifyCouponDetail[] newArray(int size) {
            return new OQWVerifyCouponDetail[size];
        }
    };

    @SerializedName("userTags")
    public String[] userTags;

    @SerializedName("vipLevel")
    public int vipLevel;

    @SerializedName("userPicUrl")
    public String userPicUrl;

    
    public void decode(Unarchiver arc) throws ArchiveException {
        while (true) {
            // Reads one member key per pass. A key of zero or less ends the object, and fields
            // whose key never appears keep their values, which are null or 0 on a fresh instance.
            int m = arc.readMemberHash16();
            if (m <= 0) {
                return;
            }
            switch (m) {
                case 59740:
                    this.userTags = arc.readStringArray();
                    break;
                case 35351:
                    this.vipLevel = arc.readInt();
                    break;
                case 59559:
                    this.userPicUrl = arc.readString();
                    break;
                default:
                    // Unknown members are skipped whole, so the next readMemberHash16 lands on a
                    // key and not inside a value.
                    arc.skipAnyObject();
                    break;
            }
        }
    }

    
    public void writeToParcel(Parcel dest, int flags) {
        // Each value follows its tag, so the reader can take fields in any order. The closing -1
        // is what stops the loop in the private constructor.
        dest.writeInt(59740);
        dest.writeStringArray(this.userTags);
        dest.writeInt(35351);
        dest.writeInt(this.vipLevel);
        dest.writeInt(59559);
        dest.writeString(this.userPicUrl);
        dest.writeInt(-1);
    }

   
    public int describeContents() {
        return 0;
    }

    public OQWVerifyCouponDetail() {
    }

    /**
     * Loops until the -1 end marker. Because fields are matched by tag, the order used by
     * writeToParcel does not have to match the case order here.
     */
    private OQWVerifyCouponDetail(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i != -1) {
                switch (i) {
                    case 35351:
                        this.vipLevel = in.readInt();
                        break;
                    case 59740:
                        this.userTags = in.createStringArray();
                        break;
                    case 59559:
                        this.userPicUrl = in.readString();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWVerifyCouponDetail[] vOQWVerifyCouponDetail) {
        // A null or zero-length input gives null, not an empty array. A null element stays null at
        // the same index in the result.
        if (vOQWVerifyCouponDetail == null || vOQWVerifyCouponDetail.length <= 0) {
            return null;
        }
        DPObject[] dpObjectArr = new DPObject[vOQWVerifyCouponDetail.length];
        for (int i = 0; i < vOQWVerifyCouponDetail.length; i++) {
            if (vOQWVerifyCouponDetail[i] != null) {
                dpObjectArr[i] = vOQWVerifyCouponDetail[i].toDPObject();
            } else {
                dpObjectArr[i] = null;
            }
        }
        return dpObjectArr;
    }

    public DPObject toDPObject() {
        // The DPObject keys are capitalised names, separate from both the archive hashes and the
        // Gson names.
        return new DPObject("OQWVerifyCouponDetail").edit().putStringArray("UserTags", this.userTags).putInt("VipLevel", this.vipLevel).putString("UserPicUrl", this.userPicUrl).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
