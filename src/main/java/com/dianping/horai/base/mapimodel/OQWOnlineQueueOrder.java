/*
 * Pairs an int command with a nested OQWQueueOrder and converts the pair between an Unarchiver
 * stream, an Android Parcel, a DPObject and Gson JSON. It serves as the element type of
 * OQWOnlineOrderResponse's array. Decoding and parceling read keyed values in any order until a
 * stop marker. The nested object is handed to OQWQueueOrder's DECODER, its parcel form and its
 * toDPObject.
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

public class OQWOnlineQueueOrder implements Parcelable, Decoding {

    /**
     * Only type 43614 produces an instance; other types yield null.
     */
    public static final DecodingFactory<OQWOnlineQueueOrder> DECODER = new DecodingFactory<OQWOnlineQueueOrder>() {
        @Override
        public OQWOnlineQueueOrder[] createArray(int size) {
            return new OQWOnlineQueueOrder[size];
        }

        @Override
        public OQWOnlineQueueOrder createInstance(int type) {
            switch (type) {
                case 43614:
                    return new OQWOnlineQueueOrder();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<OQWOnlineQueueOrder> CREATOR = new Parcelable.Creator<OQWOnlineQueueOrder>() {
        @Override
        public OQWOnlineQueueOrder createFromParcel(Parcel source) {
            return new OQWOnlineQueueOrder(source);
        }

        @Override
        public OQWOnlineQueueOrder[] newArray(int size) {
            return new OQWOnlineQueueOrder[size];
        }
    };

    @SerializedName("command")
    public int command;

    @SerializedName("oQWQueueOrder")
    public OQWQueueOrder oQWQueueOrder;

    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int member = archiver.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 60661:
                    command = archiver.readInt();
                    break;
                case 64138:
                    // readObject decodes the nested value with OQWQueueOrder.DECODER; if key 64138
                    // never appears, oQWQueueOrder stays null.
                    oQWQueueOrder = archiver.readObject(OQWQueueOrder.DECODER);
                    break;
                // Skipping unknown values keeps the next readMemberHash16 on a key boundary.
                default:
                    archiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(64138);
        // writeParcelable records the object's class name before its data, and it writes a null
        // oQWQueueOrder so that readParcelable returns null.
        out.writeParcelable(oQWQueueOrder, flags);

        out.writeInt(60661);
        out.writeInt(command);

        // Terminates the keyed list; the Parcel constructor loops until it reads this -1.
        out.writeInt(-1);
    }

    public OQWOnlineQueueOrder() { }

    private OQWOnlineQueueOrder(Parcel in) {
        while (true) {
            int member = in.readInt();
            if (member == -1) {
                break;
            }
            switch (member) {
                case 60661:
                    command = in.readInt();
                    break;
                case 64138:
                    // The class name read from the parcel is resolved through a SingleClassLoader
                    // built for OQWQueueOrder.
                    oQWQueueOrder = in.readParcelable(new SingleClassLoader(OQWQueueOrder.class));
                    break;
            }
        }
    }

    /**
     * Null or empty input returns null; otherwise element i becomes base[i].toDPObject(), or null
     * where base[i] is null, and OQWOnlineOrderResponse.toDPObject relies on this.
     */
    public static DPObject[] toDPObjectArray(OQWOnlineQueueOrder[] base) {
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
        // The nested order is converted only when present, so a missing oQWQueueOrder is stored
        // under "OQWQueueOrder" as null instead of throwing.
        return new DPObject("OQWOnlineQueueOrder")
                .edit()
                .putObject("OQWQueueOrder", oQWQueueOrder == null ? null : oQWQueueOrder.toDPObject())
                .putInt("Command", command)
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int describeContents() {
        return 0;
    }
}
