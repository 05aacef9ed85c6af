/*
 * Describes an app version: a name, a numeric code, an Android download URL, its SHA-1 string, a
 * note and a force-update flag. Values arrive through decode from an Unarchiver, pass through a
 * Parcel via writeToParcel and the private Parcel constructor, and leave as a DPObject or as JSON.
 * OQWQueueVersionResponse nests one of these and reads it either with DECODER or through the
 * Parcel path. The boolean is encoded differently in each form: it is read natively from the
 * Unarchiver, stored as an int in the Parcel, and stored as a DPObject boolean.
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

public class OQWQueueVersionMsg implements Parcelable, Decoding {
	public static final DecodingFactory<OQWQueueVersionMsg> DECODER = new DecodingFactory<OQWQueueVersionMsg>() {
		public OQWQueueVersionMsg[] createArray(int size) {
			return new OQWQueueVersionMsg[size];
		}

		public OQWQueueVersionMsg createInstance(int token) {
			// Only token 22290 produces an instance and any other returns null;
			// OQWQueueVersionResponse passes this factory to readObject for its nested message.
			if (token == 22290) {
				return new OQWQueueVersionMsg();
			}
			return null;
		}
	};
	public static final Parcelable.Creator<OQWQueueVersionMsg> CREATOR = new Parcelable.Creator<OQWQueueVersionMsg>() {
		public OQWQueueVersionMsg createFromParcel(Parcel in) {
			return new OQWQueueVersionMsg(in);
		}

		public OQWQueueVersionMsg[] newArray(int size) {
			return new OQWQueueVersionMsg[size];
		}
	};
	@SerializedName("versionName")
	public String versionName;
	@SerializedName("androidDownloadURL")
	public String androidDownloadURL;
	@SerializedName("androidSHA1")
	public String androidSHA1;
	@SerializedName("androidNote")
	public String androidNote;
	@SerializedName("forceUpdate")
	public boolean forceUpdate;
	@SerializedName("versionCode")
	public int versionCode;

	public void decode(Unarchiver in)
			throws ArchiveException {
		int _mb;

		// Stops at the first hash that is zero or negative; hashes with no case are skipped, and a
		// field absent from the stream keeps its default of null, 0 or false.
		while ((_mb = in.readMemberHash16()) > 0) {
			switch (_mb) {
			case 2842:
				versionName = in.readString();
				break;

			case 14001:
				versionCode = in.readInt();
				break;

			case 17597:
				androidSHA1 = in.readString();
				break;

			case 28765:
				// Here the stream supplies a native boolean, while the Parcel form below stores
				// the flag as an int.
				forceUpdate = in.readBoolean();
				break;

			case 43433:
				androidNote = in.readString();
				break;

			case 59333:
				androidDownloadURL = in.readString();
				break;

			default:
				in.skipAnyObject();
			}
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(2842);
		out.writeString(versionName);
		out.writeInt(59333);
		out.writeString(androidDownloadURL);
		out.writeInt(17597);
		out.writeString(androidSHA1);
		out.writeInt(43433);
		out.writeString(androidNote);
		out.writeInt(28765);
		// The Parcel gets 1 for true and 0 for false; the constructor maps only 1 back to true, so
		// any other value reads as false.
		out.writeInt((forceUpdate) ? 1 : 0);
		out.writeInt(14001);
		out.writeInt(versionCode);
		// -1 marks the end of this object's tags for the Parcel constructor.
		out.writeInt(-1);
	}

	public int describeContents() {
		return 0;
	}

	public OQWQueueVersionMsg() {
	}

	private OQWQueueVersionMsg(Parcel in) {
		// Each pass reads a tag and then its value, and -1 returns; tags are matched by value, so
		// the field order here need not match writeToParcel.
		while (true) {
			int i = in.readInt();
			switch (i) {
			case -1:
				return;
			case 2842:
				versionName = in.readString();
				break;
			case 14001:
				versionCode = in.readInt();
				break;
			case 17597:
				androidSHA1 = in.readString();
				break;
			case 28765:
				forceUpdate = (in.readInt() == 1);
				break;
			case 43433:
				androidNote = in.readString();
				break;
			case 59333:
				androidDownloadURL = in.readString();
			}
		}
	}

	public static DPObject[] toDPObjectArray(
			OQWQueueVersionMsg[] array) {
		// A null or empty array gives null; null elements stay null, e.g. {v, null} becomes
		// {v.toDPObject(), null}.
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
		// ForceUpdate goes in as a DPObject boolean and VersionCode as an int, under capitalised
		// keys that differ from the JSON names.
		return new DPObject("OQWQueueVersionMsg").edit()
				.putString("VersionName", versionName)
				.putString("AndroidDownloadURL", androidDownloadURL)
				.putString("AndroidSHA1", androidSHA1)
				.putString("AndroidNote", androidNote)
				.putBoolean("ForceUpdate", forceUpdate)
				.putInt("VersionCode", versionCode).generate();
	}
	public String toJson(){
		// Gson emits the six instance fields under their @SerializedName names and by default
		// skips the static DECODER and CREATOR.
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}
}
