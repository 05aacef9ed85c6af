/*
 * Adds a requestCode string to the status code and error description inherited from OQWResponse.
 * It keeps the parent's keys 141 and 45472 and reads requestCode under key 29081. Every serializer
 * repeats the inherited fields itself, because it does not call the parent's method.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWSMSSendCodeResponse extends OQWResponse {

    /**
     * Hides the parent's DECODER, answering only type 31334, so decoding through this factory
     * yields this subclass.
     */
    public static final DecodingFactory<OQWSMSSendCodeResponse> DECODER = new DecodingFactory<OQWSMSSendCodeResponse>() {

        public OQWSMSSendCodeResponse[] createArray(int size) {
            return (new OQWSMSSendCodeResponse[size]);
        }


        public OQWSMSSendCodeResponse createInstance(int type) {
            switch (type) {
                case 31334:
                    return new OQWSMSSendCodeResponse();
            }
            return null;
        }

    };
    public static final Creator<OQWSMSSendCodeResponse> CREATOR = new Creator<OQWSMSSendCodeResponse>() {

        public OQWSMSSendCodeResponse createFromParcel(Parcel source) {
            return new OQWSMSSendCodeResponse(source);
        }

        public OQWSMSSendCodeResponse[] newArray(int size) {
            return (new OQWSMSSendCodeResponse[size]);
        }

    };
    /**
     * Stays null when key 29081 is absent from the stream.
     */
    @SerializedName("requestCode")
    public String requestCode;
    
    
    /**
     * Loops until readMemberHash16 returns zero or less. The three known keys fill their fields,
     * and the values of other keys are skipped so the stream stays aligned.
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
                case 29081:
                    this.requestCode = decoder.readString();
                    break;
                case 45472:
                    this.errorDescription = decoder.readString();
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

    /**
     * Writes the inherited fields first, then requestCode, then -1. Readers dispatch on the keys,
     * so this order is not required for reading.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(141);
        dest.writeInt(this.statusCode);
        dest.writeInt(45472);
        dest.writeString(this.errorDescription);
        dest.writeInt(29081);
        dest.writeString(this.requestCode);
        dest.writeInt(-1);
    }

    public OQWSMSSendCodeResponse() {
    }

    /**
     * Reads key/value pairs until -1, using the same three keys as writeToParcel.
     */
    private OQWSMSSendCodeResponse(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                break;
            }
            switch (m) {
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 29081:
                    this.requestCode = in.readString();
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;
            }
        }
    }
    /**
     * Returns null for null or empty input, and keeps null elements as null.
     */
    public static DPObject[] toDPObjectArray(OQWSMSSendCodeResponse[] array) {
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
     * StatusCode and ErrorDescription are capitalized as in OQWResponse, while requestCode keeps
     * the field's own name.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWSMSSendCodeResponse")
                .edit()
                .putInt("StatusCode", this.statusCode)
                .putString("ErrorDescription", this.errorDescription)
                .putString("requestCode", this.requestCode)
                .generate();
    }


    /**
     * The JSON includes the inherited statusCode and errorDescription next to requestCode.
     */
    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

}
