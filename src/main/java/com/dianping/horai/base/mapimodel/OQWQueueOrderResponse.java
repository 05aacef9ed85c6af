/*
 * Carries a status code, an error description and an array of OQWQueueOrder, and converts it
 * between the archive stream, an Android Parcel, a DPObject and Gson JSON. It uses the same member
 * keys as OQWQueueCouponResponse: 141, 45472 and 22454. Here key 22454 holds an array, so decode
 * reads it with readArray and the Parcel code uses typed-array calls. statusCode and
 * errorDescription are inherited from OQWResponse, and each order is handled by OQWQueueOrder's
 * DECODER, CREATOR and toDPObjectArray.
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

public class OQWQueueOrderResponse extends OQWResponse {
    public static final DecodingFactory<OQWQueueOrderResponse> DECODER = new DecodingFactory<OQWQueueOrderResponse>() {
        public OQWQueueOrderResponse[] createArray(int i) {
            return new OQWQueueOrderResponse[i];
        }

        public OQWQueueOrderResponse createInstance(int i) {
            // createInstance returns an instance only for the type hash 41447; other hashes get
            // null.
            if (i == 41447) {
                return new OQWQueueOrderResponse();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<OQWQueueOrderResponse> CREATOR = new Parcelable.Creator<OQWQueueOrderResponse>() {
        public OQWQueueOrderResponse createFromParcel(Parcel parcel) {
            return new OQWQueueOrderResponse(parcel);
        }

        public OQWQueueOrderResponse[] newArray(int i) {
            return new OQWQueueOrderResponse[i];
        }
    };
    @SerializedName("content")
    public OQWQueueOrder[] content;

    /**
     * Stops when readMemberHash16 gives zero or less; members absent from the stream leave their
     * fields unchanged.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                if (readMemberHash16 != 141) {
                    if (readMemberHash16 != 22454) {
                        if (readMemberHash16 != 45472) {
                            unarchiver.skipAnyObject();
                        } else {
                            this.errorDescription = unarchiver.readString();
                        }
                    } else {
                        // Each array element is built by OQWQueueOrder.DECODER.
                        this.content = unarchiver.readArray(OQWQueueOrder.DECODER);
                    }
                } else {
                    this.statusCode = unarchiver.readInt();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Three tag-value pairs followed by -1; the reading constructor returns on that -1.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(22454);
        // writeTypedArray records the array length, or -1 for a null array, then a presence flag
        // and each non-null element's own writeToParcel output.
        parcel.writeTypedArray(this.content, i);
        parcel.writeInt(-1);
    }

    public OQWQueueOrderResponse() {
    }

    private OQWQueueOrderResponse(Parcel parcel) {
        while (true) {
            int readInt = parcel.readInt();
            if (readInt != -1) {
                if (readInt != 141) {
                    if (readInt != 22454) {
                        if (readInt != 45472) {
                            continue;
                        } else {
                            this.errorDescription = parcel.readString();
                        }
                    } else {
                        // OQWQueueOrder.CREATOR rebuilds each element; a null array comes back as
                        // null and null elements come back as null entries.
                        this.content = parcel.createTypedArray(OQWQueueOrder.CREATOR);
                    }
                } else {
                    this.statusCode = parcel.readInt();
                }
            } else {
                return;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Null or empty input gives null, and null entries stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWQueueOrderResponse[] responses) {
        if (responses == null || responses.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[responses.length];
        int length = responses.length;
        int i = 0;
        while (i < length) {
            if (responses[i] != null) {
                objects[i] = responses[i].toDPObject();
            } else {
                objects[i] = null;
            }
            i++;
        }
        return objects;
    }

    public DPObject toDPObject() {
        // Content goes through OQWQueueOrder.toDPObjectArray, so both a null and an empty content
        // array end up as null under "Content".
        return new DPObject("OQWQueueOrderResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putArray("Content", OQWQueueOrder.toDPObjectArray(this.content)).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
