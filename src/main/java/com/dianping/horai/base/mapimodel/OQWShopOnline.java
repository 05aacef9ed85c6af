/*
 * Holds a shop's online state, made of two flags and two ints, and converts it between four forms:
 * the hash-tagged archive stream read by decode, an Android Parcel, a DPObject and a Gson JSON
 * string. The Unarchiver gets a blank instance from DECODER, and decode then fills its fields
 * member by member. writeToParcel and the private Parcel constructor use matching int tags, so
 * fields are found by tag rather than by position. OQWShopOnlineResponse nests an instance and
 * delegates each conversion to these same methods.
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

public class OQWShopOnline implements Parcelable, Decoding {

	/**
	 * createInstance builds an object only for type id 0x121B and returns null for any other id;
	 * createArray just sizes a typed array.
	 */
	public static final DecodingFactory<OQWShopOnline> DECODER = new DecodingFactory<OQWShopOnline>() {
        public OQWShopOnline[] createArray(int size) {
            return new OQWShopOnline[size];
        }

        public OQWShopOnline createInstance(int type) {
            switch (type) {
            case 0x121B: // OQWShopOnline
                return new OQWShopOnline();
            default:
                return null;
            }
        }
    };

	/**
	 * Returns null, not an empty array, for null or zero-length input. Otherwise slot i holds
	 * element i converted, and a null element stays null at the same index, so both arrays have
	 * the same length.
	 */
	public static DPObject[] toDPObjectArray(OQWShopOnline[] shopOnlines) {
        if (shopOnlines == null || shopOnlines.length <= 0) {
            return null;
        }

        DPObject[] dpObjects = new DPObject[shopOnlines.length];
        for (int i = 0, size = shopOnlines.length; i < size; i++) {
            if (shopOnlines[i] != null) {
                dpObjects[i] = shopOnlines[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @SerializedName("changeDevice")
    public boolean changeDevice;

    @SerializedName("multiLoginSwitch")
    public int multiLoginSwitch;

    @SerializedName("dpShopId")
    public int dpShopId;

    @SerializedName("online")
    public boolean online;

    /**
     * Reads member hashes until readMemberHash16 returns zero or less, which ends the object. Each
     * known hash reads its own field's value. Unknown hashes are passed to skipAnyObject so their
     * values are consumed and the next hash still lines up. Fields that are never sent keep their
     * Java defaults, false or 0.
     */
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int seq = u.readMemberHash16();
            if (seq <= 0) {
                break;
            }
            switch (seq) {
               case 0x7a33:  // OQWShopOnline.changeDevice
                    changeDevice = u.readBoolean();
                    break;
                case 0x49C7:  // OQWShopOnline.multiLoginSwitch
                    multiLoginSwitch = u.readInt();
                    break;
                case 0x9264:  // OQWShopOnline.dpShopId
                    dpShopId = u.readInt();
                    break;
                case 0x2F7C:  // OQWShopOnline.online
                    online = u.readBoolean();
                    break;
                default:
                    u.skipAnyObject();
            }
        }
    }

    public static final Parcelable.Creator<OQWShopOnline> CREATOR = new Parcelable.Creator<OQWShopOnline>() {

        public OQWShopOnline createFromParcel(Parcel in) {
            return new OQWShopOnline(in);
        }

        public OQWShopOnline[] newArray(int size) {
            return new OQWShopOnline[size];
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
		// Each field goes out as a tag int followed by its value, and the sequence ends with -1.
		// The tags are the decimal forms of the constructor's hex cases: 31283 is 0x7a33, 18887 is
		// 0x49C7, 37476 is 0x9264 and 12156 is 0x2F7C. Booleans are written as 1 or 0.
		out.writeInt(31283);
		out.writeInt(changeDevice ? 1 : 0);
		out.writeInt(18887);
		out.writeInt(multiLoginSwitch);
		out.writeInt(37476);
		out.writeInt(dpShopId);
		out.writeInt(12156);
		out.writeInt(online ? 1 : 0);
        out.writeInt(-1);
    }

    public OQWShopOnline() {
    }

    /**
     * Reads tag/value pairs in any order and returns at the -1 end marker. There is no default
     * case, so every tag that writeToParcel emits must be listed here; otherwise its value would
     * be read as the next tag.
     */
    private OQWShopOnline(Parcel in) {
        while (true) {
            int seq = in.readInt();
            if (seq == -1) {
                return;
            }
            switch (seq) {
              case 0x7a33:  // OQWShopOnline.changeDevice
                    // Only a stored 1 becomes true, which mirrors the 1/0 encoding in
                    // writeToParcel.
                    changeDevice = (in.readInt() == 1);
                    break;
                case 0x49C7:  // OQWShopOnline.multiLoginSwitch
                    multiLoginSwitch = in.readInt();
                    break;
                case 0x9264:  // OQWShopOnline.dpShopId
                    dpShopId = in.readInt();
                    break;
                case 0x2F7C:  // OQWShopOnline.online
                    online = (in.readInt() == 1);
                    break;
            }
        }
    }

    /**
     * The DPObject keys are case-sensitive and differ from the Gson names for the last three
     * fields; for example "DpShopId" here versus "dpShopId" in JSON, while changeDevice is the
     * same in both.
     */
    public DPObject toDPObject() {
		DPObject.Editor builder = new DPObject("OQWShopOnline").edit();
		builder.putBoolean("changeDevice", changeDevice);
		builder.putInt("MultiLoginSwitch", multiLoginSwitch);
		builder.putInt("DpShopId", dpShopId);
		builder.putBoolean("Online", online);
        return builder.generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
