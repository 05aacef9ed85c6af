/*
 * Carries the two fields shared by the response models, a status code and an error description,
 * and converts them between an Unarchiver stream, a Parcel, a DPObject and JSON. Subclasses such
 * as OQWQueueVersionResponse reuse the fields and the numbers 141 and 45472, but they override
 * decode, writeToParcel, toDPObject and toJson with their own copies. The Parcel form is a run of
 * int tags, each followed by its value, ended by -1.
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

public class OQWResponse implements Parcelable, Decoding {
	public static final DecodingFactory<OQWResponse> DECODER = new DecodingFactory<OQWResponse>() {
		public OQWResponse[] createArray(int size) {
			return new OQWResponse[size];
		}

		public OQWResponse createInstance(int token) {
			// Only token 46773 makes an OQWResponse; each subclass has its own DECODER that checks
			// a different token.
			if (token == 46773) {
				return new OQWResponse();
			}
			return null;
		}
	};
	public static final Parcelable.Creator<OQWResponse> CREATOR = new Parcelable.Creator<OQWResponse>() {
		public OQWResponse createFromParcel(Parcel in) {
			return new OQWResponse(in);
		}

		public OQWResponse[] newArray(int size) {
			return new OQWResponse[size];
		}
	};
	/**
	 * Stays 0 when neither decode nor the Parcel constructor finds tag 141.
	 */
	@SerializedName("statusCode")
	public int statusCode;
	@SerializedName("errorDescription")
	public String errorDescription;

	public void decode(Unarchiver in)
			throws ArchiveException {
		int _mb;

		// The loop ends at a hash of zero or less, and unmapped members go to skipAnyObject.
		while ((_mb = in.readMemberHash16()) > 0) {
			switch (_mb) {
			case 141:
				statusCode = in.readInt();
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
		out.writeInt(141);
		out.writeInt(statusCode);
		out.writeInt(45472);
		out.writeString(errorDescription);
		// -1 ends the tag run, and the Parcel constructor returns when it reads it.
		out.writeInt(-1);
	}

	public int describeContents() {
		return 0;
	}

	public OQWResponse() {
	}

	private OQWResponse(Parcel in) {
		while (true) {
			int i = in.readInt();
			switch (i) {
			case -1:
				return;
			case 141:
				statusCode = in.readInt();
				break;
			case 45472:
				// No break is needed on the last case: control leaves the switch and the loop
				// reads the next tag.
				errorDescription = in.readString();
			}
		}
	}

	public static DPObject[] toDPObjectArray(OQWResponse[] array) {
		// Returns null for a null or empty array; otherwise it returns one DPObject per slot,
		// keeping nulls in place.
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
		// The keys StatusCode and ErrorDescription are the same ones the subclasses' toDPObject
		// methods write.
		return new DPObject("OQWResponse").edit()
				.putInt("StatusCode", statusCode)
				.putString("ErrorDescription", errorDescription).generate();
	}
	public String toJson(){
		// A new Gson is built on each call, and it writes statusCode and errorDescription under
		// their @SerializedName names.
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
		
	}
}
