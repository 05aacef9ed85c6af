/*
 * Describes one queued coupon entry: nickname, tag list, VIP level, add time, party size, coupon
 * id and coupon number. It converts that entry between an Unarchiver stream, an Android Parcel, a
 * DPObject and JSON. decode and the Parcel constructor both dispatch on integer tags in a switch
 * and read only the members they recognise. writeToParcel emits every field behind its tag and
 * then -1, which the Parcel constructor treats as the end. OQWQueueCouponContent reaches this
 * class through DECODER, CREATOR and toDPObjectArray when it handles its detail array.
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

public class OQWQueueCouponDetail implements Parcelable, Decoding {

    @SerializedName("userNickName")
    public String userNickName;
    @SerializedName("userTags")
    public String[] userTags;
    @SerializedName("vipLevel")
    public int vipLevel;
    @SerializedName("addTime")
    public long addTime;
    @SerializedName("peopleCount")
    public int peopleCount;
    @SerializedName("couponId")
    public long couponId;
    @SerializedName("couponNo")
    public String couponNo;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        // Stops at the first key of zero or less. Keys are matched as integers, so the order in
        // which members arrive does not matter, and a repeated key simply overwrites the earlier
        // value.
        while (true) {
            int _key = u.readMemberHash16();
            if (_key <= 0) {
                break;
            }
            switch (_key) {
                case 9652:
                    userNickName = u.readString();
                    break;
                case 14688:
                    couponNo = u.readString();
                    break;
                case 14790:
                    couponId = u.readLong();
                    break;
                case 32812:
                    addTime = u.readLong();
                    break;
                case 35351:
                    vipLevel = u.readInt();
                    break;
                case 45472:
                    peopleCount = u.readInt();
                    break;
                case 59740:
                    userTags = u.readStringArray();
                    break;
                // An unknown key still has its value consumed, which leaves the stream positioned
                // at the next key.
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    public static final DecodingFactory<OQWQueueCouponDetail> DECODER = new DecodingFactory<OQWQueueCouponDetail>() {
        public OQWQueueCouponDetail[] createArray(int size) {
            return new OQWQueueCouponDetail[size];
        }

        // Only the one recognised hash produces a new object; other hashes return null.
        public OQWQueueCouponDetail createInstance(int hash) {
            if (hash == 0x246C) {
                return new OQWQueueCouponDetail();
            }
            return null;
        }

    };

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Tag-before-value pairs let the reader accept fields in any order. The write order here
        // differs from the case order in the constructor and still round-trips.
        p.writeInt(9652);
        p.writeString(this.userNickName);
        p.writeInt(59740);
        // writeStringArray accepts a null array, and createStringArray on the read side gives null
        // back for it.
        p.writeStringArray(this.userTags);
        p.writeInt(35351);
        p.writeInt(this.vipLevel);
        p.writeInt(32812);
        p.writeLong(this.addTime);
        p.writeInt(45472);
        p.writeInt(this.peopleCount);
        p.writeInt(14790);
        p.writeLong(this.couponId);
        p.writeInt(14688);
        p.writeString(this.couponNo);
        // The -1 marks the end of this object's fields. The constructor's loop therefore stops
        // before any bytes that follow in the same Parcel, such as the next element of a typed
        // array.
        p.writeInt(-1);
    }

    public static final Creator<OQWQueueCouponDetail> CREATOR = new Creator<OQWQueueCouponDetail>() {
        @Override
        public OQWQueueCouponDetail createFromParcel(Parcel source) {
            return new OQWQueueCouponDetail(source);
        }

        @Override
        public OQWQueueCouponDetail[] newArray(int size) {
            return new OQWQueueCouponDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWQueueCouponDetail() {
    }

    private OQWQueueCouponDetail(Parcel in) {
        while (true) {
            // Each tag must be followed by the value type that writeToParcel put after it. For
            // example, tag 32812 is followed by a long, read here with readLong.
            int _key = in.readInt();
            if (_key == -1) {
                break;
            }
            switch (_key) {
                case 9652:
                    userNickName = in.readString();
                    break;
                case 14688:
                    couponNo = in.readString();
                    break;
                case 14790:
                    couponId = in.readLong();
                    break;
                case 32812:
                    addTime = in.readLong();
                    break;
                case 35351:
                    vipLevel = in.readInt();
                    break;
                case 45472:
                    peopleCount = in.readInt();
                    break;
                case 59740:
                    userTags = in.createStringArray();
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWQueueCouponDetail[] array) {
        // Null or empty input returns null, not an empty array. Otherwise the output has the same
        // length, and null entries keep their positions.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject converted[] = new DPObject[array.length];
        for (int i = 0; i < converted.length; i++) {
            if (array[i] == null) {
                converted[i] = null;
            } else {
                converted[i] = array[i].toDPObject();
            }
        }
        return converted;
    }

    public DPObject toDPObject() {
        DPObject.Editor edit = new DPObject("OQWQueueCouponDetail").edit();
        // String and array fields are put as they are, null included. Numeric fields that were
        // never set go in as 0.
        edit.putString("UserNickName", this.userNickName);
        edit.putStringArray("UserTags", this.userTags);
        edit.putInt("VipLevel", this.vipLevel);
        edit.putLong("AddTime", this.addTime);
        edit.putInt("PeopleCount", this.peopleCount);
        edit.putLong("CouponId", this.couponId);
        edit.putString("CouponNo", this.couponNo);
        return edit.generate();
    }

    public String toJson() {
        // Gson writes the members under their @SerializedName names, which differ from the
        // capitalized DPObject keys used in toDPObject.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
