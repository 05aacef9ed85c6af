/*
 * Holds four integer values for a shop's VIP offer: the people-count range, the coupon count and
 * an isVip flag kept as an int. decode reads them from a keyed archive. writeToParcel and the
 * private Parcel constructor exchange tag-value pairs closed by -1, and toDPObject and toJson
 * export the values. Fields absent from either input stay at 0, since both readers start from a
 * new instance.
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

public class OQWVipShopDetail implements Parcelable , Decoding {
    public static final DecodingFactory<OQWVipShopDetail> DECODER = new DecodingFactory<OQWVipShopDetail>() {
        @Override
        public OQWVipShopDetail[] createArray(int size) {
            return new OQWVipShopDetail[size];
        }

        @Override
        public OQWVipShopDetail createInstance(int type) {
            // Instances are only made for archive type 44969; other types return null.
            if (type == 44969) {
                return new OQWVipShopDetail();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWVipShopDetail> CREATOR = new Parcelable.Creator<OQWVipShopDetail>() {
        @Override
        public OQWVipShopDetail createFromParcel(Parcel source) {
            return new OQWVipShopDetail(source);
        }

        @Override
        public OQWVipShopDetail[] newArray(int size) {
            return new OQWVipShopDetail[size];
        }
    };
    
    
    /**
     * 最大可领人数
     *
     */
    @SerializedName("maxPeopleCount")
    public int maxPeopleCount;
    /**
     * 最小可领人数
     *
     */
    @SerializedName("minPeopleCount")
    public int minPeopleCount;
    /**
     * 可领代金券数量
     *
     */
    @SerializedName("couponCount")
    public int couponCount;
    /**
     * 是否VIP
     *
     */
    @SerializedName("isVip")
    public int isVip;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Members may arrive in any order. Each known key writes one int field, and any other key
        // is skipped with skipAnyObject so the following keys still line up. A key of zero or less
        // ends the object.
        while (true) {
            int k = decoder.readMemberHash16();
            if (k <= 0) {
                return;
            }
            switch (k) {
                default: {
                    decoder.skipAnyObject();
                    break;
                }
                case 16238: {
                    // isVip is read as a plain int, so any value, not just 0 or 1, is kept as
                    // sent.
                    this.isVip = decoder.readInt();
                    break;
                }
                case 10213: {
                    this.maxPeopleCount = decoder.readInt();
                    break;
                }
                case 54537: {
                    this.couponCount = decoder.readInt();
                    break;
                }
                case 22927: {
                    this.minPeopleCount = decoder.readInt();
                    break;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes four tag-int pairs and then -1 so the Parcel constructor knows to stop. For
        // example, a maxPeopleCount of 6 goes out as 10213 followed by 6.
        out.writeInt(10213);
        out.writeInt(this.maxPeopleCount);
        out.writeInt(22927);
        out.writeInt(this.minPeopleCount);
        out.writeInt(54537);
        out.writeInt(this.couponCount);
        out.writeInt(16238);
        out.writeInt(this.isVip);
        out.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWVipShopDetail() {}

    
    private OQWVipShopDetail(Parcel in) {
        // The switch matches on tag, not position, so the order writeToParcel uses may change as
        // long as each tag still pairs with its field.
        while(true) {
            int flags = in.readInt();
            if(flags == -1)
                return;
            switch(flags) {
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
        }
    }

    /**
     * Null or empty input returns null rather than an empty array; null slots in a non-empty array
     * stay null.
     */
    public static DPObject[] toDPObjectArray(OQWVipShopDetail[] array) {  
        if(array != null && array.length > 0) {  
            DPObject object[] = new DPObject[array.length];
            int i = 0;     
            int len =array.length;
            
            while(i<len){ 
                if (array[i] != null) {
                    object[i] = array[i].toDPObject();
                } else {  
                    object[i] = null; 
                }  
            	i++; 
            }  
            return object;   
        }  
            return null; 
    }
    
    public DPObject toDPObject() {
        // These keys keep the lower-case field spellings, unlike the capitalized keys in several
        // models here, so DPObject readers must match them exactly.
        DPObject.Editor edit = new DPObject("OQWVipShopDetail").edit();  
        edit.putInt("maxPeopleCount", this.maxPeopleCount);
        edit.putInt("minPeopleCount", this.minPeopleCount);
        edit.putInt("couponCount", this.couponCount);
        edit.putInt("isVip", this.isVip);
        return edit.generate();
    }

    public String toJson() {
        // Gson writes the four ints under their SerializedName keys; static fields are excluded.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
