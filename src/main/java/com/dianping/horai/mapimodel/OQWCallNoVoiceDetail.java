/*
 * Holds a voice packet limit and an array of OQWCallNoVoiceItem packets, moving them between
 * archive, Parcel, DPObject and Gson JSON. Each array element is handled by OQWCallNoVoiceItem:
 * its DECODER when decoding, its CREATOR when unparceling, and its toDPObjectArray when exporting.
 * The limit is only stored and carried; nothing here compares it with the array length.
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
 * 语音播报
 */
public class OQWCallNoVoiceDetail implements Parcelable, Decoding {

	public static final DecodingFactory<OQWCallNoVoiceDetail> DECODER = new DecodingFactory<OQWCallNoVoiceDetail>() {

		@Override
		public OQWCallNoVoiceDetail[] createArray(int size) {
			return new OQWCallNoVoiceDetail[size];
		}

		@Override
		public OQWCallNoVoiceDetail createInstance(int type) {
			// Only this type code yields an instance; any other code returns null.
			if (type == 25116) {
				return new OQWCallNoVoiceDetail();
			} else {
				return null;
			}
		}

	};

	public static final Parcelable.Creator<OQWCallNoVoiceDetail> CREATOR = new Parcelable.Creator<OQWCallNoVoiceDetail>() {

		@Override
		public OQWCallNoVoiceDetail createFromParcel(Parcel in) {
			return new OQWCallNoVoiceDetail(in);
		}

		@Override
		public OQWCallNoVoiceDetail[] newArray(int size) {
			return new OQWCallNoVoiceDetail[size];
		}

	};

	/**
	 * 语音播报套数限制
	 */
	@SerializedName("voicePacketCountLimit")
	public int voicePacketCountLimit;

	/**
	 * 语音播报套餐
	 */
	@SerializedName("voicePacket")
	public OQWCallNoVoiceItem[] voicePacket;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int m = decoder.readMemberHash16();
			// A key of zero or less ends the members; unknown keys are skipped so the stream stays
			// aligned.
			if (m <= 0) {
				break;
			}
			switch (m) {
			case 25376:
				this.voicePacketCountLimit = decoder.readInt();
				break;
			case 52618:
				// readArray is given the element decoder, so each packet is built and filled by
				// OQWCallNoVoiceItem's own decode.
				this.voicePacket = decoder.readArray(OQWCallNoVoiceItem.DECODER);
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
		out.writeInt(25376);
		out.writeInt(this.voicePacketCountLimit);

		out.writeInt(52618);
		// A null voicePacket is written as length -1, which createTypedArray reads back as null.
		out.writeTypedArray(this.voicePacket, flags);

		out.writeInt(-1);
	}

	private OQWCallNoVoiceDetail(Parcel in) {
		while (true) {
			int m = in.readInt();
			// -1 is the terminator written last by writeToParcel; tags before it may come in any
			// order.
			if (m == -1) {
				break;
			}

			switch (m) {
			case 25376:
				this.voicePacketCountLimit = in.readInt();
				break;
			case 52618:
				this.voicePacket = in.createTypedArray(OQWCallNoVoiceItem.CREATOR);
				break;
			default:
			}
		}
	}

	public OQWCallNoVoiceDetail() {
	}

	public static DPObject[] toDPObjectArray(OQWCallNoVoiceDetail[] array) {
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
		// OQWCallNoVoiceItem.toDPObjectArray returns null for both a null and an empty
		// voicePacket, so "VoicePacket" is null in both cases.
		return new DPObject("OQWCallNoVoiceDetail").edit().putInt("VoicePacketCountLimit", this.voicePacketCountLimit).putArray("VoicePacket", OQWCallNoVoiceItem.toDPObjectArray(this.voicePacket)).generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
