/*
 * Describes one table-number limit entry with a name, an int type and an int limit.
 * OQWQueueTableNumberLimitConfig holds a list of these entries. The entry moves between forms by
 * tag-keyed reading and writing. In a Parcel each field is an int tag followed by its value,
 * ending with -1. In an Unarchiver stream decode reads tagged members until a tag of zero or less.
 * The entry can also be written as a DPObject or as JSON. CREATOR and DECODER are what the
 * enclosing config passes to its typed-array helpers to rebuild elements of this type.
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

public class OQWQueueTableNumberLimit implements Parcelable, Decoding {
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public int type;
    @SerializedName("limit")
    public int limit;


    public static final Creator<OQWQueueTableNumberLimit> CREATOR = new Creator<OQWQueueTableNumberLimit>() {
        @Override
        public OQWQueueTableNumberLimit createFromParcel(Parcel source) {
            return new OQWQueueTableNumberLimit(source);
        }

        @Override
        public OQWQueueTableNumberLimit[] newArray(int size) {
            return new OQWQueueTableNumberLimit[size];
        }
    };

    public static final DecodingFactory<OQWQueueTableNumberLimit> DECODER = new DecodingFactory<OQWQueueTableNumberLimit>() {
        @Override
        public OQWQueueTableNumberLimit[] createArray(int size) {
            return new OQWQueueTableNumberLimit[size];
        }

        @Override
        public OQWQueueTableNumberLimit createInstance(int i) {
            // Only id 27325 creates an instance; other ids give null.
            if (i == 27325) {
                return new OQWQueueTableNumberLimit();
            }

            return null;
        }
    };

    public OQWQueueTableNumberLimit() {
    }

    /**
     * Consumes tag/value pairs until -1. With writeToParcel emitting 19864, 31416, 36620 in order,
     * the loop sets limit, then name, then type before stopping.
     */
    private OQWQueueTableNumberLimit(Parcel in) {
        while (true) {
            switch (in.readInt()) {
                case 19864:
                    this.limit = in.readInt();
                    break;
                case 31416:
                    this.name = in.readString();
                    break;
                case 36620:
                    this.type = in.readInt();
                    break;
                default:
                    break;
                case -1:
                    return;
            }
        }
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int i = in.readMemberHash16();
            // Zero or a negative tag ends the member list. Any field that was not sent stays at
            // its default: 0 for the ints, null for name.
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 19864:
                    this.limit = in.readInt();
                    break;
                case 31416:
                    this.name = in.readString();
                    break;
                case 36620:
                    this.type = in.readInt();
                    break;
                default:
                    // Skipping unknown members keeps the stream aligned for later tags.
                    in.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(19864);
        out.writeInt(this.limit);
        out.writeInt(31416);
        out.writeString(this.name);
        out.writeInt(36620);
        out.writeInt(this.type);
        // The -1 sentinel must follow the last field, or the Parcel constructor keeps reading.
        out.writeInt(-1);
    }


    /**
     * Null or empty input returns null. Otherwise the result has the same length, with null
     * entries kept in place. OQWQueueTableNumberLimitConfig.toDPObject relies on this method for
     * its list.
     */
    public static DPObject[] toDPObjectArray(OQWQueueTableNumberLimit[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; ++i) {
                dpArray[i] = array[i] != null ? array[i].toDPObject() : null;
            }

            return dpArray;
        } else {
            return null;
        }
    }

    public DPObject toDPObject() {
        // The DPObject keys match the @SerializedName keys, so the DPObject and JSON forms use the
        // same field names.
        return (new DPObject("OQWQueueTableNumberLimit")).edit().putInt("limit", this.limit).putString("name", this.name).putInt("type", this.type).generate();
    }


    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
