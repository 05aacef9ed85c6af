/*
 * Carries six string parameters for uploading a file to S3, covering the destination, access key
 * id, signature and policy. DECODER makes an empty instance for its class token, and decode
 * assigns each string by member hash until a non-positive hash ends the list. writeToParcel and
 * the private Parcel constructor exchange tag-string pairs closed by -1. toDPObject and toJson
 * expose the same six values under capitalized keys and @SerializedName names respectively.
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

public class OQWUploadS3ParamDetail implements Parcelable, Decoding {
	@SerializedName("filePath")
	public String filePath;
	@SerializedName("host")
	public String host;
	@SerializedName("uploadDir")
	public String uploadDir;
	@SerializedName("aWSAccessKeyId")
	public String aWSAccessKeyId;
	@SerializedName("signature")
	public String signature;
	@SerializedName("policy")
	public String policy;
	public static final DecodingFactory<OQWUploadS3ParamDetail> DECODER = new DecodingFactory<OQWUploadS3ParamDetail>() {
		@Override
		public OQWUploadS3ParamDetail[] createArray(int size) {
			return new OQWUploadS3ParamDetail[size];
		}

		@Override
		public OQWUploadS3ParamDetail createInstance(int token) {
			// Only this class token produces an instance; any other token gives null.
			if (token == 8962) {
				return new OQWUploadS3ParamDetail();
			}
			return null;
		}
	};

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int token = decoder.readMemberHash16();
			// A non-positive member hash ends decoding, and unknown hashes are skipped.
			if (token <= 0) {
				return;
			}
			switch (token) {
			// Cases are keyed by hash, so their order here need not match the write order in
			// writeToParcel; a member missing from the stream leaves its field null.
			case 0x5a89:
				aWSAccessKeyId = decoder.readString();
				break;
			case 0x69ea:
				host = decoder.readString();
				break;
			case 0x13e0:
				uploadDir = decoder.readString();
				break;
			case 0xcbe0:
				filePath = decoder.readString();
				break;
			case 0xff7:
				signature = decoder.readString();
				break;
			case 0x1f80:
				policy = decoder.readString();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Every field is written with its tag even when null, and readString on the other side
		// yields null for a null written by writeString.
		out.writeInt(0xcbe0);
		out.writeString(filePath);
		out.writeInt(0x69ea);
		out.writeString(host);
		out.writeInt(0x13e0);
		out.writeString(uploadDir);
		out.writeInt(0x5a89);
		out.writeString(aWSAccessKeyId);
		out.writeInt(0xff7);
		out.writeString(signature);
		out.writeInt(0x1f80);
		out.writeString(policy);
		// -1 marks the end of the fields
		out.writeInt(-1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OQWUploadS3ParamDetail> CREATOR = new Parcelable.Creator<OQWUploadS3ParamDetail>() {
		@Override
		public OQWUploadS3ParamDetail createFromParcel(Parcel source) {
			return new OQWUploadS3ParamDetail(source);
		}

		@Override
		public OQWUploadS3ParamDetail[] newArray(int size) {
			return new OQWUploadS3ParamDetail[size];
		}
	};

	public OQWUploadS3ParamDetail() {
	}

	private OQWUploadS3ParamDetail(Parcel in) {
		while (true) {
			int token = in.readInt();
			// The tags read here must match those written above. The loop returns only when it
			// reads -1.
			switch (token) {
			case -1:
				return;
			case 0x5a89:
				aWSAccessKeyId = in.readString();
				break;
			case 0x69ea:
				host = in.readString();
				break;
			case 0x13e0:
				uploadDir = in.readString();
				break;
			case 0xcbe0:
				filePath = in.readString();
				break;
			case 0xff7:
				signature = in.readString();
				break;
			case 0x1f80:
				policy = in.readString();
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(OQWUploadS3ParamDetail[] array) {
		DPObject[] dpos = null;
		// Null or zero-length input gives null; otherwise every slot maps one to one, with nulls
		// preserved.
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
		// DPObject keys here are capitalized, so the key for aWSAccessKeyId becomes
		// AWSAccessKeyId, unlike the Gson name used by toJson.
		return new DPObject("OQWUploadS3ParamDetail")
				.edit()
				.putString("FilePath", filePath)
				.putString("Host", host)
				.putString("UploadDir", uploadDir)
				.putString("AWSAccessKeyId", aWSAccessKeyId)
				.putString("Signature", signature)
				.putString("Policy", policy)
				.generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}

}
