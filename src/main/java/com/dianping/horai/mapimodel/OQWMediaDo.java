/*
 * Holds a media entry with a name, an int type and a url. It converts this entry between the
 * archive stream read by decode, an Android Parcel, a DPObject and a Gson JSON string. Parcel data
 * is a run of integer tags, each followed by its value and closed by -1. The archive uses the same
 * tags, so the readers and writers must stay in step.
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

public class OQWMediaDo implements Parcelable, Decoding {
    public static final DecodingFactory<OQWMediaDo> DECODER = new DecodingFactory<OQWMediaDo>() {
        @Override
        public OQWMediaDo[] createArray(int size) {
            return new OQWMediaDo[size];
        }

        @Override
        public OQWMediaDo createInstance(int type) {
            // Any type other than 55864 yields null from createInstance.
            if (type == 55864) {
                return new OQWMediaDo();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWMediaDo> CREATOR = new Parcelable.Creator<OQWMediaDo>() {
        @Override
        public OQWMediaDo[] newArray(int size) {
            return new OQWMediaDo[size];
        }

        @Override
        public OQWMediaDo createFromParcel(Parcel source) {
            return new OQWMediaDo(source);
        }
    };
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public int type;
    @SerializedName("url")
    public String url;

    /**
     * Empty and null arrays both give null. Otherwise each element is converted at the same index,
     * with null elements left null.
     */
    public static DPObject[] toDPObjectArray(OQWMediaDo[] array) {
        DPObject[] result = null;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, length = array.length; i < length; i++) {
                result[i] = array[i] != null ? array[i].toDPObject() : null;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        // The local type holds the current tag and shadows the field of the same name, which is
        // why the field is written as this.type.
        int type;
        do {
            type = decoder.readMemberHash16();
            if (type <= 0) {
                return;
            }
            switch (type) {
                default:
                    // An unrecognised tag has its value skipped so the next iteration starts on a
                    // tag.
                    decoder.skipAnyObject();
                    break;
                case 31416:
                    this.name = decoder.readString();
                    break;
                case 36620:
                    this.type = decoder.readInt();
                    break;
                case 50542:
                    this.url = decoder.readString();
            }
        } while (type > 0);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tags match those in decode; the Parcel constructor accepts them in any order and
        // stops at the final -1.
        dest.writeInt(36620);
        dest.writeInt(this.type);
        dest.writeInt(31416);
        dest.writeString(this.name);
        dest.writeInt(50542);
        dest.writeString(this.url);
        dest.writeInt(-1);
    }

    public OQWMediaDo() {
    }

    /**
     * A field whose tag is missing from the parcel keeps its default: 0 for type and null for name
     * and url.
     */
    private OQWMediaDo(Parcel in) {
        int type;
        do {
            type = in.readInt();
            switch (type) {
                case -1:
                    return;
                case 31416:
                    this.name = in.readString();
                    break;
                case 36620:
                    this.type = in.readInt();
                    break;
                case 50542:
                    this.url = in.readString();
            }
        } while (type != -1);

    }

    public DPObject toDPObject() {
        return (new DPObject("OQWMediaDo")).edit().putInt("type", this.type).putString("name", this.name).putString("url", this.url).generate();
    }

    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
