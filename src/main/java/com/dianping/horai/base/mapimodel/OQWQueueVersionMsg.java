/*
 * Carries six version fields and converts them among four forms. DECODER creates an empty instance
 * that decode fills from the archive format. writeToParcel and CREATOR copy it across Android
 * Parcels, toDPObject rebuilds it as a DPObject, and toJson renders it with Gson. The archive and
 * Parcel forms are both tag-value streams, where each value follows an int key. decode,
 * writeToParcel and the Parcel constructor use the same keys, so a key changed in one must change
 * in all three. Readers dispatch on the key, so the order of fields in a stream does not matter.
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

public class OQWQueueVersionMsg implements Parcelable, Decoding {

    /**
     * createInstance returns a new instance only for type 22290 and null for any other type. The
     * returned object holds default field values until decode fills it.
     */
    public static final DecodingFactory<OQWQueueVersionMsg> DECODER = new DecodingFactory<OQWQueueVersionMsg>() {

        public OQWQueueVersionMsg[] createArray(int size) {
            return (new OQWQueueVersionMsg[size]);
        }


        public OQWQueueVersionMsg createInstance(int type) {
            switch (type) {
                case 22290:
                    return new OQWQueueVersionMsg();
            }
            return null;
        }

    };
    /**
     * createFromParcel hands the Parcel to the private constructor, which reads the key/value
     * stream that writeToParcel produced.
     */
    public static final Creator<OQWQueueVersionMsg> CREATOR = new Creator<OQWQueueVersionMsg>() {

        public OQWQueueVersionMsg createFromParcel(Parcel source) {
            return new OQWQueueVersionMsg(source);
        }

        public OQWQueueVersionMsg[] newArray(int size) {
            return (new OQWQueueVersionMsg[size]);
        }

    };
    @SerializedName("androidDownloadURL")
    public String androidDownloadURL;
    @SerializedName("forceUpdate")
    public boolean forceUpdate;
    @SerializedName("versionCode")
    public int versionCode;
    @SerializedName("androidSHA1")
    public String androidSHA1;
    @SerializedName("versionName")
    public String versionName;
    @SerializedName("androidNote")
    public String androidNote;
    
    
    /**
     * Reads member keys until readMemberHash16 returns zero or a negative value, which ends the
     * object. Each known key reads a value of the matching type. A field whose key never appears
     * keeps its prior value, which is null, false or 0 on a fresh instance.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int m = decoder.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 2842:
                    this.versionName = decoder.readString();
                    break;
                case 59333:
                    this.androidDownloadURL = decoder.readString();
                    break;
                case 17597:
                    this.androidSHA1 = decoder.readString();
                    break;
                case 43433:
                    this.androidNote = decoder.readString();
                    break;
                case 28765:
                    this.forceUpdate = decoder.readBoolean();
                    break;
                case 14001:
                    this.versionCode = decoder.readInt();
                    break;
                default:
                    // skipAnyObject consumes the value of an unrecognized key, so the next
                    // readMemberHash16 lands on the next key instead of inside that value.
                    decoder.skipAnyObject();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field as an int key followed by its value, using the same keys as decode, and
     * ends the stream with -1.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2842);
        dest.writeString(this.versionName);
        dest.writeInt(59333);
        dest.writeString(this.androidDownloadURL);
        dest.writeInt(17597);
        dest.writeString(this.androidSHA1);
        dest.writeInt(43433);
        dest.writeString(this.androidNote);
        dest.writeInt(28765);
        // The flag is stored as the int 1 or 0 and is read back with "== 1", so any other stored
        // int would read as false.
        dest.writeInt(this.forceUpdate ? 1 : 0);
        dest.writeInt(14001);
        dest.writeInt(this.versionCode);
        dest.writeInt(-1);    // end-of-fields marker
    }

    public OQWQueueVersionMsg() {
    }

    /**
     * Private, so only CREATOR builds instances from a Parcel. The loop runs until it reads the -1
     * that ends writeToParcel's stream.
     */
    private OQWQueueVersionMsg(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                break;
            }
            switch (m) {
                case 2842:
                    this.versionName = in.readString();
                    break;
                case 59333:
                    this.androidDownloadURL = in.readString();
                    break;
                case 17597:
                    this.androidSHA1 = in.readString();
                    break;
                case 43433:
                    this.androidNote = in.readString();
                    break;
                case 28765:
                    this.forceUpdate = in.readInt() == 1;
                    break;
                case 14001:
                    this.versionCode = in.readInt();
                    break;
            }
        }
    }
    /**
     * Returns null, not an empty array, for null or zero-length input. Otherwise the result has
     * the same length, and null elements stay null at their index: [a, null] becomes
     * [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWQueueVersionMsg[] array) {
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
     * Keys here are capitalized (VersionName, ForceUpdate, and so on), so code reading this
     * DPObject must use these names, not the JSON ones.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWQueueVersionMsg")
                .edit()
                .putString("VersionName", this.versionName)
                .putString("AndroidDownloadURL", this.androidDownloadURL)
                .putString("AndroidSHA1", this.androidSHA1)
                .putString("AndroidNote", this.androidNote)
                .putBoolean("ForceUpdate", this.forceUpdate)
                .putInt("VersionCode", this.versionCode)
                .generate();
    }


    /**
     * Builds a new Gson on every call. The static DECODER and CREATOR are left out because Gson
     * skips static fields by default.
     */
    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }
}
