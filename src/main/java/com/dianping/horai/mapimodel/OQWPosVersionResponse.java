/*
 * Wraps one OQWPosVersion in versionMsg next to the inherited statusCode and errorDescription, and
 * converts the response between the archive format, Android Parcels, DPObject and JSON. The nested
 * version is read and written through OQWPosVersion's DECODER, Parcelable support and toDPObject.
 * DECODER is declared final without an initializer and is assigned in the static block at the end
 * of the class, which runs when the class is first initialised. The hexadecimal keys in
 * writeToParcel equal the decimal keys the readers use: 0x8d is 141, 0xb1a0 is 45472 and 0xd173 is
 * 53619.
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

public class OQWPosVersionResponse extends OQWResponse {
    /**
     * Gets its single assignment in the static initializer below, as the final modifier requires.
     */
    public final static DecodingFactory<OQWPosVersionResponse> DECODER;
    public final static Parcelable.Creator<OQWPosVersionResponse> CREATOR = new Parcelable.Creator<OQWPosVersionResponse>() {


        public OQWPosVersionResponse createFromParcel(Parcel in) {
            return new OQWPosVersionResponse(in);
        }

        public OQWPosVersionResponse[] newArray(int size) {
            return (new OQWPosVersionResponse[size]);
        }

    };
    @SerializedName("versionMsg")
    public OQWPosVersion versionMsg;

    
    /**
     * A key of zero or less ends the object. Key 53619 decodes the nested version through
     * OQWPosVersion.DECODER, and unknown keys are skipped.
     */
    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int _flag = in.readMemberHash16();
            if (_flag <= 0) {
                break;
            }
            switch (_flag) {
            case 141:
                statusCode = in.readInt();
                break;
            case 45472:
                errorDescription = in.readString();
                break;
            case 53619:
                versionMsg = in.readObject(OQWPosVersion.DECODER);
                break;
            default:
                in.skipAnyObject();
                break;
            }
        }
    }

    
    /**
     * writeParcelable stores the nested version's class name and contents, or a null marker. The
     * trailing 0xFFFFFFFF is -1, the constructor's stop key.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(0x8d);
        out.writeInt(statusCode);
        out.writeInt(0xb1a0);
        out.writeString(errorDescription);
        out.writeInt(0xd173);
        out.writeParcelable(versionMsg, flags);
        out.writeInt(0xFFFFFFFF);
    }

    
    public int describeContents() {
        return 0;
    }

    
    public OQWPosVersionResponse() {
    }

    /**
     * Stops at -1. Key 53619 restores the nested version with readParcelable, using a
     * SingleClassLoader built for OQWPosVersion to resolve the class that writeParcelable
     * recorded.
     */
    private OQWPosVersionResponse(Parcel in) {
        do {
            int _flag = in.readInt();
            if (_flag == 0xFFFFFFFF) {
                break;
            }
            switch (_flag) {
            case 45472:
                errorDescription = in.readString();
                break;
            case 141:
                statusCode = in.readInt();
                break;
            case 53619:
                versionMsg = ((OQWPosVersion) in.readParcelable(new SingleClassLoader(OQWPosVersion.class)));
                break;
            default:
                break;
            }
        } while (true);
    }

    
    /**
     * Null or empty input gives null; null entries stay null at their index.
     */
    public static DPObject[] toDPObjectArray(OQWPosVersionResponse[] array) {
        if (array != null && array.length > 0) {
            DPObject[] result = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; i++) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
            return result;
        }
        return null;
    }

    
    /**
     * A null versionMsg is stored as a null VersionMsg entry.
     */
    public DPObject toDPObject() {
        return (new DPObject("OQWPosVersionResponse").edit().putInt("StatusCode", statusCode).putString("ErrorDescription", errorDescription).putObject("VersionMsg", versionMsg == null ? null : versionMsg.toDPObject())).generate();
    }

    
    public String toJson() {
        Gson _gson = new Gson();
        String json = _gson.toJson(this);
        return json;
    }

    static {
        // Only type id 13269 creates an instance; every other id returns null.
        DECODER = new DecodingFactory<OQWPosVersionResponse>() {


            public OQWPosVersionResponse[] createArray(int size) {
                return new OQWPosVersionResponse[size];
            }

            public OQWPosVersionResponse createInstance(int type) {
                switch (type) {
                case 13269:
                    return new OQWPosVersionResponse();
                default:
                    return null;
                }
            }

        };
    }
}
