/*
 * Wraps a server reply that carries a status code, an error description and an array of queue
 * orders, and converts it to the same four forms as the order class. The status and description
 * fields come from OQWResponse; decode, the Parcel pair and toDPObject each handle them alongside
 * content. Each of these steps hands the array element by element to OQWQueueOrder's DECODER,
 * CREATOR or toDPObjectArray.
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

/**
 * 响应体
 */
public class OQWQueueOrderResponse extends OQWResponse {

    /**
     * <pre>
     * 数组
     * </pre>
     */
    @SerializedName("content")
    public OQWQueueOrder[] content;

    public static final DecodingFactory<OQWQueueOrderResponse> DECODER = new DecodingFactory<OQWQueueOrderResponse>() {
        public OQWQueueOrderResponse[] createArray(int size) {
            return new OQWQueueOrderResponse[size];
        }

        // Builds a blank response only for type id 41447; any other id yields null.
        public OQWQueueOrderResponse createInstance(int type) {
            if (type == 41447) {
                return new OQWQueueOrderResponse();
            }
            return null;
        }
    };

    /**
     * Reads key/value pairs until a key of zero or below, passing OQWQueueOrder.DECODER to
     * readArray for the content elements and skipping unknown keys. Keys are scoped per object:
     * 45472 here reads errorDescription, while inside each order the same key reads peopleCount.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        for (int key = decoder.readMemberHash16(); key > 0; key = decoder.readMemberHash16()) {
            switch (key) {
                case 22454:
                    this.content = decoder.readArray(OQWQueueOrder.DECODER);
                    break;
                case 141:
                    this.statusCode = decoder.readInt();
                    break;
                case 45472:
                    this.errorDescription = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public static final Parcelable.Creator<OQWQueueOrderResponse> CREATOR = new Parcelable.Creator<OQWQueueOrderResponse>() {
        public OQWQueueOrderResponse[] newArray(int size) {
            return new OQWQueueOrderResponse[size];
        }

        public OQWQueueOrderResponse createFromParcel(Parcel source) {
            return new OQWQueueOrderResponse(source);
        }
    };

    /**
     * Writes the status, the description and content as key/value pairs ending in -1.
     * writeTypedArray calls each order's writeToParcel, and it writes a null array or a null
     * element as a marker that createTypedArray turns back into null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(this.statusCode);
        out.writeInt(45472);
        out.writeString(this.errorDescription);
        out.writeInt(22454);
        out.writeTypedArray(this.content, flags);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWQueueOrderResponse() {
    }

    /**
     * Each nested order carries its own -1 end marker, which OQWQueueOrder's constructor consumes
     * inside createTypedArray, so that marker does not end this outer loop.
     */
    private OQWQueueOrderResponse(Parcel source) {
        int flag;
        for (flag = source.readInt(); flag != -1; flag = source.readInt()) {
            switch (flag) {
                case 22454:
                    this.content = source.createTypedArray(OQWQueueOrder.CREATOR);
                    break;
                case 141:
                    this.statusCode = source.readInt();
                    break;
                case 45472:
                    this.errorDescription = source.readString();
            }
        }
    }

    /**
     * convert OQWQueueOrderResponse[] to DPObject[]
     * param sourceArray[]
     * return DPObject[], null if sourceArray is null or empty
     */
    public static DPObject[] toDPObjectArray(OQWQueueOrderResponse[] sourceArray) {

        DPObject[] destArray = null;
        if (sourceArray != null && sourceArray.length > 0) {
            destArray = new DPObject[sourceArray.length];
            int N = sourceArray.length;
            for (int i = 0; i < N; ++i) {
                if (sourceArray[i] != null) {
                    destArray[i] = sourceArray[i].toDPObject();
                } else {
                    destArray[i] = null;
                }
            }
        }
        return destArray;
    }

    /**
     * create an DPObject instance
     */
    public DPObject toDPObject() {

        // Content goes through OQWQueueOrder.toDPObjectArray, so a null or empty array is stored
        // as null rather than as an empty array.
        return new DPObject("OQWQueueOrderResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putArray("Content", OQWQueueOrder.toDPObjectArray(content))
                .generate();
    }

    /**
     * Gson also writes the fields inherited from OQWResponse, and it nests each order in content
     * as a JSON object.
     */
    public String toJson() {
        Gson gson = new Gson();
        String jsonClass = gson.toJson(this);
        return jsonClass;
    }
}
