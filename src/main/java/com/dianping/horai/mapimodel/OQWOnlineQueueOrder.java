/*
 * Pairs an int command with one nested OQWQueueOrder and converts it between the archive format,
 * Android Parcels, DPObject and JSON. It is the element type that OQWOnlineOrderResponse reads and
 * writes in arrays. Unlike the response classes, it implements Parcelable and Decoding directly
 * and has no status fields. The nested order goes through OQWQueueOrder's own DECODER, parcel
 * support and toDPObject, while this class dispatches on its two integer keys and ends parcels
 * with -1.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWOnlineQueueOrder implements Parcelable, Decoding{

    /**
     * Only type id 43614 yields an instance, and any other id gets null. OQWOnlineOrderResponse
     * passes this factory to readArray for its elements.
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
            }
            return null;
        }
    };

    public static final Creator<OQWOnlineQueueOrder> CREATOR = new Creator<OQWOnlineQueueOrder>() {
        public OQWOnlineQueueOrder createFromParcel(Parcel parcel) {
            return new OQWOnlineQueueOrder(parcel);
        }

        public OQWOnlineQueueOrder[] newArray(int size) {
            return new OQWOnlineQueueOrder[size];
        }
    };

    @SerializedName("command") public int command;

    @SerializedName("oQWQueueOrder") public OQWQueueOrder oQWQueueOrder;

    /**
     * Key 60661 reads command and key 64138 reads the nested order through OQWQueueOrder.DECODER.
     * Anything else is skipped, and a key of zero or less ends the object.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int key = unarchiver.readMemberHash16();
            if (key <= 0) {
                return;
            }

            switch (key) {
                case 60661:
                    command = unarchiver.readInt();
                    break;
                case 64138:
                    oQWQueueOrder = unarchiver.readObject(OQWQueueOrder.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Writes the nested order before command. Order is free here because the constructor
     * dispatches on each key. writeParcelable also records the nested object's class name, or a
     * null marker when oQWQueueOrder is null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(64138);
        parcel.writeParcelable(oQWQueueOrder, flags);
        parcel.writeInt(60661);
        parcel.writeInt(command);
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWOnlineQueueOrder() {
        super();
    }

    /**
     * readParcelable needs a class loader to find OQWQueueOrder's CREATOR from the class name that
     * writeParcelable stored, so a SingleClassLoader built for that class is passed. A nested
     * order written as null reads back as null.
     */
    private OQWOnlineQueueOrder(Parcel parcel) {
        super();
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                break;
            }

            switch (key) {
                case 60661:
                    command = parcel.readInt();
                    break;
                case 64138:
                    oQWQueueOrder = ((OQWQueueOrder) parcel.readParcelable(new SingleClassLoader(OQWQueueOrder.class)));
                    break;
            }
        }
    }

    /**
     * Null or empty input returns null; null elements stay null at their index.
     */
    public static DPObject[] toDPObjectArray(OQWOnlineQueueOrder[] models) {
        DPObject[] objects = null;
        if (models != null && models.length > 0) {
            objects = new DPObject[models.length];
            int i = 0;
            int length = models.length;
            while (i < length) {
                if (models[i] != null) {
                    objects[i] = models[i].toDPObject();
                } else {
                    objects[i] = null;
                }

                ++i;
            }
        }

        return objects;
    }

    /**
     * A null nested order is stored as a null OQWQueueOrder entry rather than left out.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWOnlineQueueOrder").edit().putObject("OQWQueueOrder", this.oQWQueueOrder == null ? null : this.oQWQueueOrder.toDPObject()).putInt("Command", this.command).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
