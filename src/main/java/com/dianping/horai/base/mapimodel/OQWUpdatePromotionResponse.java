/*
 * Carries a response made of the inherited statusCode and errorDescription plus one nested
 * OQWUpdatePromotionDetail, and converts it between archive, parcel, DPObject and Gson JSON forms.
 * decode and the private Parcel constructor both fill fields by matching integer tags, so fields
 * may arrive in any order. writeToParcel emits the same tags the constructor reads, then an end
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

public class OQWUpdatePromotionResponse extends OQWResponse {
    @SerializedName("content")
    public OQWUpdatePromotionDetail content;

    public static final DecodingFactory<OQWUpdatePromotionResponse> DECODER = new DecodingFactory<OQWUpdatePromotionResponse>() {


        public OQWUpdatePromotionResponse[] createArray(int size) {
                    return new OQWUpdatePromotionResponse[size]; 
        }


        public OQWUpdatePromotionResponse createInstance(int type) {
            // Only type 21758 yields an instance, which stays empty until decode fills it; any
            // other type gets null.
            if (type == 21758) {
                return new OQWUpdatePromotionResponse();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWUpdatePromotionResponse> CREATOR = new Parcelable.Creator<OQWUpdatePromotionResponse>() {


        public OQWUpdatePromotionResponse createFromParcel(Parcel in) {
            return new OQWUpdatePromotionResponse(in);
        }


        public OQWUpdatePromotionResponse[] newArray(int size) {
            return new OQWUpdatePromotionResponse[size];
        }

    };



    public OQWUpdatePromotionResponse() { 
    }

    /**
     * Loops over tag/value pairs, and each tag decides which field receives the value that follows
     * it.
     */
    private OQWUpdatePromotionResponse(Parcel in) {

        while (true) {
            int flag = in.readInt();
            switch (flag) {

                case 0x57b6:
                    content = in.readParcelable(new SingleClassLoader(OQWUpdatePromotionDetail.class));
                    break;

                case 0x8d:
                    statusCode = in.readInt();
                    break;

                case 0xb1a0:
                    errorDescription = in.readString();
                    break;

                // 0xFFFFFFFF is -1 as an int, which is the end marker writeToParcel appends.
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
            // A zero or negative hash marks the end of this object's members.
            if (flag <= 0)
                break;

            switch (flag) {

                case 0x57b6:
                    content = in.readObject(OQWUpdatePromotionDetail.DECODER);
                    break;
                case 0x8d:
                    statusCode = in.readInt();
                    break;
                case 0xb1a0:
                    errorDescription = in.readString();
                    break;
                default :
                    // Skipping an unknown member whole keeps the stream aligned on the next hash.
                    in.skipAnyObject();
                    break;
            }
        }
    }




    public static DPObject[] toDPObjectArray(OQWUpdatePromotionResponse[] array) {
        // A null or empty input returns null, not an empty array. Null elements stay null at their
        // index, so [r, null] becomes [r.toDPObject(), null].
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
        return new DPObject("OQWUpdatePromotionResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("Content", content == null ? null : content.toDPObject())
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
        // Each field is written as its tag followed by its value, and -1 closes the list.
        dest.writeInt(0x8d);
        dest.writeInt(statusCode);

        dest.writeInt(0xb1a0);
        dest.writeString(errorDescription);

        dest.writeInt(0x57b6);
        dest.writeParcelable(content, flags);

        dest.writeInt(-1);

    }

}
