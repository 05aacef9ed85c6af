/*
 * Holds per-shop order counts (all orders, dine-in and online) plus the shop id, and moves them
 * between the archive format, Android parcels, DPObject and JSON. It is also read as the nested
 * content of a statistics response, which calls this class's DECODER and CREATOR paths. decode and
 * the Parcel constructor both dispatch on integer member keys, so field order in the stream does
 * not matter. The counts are plain ints with no check that the parts add up to the total.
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

public class OQWQueueStatisticsDetail implements Parcelable, Decoding {

    public static final DecodingFactory<OQWQueueStatisticsDetail> DECODER = new DecodingFactory<OQWQueueStatisticsDetail>() {

		public OQWQueueStatisticsDetail[] createArray(int size) {
			return new OQWQueueStatisticsDetail[size];
		}

		// Type code 28310 is the only one that produces an instance; anything else returns null.
		public OQWQueueStatisticsDetail createInstance(int type) {
			switch (type) {
                case 28310:
                    return new OQWQueueStatisticsDetail();
				default:
					return null;
					
			}
		}
	};

    public static final Parcelable.Creator<OQWQueueStatisticsDetail> CREATOR = new Parcelable.Creator<OQWQueueStatisticsDetail>() {
	        public OQWQueueStatisticsDetail createFromParcel(Parcel parcel) {
	           return new OQWQueueStatisticsDetail(parcel);
	        }

	        public OQWQueueStatisticsDetail[] newArray(int size) {
	            return new OQWQueueStatisticsDetail[size];
	        }

    };
    	/**
	 * 所有订单数
	 */
	@SerializedName("totalOrderCount")
	public int totalOrderCount;
	/**
	 * 堂食订单数
	 */
	@SerializedName("totalDiningOrderCount")
	public int totalDiningOrderCount;
	/**
	 * 在线点餐数
	 */
	@SerializedName("totalOnlineOrderCount")
	public int totalOnlineOrderCount;
	/**
	 * 商户id
	 */
	@SerializedName("shopId")
	public int shopId;


	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			// Loops until a non-positive key appears. All four members are read as ints, and any
			// key not listed is skipped whole.
			int memberKey = unarchiver.readMemberHash16();
			if (memberKey <= 0)
				break;
			
			switch (memberKey) {
					
				case 49603:
					this.totalDiningOrderCount = unarchiver.readInt();
					break;
				case 57949:
					this.totalOnlineOrderCount = unarchiver.readInt();
					break;
				case 48907:
					this.totalOrderCount = unarchiver.readInt();
					break;
				case 31070:
					this.shopId = unarchiver.readInt();
					break;
				default:
					unarchiver.skipAnyObject();
					break;
			}
		}
	}

	
	public int describeContents() {
		return 0;
	}

	
	/**
	 * Writes dining, online, total and then shopId, each behind its key. The Parcel constructor
	 * accepts any order, because it switches on the key and stops only at -1.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(49603);
		parcel.writeInt(this.totalDiningOrderCount);
		parcel.writeInt(57949);
		parcel.writeInt(this.totalOnlineOrderCount);
		parcel.writeInt(48907);
		parcel.writeInt(this.totalOrderCount);
		parcel.writeInt(31070);
		parcel.writeInt(this.shopId);

		// Closes the member list. Without it the constructor would keep reading ints past the end
		// of this object.
		parcel.writeInt(-1);
	}
	
	    
	public OQWQueueStatisticsDetail() {

	}

	private OQWQueueStatisticsDetail(Parcel in) {
		while (true) {
			// Every key written by writeToParcel has a case here. Adding a field means adding it
			// in both places, or the value is misread as a key.
			int memberKey = in.readInt();
			if (memberKey == -1) {
				break;
			}
			
			switch (memberKey) {
					
				case 49603:
					this.totalDiningOrderCount = in.readInt();
					break;
				case 57949:
					this.totalOnlineOrderCount = in.readInt();
					break;
				case 48907:
					this.totalOrderCount = in.readInt();
					break;
				case 31070:
                    this.shopId = in.readInt();
                    break;
			}
		}
	}

    public static DPObject[] toDPObjectArray(OQWQueueStatisticsDetail[] array) {
        // Null or empty input yields null. Otherwise the result has the same length, with null
        // slots where the input had nulls.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] converted = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                converted[i] = array[i].toDPObject();
            } else {
                converted[i] = null;
            }
        }
        return converted;
    }
	
	public DPObject toDPObject() {
		DPObject.Editor editor = new DPObject("OQWQueueStatisticsDetail").edit();

        // DPObject keys are the capitalised forms, e.g. "TotalOrderCount", not the JSON name
        // "totalOrderCount".
        editor.putInt("TotalDiningOrderCount", this.totalDiningOrderCount);
        editor.putInt("TotalOnlineOrderCount", this.totalOnlineOrderCount);
        editor.putInt("TotalOrderCount", this.totalOrderCount);
        editor.putInt("ShopId", this.shopId);


        return editor.generate();
	}
	

    public String toJson() {
        return new Gson().toJson(this);
    }
}
