/*
 * Describes one version record, with a name, an int code and an update note, and moves it between
 * the archive format, Android Parcels, DPObject and JSON. decode and the parcel constructor
 * dispatch on the same three integer keys. writeToParcel writes those keys in hexadecimal: 0x36b1,
 * 0xc950 and 0xb1a are the decimal 14001, 51536 and 2842 that the readers switch on.
 * OQWPosVersionResponse embeds this type and uses its DECODER and CREATOR for its nested field.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWPosVersion implements Parcelable, Decoding {

    /**
     * Only type id 2600 creates an instance; any other id gives null.
     */
    public final static DecodingFactory<OQWPosVersion> DECODER = new DecodingFactory<OQWPosVersion>() {

        
        public OQWPosVersion[] createArray(int size) {
            return new OQWPosVersion[size];
        }

        
        public OQWPosVersion createInstance(int type) {
            switch (type) {
            case 2600:
                return new OQWPosVersion();
            }
            return null;
        }
    };
    public final static Creator<OQWPosVersion> CREATOR = new Creator<OQWPosVersion>() {


        public OQWPosVersion createFromParcel(Parcel in) {
            return new OQWPosVersion(in);
        }

        public OQWPosVersion[] newArray(int size) {
            return (new OQWPosVersion[size]);
        }

    };
    @SerializedName("versionName")
    public String versionName;
    @SerializedName("versionCode")
    public int versionCode;
    @SerializedName("updateNote")
    public String updateNote;

    
    /**
     * Reads keys until one is zero or less. Unknown keys have their value skipped so the next key
     * can be read.
     */
    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int _flag = in.readMemberHash16();
            if (_flag <= 0) {
                break;
            }
            switch (_flag) {
            case 51536:
                updateNote = in.readString();
                break;
            case 14001:
                versionCode = in.readInt();
                break;
            case 2842:
                versionName = in.readString();
                break;
            default:
                in.skipAnyObject();
                break;
            }
        }
    }

    
    /**
     * Each key comes before its value, and 0xFFFFFFFF is the int -1 that ends the list. For
     * example, 0x36b1 is 3*4096 + 6*256 + 11*16 + 1 = 14001, the versionCode key.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(0x36b1);
        out.writeInt(versionCode);
        out.writeInt(0xc950);
        out.writeString(updateNote);
        out.writeInt(0xb1a);
        out.writeString(versionName);
        out.writeInt(0xFFFFFFFF);
    }

    
    public int describeContents() {
        return 0;
    }

    
    public OQWPosVersion() {
    }

    /**
     * Loops until the 0xFFFFFFFF (-1) terminator from writeToParcel and assigns each field by its
     * key, whatever its position.
     */
    private OQWPosVersion(Parcel in) {
        do {
            int _flag = in.readInt();
            if (_flag == 0xFFFFFFFF) {
                break;
            }
            switch (_flag) {
            case 51536:
                updateNote = in.readString();
                break;
            case 2842:
                versionName = in.readString();
                break;
            case 14001:
                versionCode = in.readInt();
                break;
            default:
                break;
            }
        } while (true);
    }

    
    /**
     * Returns null for null or empty input; null entries become null at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWPosVersion[] array) {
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
     * Puts all three fields under capitalised keys, and a null string field is handed to putString
     * as is.
     */
    public DPObject toDPObject() {
        return (new DPObject("OQWPosVersion").edit().putInt("VersionCode", versionCode).putString("UpdateNote", updateNote).putString("VersionName", versionName)).generate();
    }

    
    public String toJson() {
        Gson _gson = new Gson();
        String json = _gson.toJson(this);
        return json;
    }
}
