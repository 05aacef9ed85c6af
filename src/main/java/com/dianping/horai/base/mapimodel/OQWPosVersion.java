/*
 * Holds a version name, an update note and an int version code, converting them between an
 * Unarchiver stream, an Android Parcel, a DPObject and Gson JSON. It is the nested object that
 * OQWPosVersionResponse reads and writes. Both readers take key-value pairs in any order until a
 * stop marker, so a field whose key is absent stays null or 0.
 */
package com.dianping.horai.base.mapimodel;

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
     * Only type 2600 gives an instance; other types return null.
     */
    public static final DecodingFactory<OQWPosVersion> DECODER = new DecodingFactory<OQWPosVersion>() {
        @Override
        public OQWPosVersion[] createArray(int size) {
            return new OQWPosVersion[size];
        }

        @Override
        public OQWPosVersion createInstance(int type) {
            switch (type) {
                case 2600:
                    return new OQWPosVersion();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<OQWPosVersion> CREATOR = new Parcelable.Creator<OQWPosVersion>() {
        @Override
        public OQWPosVersion createFromParcel(Parcel source) {
            return new OQWPosVersion(source);
        }

        @Override
        public OQWPosVersion[] newArray(int size) {
            return new OQWPosVersion[size];
        }
    };

    @SerializedName("versionName")
    public String versionName;

    @SerializedName("updateNote")
    public String updateNote;

    @SerializedName("versionCode")
    public int versionCode;

    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // Reads until readMemberHash16 returns zero or less, filling each field as its key
        // arrives, whatever the order.
        while (true) {
            int member = archiver.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 51536:
                    updateNote = archiver.readString();
                    break;
                case 2842:
                    versionName = archiver.readString();
                    break;
                case 14001:
                    versionCode = archiver.readInt();
                    break;
                // Skipping the value under an unrecognised key keeps the next read on a key.
                default:
                    archiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The writer emits versionCode, updateNote and versionName in that order, and the readers
        // do not depend on it because every value is preceded by its key.
        out.writeInt(14001);
        out.writeInt(versionCode);

        out.writeInt(51536);
        // Null strings survive the round trip, since writeString accepts null and readString
        // returns it.
        out.writeString(updateNote);

        out.writeInt(2842);
        out.writeString(versionName);

        // This -1 stops the Parcel constructor's loop and must follow the last pair.
        out.writeInt(-1);
    }

    public OQWPosVersion() { }

    private OQWPosVersion(Parcel in) {
        while (true) {
            int member = in.readInt();
            if (member == -1) {
                break;
            }
            switch (member) {
                case 51536:
                    updateNote = in.readString();
                    break;
                case 2842:
                    versionName = in.readString();
                    break;
                case 14001:
                    versionCode = in.readInt();
                    break;
            }
        }
    }

    /**
     * Null or zero-length input returns null; otherwise each element maps to the same index, and
     * nulls stay null.
     */
    public static DPObject[] toDPObjectArray(OQWPosVersion[] base) {
        if (base == null || base.length == 0) {
            return null;
        }
        DPObject[] result = new DPObject[base.length];
        for (int i = 0; i < result.length; i++) {
            if (base[i] != null) {
                result[i] = base[i].toDPObject();
            } else {
                result[i] = null;
            }
        }
        return result;
    }

    public DPObject toDPObject() {
        // The DPObject uses the capitalised keys "VersionCode", "UpdateNote" and "VersionName",
        // which differ in case from the JSON names given by @SerializedName.
        return new DPObject("OQWPosVersion")
                .edit()
                .putInt("VersionCode", versionCode)
                .putString("UpdateNote", updateNote)
                .putString("VersionName", versionName)
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int describeContents() {
        return 0;
    }
}
