/*
 * Top-level response for call-number voice settings: the inherited statusCode and errorDescription
 * plus one OQWCallNoVoiceDetail as content. Decoding starts here and descends through the nested
 * DECODERs to the detail, its items and their content. The Parcel and DPObject paths descend the
 * same way. Its own decode and Parcel code handle the inherited fields next to content, using the
 * same tags in both directions.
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

/**
 * 叫号语音播报
 */
public class OQWCallNoVoiceResponse extends OQWResponse {

	public static final DecodingFactory<OQWCallNoVoiceResponse> DECODER = new DecodingFactory<OQWCallNoVoiceResponse>() {

		@Override
		public OQWCallNoVoiceResponse[] createArray(int size) {
			return new OQWCallNoVoiceResponse[size];
		}

		@Override
		public OQWCallNoVoiceResponse createInstance(int type) {
			// Only this type code yields an instance; any other code returns null.
			if (type == 56975) {
				return new OQWCallNoVoiceResponse();
			} else {
				return null;
			}
		}

	};

	public static final Parcelable.Creator<OQWCallNoVoiceResponse> CREATOR = new Parcelable.Creator<OQWCallNoVoiceResponse>() {

		@Override
		public OQWCallNoVoiceResponse createFromParcel(Parcel in) {
			return new OQWCallNoVoiceResponse(in);
		}

		@Override
		public OQWCallNoVoiceResponse[] newArray(int size) {
			return new OQWCallNoVoiceResponse[size];
		}

	};

	@SerializedName("content")
	public OQWCallNoVoiceDetail content;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int m = decoder.readMemberHash16();
			// A key of zero or less ends the members; unknown keys are skipped so later keys still
			// line up.
			if (m <= 0) {
				break;
			}
			switch (m) {
			case 141:
				// statusCode and errorDescription are declared in OQWResponse but are filled here.
				this.statusCode = decoder.readInt();
				break;
			case 45472:
				this.errorDescription = decoder.readString();
				break;
			case 22454:
				this.content = decoder.readObject(OQWCallNoVoiceDetail.DECODER);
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
		out.writeInt(141);
		out.writeInt(this.statusCode);

		out.writeInt(45472);
		out.writeString(this.errorDescription);

		out.writeInt(22454);
		// writeParcelable stores the class name, and a null content is written as a null marker.
		out.writeParcelable(this.content, flags);

		out.writeInt(-1);
	}

	private OQWCallNoVoiceResponse(Parcel in) {
		while (true) {
			int m = in.readInt();
			if (m == -1) {
				break;
			}

			switch (m) {
			case 45472:
				this.errorDescription = in.readString();
				break;
			case 22454:
				// The loader built for OQWCallNoVoiceDetail.class resolves the class name stored
				// by writeParcelable.
				this.content = in.readParcelable(new SingleClassLoader(OQWCallNoVoiceDetail.class));
				break;
			case 141:
				this.statusCode = in.readInt();
				break;
			default:
			}
		}
	}

	public OQWCallNoVoiceResponse() {
	}

	public static DPObject[] toDPObjectArray(OQWCallNoVoiceResponse[] array) {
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

	@Override
	public DPObject toDPObject() {
		// A null content is put as null; otherwise the whole nested tree is converted through the
		// nested toDPObject calls.
		return new DPObject("OQWCallNoVoiceResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("Content", this.content == null ? null : this.content.toDPObject()).generate();
	}

	@Override
	public String toJson() {
		// Gson includes fields declared in superclasses, so the JSON also carries statusCode and
		// errorDescription.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
