/*
 * Carries an incremental-sync reply: the inherited status code and error text, a server timestamp
 * held as a long, and one nested SyncQueueOrderResult. decode fills it from the archive stream,
 * writeToParcel and the private Parcel constructor round-trip it through an Android Parcel, and
 * toDPObject and toJson export it. Both stream readers loop over tags and choose the reader from
 * the tag. An int, long, string or nested object is read per member, and the loop stops at the end
 * marker.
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

public class OQWIncrSyncResponse extends OQWResponse {

    @SerializedName("syncQueueOrderResult")
    public SyncQueueOrderResult syncQueueOrderResult;

    @SerializedName("sysTimestamp")
    public long sysTimestamp;

    /**
     * createInstance answers only this class's type id and returns null otherwise, so readObject
     * gets null for a mismatched type.
     */
    public static final DecodingFactory<OQWIncrSyncResponse> DECODER = new DecodingFactory<OQWIncrSyncResponse>() {
        public OQWIncrSyncResponse[] createArray(int size) {
            return (new OQWIncrSyncResponse[size]);
        }


        public OQWIncrSyncResponse createInstance(int type) {
            if (type == 0xa2f8) {
                return new OQWIncrSyncResponse();
            }
            return null;
        }

    };

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Each hash selects a reader of the right width: readLong for sysTimestamp, readInt for
        // statusCode. Unknown members are skipped so decoding survives extra fields; the loop ends
        // on a hash of 0 or below.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 0xa14f:
                    syncQueueOrderResult = decoder.readObject(SyncQueueOrderResult.DECODER);
                    break;
                case 0x8d:
                    statusCode = decoder.readInt();
                    break;
                case 0xec57:
                    sysTimestamp = decoder.readLong();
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
     * sysTimestamp is written with writeLong, so the constructor must read it with readLong;
     * reading an int there would shift every later tag. A null syncQueueOrderResult is written as
     * a null Parcelable. The final -1 ends the object.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(0x8d);
        out.writeInt(statusCode);
        out.writeInt(0xb1a0);
        out.writeString(errorDescription);
        out.writeInt(0xec57);
        out.writeLong(sysTimestamp);
        out.writeInt(0xa14f);
        out.writeParcelable(syncQueueOrderResult, flags);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OQWIncrSyncResponse> CREATOR = new Parcelable.Creator<OQWIncrSyncResponse>() {


        public OQWIncrSyncResponse createFromParcel(Parcel in) {
            return new OQWIncrSyncResponse(in);
        }


        public OQWIncrSyncResponse[] newArray(int size) {
            return new OQWIncrSyncResponse[size];
        }

    };

    public OQWIncrSyncResponse() {
    }

    /**
     * The default case reads nothing, so a tag with no case here would leave its value to be
     * misread as the next tag.
     */
    private OQWIncrSyncResponse(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 0xa14f:
                    syncQueueOrderResult = in.readParcelable(new SingleClassLoader(SyncQueueOrderResult.class));
                    break;
                case 0x8d:
                    statusCode = in.readInt();
                    break;
                case 0xec57:
                    sysTimestamp = in.readLong();
                    break;
                case 0xb1a0:
                    errorDescription = in.readString();
                    break;
                default:
            }
        }
    }

    /**
     * Null or zero-length input returns null; null elements stay null at their index.
     */
    public static DPObject[] toDPObjectArray(OQWIncrSyncResponse[] array) {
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
     * The keys here are StatusCode and ErrorDescription, capitalised, next to sysTimestamp in
     * camel case; readers of this DPObject must use these exact spellings. The nested result is
     * converted recursively or stored as null.
     */
    public DPObject toDPObject() {
        return (new DPObject("OQWIncrSyncResponse")).edit().
                putInt("StatusCode", statusCode).
                putString("ErrorDescription", errorDescription).
                putLong("sysTimestamp", sysTimestamp).
                putObject("SyncQueueOrderResult", syncQueueOrderResult == null ? null : syncQueueOrderResult.toDPObject()).
                generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
