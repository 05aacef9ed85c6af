/*
 * A response that wraps one nested OQWMessageDetailResult alongside the status code and error
 * description inherited from OQWResponse. The archive path reads the nested object with its
 * DECODER, the Parcel path stores it as a Parcelable, and toDPObject converts it to a nested
 * DPObject. Conversion goes through the nested type's own methods, so its format is set by
 * OQWMessageDetailResult.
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

public class OQWGetMessageListResponse extends OQWResponse {
    @SerializedName("messageListDetailResult")
    public OQWMessageDetailResult messageListDetailResult;

    public static final DecodingFactory<OQWGetMessageListResponse> DECODER = new DecodingFactory<OQWGetMessageListResponse>() {
        public OQWGetMessageListResponse[] createArray(int size) {
            return new OQWGetMessageListResponse[size];
        }

        public OQWGetMessageListResponse createInstance(int hash) {
            // Only the type hash 62288 gives an instance; any other yields null.
            return (hash == 62288) ? new OQWGetMessageListResponse() : null;
        }
    };
    public static final Creator<OQWGetMessageListResponse> CREATOR = new Creator<OQWGetMessageListResponse>() {
        public OQWGetMessageListResponse createFromParcel(Parcel parcel) {
            return new OQWGetMessageListResponse(parcel);
        }

        public OQWGetMessageListResponse[] newArray(int size) {
            return new OQWGetMessageListResponse[size];
        }
    };

    // fields are written as hash/value pairs, terminated by -1
    public void writeToParcel(Parcel parcel, int flags) {
        // writeParcelable records the nested object's class as well as its contents, which is why
        // the reader must pass a class loader that can load OQWMessageDetailResult.
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(46571);
        parcel.writeParcelable(this.messageListDetailResult, flags);
        parcel.writeInt(-1);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {

        while (true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0)
                return;
            switch (hash) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 45472:
                    this.errorDescription = unarchiver.readString();
                    break;
                case 141:
                    this.statusCode = unarchiver.readInt();
                    break;
                case 46571:
                    // readObject hands the nested member to OQWMessageDetailResult.DECODER, which
                    // builds the object and fills it.
                    this.messageListDetailResult = unarchiver.readObject(OQWMessageDetailResult.DECODER);
            }
        }
    }

    /**
     * Private and reached through CREATOR. It loops over keyed values until the -1 marker that
     * writeToParcel appends.
     */
    private OQWGetMessageListResponse(Parcel parcel) {
        while (true) {
            int key = parcel.readInt();
            if (key == -1)
                return;
            switch (key) {
                case 45472:
                    this.errorDescription = parcel.readString();
                    break;
                case 141:
                    this.statusCode = parcel.readInt();
                    break;
                case 46571:
                    // readParcelable returns a Parcelable built with the given class loader; the
                    // cast narrows it to the field's type.
                    this.messageListDetailResult = ((OQWMessageDetailResult) parcel.readParcelable(new SingleClassLoader(OQWMessageDetailResult.class)));
                    break;
            }
        }
    }

    public OQWGetMessageListResponse() {
    }

    /**
     * Returns null for null or empty arrays and keeps null elements as null at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWGetMessageListResponse[] responses) {
        if ((responses == null) || (responses.length <= 0))
            return null;
        DPObject[] objects = new DPObject[responses.length];
        int length = responses.length;
        for (int i = 0; ; i++) {
            if (i >= length)
                return objects;
            if (responses[i] == null)
                objects[i] = null;
            else
                objects[i] = responses[i].toDPObject();
        }
    }

    @Override
    public DPObject toDPObject() {
        // @Override shows that OQWResponse declares toDPObject. The null check stores a null
        // object under "MessageListDetailResult" rather than calling toDPObject on a missing
        // result.
        return new DPObject("OQWGetMessageListResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("MessageListDetailResult", this.messageListDetailResult == null ? null : this.messageListDetailResult.toDPObject()).generate();
    }

    public int describeContents() {
        return 0;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
