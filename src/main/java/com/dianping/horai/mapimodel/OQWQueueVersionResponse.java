/*
 * Wraps an OQWQueueVersionMsg in a response that also carries the status code and error
 * description inherited from OQWResponse. decode and the Parcel constructor each read all three
 * fields, handing the nested message to OQWQueueVersionMsg.DECODER or to readParcelable.
 * writeToParcel writes the same three tags and ends with -1. toDPObject and toJson export the same
 * fields, and a missing message stays null in each form.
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

public class OQWQueueVersionResponse extends OQWResponse {
	public static final DecodingFactory<OQWQueueVersionResponse> DECODER = new DecodingFactory<OQWQueueVersionResponse>() {
		public OQWQueueVersionResponse[] createArray(int size) {
			return new OQWQueueVersionResponse[size];
		}

		public OQWQueueVersionResponse createInstance(int token) {
			// Only token 30808 yields an instance; any other token gives null.
			if (token == 30808) {
				return new OQWQueueVersionResponse();
			}
			return null;
		}
	};
	public static final Parcelable.Creator<OQWQueueVersionResponse> CREATOR = new Parcelable.Creator<OQWQueueVersionResponse>() {
		public OQWQueueVersionResponse createFromParcel(Parcel in) {
			return new OQWQueueVersionResponse(in);
		}

		public OQWQueueVersionResponse[] newArray(int size) {
			return new OQWQueueVersionResponse[size];
		}
	};
	@SerializedName("versionMsg")
	public OQWQueueVersionMsg versionMsg;

	public void decode(Unarchiver in)
			throws ArchiveException {
		int _mb;

		// The inherited fields are read under hashes 141 and 45472, the same numbers
		// OQWResponse.decode uses, because this method replaces that one and does not call it.
		while ((_mb = in.readMemberHash16()) > 0) {
			switch (_mb) {
			case 141:
				statusCode = in.readInt();
				break;

			case 45472:
				errorDescription = in.readString();
				break;

			case 53619:
				// readObject is given OQWQueueVersionMsg.DECODER, which builds the nested message
				// from its own token.
				versionMsg = in
						.readObject(OQWQueueVersionMsg.DECODER);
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
		out.writeInt(53619);
		// writeParcelable stores the nested message, or a null marker when versionMsg is null, and
		// the constructor reads it back with readParcelable.
		out.writeParcelable(versionMsg, flags);
		out.writeInt(-1);
	}
	public int describeContents() {
		return 0;
	}

	public OQWQueueVersionResponse() {
	}

	private OQWQueueVersionResponse(Parcel in) {
		while (true) {
			int i = in.readInt();
			switch (i) {
			case -1:
				return;
			case 141:
				statusCode = in.readInt();
				break;
			case 45472:
				errorDescription = in.readString();
				break;
			case 53619:
				// The loader passed to readParcelable is built for OQWQueueVersionMsg, the only
				// class written under tag 53619.
				versionMsg = ((OQWQueueVersionMsg) in
						.readParcelable(new SingleClassLoader(
								OQWQueueVersionMsg.class)));
			}
		}
	}
	public static DPObject[] toDPObjectArray(
			OQWQueueVersionResponse[] array) {
		// A null or empty array gives null; otherwise there is one DPObject per slot with null
		// slots preserved.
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
		// A null versionMsg becomes a null "VersionMsg" entry, so toDPObject is never called on a
		// null reference.
		return new DPObject("OQWQueueVersionResponse")
				.edit()
				.putInt("StatusCode", statusCode)
				.putString("ErrorDescription", errorDescription)
				.putObject(
						"VersionMsg",
						((versionMsg == null) ? null : versionMsg
								.toDPObject())).generate();
	}
	public String toJson(){
		// The Gson output includes the inherited statusCode and errorDescription along with
		// versionMsg serialized as a nested object.
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}
}
