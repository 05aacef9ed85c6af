/*
 * Holds print-template data, five string fields and an int templateId, filled from an Unarchiver
 * stream or a Parcel and exported as a DPObject or as JSON. decode maps each 16-bit member hash to
 * one field and skips the rest. writeToParcel writes every field behind an int tag and ends with
 * -1, and the private Parcel constructor reads tags back until that -1. The hashes and the Parcel
 * tags use the same numbers, so a field's number has to match in decode, writeToParcel and the
 * Parcel constructor.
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

public class OQWQueueTemplatePrint implements Parcelable, Decoding {
	public static final DecodingFactory<OQWQueueTemplatePrint> DECODER = new DecodingFactory<OQWQueueTemplatePrint>() {
		public OQWQueueTemplatePrint[] createArray(int size) {
			return new OQWQueueTemplatePrint[size];
		}

		public OQWQueueTemplatePrint createInstance(int token) {
			// Only token 10792 builds an instance; every other token returns null.
			if (token == 10792) {
				return new OQWQueueTemplatePrint();
			}
			return null;
		}
	};
	public static final Parcelable.Creator<OQWQueueTemplatePrint> CREATOR = new Parcelable.Creator<OQWQueueTemplatePrint>() {
		public OQWQueueTemplatePrint createFromParcel(Parcel in) {
			return new OQWQueueTemplatePrint(in);
		}

		public OQWQueueTemplatePrint[] newArray(int size) {
			return new OQWQueueTemplatePrint[size];
		}
	};
	@SerializedName("templateVersion")
	public String templateVersion;
	@SerializedName("content")
	public String content;
	@SerializedName("template80")
	public String template80;
	@SerializedName("template58")
	public String template58;
	@SerializedName("recordVersion")
	public String recordVersion;
	@SerializedName("templateId")
	public int     templateId;

	public void decode(Unarchiver in)
			throws ArchiveException {
		int _mb;

		// A hash of zero or less ends the object; fields missing from the stream keep their
		// defaults, null for the strings and 0 for templateId, and members with no case are handed
		// to skipAnyObject.
		while ((_mb = in.readMemberHash16()) > 0) {
			switch (_mb) {
			case 2106:
				templateVersion = in.readString();
				break;

			case 3278:
				content = in.readString();
				break;

			case 10515:
				recordVersion = in.readString();
				break;

			case 53540:
				template58 = in.readString();
				break;

			case 53579:
				template80 = in.readString();
				break;

			case 53900:
				templateId = in.readInt();
				break;

			default:
				in.skipAnyObject();
			}
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		// The tags are written in a different order from decode's cases; this works because the
		// Parcel constructor switches on each tag value rather than expecting a fixed sequence.
		out.writeInt(3278);
		out.writeString(content);
		out.writeInt(53579);
		out.writeString(template80);
		out.writeInt(53540);
		out.writeString(template58);
		out.writeInt(10515);
		out.writeString(recordVersion);
		out.writeInt(2106);
		out.writeString(templateVersion);
		out.writeInt(53900);
		out.writeInt(templateId);
		// The -1 sentinel is what stops the read loop in the Parcel constructor, so it must come
		// last, after every field.
		out.writeInt(-1);
	}

	public int describeContents() {
		return 0;
	}

	public OQWQueueTemplatePrint() {
	}

	private OQWQueueTemplatePrint(Parcel in) {
		// Each pass reads a tag and then its value; the last case has no break, but it sits at the
		// end of the switch, so control returns to the loop and the next tag is read.
		while (true) {
			int i = in.readInt();
			switch (i) {
			case -1:
				return;
			case 2106:
				templateVersion = in.readString();
				break;
			case 3278:
				content = in.readString();
				break;
			case 10515:
				recordVersion = in.readString();
				break;
			case 53540:
				template58 = in.readString();
				break;
			case 53579:
				template80 = in.readString();
				break;
			case 53900:
				templateId = in.readInt();
			}
		}
	}

	public static DPObject[] toDPObjectArray(
			OQWQueueTemplatePrint[] array) {
		// A null or empty array gives null; otherwise there is one DPObject per slot with nulls
		// kept in place, e.g. {t, null} becomes {t.toDPObject(), null}.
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
		// Unlike the other models in these files, the keys here are lower camel case and match the
		// JSON names; templateId is stored as an int.
		return new DPObject("OQWQueueTemplatePrint").edit()
				.putString("content", content)
				.putString("template80", template80)
				.putString("template58", template58)
				.putString("recordVersion", recordVersion)
				.putString("templateVersion", templateVersion)
				.putInt("templateId", templateId)
				.generate();
	}
	public String toJson(){
		// Gson writes the six instance fields under their @SerializedName names, and its default
		// rules leave out the static DECODER and CREATOR.
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}
}
