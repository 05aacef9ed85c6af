/*
 * Holds two strings, name and source, and converts them between the archive stream, an Android
 * Parcel, a DPObject and JSON. decode and the Parcel constructor both loop over member tags until
 * a terminator, mapping 31416 to name and 41611 to source. Because both dispatch on each tag, the
 * order in which tags arrive does not matter.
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

public class KuaidianTablePrint implements Parcelable, Decoding {

    public static final DecodingFactory<KuaidianTablePrint> DECODER = new DecodingFactory<KuaidianTablePrint>() {
        public KuaidianTablePrint[] createArray(int size) {
            return new KuaidianTablePrint[size];
        }

        // Only type 682 yields a new instance; any other type returns null.
        public KuaidianTablePrint createInstance(int type) {
            switch (type) {
                case 682:
                    return new KuaidianTablePrint();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<KuaidianTablePrint> CREATOR = new Parcelable.Creator<KuaidianTablePrint>() {
        public KuaidianTablePrint createFromParcel(Parcel in) {
            return new KuaidianTablePrint(in);
        }

        public KuaidianTablePrint[] newArray(int size) {
            return new KuaidianTablePrint[size];
        }
    };

    @SerializedName("name")
    public String name;

    /**
     * @serial 菜品来源
     */
    @SerializedName("source")
    public String source;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver arc) throws ArchiveException {
        // A tag of zero or below ends the object. For an unknown tag, its value is skipped so that
        // the next readMemberHash16 lands on a tag.
        while (true) {
            int flag = arc.readMemberHash16();
            if (flag <= 0) {
                return;
            }
            switch (flag) {
                case 31416:
                    this.name = arc.readString();
                    break;
                case 41611:
                    this.source = arc.readString();
                    break;
                default:
                    arc.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // source is written before name, the reverse of the constructor's case order, which works
        // because the reader dispatches on each tag. A null string written by writeString is read
        // back as null by readString.
        out.writeInt(41611);
        out.writeString(this.source);
        out.writeInt(31416);
        out.writeString(this.name);
        out.writeInt(-1);
    }

    public KuaidianTablePrint() {
    }

    private KuaidianTablePrint(Parcel in) {
        while (true) {
            int flags = in.readInt();
            if (flags == -1) {
                return;
            }
            switch (flags) {
                case 31416:
                    this.name = in.readString();
                    break;
                case 41611:
                    this.source = in.readString();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null for a null or empty array. Otherwise it gives one DPObject per element and
     * keeps null elements as null; for example, [print, null] gives [DPObject, null].
     */
    public static DPObject[] toDPObjectArray(KuaidianTablePrint[] array) {
        if (array != null && array.length > 0) {
            DPObject[] tArray = new DPObject[array.length];
            for (int i = 0; i < tArray.length; i++) {
                if (array[i] != null) {
                    tArray[i] = array[i].toDPObject();
                } else {
                    tArray[i] = null;
                }
            }
            return tArray;
        }
        return null;
    }

    public DPObject toDPObject() {
        return new DPObject("KuaidianTablePrint").edit()
                .putString("source", this.source)
                .putString("name", this.name)
                .generate();
    }

    /**
     * Gson uses the name and source SerializedName keys. By default it leaves out null fields and
     * the static DECODER and CREATOR.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
