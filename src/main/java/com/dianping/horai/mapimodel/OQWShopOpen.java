/*
 * Holds a shop's name, id and open flag, and converts them between an Unarchiver stream, an
 * Android Parcel, a DPObject and JSON. Both readers dispatch on per-member keys until a
 * terminator, so member order doesn't matter. The Parcel form writes each field as an int key
 * followed by its value and closes with -1. OQWShopOpenQueueResponse decodes and parcels this type
 * as its content.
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

public class OQWShopOpen implements Parcelable, Decoding {

    /**
     * createInstance answers only type code 35936 and returns null for every other code.
     */
    public static final DecodingFactory<OQWShopOpen> DECODER = new DecodingFactory<OQWShopOpen>() {
        public OQWShopOpen[] createArray(int size) {
            return new OQWShopOpen[size];
        }

        public OQWShopOpen createInstance(int type) {
            return (type == 35936) ? new OQWShopOpen() : null;
        }
    };
    public static final Parcelable.Creator<OQWShopOpen> CREATOR = new Parcelable.Creator<OQWShopOpen>() {
        public OQWShopOpen createFromParcel(Parcel in) {

            return new OQWShopOpen(in);
        }

        public OQWShopOpen[] newArray(int size) {
            return new OQWShopOpen[size];
        }

    };

    @SerializedName("shopName")
    public String shopName;
    @SerializedName("shopId")
    public int shopId;
    @SerializedName("open")
    public boolean open;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        // Each loop reads a member key. Zero or a negative key ends decoding, and keys not handled
        // here are skipped with skipAnyObject.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {

                    case 11651:
                        this.shopName = decoder.readString();
                        break;
                    case 39503:
                        this.open = decoder.readBoolean();
                        break;
                    case 31070:
                        this.shopId = decoder.readInt();
                        break;
                    default:
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {


        out.writeInt(31070);
        out.writeInt(this.shopId);

        out.writeInt(11651);
        out.writeString(this.shopName);

        out.writeInt(39503);
        // Parcel has no boolean slot here, so open is stored as 1 for true and 0 for false.
        out.writeInt(this.open ? 1 : 0);
        // The trailing -1 is what stops the constructor's read loop.
        out.writeInt(-1);


    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWShopOpen() {
    }

    private OQWShopOpen(Parcel in) {

        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 39503:
                        // Only an exact 1 reads as true; any other int, including 0, gives false.
                        open = in.readInt() == 1 ? true : false;
                        break;
                    case 11651:
                        shopName = in.readString();
                        break;
                    case 31070:
                        shopId = in.readInt();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }

    }

    public static DPObject[] toDPObjectArray(OQWShopOpen[] array) {

        // Returns null for a null or zero-length array. Otherwise each slot is converted in place,
        // and null entries stay null.
        if (array != null && array.length > 0) {
            DPObject[] dpobjectArray = new DPObject[array.length];
            for (int i = 0, len = array.length; i < len; i++) {
                if (array[i] != null) {

                    dpobjectArray[i] = array[i].toDPObject();

                } else {
                    dpobjectArray[i] = null;
                }
            }
            return dpobjectArray;

        }
        return null;

    }

    public DPObject toDPObject() {

        // shopId, shopName and open go under the capitalised keys ShopId, ShopName and Open; a
        // null shopName is passed through as is.
        return new DPObject("OQWShopOpen").edit()
                .putInt("ShopId", shopId)
                .putString("ShopName", shopName)
                .putBoolean("Open", open)
                .generate();

    }

    public String toJson() {

        // Gson writes the three fields under their @SerializedName names, shopName, shopId and
        // open.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;

    }
}
