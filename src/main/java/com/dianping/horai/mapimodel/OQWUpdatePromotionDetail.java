/*
 * Holds one promotion id and moves it between the archive's binary stream, an Android Parcel, a
 * DPObject and JSON. DECODER creates an empty instance for its one class token, and decode then
 * fills it from tagged members. writeToParcel and the private Parcel constructor mirror each
 * other: each value follows its tag, and -1 closes the record.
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

public class OQWUpdatePromotionDetail implements Parcelable, Decoding {
	@SerializedName("promotionId")
	public int promotionId;
	public static final DecodingFactory<OQWUpdatePromotionDetail> DECODER = new DecodingFactory<OQWUpdatePromotionDetail>() {
		@Override
		public OQWUpdatePromotionDetail[] createArray(int size) {
			return new OQWUpdatePromotionDetail[size];
		}

		@Override
		public OQWUpdatePromotionDetail createInstance(int token) {
			// Any other token yields null, so this factory builds an instance only for this one
			// class token.
			if (token == 15407) {
				return new OQWUpdatePromotionDetail();
			}
			return null;
		}
	};

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int token = decoder.readMemberHash16();
			// A non-positive hash ends the member list. Unknown positive hashes fall to the
			// default branch and are skipped, so extra members in the stream do not stop decoding.
			if (token <= 0) {
				return;
			}
			switch (token) {
			case 0x8084:
				promotionId = decoder.readInt();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Each value is preceded by the same tag the Parcel constructor switches on, so the reader
		// pairs them by tag rather than by position.
		out.writeInt(0x8084);
		out.writeInt(promotionId);
		// -1 marks the end of the fields
		out.writeInt(-1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OQWUpdatePromotionDetail> CREATOR = new Parcelable.Creator<OQWUpdatePromotionDetail>() {
		@Override
		public OQWUpdatePromotionDetail createFromParcel(Parcel source) {
			return new OQWUpdatePromotionDetail(source);
		}

		@Override
		public OQWUpdatePromotionDetail[] newArray(int size) {
			return new OQWUpdatePromotionDetail[size];
		}
	};

	public OQWUpdatePromotionDetail() {
	}

	private OQWUpdatePromotionDetail(Parcel in) {
		while (true) {
			int token = in.readInt();
			switch (token) {
			case -1:
				return;
			case 0x8084:
				promotionId = in.readInt();
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(OQWUpdatePromotionDetail[] array) {
		DPObject[] dpos = null;
		// A null or zero-length input gives null rather than an empty array. Otherwise the result
		// has the same length, and null entries stay null at their index.
		if (array != null && array.length > 0) {
			dpos = new DPObject[array.length];
			int i = 0;
			for (int length = array.length; i < length; i++) {
				if (array[i] != null) {
					dpos[i] = array[i].toDPObject();
				} else {
					dpos[i] = null;
				}
			}
		}
		return dpos;
	}

	public DPObject toDPObject() {
		// The DPObject key is the capitalized PromotionId, while toJson uses the lowercase name
		// from @SerializedName.
		return new DPObject("OQWUpdatePromotionDetail")
				.edit()
				.putInt("PromotionId", promotionId)
				.generate();
	}

	public String toJson(){
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}

}
