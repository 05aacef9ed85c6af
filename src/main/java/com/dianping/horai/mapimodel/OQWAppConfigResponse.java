/*
 * Response wrapper that bundles three nested detail objects, namely upload parameters, a voice
 * packet and an advertising detail, with the statusCode and errorDescription inherited from
 * OQWResponse. Each conversion hands the nested objects to their own classes: decode uses their
 * DECODER factories, the Parcel path uses writeParcelable and readParcelable, and toDPObject calls
 * their toDPObject. As in the other models, decode and the private Parcel constructor loop over
 * tags until an end marker, and writeToParcel writes exactly the tags those readers expect.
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

public class OQWAppConfigResponse extends OQWResponse {

	/**
	 * Only type code 63239 gives an instance; other codes return null.
	 */
	public static final DecodingFactory<OQWAppConfigResponse> DECODER = new DecodingFactory<OQWAppConfigResponse>() {

		@Override
		public OQWAppConfigResponse[] createArray(int size) {
				return new OQWAppConfigResponse[size];
		}

		@Override
		public OQWAppConfigResponse createInstance(int type) {
			if (type == 63239) {
				return new OQWAppConfigResponse();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<OQWAppConfigResponse> CREATOR = new Parcelable.Creator<OQWAppConfigResponse>() {

		@Override
		public OQWAppConfigResponse[] newArray(int size) {
			return new OQWAppConfigResponse[size];
		}

		@Override
		public OQWAppConfigResponse createFromParcel(Parcel in) {
			return new OQWAppConfigResponse(in);
		}
	};

    /**
     * 图片上传到S3的权限参数
     */
    @SerializedName("uploadS3ParamDetail")
    public OQWUploadS3ParamDetail uploadS3ParamDetail;

    @SerializedName("voicePacketDetail")
    public OQWVoicePacketDetail voicePacketDetail;

    @SerializedName("advertisingDetail")
    public OQWAdvertisingDetail advertisingDetail;


    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {
        // Each nested hash reads a complete object through the matching DECODER, and a detail
        // absent from the stream stays null; unknown hashes are skipped so the following hashes
        // still line up.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0)
                break;
            switch (i) {
                case 141:
                    statusCode = decoder.readInt();
                    break;
                case 1213:
                    uploadS3ParamDetail = decoder.readObject(OQWUploadS3ParamDetail.DECODER);
                    break;
                case 45472:
                    errorDescription = decoder.readString();
                    break;
                case 57537:
                    voicePacketDetail = decoder.readObject(OQWVoicePacketDetail.DECODER);
                    break;
                case 59091:
                    advertisingDetail = decoder.readObject(OQWAdvertisingDetail.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
	}

    @Override
	public void writeToParcel(Parcel out, int flags) {
		// Status and error go first, then the three nested objects, each behind its tag, and -1
		// closes the sequence.
		out.writeInt(141);
        out.writeInt(statusCode);
		out.writeInt(45472);
        out.writeString(errorDescription);
		out.writeInt(1213);
        // writeParcelable stores the object's class name before its data, or a null marker for a
        // null detail, and readParcelable in the Parcel constructor reads that back, so null
        // details survive the round trip.
        out.writeParcelable(uploadS3ParamDetail, flags);
		out.writeInt(57537);
        out.writeParcelable(voicePacketDetail, flags);
		out.writeInt(59091);
        out.writeParcelable(advertisingDetail, flags);
		out.writeInt(-1);

	}

    @Override
	public int describeContents() {
		return 0;
	}

    public OQWAppConfigResponse() {
    }

	private OQWAppConfigResponse(Parcel in) { 
        // Reads tags until -1; any tag without a case reads no value, so only the five tags
        // written by writeToParcel may appear.
        while (true) {
            int i = in.readInt();
            if (i == -1)
                break;
            switch (i) {
                case 141:
                    statusCode = in.readInt();
                    break;
                case 1213:
                    // Each nested readParcelable call gets a new SingleClassLoader built from the
                    // class expected for that tag.
                    uploadS3ParamDetail = in.readParcelable(new SingleClassLoader(OQWUploadS3ParamDetail.class));
                    break;
                case 45472:
                    errorDescription = in.readString();
                    break;
                case 57537:
                    voicePacketDetail = in.readParcelable(new SingleClassLoader(OQWVoicePacketDetail.class));
                    break;
                case 59091:
                    advertisingDetail = in.readParcelable(new SingleClassLoader(OQWAdvertisingDetail.class));
                    break;
                default:
                    break;
            }
        }
	}


    /**
     * Maps each response through toDPObject, keeping nulls at their index; a null or empty input
     * gives null.
     */
    public static DPObject[] toDPObjectArray(OQWAppConfigResponse[] array) {
        DPObject[] dpObjects = null;
        if (array != null && array.length > 0) {
            dpObjects = new DPObject[array.length];
            final int N = array.length;
            for (int i = 0; i < N; ++i) {
                if (array[i] != null) {
                    dpObjects[i] = array[i].toDPObject();
                } else {
                    dpObjects[i] = null;
                }
            }
        }
        return dpObjects;
    }
    
    @Override
    public DPObject toDPObject() {
		// Null nested details are put as null instead of calling toDPObject on them, so a partly
		// filled response still converts without a NullPointerException.
		return new DPObject("OQWAppConfigResponse")
				.edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("UploadS3ParamDetail", uploadS3ParamDetail==null?null:uploadS3ParamDetail.toDPObject())
                .putObject("VoicePacketDetail", voicePacketDetail==null?null:voicePacketDetail.toDPObject())
                .putObject("AdvertisingDetail", advertisingDetail==null?null:advertisingDetail.toDPObject())
				.generate();
	}

	@Override
	public String toJson(){
		Gson gson = new Gson();
		String jsonStr = gson.toJson(this);
		return jsonStr;
	}

}
