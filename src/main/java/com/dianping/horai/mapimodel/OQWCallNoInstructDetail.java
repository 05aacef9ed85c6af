/*
 * Carries a status and a custom broadcast URL. It is filled by archive decoding or from a Parcel,
 * and exported as a DPObject or as Gson JSON. The Parcel form is tag/value pairs closed by -1, so
 * writeToParcel and the private constructor must agree on each tag and its value type.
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
 * 自定义播报
 */
public class OQWCallNoInstructDetail implements Parcelable, Decoding {

	public static final DecodingFactory<OQWCallNoInstructDetail> DECODER = new DecodingFactory<OQWCallNoInstructDetail>() {

		@Override
		public OQWCallNoInstructDetail[] createArray(int size) {
			return new OQWCallNoInstructDetail[size];
		}

		@Override
		public OQWCallNoInstructDetail createInstance(int type) {
			// Only this type code yields an instance; any other code returns null.
			if (type == 24679) {
				return new OQWCallNoInstructDetail();
			} else {
				return null;
			}
		}

	};

	public static final Parcelable.Creator<OQWCallNoInstructDetail> CREATOR = new Parcelable.Creator<OQWCallNoInstructDetail>() {

		@Override
		public OQWCallNoInstructDetail createFromParcel(Parcel in) {
			return new OQWCallNoInstructDetail(in);
		}

		@Override
		public OQWCallNoInstructDetail[] newArray(int size) {
			return new OQWCallNoInstructDetail[size];
		}

	};

	@SerializedName("status")
	public int status;

	/**
	 * 自定义播报链接
	 */
	@SerializedName("url")
	public String url;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int m = decoder.readMemberHash16();
			// A key of zero or less ends the members; unknown keys are skipped with skipAnyObject
			// so the stream stays aligned.
			if (m <= 0) {
				break;
			}
			switch (m) {
			case 10272:
				this.status = decoder.readInt();
				break;
			case 19790:
				this.url = decoder.readString();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(10272);
		out.writeInt(this.status);

		out.writeInt(19790);
		// writeString accepts a null url and readString gives null back, so an unset url survives
		// the round trip.
		out.writeString(this.url);

		out.writeInt(-1);
	}

	private OQWCallNoInstructDetail(Parcel in) {
		while (true) {
			int m = in.readInt();
			// -1 is the terminator written last by writeToParcel.
			if (m == -1) {
				break;
			}

			// Tags are matched in any order; url is checked first here even though writeToParcel
			// writes status first.
			switch (m) {
			case 19790:
				this.url = in.readString();
				break;
			case 10272:
				this.status = in.readInt();
				break;
			default:
			}
		}
	}

	public OQWCallNoInstructDetail() {
	}

	public static DPObject[] toDPObjectArray(OQWCallNoInstructDetail[] array) {
		DPObject[] dpArray = null;
		// Null or empty input gives null; null elements stay null at the same index.
		if (array != null && array.length > 0) {
			dpArray = new DPObject[array.length];
			for (int i = 0, n = array.length; i < n; i++) {
				if (array[i] != null) {
					dpArray[i] = array[i].toDPObject();
				} else {
					dpArray[i] = null;
				}
			}
		}

		return dpArray;
	}

	public DPObject toDPObject() {
		// Keys are capitalised ("Status", "Url"), unlike the Gson names used by toJson.
		return new DPObject("OQWCallNoInstructDetail").edit().putInt("Status", this.status).putString("Url", this.url).generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
