/*
 * Groups table-number broadcast data: a status int, an OQWTableNoVoiceDetail array and one
 * OQWCallNoInstructDetail. Each path hands the nested values to those classes. decode uses their
 * DECODERs. The Parcel code uses typed-array calls for the array and
 * writeParcelable/readParcelable for the single object. toDPObject calls their conversion methods.
 * Parcel data is tag/value pairs ended by -1.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 叫号语音播报内容
 */
public class OQWCallNoVoiceContent implements Parcelable, Decoding {

	public static final DecodingFactory<OQWCallNoVoiceContent> DECODER = new DecodingFactory<OQWCallNoVoiceContent>() {

		@Override
		public OQWCallNoVoiceContent[] createArray(int size) {
			return new OQWCallNoVoiceContent[size];
		}

		@Override
		public OQWCallNoVoiceContent createInstance(int type) {
			if (type == 1111) {
				return new OQWCallNoVoiceContent();
			} else {
				return null;
			}
		}

	};

	public static final Parcelable.Creator<OQWCallNoVoiceContent> CREATOR = new Parcelable.Creator<OQWCallNoVoiceContent>() {

		@Override
		public OQWCallNoVoiceContent createFromParcel(Parcel in) {
			return new OQWCallNoVoiceContent(in);
		}

		@Override
		public OQWCallNoVoiceContent[] newArray(int size) {
			return new OQWCallNoVoiceContent[size];
		}

	};

	@SerializedName("tableNoVoiceStatus")
	public int tableNoVoiceStatus;

	/**
	 * 桌号播报设置
	 */
	@SerializedName("tableNoVoice")
	public OQWTableNoVoiceDetail[] tableNoVoice;

	/**
	 * 自定义播报
	 */
	@SerializedName("callNoInstruct")
	public OQWCallNoInstructDetail callNoInstruct;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int m = decoder.readMemberHash16();
			if (m <= 0) {
				break;
			}
			switch (m) {
			case 42522:
				// readObject passes the nested member to OQWCallNoInstructDetail's decoder, whose
				// createInstance checks the type code.
				this.callNoInstruct = decoder.readObject(OQWCallNoInstructDetail.DECODER);
				break;
			case 46789:
				this.tableNoVoiceStatus = decoder.readInt();
				break;
			case 7719:
				this.tableNoVoice = decoder.readArray(OQWTableNoVoiceDetail.DECODER);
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
		out.writeInt(46789);
		out.writeInt(this.tableNoVoiceStatus);

		out.writeInt(7719);
		// writeTypedArray writes -1 for a null array, which createTypedArray on the read side
		// turns back into null.
		out.writeTypedArray(this.tableNoVoice, flags);

		out.writeInt(42522);
		// writeParcelable stores the class name before the object's fields; the reader's class
		// loader must resolve that name.
		out.writeParcelable(this.callNoInstruct, flags);

		out.writeInt(-1);
	}

	private OQWCallNoVoiceContent(Parcel in) {
		while (true) {
			int m = in.readInt();
			if (m == -1) {
				break;
			}

			switch (m) {
			case 46789:
				this.tableNoVoiceStatus = in.readInt();
				break;
			case 42522:
				// The loader built for OQWCallNoInstructDetail.class resolves the class name
				// stored by writeParcelable.
				this.callNoInstruct = in.readParcelable(new SingleClassLoader(OQWCallNoInstructDetail.class));
				break;
			case 7719:
				this.tableNoVoice = in.createTypedArray(OQWTableNoVoiceDetail.CREATOR);
				break;
			default:
			}
		}
	}

	public OQWCallNoVoiceContent() {
	}

	public static DPObject[] toDPObjectArray(OQWCallNoVoiceContent[] array) {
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
		// A null callNoInstruct is put as null; tableNoVoice goes through
		// OQWTableNoVoiceDetail.toDPObjectArray and its result is put unchanged.
		return new DPObject("OQWCallNoVoiceContent").edit().putInt("TableNoVoiceStatus", this.tableNoVoiceStatus).putArray("TableNoVoice", OQWTableNoVoiceDetail.toDPObjectArray(this.tableNoVoice)).putObject("CallNoInstruct", this.callNoInstruct == null ? null : this.callNoInstruct.toDPObject()).generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
