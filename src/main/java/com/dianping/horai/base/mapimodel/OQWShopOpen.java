/*
 * Carries a shop's id, name and open flag, and converts them between the hash-tagged archive
 * stream, an Android Parcel, a DPObject and JSON. The Unarchiver gets a blank instance from
 * DECODER and fills it through decode. writeToParcel and the private Parcel constructor pair the
 * same tag values with each field. OQWShopOpenQueueResponse holds this type as its content and
 * reaches it through DECODER, CREATOR and toDPObject.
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

public class OQWShopOpen implements Parcelable, Decoding {

	/**
	 * Only type id 0x8C60 produces an instance; every other id yields null.
	 */
	public static final DecodingFactory<OQWShopOpen> DECODER = new DecodingFactory<OQWShopOpen>() {
        public OQWShopOpen[] createArray(int size) {
            return new OQWShopOpen[size];
        }

        public OQWShopOpen createInstance(int type) {
            switch (type) {
            case 0x8C60: // OQWShopOpen
                return new OQWShopOpen();
            default:
                return null;
            }
        }
    };

	/**
	 * Null or zero-length input returns null rather than an empty array. Null elements stay null
	 * at their index.
	 */
	public static DPObject[] toDPObjectArray(OQWShopOpen[] shopOpens) {
        if (shopOpens == null || shopOpens.length <= 0) {
            return null;
        }

        DPObject[] dpObjects = new DPObject[shopOpens.length];
        for (int i = 0, size = shopOpens.length; i < size; i++) {
            if (shopOpens[i] != null) {
                dpObjects[i] = shopOpens[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @SerializedName("shopId")
    public int shopId;

    @SerializedName("shopName")
    public String shopName;

    @SerializedName("open")
    public boolean open;

    /**
     * Reads until a hash of zero or less and skips any unrecognized hash with skipAnyObject. A
     * member that is never sent leaves shopId at 0, shopName null and open false.
     */
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int seq = u.readMemberHash16();
            if (seq <= 0) {
                break;
            }
            switch (seq) {
               case 0x795e:  // OQWShopOpen.shopId
                    shopId = u.readInt();
                    break;
                case 0x2d83:  // OQWShopOpen.shopName
                    shopName = u.readString();
                    break;
                case 0x9a4f:  // OQWShopOpen.open
                    open = u.readBoolean();
                    break;
                default:
                    u.skipAnyObject();
            }
        }
    }

    public static final Parcelable.Creator<OQWShopOpen> CREATOR = new Parcelable.Creator<OQWShopOpen>() {

        public OQWShopOpen createFromParcel(Parcel in) {
            return new OQWShopOpen(in);
        }

        public OQWShopOpen[] newArray(int size) {
            return new OQWShopOpen[size];
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
		// 31070, 11651 and 39503 equal the constructor's 0x795e, 0x2d83 and 0x9a4f. open is
		// written as 1 or 0 and read back as true only for 1. The trailing -1 ends the reading
		// loop.
		out.writeInt(31070);
		out.writeInt(shopId);
		out.writeInt(11651);
		out.writeString(shopName);
		out.writeInt(39503);
		out.writeInt(open ? 1 : 0);
        out.writeInt(-1);
    }

    public OQWShopOpen() {
    }

    /**
     * Matches each tag to its field regardless of order and returns at -1. With no default case, a
     * tag that is written but not listed here would leave its value to be read as the next tag.
     */
    private OQWShopOpen(Parcel in) {
        while (true) {
            int seq = in.readInt();
            if (seq == -1) {
                return;
            }
            switch (seq) {
              case 0x795e:  // OQWShopOpen.shopId
                    shopId = in.readInt();
                    break;
                case 0x2d83:  // OQWShopOpen.shopName
                    shopName = in.readString();
                    break;
                case 0x9a4f:  // OQWShopOpen.open
                    open = (in.readInt() == 1);
                    break;
            }
        }
    }

    /**
     * Builds a DPObject named OQWShopOpen with the capitalized keys ShopId, ShopName and Open;
     * shopName is put even when it is null.
     */
    public DPObject toDPObject() {
		DPObject.Editor builder = new DPObject("OQWShopOpen").edit();
		builder.putInt("ShopId", shopId);
		builder.putString("ShopName", shopName);
		builder.putBoolean("Open", open);
        return builder.generate();
    }

    /**
     * Gson keys are shopId, shopName and open, taken from the annotations.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

}
