/*
 * Holds the distance-based take-number switch and the online and offline distance ranges, and
 * converts them between the archive stream, an Android Parcel, a DPObject and JSON. decode and the
 * private Parcel constructor fill the same three fields by matching numeric tags, so field order
 * on the wire does not matter. writeToParcel must emit the tags the constructor recognizes,
 * followed by the -1 end marker. toDPObjectArray applies toDPObject to each element of an array.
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

public class QueueTakeDistanceConfig implements Parcelable, Decoding {
    @SerializedName("distanceSwitch")
    public boolean distanceSwitch;//距离取号开启开关
    @SerializedName("onlineDistance")
    public int onlineDistance;//线上位置范围
    @SerializedName("offlineDistance")
    public int offlineDistance;//线下位置范围

    /**
     * A null or empty input gives null. Otherwise each element maps to its DPObject at the same
     * index, and null elements stay null.
     */
    public static DPObject[] toDPObjectArray(QueueTakeDistanceConfig[] array) {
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

    public static final Parcelable.Creator<QueueTakeDistanceConfig> CREATOR = new Parcelable.Creator<QueueTakeDistanceConfig>() {
        public QueueTakeDistanceConfig createFromParcel(Parcel source) {
            return new QueueTakeDistanceConfig(source);
        }

        public QueueTakeDistanceConfig[] newArray(int size) {
            return new QueueTakeDistanceConfig[size];
        }
    };

    public static final DecodingFactory<QueueTakeDistanceConfig> DECODER = new DecodingFactory<QueueTakeDistanceConfig>() {
        public QueueTakeDistanceConfig[] createArray(int size) {
            return new QueueTakeDistanceConfig[size];
        }

        public QueueTakeDistanceConfig createInstance(int hash) {
            // An instance is created only for this hash; every other hash returns null.
            return hash == 9012 ? new QueueTakeDistanceConfig() : null;
        }
    };

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while(true) {
            // The loop ends when the hash read is zero or less; each positive hash selects the
            // field to fill.
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }

            switch(hash) {
                case 31965:
                    this.distanceSwitch = unarchiver.readBoolean();
                    break;
                case 46071:
                    this.offlineDistance = unarchiver.readInt();
                    break;
                case 58552:
                    this.onlineDistance = unarchiver.readInt();
                    break;
                default:
                    // Skips the value of an unrecognized member so the stream stays aligned for
                    // the next tag.
                    unarchiver.skipAnyObject();
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(31965);
        // The boolean travels as the int 1 or 0; the reader treats only 1 as true, so any other
        // int read back becomes false.
        dest.writeInt(this.distanceSwitch ? 1 : 0);
        // Online is written before offline, while the constructor lists offline first. This is
        // harmless because each value is matched by the tag in front of it.
        dest.writeInt(58552);
        dest.writeInt(this.onlineDistance);
        dest.writeInt(46071);
        dest.writeInt(this.offlineDistance);
        // The -1 marks the end of the record for the Parcel constructor's loop.
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public QueueTakeDistanceConfig() {
    }

    private QueueTakeDistanceConfig(Parcel source) {
        while(true) {
            int tag = source.readInt();
            if (tag == -1) {
                return;
            }

            switch(tag) {
                case 31965:
                    this.distanceSwitch = source.readInt() == 1;
                    break;
                case 46071:
                    this.offlineDistance = source.readInt();
                    break;
                case 58552:
                    this.onlineDistance = source.readInt();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        DPObject.Editor builder = (new DPObject("QueueTakeDistanceConfig")).edit();
        // The stored key names mirror the SerializedName keys, under the type name
        // "QueueTakeDistanceConfig".
        builder.putBoolean("distanceSwitch", this.distanceSwitch);
        builder.putInt("onlineDistance", this.onlineDistance);
        builder.putInt("offlineDistance", this.offlineDistance);

        return builder.generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


}
