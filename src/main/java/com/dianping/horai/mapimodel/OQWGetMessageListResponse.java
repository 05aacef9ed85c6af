/*
 * Response that carries a status code and error description, both assigned here but declared in
 * OQWResponse, together with one nested OQWMessageDetailResult. decode reads the nested object
 * through that class's DECODER. The Parcel pair writes and reads it as a Parcelable inside a
 * tag/value stream ended by -1, and toDPObject converts it unless it is null. toJson serialises
 * the whole tree with Gson.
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

/**
 * 拉消息列表
 *
 */
public class OQWGetMessageListResponse extends OQWResponse {
    public static final DecodingFactory<OQWGetMessageListResponse> DECODER = new DecodingFactory<OQWGetMessageListResponse>() {
        @Override
        public OQWGetMessageListResponse[] createArray(int size) {
            return new OQWGetMessageListResponse[size];
        }

        @Override
        public OQWGetMessageListResponse createInstance(int type) {
            // Only type 62288 creates an instance; any other type gives null.
            return type == 62288 ? new OQWGetMessageListResponse() : null;
        }
    };

    /**
     * 消息结构
     *
     */
    @SerializedName("messageListDetailResult")
    public OQWMessageDetailResult messageListDetailResult;

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OQWGetMessageListResponse> CREATOR = new Parcelable.Creator<OQWGetMessageListResponse>() {
        @Override
        public OQWGetMessageListResponse createFromParcel(Parcel in) {
            return new OQWGetMessageListResponse(in);
        }

        @Override
        public OQWGetMessageListResponse[] newArray(int i) {
            return new OQWGetMessageListResponse[i];
        }
    };

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        int member;
        while ((member = u.readMemberHash16()) > 0) {
            switch (member) {
                // Tags 141 and 45472 fill the inherited status fields, the same tags the other
                // response class here uses.
                case 141:
                    statusCode = u.readInt();
                    break;
                case 45472:
                    errorDescription = u.readString();
                    break;
                case 46571:
                    // readObject hands the nested bytes to OQWMessageDetailResult's factory and
                    // decode.
                    messageListDetailResult = u.readObject(OQWMessageDetailResult.DECODER);
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(141);
        parcel.writeInt(statusCode);
        parcel.writeInt(45472);
        parcel.writeString(errorDescription);
        parcel.writeInt(46571);
        // writeParcelable writes the object's class name and then its data, or a null marker when
        // the field is null. readParcelable needs a ClassLoader that can resolve that name when it
        // reads the value back.
        parcel.writeParcelable(messageListDetailResult, flags);
        // End marker for the constructor's read loop.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWGetMessageListResponse() {
    }

    private OQWGetMessageListResponse(Parcel in) {
        int member;

        // Reads tag/value pairs in any order until -1.
        while ((member = in.readInt()) != -1) {
            switch (member) {
                case 141:
                    statusCode = in.readInt();
                    break;
                case 45472:
                    errorDescription = in.readString();
                    break;
                case 46571:
                    // A SingleClassLoader built from OQWMessageDetailResult.class is the loader
                    // readParcelable uses to resolve the class name that writeParcelable stored.
                    messageListDetailResult = in.readParcelable(new SingleClassLoader(OQWMessageDetailResult.class));
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWGetMessageListResponse[] array) {
        // Null or empty input gives null; a null element stays null at the same index.
        if (array == null || array.length <= 0)
            return null;
        DPObject[] result = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null)
                result[i] = array[i].toDPObject();
            else
                result[i] = null;
        }
        return result;
    }

    public DPObject toDPObject() {
        // Keys are capitalised (StatusCode, ErrorDescription, MessageListDetailResult), unlike the
        // JSON names. A null nested result is stored as null instead of calling toDPObject on it.
        return new DPObject("OQWGetMessageListResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("MessageListDetailResult", messageListDetailResult == null ? null : messageListDetailResult.toDPObject())
                .generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
