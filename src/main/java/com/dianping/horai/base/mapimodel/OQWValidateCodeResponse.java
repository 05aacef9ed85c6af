/*
 * Pairs the inherited statusCode and errorDescription with one nested OQWValidateCodeMsg, and
 * converts the whole between an Unarchiver stream, Android parcels, a DPObject and Gson JSON.
 * Every binary read is a tag-driven loop, so each field is recognised by its tag rather than by
 * its position. The nested message is handed to OQWValidateCodeMsg's own reader on both the parcel
 * path and the archive path.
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

public class OQWValidateCodeResponse extends OQWResponse {
    @SerializedName("validateCodeMsg")
    public OQWValidateCodeMsg validateCodeMsg;

    public static final DecodingFactory<OQWValidateCodeResponse> DECODER = new DecodingFactory<OQWValidateCodeResponse>() {


        public OQWValidateCodeResponse[] createArray(int size) {
                    return new OQWValidateCodeResponse[size]; 
        }


        public OQWValidateCodeResponse createInstance(int type) {
            // A new empty response is returned only for type 0xd82f; otherwise the result is null.
            if (type == 0xd82f) {
                return new OQWValidateCodeResponse();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWValidateCodeResponse> CREATOR = new Parcelable.Creator<OQWValidateCodeResponse>() {


        public OQWValidateCodeResponse createFromParcel(Parcel in) {
            return new OQWValidateCodeResponse(in);
        }


        public OQWValidateCodeResponse[] newArray(int size) {
            return new OQWValidateCodeResponse[size];
        }

    };



    public OQWValidateCodeResponse() { 
    }

    private OQWValidateCodeResponse(Parcel in) {

        while (true) {
            int flag = in.readInt();
            switch (flag) {

                case 0x8d:
                    statusCode = in.readInt();
                    break;

                case 0x1b7f:
                    // Reads the nested message as a Parcelable through a SingleClassLoader for
                    // OQWValidateCodeMsg.
                    validateCodeMsg = in.readParcelable(new SingleClassLoader(OQWValidateCodeMsg.class));
                    break;

                case 0xb1a0:
                    errorDescription = in.readString();
                    break;

                // 0xFFFFFFFF is the int -1 that writeToParcel appends last.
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
            // A zero or negative hash signals the end of the members.
            if (flag <= 0)
                break;

            switch (flag) {

                case 0x8d:
                    statusCode = in.readInt();
                    break;
                case 0x1b7f:
                    // OQWValidateCodeMsg.DECODER parses the nested fields, including firstOpen.
                    validateCodeMsg = in.readObject(OQWValidateCodeMsg.DECODER);
                    break;
                case 0xb1a0:
                    errorDescription = in.readString();
                    break;
                default :
                    // Skipping unknown members keeps the known members that follow them readable.
                    in.skipAnyObject();
                    break;
            }
        }
    }




    public static DPObject[] toDPObjectArray(OQWValidateCodeResponse[] array) {
        // Null or empty input returns null. Otherwise there is one DPObject per element, with null
        // where the element is null.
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
        // A null validateCodeMsg is stored as null instead of being converted.
        return new DPObject("OQWValidateCodeResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("ValidateCodeMsg", validateCodeMsg == null ? null : validateCodeMsg.toDPObject())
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
        // The tags written here must equal the constructor's cases, and -1 ends the sequence.
        dest.writeInt(0x8d);
        dest.writeInt(statusCode);

        dest.writeInt(0xb1a0);
        dest.writeString(errorDescription);

        dest.writeInt(0x1b7f);
        dest.writeParcelable(validateCodeMsg, flags);

        dest.writeInt(-1);

    }

}
