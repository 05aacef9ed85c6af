/*
 * Adds a nested OQWQueueVersionMsg to the status code and error description inherited from
 * OQWResponse. Every serializer handles the two inherited fields with the parent's keys, 141 and
 * 45472, and then handles the nested message. decode reads the message through
 * OQWQueueVersionMsg.DECODER, the Parcel path nests it as a Parcelable, and toDPObject embeds the
 * message's own DPObject. None of these methods call the parent's versions, so a field added to
 * OQWResponse must also be handled here.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWQueueVersionResponse extends OQWResponse {

    /**
     * This static field hides OQWResponse.DECODER, so OQWQueueVersionResponse.DECODER produces
     * this subclass, and only for type 30808.
     */
    public static final DecodingFactory<OQWQueueVersionResponse> DECODER = new DecodingFactory<OQWQueueVersionResponse>() {

        public OQWQueueVersionResponse[] createArray(int size) {
            return (new OQWQueueVersionResponse[size]);
        }


        public OQWQueueVersionResponse createInstance(int type) {
            switch (type) {
                case 30808:
                    return new OQWQueueVersionResponse();
            }
            return null;
        }

    };
    public static final Creator<OQWQueueVersionResponse> CREATOR = new Creator<OQWQueueVersionResponse>() {

        public OQWQueueVersionResponse createFromParcel(Parcel source) {
            return new OQWQueueVersionResponse(source);
        }

        public OQWQueueVersionResponse[] newArray(int size) {
            return (new OQWQueueVersionResponse[size]);
        }

    };
    @SerializedName("versionMsg")
    public OQWQueueVersionMsg versionMsg;
    
    
    /**
     * Repeats the parent's two keys inline, because the parent's decode is not called. Key 53619
     * reads the nested message with that message's own factory.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int m = decoder.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 141:
                    this.statusCode = decoder.readInt();
                    break;
                case 45472:
                    this.errorDescription = decoder.readString();
                    break;
                case 53619:
                    this.versionMsg = decoder.readObject(OQWQueueVersionMsg.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(141);
        dest.writeInt(this.statusCode);
        dest.writeInt(45472);
        dest.writeString(this.errorDescription);
        dest.writeInt(53619);
        // writeParcelable stores the class name and then the message's own key/value stream, which
        // ends with its own -1. The -1 written next closes this outer response.
        dest.writeParcelable(this.versionMsg, flags);
        dest.writeInt(-1);
    }

    public OQWQueueVersionResponse() {
    }

    /**
     * Stops at the outer -1. The inner message's -1 is consumed inside readParcelable, so it never
     * reaches this loop.
     */
    private OQWQueueVersionResponse(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                break;
            }
            switch (m) {
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;
                case 53619:
                    // readParcelable is given a loader built around OQWQueueVersionMsg.class,
                    // which it uses to resolve the class name that writeParcelable stored.
                    this.versionMsg = in.readParcelable(new SingleClassLoader(OQWQueueVersionMsg.class));
                    break;
            }
        }
    }
    /**
     * Returns null for null or empty input, and keeps null elements as null at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWQueueVersionResponse[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objArray = new DPObject[array.length];
        int size = array.length;
        for (int i = 0; i < size; i++) {
            if (array[i] != null) {
                objArray[i] = array[i].toDPObject();
            } else {
                objArray[i] = null;
            }
        }
        return objArray;
    }
    /**
     * A null versionMsg becomes a null VersionMsg entry, which avoids calling toDPObject on null.
     * StatusCode and ErrorDescription use the same keys as the parent's DPObject.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWQueueVersionResponse")
                .edit()
                .putInt("StatusCode", this.statusCode)
                .putString("ErrorDescription", this.errorDescription)
                .putObject("VersionMsg", this.versionMsg == null ? null : this.versionMsg.toDPObject())
                .generate();
    }


    /**
     * Gson also includes the inherited statusCode and errorDescription, with versionMsg nested as
     * a JSON object.
     */
    @Override
    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }


}
