/*
 * Holds a pre-order URL and type, and converts them between four forms: the archive Unarchiver
 * stream (decode, created through DECODER), an Android Parcel (writeToParcel and the private
 * Parcel constructor), a DPObject (toDPObject and toDPObjectArray) and a JSON string (toJson).
 * Both binary paths key each field by a numeric tag, so the writer and the readers must agree on
 * the tag for each field. The Parcel form ends with a -1 marker that the reader loops until it
 * finds.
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

public class QueuePreorderConfig implements Parcelable, Decoding {
    @SerializedName("preOrderUrl")
    public String preOrderUrl;
    @SerializedName("preOrderType")
    public int preOrderType;


    /**
     * Returns null rather than an empty array for a null or zero-length input. Otherwise the
     * result has the same length and null elements stay null at their index, so {a, null} gives
     * {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(QueuePreorderConfig[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpobjects = new DPObject[array.length];
            int i = 0;

            for (int j = array.length; i < j; ++i) {
                if (array[i] != null) {
                    dpobjects[i] = array[i].toDPObject();
                } else {
                    dpobjects[i] = null;
                }
            }

            return dpobjects;
        } else {
            return null;
        }
    }

    public static final Parcelable.Creator<QueuePreorderConfig> CREATOR = new Parcelable.Creator<QueuePreorderConfig>() {
        public QueuePreorderConfig createFromParcel(Parcel source) {
            return new QueuePreorderConfig(source);
        }

        public QueuePreorderConfig[] newArray(int size) {
            return new QueuePreorderConfig[size];
        }
    };

    public static final DecodingFactory<QueuePreorderConfig> DECODER = new DecodingFactory<QueuePreorderConfig>() {
        public QueuePreorderConfig[] createArray(int size) {
            return new QueuePreorderConfig[size];
        }

        public QueuePreorderConfig createInstance(int hash) {
            // Only this one hash value yields a fresh instance; any other hash hands null back to
            // the caller.
            return hash == 31440 ? new QueuePreorderConfig() : null;
        }
    };

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tagged members until readMemberHash16 returns zero or less, so members may arrive
        // in any order.
        while(true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }

            switch(hash) {
                case 9770:
                    this.preOrderUrl = unarchiver.readString();
                    break;
                case 34017:
                    this.preOrderType = unarchiver.readInt();
                    break;
                default:
                    // An unknown member's value is skipped so the next read starts at a tag again.
                    unarchiver.skipAnyObject();
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Each value is preceded by its tag, matching the cases the Parcel constructor switches
        // on.
        dest.writeInt(9770);
        dest.writeString(this.preOrderUrl);
        dest.writeInt(34017);
        dest.writeInt(this.preOrderType);

        // The end marker: the Parcel constructor keeps reading until it sees -1, so without it
        // reading would run past this object's data.
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public QueuePreorderConfig() {
    }

    private QueuePreorderConfig(Parcel source) {
        while(true) {
            int tag = source.readInt();
            if (tag == -1) {
                return;
            }

            switch(tag) {
                case 9770:
                    this.preOrderUrl = source.readString();
                    break;
                case 34017:
                    this.preOrderType = source.readInt();
                    break;
            }
        }
    }


    public DPObject toDPObject() {
        // The keys given here are the names the values are stored under inside the generated
        // DPObject.
        DPObject.Editor builder = (new DPObject("QueuePreorderConfig")).edit();
        builder.putString("preOrderUrl", this.preOrderUrl);
        builder.putInt("preOrderType", this.preOrderType);

        return builder.generate();
    }

    public String toJson() {
        // Gson writes the fields under their SerializedName keys and leaves out the static CREATOR
        // and DECODER, because it skips static fields by default.
        Gson gson = new Gson();
        return gson.toJson(this);
    }



}
