/*
 * Describes one media item (a url, an int type and a name) and converts it between the tagged
 * archive stream, an Android Parcel, a DPObject and JSON. decode and the private Parcel
 * constructor share one pattern. Each reads a tag, assigns the matching field and repeats until
 * the end marker. writeToParcel writes those same tags, in its own order, closed by -1.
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

/**
 * 媒体DO
 */
public class OQWMediaDo implements Parcelable,Decoding {

    @SerializedName("url")
    public String url;

    @SerializedName("type")
    public int type;

    @SerializedName("name")
    public String name;

    /**
     * createInstance returns an instance only for this class's type id; any other id yields null.
     */
    public static final DecodingFactory<OQWMediaDo> DECODER = new DecodingFactory<OQWMediaDo>() {
        public OQWMediaDo[] createArray(int size) {
            return (new OQWMediaDo[size]);
        }


        public OQWMediaDo createInstance(int type) {
            if (type == 0xda38) {
                return new OQWMediaDo();
            }
            return null;
        }

    };

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until a hash of 0 or less. Unknown members are skipped via skipAnyObject; fields
        // never seen keep null or 0.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 0xc56e:
                    url = decoder.readString();
                    break;
                case 0x8f0c:
                    type = decoder.readInt();
                    break;
                case 0x7ab8:
                    name = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }

    /**
     * Worked example: type 2, name "a", url null write 0x8f0c, 2, 0x7ab8, "a", 0xc56e, a null
     * string, -1. The constructor matches by tag, so writing type first while decode lists url
     * first makes no difference.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(0x8f0c);
        out.writeInt(type);
        out.writeInt(0x7ab8);
        out.writeString(name);
        out.writeInt(0xc56e);
        out.writeString(url);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<OQWMediaDo> CREATOR = new Creator<OQWMediaDo>() {


        public OQWMediaDo createFromParcel(Parcel in) {
            return new OQWMediaDo(in);
        }


        public OQWMediaDo[] newArray(int size) {
            return new OQWMediaDo[size];
        }

    };

    public OQWMediaDo() {
    }

    /**
     * The -1 check is applied only to tags, so a type of -1 is still stored. Tags with no case are
     * passed over without reading a value.
     */
    private OQWMediaDo(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 0xc56e:
                    url = in.readString();
                    break;
                case 0x8f0c:
                    type = in.readInt();
                    break;
                case 0x7ab8:
                    name = in.readString();
                    break;
                default:
            }
        }
    }

    /**
     * Returns null for null or empty input and keeps null entries as null.
     */
    public static DPObject[] toDPObjectArray(OQWMediaDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dps = new DPObject[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            if (array[i] != null) {
                dps[i] = array[i].toDPObject();
            } else {
                dps[i] = null;
            }
        }
        return dps;
    }

    /**
     * The keys here are the same lowercase names as the JSON form.
     */
    public DPObject toDPObject() {
        return (new DPObject("OQWMediaDo")).edit().
                putInt("type", type).
                putString("name", name).
                putString("url", url).
                generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
