/*
 * Holds a single boolean flag and converts it between the archive stream, an Android Parcel, a
 * DPObject and JSON. DECODER creates an instance for one class token, and decode reads the flag by
 * member hash, skipping anything else. On a Parcel the flag travels as a tagged int with -1 as
 * terminator, and the private constructor turns it back into a boolean.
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

public class OQWValidateCodeMsg implements Parcelable, Decoding {
	@SerializedName("firstOpen")
	public boolean firstOpen;
	public static final DecodingFactory<OQWValidateCodeMsg> DECODER = new DecodingFactory<OQWValidateCodeMsg>() {
		@Override
		public OQWValidateCodeMsg[] createArray(int size) {
			return new OQWValidateCodeMsg[size];
		}

		@Override
		public OQWValidateCodeMsg createInstance(int token) {
			// Any token other than this one returns null.
			if (token == 40574) {
				return new OQWValidateCodeMsg();
			}
			return null;
		}
	};

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int token = decoder.readMemberHash16();
			// The loop ends at the first non-positive hash; unknown members are skipped.
			if (token <= 0) {
				return;
			}
			switch (token) {
			case 0x92f1:
				firstOpen = decoder.readBoolean();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(0x92f1);
		// The flag is encoded as an int, 1 for true and 0 for false.
		out.writeInt(firstOpen ? 1 : 0);
		// -1 marks the end of the fields
		out.writeInt(-1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OQWValidateCodeMsg> CREATOR = new Parcelable.Creator<OQWValidateCodeMsg>() {
		@Override
		public OQWValidateCodeMsg createFromParcel(Parcel source) {
			return new OQWValidateCodeMsg(source);
		}

		@Override
		public OQWValidateCodeMsg[] newArray(int size) {
			return new OQWValidateCodeMsg[size];
		}
	};

	public OQWValidateCodeMsg() {
	}

	private OQWValidateCodeMsg(Parcel in) {
		while (true) {
			int token = in.readInt();
			switch (token) {
			case -1:
				return;
			case 0x92f1:
				// Only 1 maps to true; any other int reads as false.
				firstOpen = in.readInt()==1;
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(OQWValidateCodeMsg[] array) {
		DPObject[] dpos = null;
		// A null or empty array gives null. Otherwise each non-null element is converted and null
		// slots stay null.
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
		// Unlike the other models, the key here keeps the lowercase name firstOpen, identical to
		// the JSON name.
		return new DPObject("OQWValidateCodeMsg")
				.edit()
				.putBoolean("firstOpen", firstOpen)
				.generate();
	}

	public String toJson(){
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}

}
