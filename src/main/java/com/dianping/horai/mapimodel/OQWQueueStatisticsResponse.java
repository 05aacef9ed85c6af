/*
 * Holds a response that carries a status code, an error description and a nested
 * OQWQueueStatisticsDetail, and converts it between four forms. decode fills the fields from an
 * Unarchiver stream keyed by 16-bit member hashes. The Parcel constructor and writeToParcel
 * round-trip the same fields as int tag and value pairs, ended by -1. toDPObject and toJson export
 * the current values. The status and error fields are inherited from OQWResponse, but they are
 * read and written here directly without calling the parent's methods, so their numbers 141 and
 * 45472 must stay the same in both classes.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWQueueStatisticsResponse extends OQWResponse {
	public static final DecodingFactory<OQWQueueStatisticsResponse> DECODER = new DecodingFactory<OQWQueueStatisticsResponse>() {
		public OQWQueueStatisticsResponse[] createArray(int size) {
			return new OQWQueueStatisticsResponse[size];
		}

		public OQWQueueStatisticsResponse createInstance(int token) {
			// Only token 6404 yields an instance; any other token returns null.
			if (token == 6404) {
				return new OQWQueueStatisticsResponse();
			}
			return null;
		}
	};
	public static final Parcelable.Creator<OQWQueueStatisticsResponse> CREATOR = new Parcelable.Creator<OQWQueueStatisticsResponse>() {
		public OQWQueueStatisticsResponse createFromParcel(Parcel in) {
			return new OQWQueueStatisticsResponse(in);
		}

		public OQWQueueStatisticsResponse[] newArray(int size) {
			return new OQWQueueStatisticsResponse[size];
		}
	};
	@SerializedName("content")
	public OQWQueueStatisticsDetail content;

	public void decode(Unarchiver in)
			throws ArchiveException {
		int _mb;

		// Reads member hashes until one is zero or negative, which ends the object; a member with
		// no case goes to skipAnyObject, and fields absent from the stream keep their defaults (0
		// or null).
		while ((_mb = in.readMemberHash16()) > 0) {
			switch (_mb) {
			case 141:
				statusCode = in.readInt();
				break;

			case 22454:
				content = in.readObject(OQWQueueStatisticsDetail.DECODER);
				break;

			case 45472:
				errorDescription = in.readString();
				break;

			default:
				in.skipAnyObject();
			}
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		// Each value is preceded by the int tag that the Parcel constructor switches on, and the
		// trailing -1 tells it to stop; the reader matches tags by value, so their order here does
		// not matter.
		out.writeInt(141);
		out.writeInt(statusCode);
		out.writeInt(45472);
		out.writeString(errorDescription);
		out.writeInt(22454);
		out.writeParcelable(content, flags);
		out.writeInt(-1);
	}

	public int describeContents() {
		return 0;
	}

	public OQWQueueStatisticsResponse() {
	}

	private OQWQueueStatisticsResponse(Parcel in) {
		// Reads one tag and then its value on each pass; -1 returns, and a tag with no case reads
		// no value, so writer and reader must share the same tag set.
		while (true) {
			int i = in.readInt();
			switch (i) {
			case -1:
				return;
			case 141:
				statusCode = in.readInt();
				break;
			case 22454:
				content = ((OQWQueueStatisticsDetail) in
						.readParcelable(new SingleClassLoader(
								OQWQueueStatisticsDetail.class)));
				break;
			case 45472:
				errorDescription = in.readString();
			}
		}
	}

	public static DPObject[] toDPObjectArray(
			OQWQueueStatisticsResponse[] array) {
		// A null or zero-length input gives null, not an empty array; null elements become null
		// slots, e.g. {a, null} becomes {a.toDPObject(), null}.
		if ((array == null) || (array.length <= 0)) {
			return null;
		}
		DPObject[] dpobjects = new DPObject[array.length];
		for (int i = 0, length = array.length; i < length; ++i) {
			if (array[i] != null) {
				dpobjects[i] = array[i].toDPObject();
			} else {
				dpobjects[i] = null;
			}
		}
		return dpobjects;
	}

	public DPObject toDPObject() {
		// The keys are capitalised and differ from the JSON names; a null content is stored as a
		// null object instead of calling toDPObject on it.
		return new DPObject("OQWQueueStatisticsResponse")
				.edit()
				.putInt("StatusCode", statusCode)
				.putString("ErrorDescription", errorDescription)
				.putObject(
						"Content",
						((content == null) ? null : content
								.toDPObject())).generate();
	}
	public String toJson(){
		// Gson uses the @SerializedName names, includes the inherited statusCode and
		// errorDescription, and by default skips static fields such as DECODER and CREATOR.
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}
}
