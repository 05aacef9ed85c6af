/*
 * Wraps the inherited statusCode and errorDescription together with one nested
 * OQWUpdateOrderResult, and moves that data between an Unarchiver stream, Android parcels, a
 * DPObject and Gson JSON. Reading in either binary form is a loop keyed on integer tags, so field
 * order does not matter. writeToParcel must keep using the same three tags the Parcel constructor
 * recognizes, followed by -1.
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

public class OQWUpdateQueueOrderResponse extends OQWResponse {
    @SerializedName("updateOrderResult")
    public OQWUpdateOrderResult updateOrderResult;

    public static final DecodingFactory<OQWUpdateQueueOrderResponse> DECODER = new DecodingFactory<OQWUpdateQueueOrderResponse>() {


        public OQWUpdateQueueOrderResponse[] createArray(int size) {
                    return new OQWUpdateQueueOrderResponse[size]; 
        }


        public OQWUpdateQueueOrderResponse createInstance(int type) {
            // Only type 60593 produces a new empty response for decode to fill; other types
            // produce null.
            if (type == 60593) {
                return new OQWUpdateQueueOrderResponse();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWUpdateQueueOrderResponse> CREATOR = new Parcelable.Creator<OQWUpdateQueueOrderResponse>() {


        public OQWUpdateQueueOrderResponse createFromParcel(Parcel in) {
            return new OQWUpdateQueueOrderResponse(in);
        }


        public OQWUpdateQueueOrderResponse[] newArray(int size) {
            return new OQWUpdateQueueOrderResponse[size];
        }

    };



    public OQWUpdateQueueOrderResponse() { 
    }

    private OQWUpdateQueueOrderResponse(Parcel in) {

        while (true) {
            int flag = in.readInt();
            switch (flag) {

                case 0x8d:
                    statusCode = in.readInt();
                    break;

                case 0x951c:
                    // The nested result is read as a Parcelable using a SingleClassLoader for
                    // OQWUpdateOrderResult.
                    updateOrderResult = in.readParcelable(new SingleClassLoader(OQWUpdateOrderResult.class));
                    break;

                case 0xb1a0:
                    errorDescription = in.readString();
                    break;

                // Matches the -1 that writeToParcel writes last, which ends the read.
                case 0xFFFFFFFF:
                    return;

                default : 
                    break;
            }
        }

    }





    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int flag = in.readMemberHash16();
            // A hash of zero or below ends this object.
            if (flag <= 0)
                break;

            switch (flag) {

                case 0x8d:
                    statusCode = in.readInt();
                    break;
                case 0x951c:
                    // Parsing of the nested result is delegated to OQWUpdateOrderResult.DECODER.
                    updateOrderResult = in.readObject(OQWUpdateOrderResult.DECODER);
                    break;
                case 0xb1a0:
                    errorDescription = in.readString();
                    break;
                default :
                    // Unknown members are skipped so decoding continues with the next hash.
                    in.skipAnyObject();
                    break;
            }
        }
    }




    public static DPObject[] toDPObjectArray(OQWUpdateQueueOrderResponse[] array) {
        // Null or zero-length input yields null. Otherwise the result has the same length, and
        // null entries are kept as null.
        if (array != null && array.length > 0) {
            DPObject array2[] = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    array2[i] = array[i].toDPObject();
                } else {
                    array2[i] = null;
                }
            }
            return array2;
        }
        return null;
    }

    @Override
    public DPObject toDPObject() {
        // A missing updateOrderResult is stored as a null object rather than being dereferenced.
        return new DPObject("OQWUpdateQueueOrderResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("UpdateOrderResult", updateOrderResult == null ? null : updateOrderResult.toDPObject())
                .generate();
    }


    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(0x8d);
        dest.writeInt(statusCode);

        dest.writeInt(0xb1a0);
        dest.writeString(errorDescription);

        dest.writeInt(0x951c);
        dest.writeParcelable(updateOrderResult, flags);

        dest.writeInt(-1);

    }

}
