/*
 * Carries four int settings: a maximum and a minimum people count, a coupon count and a VIP flag
 * held as an int. It converts them between an archive stream, an Android Parcel, a DPObject and
 * Gson JSON. DECODER makes an empty instance only for type 44969, and decode then sets each field
 * whose member hash appears. writeToParcel and the private Parcel constructor share a
 * tag-then-value layout closed by -1. The DPObject and JSON conversions read the fields as they
 * stand at call time.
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

public class OQWVipShopDetail implements Parcelable, Decoding {
    public static final DecodingFactory<OQWVipShopDetail> DECODER = new DecodingFactory<OQWVipShopDetail>() {

        public OQWVipShopDetail[] createArray(int size) {
            return new OQWVipShopDetail[size];
        }


        public OQWVipShopDetail createInstance(int type) {
            // Any other type id returns null.
            if (type == 44969) {
                return new OQWVipShopDetail();
            }
            return null;
        }
    };
    public static final Creator<OQWVipShopDetail> CREATOR = new Creator<OQWVipShopDetail>() {

        public OQWVipShopDetail createFromParcel(Parcel source) {
            return new OQWVipShopDetail(source);
        }


        public OQWVipShopDetail[] newArray(int size) {
            return new OQWVipShopDetail[size];
        }
    };

    @SerializedName("maxPeopleCount")
    public int maxPeopleCount;

    @SerializedName("minPeopleCount")
    public int minPeopleCount;

    @SerializedName("couponCount")
    public int couponCount;

    @SerializedName("isVip")
    public int isVip;


    public void decode(Unarchiver arc) throws ArchiveException {
        while (true) {
            // A key of zero or less ends decoding. Fields absent from the stream keep their
            // earlier values, which are 0 on a new instance.
            int m = arc.readMemberHash16();
            if (m <= 0) {
                return;
            }
            switch (m) {
                case 10213:
                    this.maxPeopleCount = arc.readInt();
                    break;
                case 16238:
                    this.isVip = arc.readInt();
                    break;
                case 22927:
                    this.minPeopleCount = arc.readInt();
                    break;
                case 54537:
                    this.couponCount = arc.readInt();
                    break;
                default:
                    // Unmatched members are skipped, so the next key read is a real key.
                    arc.skipAnyObject();
                    break;
            }
        }
    }


    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order max, min, coupon, VIP, each behind its tag. The reader's
        // cases come in a different order, which works because it matches each tag as it arrives.
        dest.writeInt(10213);
        dest.writeInt(this.maxPeopleCount);
        dest.writeInt(22927);
        dest.writeInt(this.minPeopleCount);
        dest.writeInt(54537);
        dest.writeInt(this.couponCount);
        dest.writeInt(16238);
        dest.writeInt(this.isVip);
        // -1 is the stop marker, so no field tag may equal -1 or reading would end early.
        dest.writeInt(-1);
    }


    public int describeContents() {
        return 0;
    }

    public OQWVipShopDetail() {
    }

    private OQWVipShopDetail(Parcel in) {
        // Example: the ints 10213, 6, 22927, 2, -1 set maxPeopleCount to 6 and minPeopleCount to
        // 2, and leave couponCount and isVip at 0.
        while (true) {
            int i = in.readInt();
            if (i != -1) {
                switch (i) {
                    case 10213:
                        this.maxPeopleCount = in.readInt();
                        break;
                    case 16238:
                        this.isVip = in.readInt();
                        break;
                    case 22927:
                        this.minPeopleCount = in.readInt();
                        break;
                    case 54537:
                        this.couponCount = in.readInt();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWVipShopDetail[] vOQWVipShopDetail) {
        // A null or empty input gives null. A null element becomes a null slot at the same index.
        if (vOQWVipShopDetail == null || vOQWVipShopDetail.length <= 0) {
            return null;
        }
        DPObject[] dpObjectArr = new DPObject[vOQWVipShopDetail.length];
        for (int i = 0; i < vOQWVipShopDetail.length; i++) {
            if (vOQWVipShopDetail[i] != null) {
                dpObjectArr[i] = vOQWVipShopDetail[i].toDPObject();
            } else {
                dpObjectArr[i] = null;
            }
        }
        return dpObjectArr;
    }


    public DPObject toDPObject() {
        // The DPObject keys use the same lower-case spellings as the JSON names, unlike the
        // capitalised keys in OQWVerifyCouponDetail.
        return new DPObject("OQWVipShopDetail").edit().putInt("maxPeopleCount", this.maxPeopleCount).putInt("minPeopleCount", this.minPeopleCount).putInt("couponCount", this.couponCount).putInt("isVip", this.isVip).generate();
    }


    public String toJson() {
        return new Gson().toJson(this);
    }
}
