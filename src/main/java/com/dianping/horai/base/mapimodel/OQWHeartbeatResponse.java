/*
 * Carries a heartbeat reply (a status code, an error text and one nested detail object) and moves
 * it between four forms: the archive stream read by decode, an Android Parcel written by
 * writeToParcel and read back by the private Parcel constructor, a DPObject, and JSON. Both the
 * archive and Parcel forms are integer tags, each followed by its field's value, closed by an end
 * marker. statusCode and errorDescription are not declared here; they come from OQWResponse and
 * are filled alongside heartBeatDetail.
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

public class OQWHeartbeatResponse extends OQWResponse {

    @SerializedName("heartBeatDetail")
    public OQWHeartbeatDetail heartBeatDetail;

    /**
     * Unarchiver.readObject uses this factory. createInstance builds an object only when the
     * archived type id equals this class's constant, and returns null for any other id.
     */
    public static final DecodingFactory<OQWHeartbeatResponse> DECODER = new DecodingFactory<OQWHeartbeatResponse>() {
        public OQWHeartbeatResponse[] createArray(int size) {
            return (new OQWHeartbeatResponse[size]);
        }


        public OQWHeartbeatResponse createInstance(int type) {
            if (type == 0x4782) {
                return new OQWHeartbeatResponse();
            }
            return null;
        }

    };

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads hashes until readMemberHash16 gives zero or less. Fields whose hash never appears
        // keep null or 0. skipAnyObject consumes an unknown member's value so the next read lands
        // on a tag again.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 0xb296:
                    heartBeatDetail = decoder.readObject(OQWHeartbeatDetail.DECODER);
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

    /**
     * Emits tag/value pairs, then -1. The reading constructor matches by tag, so write order is
     * free. A null heartBeatDetail goes through writeParcelable as null and reads back as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(0x8d);
        out.writeInt(statusCode);
        out.writeInt(0xb1a0);
        out.writeString(errorDescription);
        out.writeInt(0xb296);
        out.writeParcelable(heartBeatDetail, flags);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OQWHeartbeatResponse> CREATOR = new Parcelable.Creator<OQWHeartbeatResponse>() {


        public OQWHeartbeatResponse createFromParcel(Parcel in) {
            return new OQWHeartbeatResponse(in);
        }


        public OQWHeartbeatResponse[] newArray(int size) {
            return new OQWHeartbeatResponse[size];
        }

    };

    public OQWHeartbeatResponse() {
    }

    /**
     * The -1 test is made only where a tag is expected, so a statusCode of -1 is still read as
     * data. The default branch does not read a value, so every tag writeToParcel emits needs a
     * case here.
     */
    private OQWHeartbeatResponse(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 0xb296:
                    heartBeatDetail = in.readParcelable(new SingleClassLoader(OQWHeartbeatDetail.class));
                    break;
                case 0x8d:
                    statusCode = in.readInt();
                    break;
                case 0xb1a0:
                    errorDescription = in.readString();
                    break;
                default:
            }
        }
    }

    /**
     * Returns null rather than an empty array for null or zero-length input.
     */
    public static DPObject[] toDPObjectArray(OQWHeartbeatResponse[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dps = new DPObject[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            if (array[i] != null) {
                dps[i] = array[i].toDPObject();
            } else {
                dps[i] = null;
            }
        }
        return dps;
    }

    /**
     * The nested detail is converted by its own toDPObject, or stored as null when absent.
     */
    public DPObject toDPObject() {
        return (new DPObject("OQWHeartbeatResponse")).edit().
                putInt("StatusCode", statusCode).
                putString("ErrorDescription", errorDescription).
                putObject("HeartBeatDetail", heartBeatDetail == null ? null : heartBeatDetail.toDPObject()).
                generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
