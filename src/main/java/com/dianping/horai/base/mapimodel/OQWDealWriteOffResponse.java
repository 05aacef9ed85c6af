/*
 * Holds the outcome of a deal write-off: the statusCode and errorDescription inherited from
 * OQWResponse, plus a write-off time, deal name, success flag and two order identifiers. It
 * converts them between an archive stream, an Android Parcel, a DPObject and JSON. Parcel reading
 * happens inline in CREATOR, matching tags against those emitted by writeToParcel. The success
 * flag is a boolean in the archive and DPObject forms but an int in the Parcel.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWDealWriteOffResponse extends OQWResponse {
	public static final DecodingFactory<OQWDealWriteOffResponse> DECODER = new DecodingFactory<OQWDealWriteOffResponse>() {
		@Override
		public OQWDealWriteOffResponse[] createArray(int size) {
			return new OQWDealWriteOffResponse[size];
		}

		@Override
		public OQWDealWriteOffResponse createInstance(int type) {
			// This type code is the only one for which the factory creates an instance; other
			// codes return null.
			if (type == 35698) {
				return new OQWDealWriteOffResponse();
			} else {
				return null;
			}
		}
	};
	public static final Creator<OQWDealWriteOffResponse> CREATOR = new Creator<OQWDealWriteOffResponse>() {

		@Override
		public OQWDealWriteOffResponse createFromParcel(Parcel source) {
			// The empty instance is filled field by field from the tags that follow, including the
			// inherited statusCode and errorDescription.
			OQWDealWriteOffResponse dealWriteOffResponse = new OQWDealWriteOffResponse();
			while (true) {
				// The loop ends at the -1 marker written last by writeToParcel.
				int m = source.readInt();
				if (m == -1) {
					break;
				}
				switch (m) {
					case 141:
						dealWriteOffResponse.statusCode = source.readInt();
						break;
					case 45472:
						dealWriteOffResponse.errorDescription = source.readString();
						break;
					case 57022:
						dealWriteOffResponse.writeOffTime = source.readLong();
						break;
					case 52080:
						dealWriteOffResponse.dealName = source.readString();
						break;
					case 80:
						// The flag travels as an int, and only 1 reads as true. For example, 1
						// gives true, while 0 or any other value gives false.
						dealWriteOffResponse.result = source.readInt() == 1;
						break;
					case 22652:
						dealWriteOffResponse.dealOrderId = source.readString();
						break;
					case 2592:
						dealWriteOffResponse.orderViewId = source.readString();
						break;
				}
			}
			return dealWriteOffResponse;
		}

		@Override
		public OQWDealWriteOffResponse[] newArray(int size) {
			return new OQWDealWriteOffResponse[size];
		}
	};
	/**
	 * <p/>
	 * long:writeOffTime
	 */
	@SerializedName("writeOffTime")
	public long writeOffTime;
	/**
	 * <p/>
	 * string:dealName
	 */
	@SerializedName("dealName")
	public String dealName;
	/**
	 * <p/>
	 * boolean:result
	 */
	@SerializedName("result")
	public boolean result;
	/**
	 * <p/>
	 * string:dealOrderId
	 */
	@SerializedName("dealOrderId")
	public String dealOrderId;
	/**
	 * <p/>
	 * string:orderViewId
	 */
	@SerializedName("orderViewId")
	public String orderViewId;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The inherited fields are written first, then the five declared ones, each behind its
		// tag. The record ends with -1.
		dest.writeInt(141);
		dest.writeInt(statusCode);
		dest.writeInt(45472);
		dest.writeString(errorDescription);
		dest.writeInt(57022);
		dest.writeLong(writeOffTime);
		dest.writeInt(52080);
		dest.writeString(dealName);
		dest.writeInt(80);
		// A true result is written as 1 and a false one as 0, matching the == 1 test in CREATOR.
		dest.writeInt(result ? 1 : 0);
		dest.writeInt(22652);
		dest.writeString(dealOrderId);
		dest.writeInt(2592);
		dest.writeString(orderViewId);
		dest.writeInt(-1);
	}

	@Override
	public void decode(Unarchiver in) throws ArchiveException {
		int hash;
		// Members are read until a tag of zero or less. The first two branches fill the fields
		// inherited from OQWResponse.
		while ((hash = in.readMemberHash16()) > 0) {
			switch (hash) {
				case 141:
					statusCode = in.readInt();
					break;
				case 45472:
					errorDescription = in.readString();
					break;
				case 57022:
					writeOffTime = in.readLong();
					break;
				case 52080:
					dealName = in.readString();
					break;
				case 80:
					// In the archive stream the flag is read directly with readBoolean, unlike the
					// int form used in the Parcel.
					result = in.readBoolean();
					break;
				case 22652:
					dealOrderId = in.readString();
					break;
				case 2592:
					orderViewId = in.readString();
					break;
				default:
					// Skipping an unknown member's value keeps decoding aligned on the next tag.
					in.skipAnyObject();
					break;
			}

		}

	}

	// 将字段序列化成DPObject对象
	@Override
	public DPObject toDPObject() {
		// The two inherited fields are stored under capitalized keys and the five declared fields
		// under their exact lowercase names.
		DPObject.Editor builder = new DPObject("OQWDealWriteOffResponse").edit()
				.putInt("StatusCode", statusCode)
				.putString("ErrorDescription", errorDescription)
				.putLong("writeOffTime", writeOffTime)
				.putString("dealName", dealName)
				.putBoolean("result", result)
				.putString("dealOrderId", dealOrderId)
				.putString("orderViewId", orderViewId);
		return builder.generate();
	}

	public static DPObject[] toDPObjectArray(OQWDealWriteOffResponse[] array) {
		// A null or empty input returns null. Null elements are preserved as null entries.
		if (array == null || array.length == 0) {
			return null;
		}

		DPObject[] rv = new DPObject[array.length];
		for (int i = 0, len = array.length; i < len; i++) {
			rv[i] = array[i] != null ? array[i].toDPObject() : null;
		}
		return rv;
	}

	@Override
	public String toJson() {
		// Gson writes the declared fields and the ones inherited from OQWResponse under their
		// serialized names.
		return new Gson().toJson(this);
	}
}
