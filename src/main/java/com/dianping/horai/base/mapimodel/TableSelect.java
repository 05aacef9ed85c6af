/*
 * Holds three table-selection flags (open, autoSelect and autoPrint) and converts them between the
 * archive stream, an Android Parcel, a DPObject and JSON. decode and the private Parcel
 * constructor both match numeric tags to fields. Because of this, writeToParcel's order
 * (autoSelect, autoPrint, open) need not match the order of their switch cases (open first). The
 * Parcel record ends with -1, and each boolean is carried as 1 or 0.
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

public class TableSelect implements Parcelable, Decoding {


    @SerializedName("autoSelect")
    public boolean autoSelect;
    @SerializedName("autoPrint")
    public boolean autoPrint;
    @SerializedName("open")
    public boolean open;

    /**
     * Null or zero-length input yields null. Otherwise an array of the same length is returned,
     * with a null at every index whose input element is null.
     */
    public static DPObject[] toDPObjectArray(TableSelect[] array) {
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

    public static final Creator<TableSelect> CREATOR = new Creator<TableSelect>() {
        public TableSelect createFromParcel(Parcel source) {
            return new TableSelect(source);
        }

        public TableSelect[] newArray(int size) {
            return new TableSelect[size];
        }
    };

    public static final DecodingFactory<TableSelect> DECODER = new DecodingFactory<TableSelect>() {
        public TableSelect[] createArray(int size) {
            return new TableSelect[size];
        }

        public TableSelect createInstance(int hash) {
            // An instance is produced only when the hash equals 3; every other hash gives null.
            return hash == 3 ? new TableSelect() : null;
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Keeps reading members until the hash is zero or less; each recognized tag sets one
            // flag.
            int i = unarchiver.readMemberHash16();
            if (i <= 0) {
                return;
            } else {
                switch (i) {
                    case 9854:
                        open = unarchiver.readBoolean();
                        break;
                    case 22481:
                        autoSelect = unarchiver.readBoolean();
                        break;
                    case 30735:
                        autoPrint = unarchiver.readBoolean();
                        break;
                    default:
                        // Unrecognized members are skipped so that the following tag is read from
                        // the right position.
                        unarchiver.skipAnyObject();
                        break;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each flag as its tag followed by 1 or 0, in the order autoSelect, autoPrint,
        // open.
        dest.writeInt(22481);
        dest.writeInt(this.autoSelect ? 1 : 0);
        dest.writeInt(30735);
        dest.writeInt(this.autoPrint ? 1 : 0);
        dest.writeInt(9854);
        dest.writeInt(this.open ? 1 : 0);

        // The closing -1 is what stops the Parcel constructor's loop.
        dest.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TableSelect() {
    }


    private TableSelect(Parcel dest) {
        while (true) {
            // Reads tag and value pairs until -1. For example, the sequence 22481, 1, 30735, 0,
            // 9854, 1, -1 sets autoSelect to true, autoPrint to false and open to true.
            int flag = dest.readInt();
            if (flag == -1) {
                return;
            } else {
                switch (flag) {
                    case 9854:
                        open = dest.readInt() == 1;
                        break;
                    case 22481:
                        autoSelect = dest.readInt() == 1;
                        break;
                    case 30735:
                        autoPrint = dest.readInt() == 1;
                        break;
                }
            }
        }
    }

    public DPObject toDPObject() {
        // The three booleans are stored under the same names as their JSON keys, in a DPObject
        // typed "TableSelect".
        DPObject.Editor builder = (new DPObject("TableSelect")).edit();
        builder.putBoolean("autoSelect", this.autoSelect);
        builder.putBoolean("autoPrint", this.autoPrint);
        builder.putBoolean("open", this.open);

        return builder.generate();
    }

    public String toJson() {
        // Builds a new Gson on each call and serializes only the three instance flags, under their
        // SerializedName keys.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
