/*
 * Describes one voice packet: status, id, name and an OQWCallNoVoiceContent holding its broadcast
 * content. The nested content is read through OQWCallNoVoiceContent's DECODER, parceled with
 * writeParcelable and read back with a loader for that class, and exported through its toDPObject.
 * Changes to the nested class therefore reach this one through those calls. Parcel data is
 * tag/value pairs ended by -1.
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
 * 语音包
 */
public class OQWCallNoVoiceItem implements Parcelable, Decoding {

	public static final DecodingFactory<OQWCallNoVoiceItem> DECODER = new DecodingFactory<OQWCallNoVoiceItem>() {

		@Override
		public OQWCallNoVoiceItem[] createArray(int size) {
			return new OQWCallNoVoiceItem[size];
		}

		@Override
		public OQWCallNoVoiceItem createInstance(int type) {
			// Only this type code yields an instance; any other code returns null.
			if (type == 65226) {
				return new OQWCallNoVoiceItem();
			} else {
				return null;
			}
		}

	};

	public static final Parcelable.Creator<OQWCallNoVoiceItem> CREATOR = new Parcelable.Creator<OQWCallNoVoiceItem>() {

		@Override
		public OQWCallNoVoiceItem createFromParcel(Parcel in) {
			return new OQWCallNoVoiceItem(in);
		}

		@Override
		public OQWCallNoVoiceItem[] newArray(int size) {
			return new OQWCallNoVoiceItem[size];
		}

	};

	@SerializedName("status")
	public int status;

	/**
	 * 播报内容
	 */
	@SerializedName("voicePacketContent")
	public OQWCallNoVoiceContent voicePacketContent;

	@SerializedName("voicePacketName")
	public String voicePacketName;

	@SerializedName("voicePacketId")
	public int voicePacketId;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int m = decoder.readMemberHash16();
			if (m <= 0) {
				// A key of zero or less ends the members; unknown keys are skipped with
				// skipAnyObject so later keys still line up.
				break;
			}
			switch (m) {
			case 20971:
				// The nested content is decoded by OQWCallNoVoiceContent's own decode, which in
				// turn reads its table and instruct members.
				this.voicePacketContent = decoder.readObject(OQWCallNoVoiceContent.DECODER);
				break;
			case 10272:
				this.status = decoder.readInt();
				break;
			case 65401:
				this.voicePacketName = decoder.readString();
				break;
			case 55593:
				this.voicePacketId = decoder.readInt();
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

		out.writeInt(20971);
		// A null voicePacketContent is written as a null marker, which readParcelable turns back
		// into null.
		out.writeParcelable(this.voicePacketContent, flags);

		out.writeInt(65401);
		out.writeString(this.voicePacketName);

		out.writeInt(55593);
		out.writeInt(this.voicePacketId);

		out.writeInt(-1);
	}

	private OQWCallNoVoiceItem(Parcel in) {
		while (true) {
			int m = in.readInt();
			if (m == -1) {
				break;
			}

			switch (m) {
			// Tags are matched in any order; the order here differs from writeToParcel without
			// effect.
			case 20971:
				// The loader built for OQWCallNoVoiceContent.class resolves the class name written
				// by writeParcelable.
				this.voicePacketContent = in.readParcelable(new SingleClassLoader(OQWCallNoVoiceContent.class));
				break;
			case 65401:
				this.voicePacketName = in.readString();
				break;
			case 10272:
				this.status = in.readInt();
				break;
			case 55593:
				this.voicePacketId = in.readInt();
				break;
			default:
			}
		}
	}

	public OQWCallNoVoiceItem() {
	}

	public static DPObject[] toDPObjectArray(OQWCallNoVoiceItem[] array) {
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
		// A null voicePacketContent is put as null instead of calling toDPObject on it.
		return new DPObject("OQWCallNoVoiceItem").edit().putInt("Status", this.status).putObject("VoicePacketContent", this.voicePacketContent == null ? null : this.voicePacketContent.toDPObject()).putString("VoicePacketName", this.voicePacketName).putInt("VoicePacketId", this.voicePacketId).generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
