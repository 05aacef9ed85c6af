/*
 * Wraps the result of a promotion update: the inherited status code and error description, plus a
 * nested OQWUpdatePromotionDetail. decode reads the archive stream member by member and hands the
 * nested member to the detail's own DECODER. The Parcel writer and reader exchange tag-value pairs
 * ended by -1, with the detail carried as its own Parcelable. toDPObject and toJson give map and
 * JSON views of the same three fields.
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

public class OQWUpdatePromotionResponse extends OQWResponse {
	@SerializedName("content")
	public OQWUpdatePromotionDetail content;
	public static final DecodingFactory<OQWUpdatePromotionResponse> DECODER = new DecodingFactory<OQWUpdatePromotionResponse>() {
		@Override
		public OQWUpdatePromotionResponse[] createArray(int size) {
			return new OQWUpdatePromotionResponse[size];
		}

		@Override
		public OQWUpdatePromotionResponse createInstance(int token) {
			// Only this token produces a response; the factory returns null for every other token.
			if (token == 21758) {
				return new OQWUpdatePromotionResponse();
			}
			return null;
		}
	};

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int token = decoder.readMemberHash16();
			// Reading stops at the first non-positive hash, so members that arrive after that
			// point are never read.
			if (token <= 0) {
				return;
			}
			switch (token) {
			case 0x57b6:
				// The nested member is parsed by the detail's DECODER and decode, not field by
				// field here.
				content = decoder.readObject(OQWUpdatePromotionDetail.DECODER);
				break;
			case 0x8d:
				statusCode = decoder.readInt();
				break;
			case 0xb1a0:
				errorDescription = decoder.readString();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(0x8d);
		out.writeInt(statusCode);
		out.writeInt(0xb1a0);
		out.writeString(errorDescription);
		out.writeInt(0x57b6);
		// A null content goes through writeParcelable's own null handling, and readParcelable
		// returns null for it.
		out.writeParcelable(content, flags);
		// -1 marks the end of the fields
		out.writeInt(-1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OQWUpdatePromotionResponse> CREATOR = new Parcelable.Creator<OQWUpdatePromotionResponse>() {
		@Override
		public OQWUpdatePromotionResponse createFromParcel(Parcel source) {
			return new OQWUpdatePromotionResponse(source);
		}

		@Override
		public OQWUpdatePromotionResponse[] newArray(int size) {
			return new OQWUpdatePromotionResponse[size];
		}
	};

	public OQWUpdatePromotionResponse() {
	}

	private OQWUpdatePromotionResponse(Parcel in) {
		while (true) {
			int token = in.readInt();
			switch (token) {
			case -1:
				return;
			case 0x57b6:
				// SingleClassLoader is given the detail class so readParcelable can resolve it.
				// The cast relies on the writer having stored that type under this tag.
				content = (OQWUpdatePromotionDetail) in.readParcelable(new SingleClassLoader(OQWUpdatePromotionDetail.class));
				break;
			case 0x8d:
				statusCode = in.readInt();
				break;
			case 0xb1a0:
				errorDescription = in.readString();
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(OQWUpdatePromotionResponse[] array) {
		DPObject[] dpos = null;
		// Null or zero-length input returns null; otherwise each slot converts independently, and
		// a null response stays null.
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

	@Override
	public DPObject toDPObject() {
		// The content becomes a nested DPObject when present and is put as null otherwise, so a
		// missing detail is never dereferenced.
		return new DPObject("OQWUpdatePromotionResponse")
				.edit()
				.putInt("StatusCode", statusCode)
				.putString("ErrorDescription", errorDescription)
				.putObject("Content", content == null ? null : content.toDPObject())
				.generate();
	}

	@Override
	public String toJson(){
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}

}
