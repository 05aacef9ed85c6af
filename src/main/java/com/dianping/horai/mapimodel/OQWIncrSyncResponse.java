/*
 * Carries an incremental sync reply: statusCode and errorDescription inherited from OQWResponse,
 * plus a nested SyncQueueOrderResult. It is built from an archive stream by decode or from a
 * Parcel by the private constructor. It is written out by writeToParcel, toDPObject or toJson. The
 * nested object is handed to its own DECODER, writeParcelable and toDPObject rather than read
 * field by field here.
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

public class OQWIncrSyncResponse extends OQWResponse {
    public static final DecodingFactory<OQWIncrSyncResponse> DECODER = new DecodingFactory<OQWIncrSyncResponse>() {
        @Override
        public OQWIncrSyncResponse[] createArray(int size) {
            return new OQWIncrSyncResponse[size];
        }

        @Override
        public OQWIncrSyncResponse createInstance(int type) {
            // Returns an instance only for type 41720; null tells the caller the type does not
            // belong to this class.
            if (type == 41720) {
                return new OQWIncrSyncResponse();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWIncrSyncResponse> CREATOR = new Parcelable.Creator<OQWIncrSyncResponse>() {
        @Override
        public OQWIncrSyncResponse[] newArray(int size) {
            return new OQWIncrSyncResponse[size];
        }

        @Override
        public OQWIncrSyncResponse createFromParcel(Parcel source) {
            return new OQWIncrSyncResponse(source);
        }
    };
    @SerializedName("syncQueueOrderResult")
    public SyncQueueOrderResult syncQueueOrderResult;

    /**
     * Returns null for a null or empty input; each non-null element becomes its DPObject and each
     * null element stays null.
     */
    public static DPObject[] toDPObjectArray(OQWIncrSyncResponse[] array) {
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
        do {
            type = decoder.readMemberHash16();
            // A tag of zero or less ends decoding. Fields never seen keep their Java defaults: 0
            // for statusCode and null for the others.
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
                case 41295:
                    // The nested object is decoded by SyncQueueOrderResult's own factory, so all
                    // of its members are read inside this one call.
                    this.syncQueueOrderResult = decoder.readObject(SyncQueueOrderResult.DECODER);
                    break;
                case 45472:
                    this.errorDescription = decoder.readString();
            }
        } while (type > 0);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(141);
        dest.writeInt(this.statusCode);
        dest.writeInt(45472);
        dest.writeString(this.errorDescription);
        dest.writeInt(41295);
        // A null syncQueueOrderResult is written as a null parcelable and comes back as null.
        dest.writeParcelable(this.syncQueueOrderResult, flags);
        // The closing -1 stops the constructor's loop.
        dest.writeInt(-1);
    }

    public OQWIncrSyncResponse() {
    }

    private OQWIncrSyncResponse(Parcel in) {
        int type;
        do {
            type = in.readInt();
            switch (type) {
                case -1:
                    return;
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 41295:
                    // readParcelable is given a SingleClassLoader made for SyncQueueOrderResult,
                    // and its result is cast to that type.
                    this.syncQueueOrderResult = (SyncQueueOrderResult) in.readParcelable(new SingleClassLoader(SyncQueueOrderResult.class));
                    break;
                case 45472:
                    this.errorDescription = in.readString();
            }
        } while (type != -1);

    }

    @Override
    public DPObject toDPObject() {
        // The nested result is converted only when present; a null field is stored as a null
        // object under the key SyncQueueOrderResult.
        return (new DPObject("OQWIncrSyncResponse")).edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("SyncQueueOrderResult", this.syncQueueOrderResult == null ? null : this.syncQueueOrderResult.toDPObject()).generate();
    }

    /**
     * 把此类转换成json串
     */
    @Override
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
