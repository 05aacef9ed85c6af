/*
 * Carries a status code and error description inherited from OQWResponse, plus a masterIp string,
 * and converts them between an Unarchiver stream, an Android Parcel, a DPObject and Gson JSON.
 * decode and the Parcel constructor both read key-value pairs in any order until a stop marker,
 * and absent fields are left unchanged. writeToParcel writes all three pairs followed by -1.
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

public class OQWMultiLoginCfgReponse extends OQWResponse {

    /**
     * Only type 28318 creates an instance; any other type gives null.
     */
    public static final DecodingFactory<OQWMultiLoginCfgReponse> DECODER = new DecodingFactory<OQWMultiLoginCfgReponse>() {
        @Override
        public OQWMultiLoginCfgReponse[] createArray(int size) {
            return new OQWMultiLoginCfgReponse[size];
        }

        @Override
        public OQWMultiLoginCfgReponse createInstance(int type) {
            switch (type) {
                case 28318:
                    return new OQWMultiLoginCfgReponse();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<OQWMultiLoginCfgReponse> CREATOR = new Parcelable.Creator<OQWMultiLoginCfgReponse>() {
        @Override
        public OQWMultiLoginCfgReponse createFromParcel(Parcel source) {
            return new OQWMultiLoginCfgReponse(source);
        }

        @Override
        public OQWMultiLoginCfgReponse[] newArray(int size) {
            return new OQWMultiLoginCfgReponse[size];
        }
    };

    @SerializedName("masterIp")
    public String masterIp;

    /**
     * Besides masterIp, decode fills the two inherited fields, so a stream without key 141 leaves
     * statusCode at whatever value OQWResponse gives it.
     */
    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int member = archiver.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 141:
                    statusCode = archiver.readInt();
                    break;
                case 37775:
                    masterIp = archiver.readString();
                    break;
                case 45472:
                    errorDescription = archiver.readString();
                    break;
                // Values under unknown keys are skipped so that the next key read lines up with
                // the stream.
                default:
                    archiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(statusCode);

        out.writeInt(45472);
        // writeString accepts null, and readString in the Parcel constructor returns it as null
        // again.
        out.writeString(errorDescription);

        out.writeInt(37775);
        out.writeString(masterIp);

        // This -1 is the only value that stops the Parcel constructor's loop, so it must stay
        // last.
        out.writeInt(-1);
    }

    public OQWMultiLoginCfgReponse() { }

    private OQWMultiLoginCfgReponse(Parcel in) {
        while (true) {
            int member = in.readInt();
            if (member == -1) {
                break;
            }
            switch (member) {
                case 141:
                    statusCode = in.readInt();
                    break;
                case 37775:
                    masterIp = in.readString();
                    break;
                case 45472:
                    errorDescription = in.readString();
                    break;
            }
        }
    }

    /**
     * Null or empty input returns null; otherwise each element maps to its DPObject at the same
     * index, and null elements stay null.
     */
    public static DPObject[] toDPObjectArray(OQWMultiLoginCfgReponse[] base) {
        if (base == null || base.length == 0) {
            return null;
        }
        DPObject[] result = new DPObject[base.length];
        for (int i = 0; i < result.length; i++) {
            if (base[i] != null) {
                result[i] = base[i].toDPObject();
            } else {
                result[i] = null;
            }
        }
        return result;
    }

    public DPObject toDPObject() {
        // Code reading this DPObject must use the capitalised keys "StatusCode",
        // "ErrorDescription" and "MasterIp".
        return new DPObject("OQWMultiLoginCfgReponse")
                .edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putString("MasterIp", masterIp)
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int describeContents() {
        return 0;
    }
}
