/*
 * Carries one masterIp string next to the inherited statusCode and errorDescription, and converts
 * the response between the archive format read by decode, an Android Parcel, a DPObject and JSON.
 * decode and the private parcel constructor both loop over integer keys and switch on them, so the
 * order of fields in the input does not matter. writeToParcel puts each field behind the same key
 * decode uses and ends with -1, the value the parcel constructor stops on.
 */
package com.dianping.horai.mapimodel;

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
     * Creates instances for the archive reader. Only type id 28318 yields a new object and any
     * other id gets null; createArray returns a typed array of the requested size.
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
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWMultiLoginCfgReponse> CREATOR = new Parcelable.Creator<OQWMultiLoginCfgReponse>() {
        public OQWMultiLoginCfgReponse createFromParcel(Parcel parcel) {
            return new OQWMultiLoginCfgReponse(parcel);
        }

        public OQWMultiLoginCfgReponse[] newArray(int size) {
            return new OQWMultiLoginCfgReponse[size];
        }
    };

    @SerializedName("masterIp")
    public String masterIp;

    /**
     * Reads member keys until readMemberHash16 returns zero or less. The keys for masterIp,
     * errorDescription and statusCode fill those fields. Any other key has its value skipped with
     * skipAnyObject so the reader lands on the next key. Fields that never appear keep their
     * current values.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int key;
            key = unarchiver.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 37775:
                    masterIp = unarchiver.readString();
                    break;
                case 45472:
                    errorDescription = unarchiver.readString();
                    break;
                case 141:
                    statusCode = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Writes each field as a key int followed by its value, in the order statusCode,
     * errorDescription, masterIp, then the -1 end marker.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(141);
        parcel.writeInt(statusCode);
        parcel.writeInt(45472);
        parcel.writeString(errorDescription);
        parcel.writeInt(37775);
        parcel.writeString(masterIp);
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWMultiLoginCfgReponse() {
    }

    /**
     * Reads key/value pairs until it meets -1. Each key selects the read to perform, so pairs may
     * come in any order as long as each value follows its key.
     */
    private OQWMultiLoginCfgReponse(Parcel parcel) {
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                break;
            }
            switch (key) {
                case 37775: {
                    masterIp = parcel.readString();
                    break;
                }
                case 45472: {
                    errorDescription = parcel.readString();
                    break;
                }
                case 141: {
                    statusCode = parcel.readInt();
                    break;
                }
            }
        }
    }

    /**
     * Returns null, not an empty array, for null or zero-length input. Otherwise each slot holds
     * toDPObject of the model at that index and null models stay null, so {a, null} becomes a
     * length-2 array whose second entry is null.
     */
    public static DPObject[] toDPObjectArray(OQWMultiLoginCfgReponse[] models) {
        DPObject[] objects = null;
        if (models != null && models.length > 0) {
            objects = new DPObject[models.length];
            int i = 0;
            int length = models.length;
            while (i < length) {
                if (models[i] != null) {
                    objects[i] = models[i].toDPObject();
                } else {
                    objects[i] = null;
                }

                ++i;
            }
        }

        return objects;
    }

    /**
     * The DPObject keys are capitalised forms of the field names, with the inherited statusCode
     * and errorDescription first.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWMultiLoginCfgReponse").edit().putInt("StatusCode", statusCode).
                putString("ErrorDescription", errorDescription).putString("MasterIp", masterIp).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
