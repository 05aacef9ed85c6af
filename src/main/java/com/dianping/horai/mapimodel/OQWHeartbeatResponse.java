/*
 * Carries a heartbeat reply: a status code and error description inherited from OQWResponse, plus
 * a nested OQWHeartbeatDetail. It converts this reply between four forms: an archive stream read
 * by decode, an Android Parcel, a DPObject and a Gson JSON string. The archive and Parcel formats
 * both use integer tags, each followed by its value. So decode, writeToParcel and the Parcel
 * constructor must agree on every tag and on its value type.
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

public class OQWHeartbeatResponse extends OQWResponse {
    public static final DecodingFactory<OQWHeartbeatResponse> DECODER = new DecodingFactory<OQWHeartbeatResponse>() {
        @Override
        public OQWHeartbeatResponse[] createArray(int size) {
            return new OQWHeartbeatResponse[size];
        }

        @Override
        public OQWHeartbeatResponse createInstance(int type) {
            // Only type 18306 yields an instance; any other type gives null.
            if (type == 18306) {
                return new OQWHeartbeatResponse();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWHeartbeatResponse> CREATOR = new Parcelable.Creator<OQWHeartbeatResponse>() {
        @Override
        public OQWHeartbeatResponse[] newArray(int size) {
            return new OQWHeartbeatResponse[size];
        }

        @Override
        public OQWHeartbeatResponse createFromParcel(Parcel source) {
            return new OQWHeartbeatResponse(source);
        }
    };
    @SerializedName("heartBeatDetail")
    public OQWHeartbeatDetail heartBeatDetail;

    /**
     * Null or empty input returns null rather than an empty array. Otherwise slots map one to one
     * and a null slot stays null, so {a, null} becomes {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(OQWHeartbeatResponse[] array) {
        DPObject[] result = null;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, length = array.length; i < length; i++) {
                result[i] = array[i] != null ? array[i].toDPObject() : null;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        int type;
        // Tags may arrive in any order, and a tag of zero or below ends the object. An unknown tag
        // has its value skipped so that the next read lands on a tag. Fields whose tags never
        // appear keep their defaults.
        do {
            type = decoder.readMemberHash16();
            if (type <= 0) {
                return;
            }
            switch (type) {
                default:
                    decoder.skipAnyObject();
                    break;
                case 141:
                    this.statusCode = decoder.readInt();
                    break;
                case 45472:
                    this.errorDescription = decoder.readString();
                    break;
                case 45718:
                    this.heartBeatDetail = decoder.readObject(OQWHeartbeatDetail.DECODER);
            }
        } while (type > 0);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(141);
        dest.writeInt(this.statusCode);
        dest.writeInt(45472);
        dest.writeString(this.errorDescription);
        dest.writeInt(45718);
        dest.writeParcelable(this.heartBeatDetail, flags);
        // This -1 terminator is what stops the loop in the Parcel constructor.
        dest.writeInt(-1);
    }

    public OQWHeartbeatResponse() {
    }

    private OQWHeartbeatResponse(Parcel in) {
        int type;
        // Reads tag and value pairs until -1, matching each tag in the switch, so the writing
        // order need not match this one.
        do {
            type = in.readInt();
            switch (type) {
                case -1:
                    return;
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;
                case 45718:
                    this.heartBeatDetail = (OQWHeartbeatDetail) in.readParcelable(new SingleClassLoader(OQWHeartbeatDetail.class));
            }
        } while (type != -1);

    }

    @Override
    public DPObject toDPObject() {
        // A null heartBeatDetail is stored as null instead of being converted.
        return (new DPObject("OQWHeartbeatResponse")).edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("HeartBeatDetail", this.heartBeatDetail == null ? null : this.heartBeatDetail.toDPObject()).generate();
    }

    @Override
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
