/*
 * Holds two values, a firstOpen flag and an integer dpOpen, and converts them between the archive
 * stream, an Android Parcel, a DPObject and JSON. DECODER supplies the blank instance that decode
 * fills from hash-tagged members. writeToParcel emits tag/value int pairs that the private Parcel
 * constructor reads back by tag. OQWShopOpenResponse nests it as its shopOpenMsg member.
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

public class OQWShopOpenMsg implements Parcelable, Decoding {

	/**
	 * Returns a new instance only for type id 0x8B52 and null otherwise.
	 */
	public static final DecodingFactory<OQWShopOpenMsg> DECODER = new DecodingFactory<OQWShopOpenMsg>() {
        public OQWShopOpenMsg[] createArray(int size) {
            return new OQWShopOpenMsg[size];
        }

        public OQWShopOpenMsg createInstance(int type) {
            switch (type) {
            case 0x8B52: // OQWShopOpenMsg
                return new OQWShopOpenMsg();
            default:
                return null;
            }
        }
    };

	/**
	 * Null or empty input yields null. Each non-null element is converted in place, and null
	 * elements stay null.
	 */
	public static DPObject[] toDPObjectArray(OQWShopOpenMsg[] shopOpenMsgs) {
        if (shopOpenMsgs == null || shopOpenMsgs.length <= 0) {
            return null;
        }

        DPObject[] dpObjects = new DPObject[shopOpenMsgs.length];
        for (int i = 0, size = shopOpenMsgs.length; i < size; i++) {
            if (shopOpenMsgs[i] != null) {
                dpObjects[i] = shopOpenMsgs[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @SerializedName("firstOpen")
    public boolean firstOpen;

    @SerializedName("dpOpen")
    public int dpOpen;

    /**
     * Stops at a hash of zero or less. firstOpen and dpOpen keep false and 0 when they are not
     * sent, and any other hash is skipped so that the next one reads correctly.
     */
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int seq = u.readMemberHash16();
            if (seq <= 0) {
                break;
            }
            switch (seq) {
               case 0xcba7:  // OQWShopOpenMsg.firstOpen
                    firstOpen = u.readBoolean();
                    break;
                case 0x174f:  // OQWShopOpenMsg.dpOpen
                    dpOpen = u.readInt();
                    break;
                default:
                    u.skipAnyObject();
            }
        }
    }

    public static final Parcelable.Creator<OQWShopOpenMsg> CREATOR = new Parcelable.Creator<OQWShopOpenMsg>() {

        public OQWShopOpenMsg createFromParcel(Parcel in) {
            return new OQWShopOpenMsg(in);
        }

        public OQWShopOpenMsg[] newArray(int size) {
            return new OQWShopOpenMsg[size];
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
		// 52135 is 0xcba7 and 5967 is 0x174f, matching the constructor's cases. firstOpen is
		// encoded as 1 or 0, and -1 closes the sequence.
		out.writeInt(52135);
		out.writeInt(firstOpen ? 1 : 0);
		out.writeInt(5967);
		out.writeInt(dpOpen);
        out.writeInt(-1);
    }

    public OQWShopOpenMsg() {
    }

    /**
     * Reads tag/value pairs until -1. Because there is no default case, a new field must be added
     * both here and in writeToParcel with the same tag.
     */
    private OQWShopOpenMsg(Parcel in) {
        while (true) {
            int seq = in.readInt();
            if (seq == -1) {
                return;
            }
            switch (seq) {
              case 0xcba7:  // OQWShopOpenMsg.firstOpen
                    firstOpen = (in.readInt() == 1);
                    break;
                case 0x174f:  // OQWShopOpenMsg.dpOpen
                    dpOpen = in.readInt();
                    break;
            }
        }
    }

    /**
     * DPObject keys start uppercase (FirstOpen, DpOpen), unlike the JSON keys firstOpen and
     * dpOpen.
     */
    public DPObject toDPObject() {
		DPObject.Editor builder = new DPObject("OQWShopOpenMsg").edit();
		builder.putBoolean("FirstOpen", firstOpen);
		builder.putInt("DpOpen", dpOpen);
        return builder.generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
