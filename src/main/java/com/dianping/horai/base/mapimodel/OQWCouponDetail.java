/*
 * Carries one coupon's display name, unit, money amounts, begin and end times, name and id. It
 * converts them between an archive stream, an Android Parcel, a DPObject and JSON. Here the Parcel
 * reading is done inline in CREATOR, which builds an empty instance and fills its fields by tag,
 * rather than in a private constructor. writeToParcel and both readers share one set of integer
 * tags, so a tag or value type changed in one place must change in all three.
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

public class OQWCouponDetail implements Decoding, Parcelable {

	public static final DecodingFactory<OQWCouponDetail> DECODER = new DecodingFactory<OQWCouponDetail>() {
		@Override
		public OQWCouponDetail[] createArray(int size) {
			return new OQWCouponDetail[size];
		}

		@Override
		public OQWCouponDetail createInstance(int type) {
			// Only this type code produces an instance; any other code yields null.
			if (type == 21149) {
				return new OQWCouponDetail();
			} else {
				return null;
			}
		}
	};
	public static final Creator<OQWCouponDetail> CREATOR = new Creator<OQWCouponDetail>() {

		@Override
		public OQWCouponDetail createFromParcel(Parcel source) {
			// The public no-arg constructor gives an instance whose fields the loop below assigns
			// directly, so fields whose tags never appear keep their defaults.
			OQWCouponDetail couponDetail = new OQWCouponDetail();
			while (true) {
				// Tags are read until -1. Each branch must read the same value type that
				// writeToParcel wrote for that tag, or all later reads are misaligned.
				int m = source.readInt();
				if (m == -1) {
					break;
				}
				switch (m) {
					case 17878:
						couponDetail.couponShowName = source.readString();
						break;
					case 34980:
						couponDetail.unitName = source.readString();
						break;
					case 58935:
						couponDetail.couponMoney = source.readString();
						break;
					case 23030:
						couponDetail.minConsumeMoney = source.readString();
						break;
					case 51835:
						// Both times are longs, so they use readLong here to match the writeLong
						// calls in writeToParcel.
						couponDetail.endTime = source.readLong();
						break;
					case 795:
						couponDetail.beginTime = source.readLong();
						break;
					case 26498:
						couponDetail.couponName = source.readString();
						break;
					case 34316:
						couponDetail.couponId = source.readString();
						break;
				}
			}
			return couponDetail;
		}

		@Override
		public OQWCouponDetail[] newArray(int size) {
			return new OQWCouponDetail[size];
		}
	};
	/**
	 * <p/>
	 * string:couponShowName
	 */
	@SerializedName("couponShowName")
	public String couponShowName;
	/**
	 * <p/>
	 * string:unitName
	 */
	@SerializedName("unitName")
	public String unitName;
	/**
	 * <p/>
	 * string:couponMoney
	 */
	@SerializedName("couponMoney")
	public String couponMoney;
	/**
	 * <p/>
	 * string:minConsumeMoney
	 */
	@SerializedName("minConsumeMoney")
	public String minConsumeMoney;
	/**
	 * <p/>
	 * long:endTime
	 */
	@SerializedName("endTime")
	public long endTime;
	/**
	 * <p/>
	 * long:beginTime
	 */
	@SerializedName("beginTime")
	public long beginTime;
	/**
	 * <p/>
	 * string:couponName
	 */
	@SerializedName("couponName")
	public String couponName;
	/**
	 * <p/>
	 * string:couponId
	 */
	@SerializedName("couponId")
	public String couponId;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All eight fields are written as tag, value pairs in a fixed order, then -1 as the end
		// marker the CREATOR loop waits for.
		dest.writeInt(17878);
		dest.writeString(couponShowName);
		dest.writeInt(34980);
		dest.writeString(unitName);
		dest.writeInt(58935);
		dest.writeString(couponMoney);
		dest.writeInt(23030);
		dest.writeString(minConsumeMoney);
		dest.writeInt(51835);
		dest.writeLong(endTime);
		dest.writeInt(795);
		dest.writeLong(beginTime);
		dest.writeInt(26498);
		dest.writeString(couponName);
		dest.writeInt(34316);
		dest.writeString(couponId);
		dest.writeInt(-1);
	}

	@Override
	public void decode(Unarchiver in) throws ArchiveException {
		int hash;
		// Members are read until a tag of zero or less. Each of the eight tags fills one field,
		// and the order in the stream does not matter.
		while ((hash = in.readMemberHash16()) > 0) {
			switch (hash) {
				case 17878:
					couponShowName = in.readString();
					break;
				case 34980:
					unitName = in.readString();
					break;
				case 58935:
					couponMoney = in.readString();
					break;
				case 23030:
					minConsumeMoney = in.readString();
					break;
				case 51835:
					endTime = in.readLong();
					break;
				case 795:
					beginTime = in.readLong();
					break;
				case 26498:
					couponName = in.readString();
					break;
				case 34316:
					couponId = in.readString();
					break;
				default:
					// Values under unknown tags are skipped so the next tag is read from the right
					// position.
					in.skipAnyObject();
					break;
			}

		}

	}

	// 将字段序列化成DPObject对象
	public DPObject toDPObject() {
		// The DPObject keys are exactly the field names, lowercase first letter included, so
		// lookups must use names such as "couponId".
		DPObject.Editor builder = new DPObject("OQWCouponDetail").edit()
				.putString("couponShowName", couponShowName)
				.putString("unitName", unitName)
				.putString("couponMoney", couponMoney)
				.putString("minConsumeMoney", minConsumeMoney)
				.putLong("endTime", endTime)
				.putLong("beginTime", beginTime)
				.putString("couponName", couponName)
				.putString("couponId", couponId);
		return builder.generate();
	}

	public static DPObject[] toDPObjectArray(OQWCouponDetail[] array) {
		// A null or empty array yields null rather than an empty result. A null element becomes a
		// null entry at the same index.
		if (array == null || array.length == 0) {
			return null;
		}

		DPObject[] rv = new DPObject[array.length];
		for (int i = 0, len = array.length; i < len; i++) {
			rv[i] = array[i] != null ? array[i].toDPObject() : null;
		}
		return rv;
	}

	public String toJson() {
		// Gson writes all eight fields under their @SerializedName keys.
		return new Gson().toJson(this);
	}
}
