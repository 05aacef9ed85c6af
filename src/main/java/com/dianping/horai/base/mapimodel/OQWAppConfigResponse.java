/*
 * Holds an app configuration reply made of three nested detail objects, plus the statusCode and
 * errorDescription fields it inherits from OQWResponse, and moves it between four forms. decode
 * fills the fields from an archive stream keyed by numeric member tags. writeToParcel and the
 * private Parcel constructor carry the object across Android parcels using the same tags.
 * toDPObject and toJson rebuild it as a DPObject or as Gson JSON. Each nested detail is handled by
 * its own DECODER, parcel logic and toDPObject, so those types must support the same forms.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWAppConfigResponse extends OQWResponse {

    /**
     * Factory the archive reader uses to build instances. createInstance returns a fresh empty
     * object only for the single type code this class answers to, and null for any other code;
     * createArray backs array reads.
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
            }
            return null;
        }
    };

    /**
     * Android parcel factory; createFromParcel hands off to the private tag-driven constructor
     * below.
     */
    public static final Parcelable.Creator<OQWAppConfigResponse> CREATOR = new Parcelable.Creator<OQWAppConfigResponse>() {
        @Override
        public OQWAppConfigResponse createFromParcel(Parcel in) {
            return new OQWAppConfigResponse(in);
        }

        @Override
        public OQWAppConfigResponse[] newArray(int size) {
            return new OQWAppConfigResponse[size];
        }
    };

    @SerializedName("advertisingDetail")
    public OQWAdvertisingDetail advertisingDetail;

    @SerializedName("voicePacketDetail")
    public OQWVoicePacketDetail voicePacketDetail;

    @SerializedName("uploadS3ParamDetail")
    public OQWUploadS3ParamDetail uploadS3ParamDetail;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tag/value pairs until readMemberHash16 yields zero or a negative value. Tags may
        // arrive in any order, and a repeated tag overwrites the earlier value. A field whose tag
        // never appears keeps its Java default: null for the details and errorDescription, 0 for
        // statusCode.
        while (true) {
            int index = unarchiver.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
                case 59091: {
                    advertisingDetail = unarchiver.readObject(OQWAdvertisingDetail.DECODER);
                    break;
                }
                case 57537: {
                    voicePacketDetail = unarchiver.readObject(OQWVoicePacketDetail.DECODER);
                    break;
                }
                case 1213: {
                    uploadS3ParamDetail = unarchiver.readObject(OQWUploadS3ParamDetail.DECODER);
                    break;
                }
                case 141: {
                    statusCode = unarchiver.readInt();
                    break;
                }
                case 45472: {
                    errorDescription = unarchiver.readString();
                    break;
                }
                default: {
                    // Members whose tags are not handled here are passed to skipAnyObject instead
                    // of raising an error.
                    unarchiver.skipAnyObject();
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Every value is preceded by its int tag, and the list ends with -1, the stop signal the
        // Parcel constructor looks for. For example, statusCode 200 goes out as 141 then 200, and
        // the reader maps 141 back to statusCode. The tags written here must match the
        // constructor's cases.
        out.writeInt(141);
        out.writeInt(statusCode);
        out.writeInt(45472);
        out.writeString(errorDescription);
        out.writeInt(1213);
        // A null detail is accepted by writeParcelable and comes back as null from readParcelable.
        out.writeParcelable(uploadS3ParamDetail, flags);
        out.writeInt(57537);
        out.writeParcelable(voicePacketDetail, flags);
        out.writeInt(59091);
        out.writeParcelable(advertisingDetail, flags);
        out.writeInt(-1);
    }

    @SuppressWarnings("unchecked")
    private OQWAppConfigResponse(Parcel in) {
        // Mirrors writeToParcel: reads a tag, then the value that tag names, and returns at the -1
        // terminator. The cases do not need to follow the order in which the values were written.
        while (true) {
            int index = in.readInt();
            switch (index) {
                case -1: {
                    return;
                }
                case 59091: {
                    this.advertisingDetail = in.readParcelable(new SingleClassLoader(OQWAdvertisingDetail.class));
                    break;
                }
                case 57537: {
                    this.voicePacketDetail = in.readParcelable(new SingleClassLoader(OQWVoicePacketDetail.class));
                    break;
                }
                case 1213: {
                    this.uploadS3ParamDetail = in.readParcelable(new SingleClassLoader(OQWUploadS3ParamDetail.class));
                    break;
                }
                case 141: {
                    this.statusCode = in.readInt();
                    break;
                }
                case 45472: {
                    this.errorDescription = in.readString();
                    break;
                }
            }
        }
    }

    public OQWAppConfigResponse() {
    }

    /**
     * Returns null rather than an empty array for null or zero-length input. Null elements stay
     * null in place, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWAppConfigResponse[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        com.dianping.archive.DPObject[] dpos = new com.dianping.archive.DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null) {
                dpos[i] = array[i].toDPObject();
            } else {
                dpos[i] = null;
            }
        }
        return dpos;
    }

    @Override
    public DPObject toDPObject() {
        // Nested details that are null are stored as null entries rather than as empty DPObjects.
        DPObject.Editor builder = new DPObject("OQWAppConfigResponse").edit();
        builder.putInt("StatusCode", statusCode);
        builder.putString("ErrorDescription", errorDescription);
        builder.putObject("UploadS3ParamDetail", uploadS3ParamDetail == null ? null : uploadS3ParamDetail.toDPObject());
        builder.putObject("VoicePacketDetail", voicePacketDetail == null ? null : voicePacketDetail.toDPObject());
        builder.putObject("AdvertisingDetail", advertisingDetail == null ? null : advertisingDetail.toDPObject());
        return builder.generate();
    }

    public String toJson() {
        // Gson serializes the public fields under their @SerializedName keys, which are lower
        // camel case, unlike the capitalized DPObject keys above. A new Gson instance is built on
        // each call.
        return new Gson().toJson(this);
    }
}
