/*
 * Wraps a shop-open result: the inherited statusCode and errorDescription, plus a nested
 * OQWShopOpenMsg stored as shopOpenMsg. decode reads the three members by hash, and the nested one
 * is built and filled by OQWShopOpenMsg.DECODER. writeToParcel and the private constructor pair
 * tags with values and delegate the nested part to OQWShopOpenMsg's Parcelable methods. toDPObject
 * and toJson nest that object in the same way.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWShopOpenResponse extends OQWResponse {

	/**
	 * Only type id 0x06A3 gives an instance; other ids give null.
	 */
	public static final DecodingFactory<OQWShopOpenResponse> DECODER = new DecodingFactory<OQWShopOpenResponse>() {
        public OQWShopOpenResponse[] createArray(int size) {
            return new OQWShopOpenResponse[size];
        }

        public OQWShopOpenResponse createInstance(int type) {
            switch (type) {
            case 0x06A3: // OQWShopOpenResponse
                return new OQWShopOpenResponse();
            default:
                return null;
            }
        }
    };

	/**
	 * Null or empty input gives null. Null elements map to null at the same position, so the
	 * indices line up with the input.
	 */
	public static DPObject[] toDPObjectArray(OQWShopOpenResponse[] shopOpenResponses) {
        if (shopOpenResponses == null || shopOpenResponses.length <= 0) {
            return null;
        }

        DPObject[] dpObjects = new DPObject[shopOpenResponses.length];
        for (int i = 0, size = shopOpenResponses.length; i < size; i++) {
            if (shopOpenResponses[i] != null) {
                dpObjects[i] = shopOpenResponses[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @SerializedName("shopOpenMsg")
    public OQWShopOpenMsg shopOpenMsg;

    /**
     * Ends at a hash of zero or less. Hash 0x68f8 reads the nested shopOpenMsg, the status hashes
     * are the same as in the other responses, and any other hash is skipped so that decoding
     * continues.
     */
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int seq = u.readMemberHash16();
            if (seq <= 0) {
                break;
            }
            switch (seq) {
               case 0x68f8:  // OQWShopOpenResponse.shopOpenMsg
                    shopOpenMsg = u.readObject(OQWShopOpenMsg.DECODER);
                    break;
                case 0x008d:  // OQWShopOpenResponse.statusCode
                    statusCode = u.readInt();
                    break;
                case 0xb1a0:  // OQWShopOpenResponse.errorDescription
                    errorDescription = u.readString();
                    break;
                default:
                    u.skipAnyObject();
            }
        }
    }

    public static final Parcelable.Creator<OQWShopOpenResponse> CREATOR = new Parcelable.Creator<OQWShopOpenResponse>() {

        public OQWShopOpenResponse createFromParcel(Parcel in) {
            return new OQWShopOpenResponse(in);
        }

        public OQWShopOpenResponse[] newArray(int size) {
            return new OQWShopOpenResponse[size];
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
		// 141 and 45472 match the status cases 0x008d and 0xb1a0, and 26872 is 0x68f8 for
		// shopOpenMsg. The nested message is written with its class and tag stream before the
		// final -1.
		out.writeInt(141);
		out.writeInt(statusCode);
		out.writeInt(45472);
		out.writeString(errorDescription);
		out.writeInt(26872);
		out.writeParcelable(shopOpenMsg, flags);
        out.writeInt(-1);
    }

    public OQWShopOpenResponse() {
    }

    /**
     * Reads until -1, matching tags in any order. A tag with no case here would have its value
     * misread as a tag, so write and read must stay in step.
     */
    private OQWShopOpenResponse(Parcel in) {
        while (true) {
            int seq = in.readInt();
            if (seq == -1) {
                return;
            }
            switch (seq) {
              case 0x68f8:  // OQWShopOpenResponse.shopOpenMsg
                    // readParcelable uses the OQWShopOpenMsg loader to resolve the class, and that
                    // class's CREATOR consumes the inner stream up to its own -1.
                    shopOpenMsg = (OQWShopOpenMsg) in.readParcelable(new SingleClassLoader(OQWShopOpenMsg.class));
                    break;
                case 0x008d:  // OQWShopOpenResponse.statusCode
                    statusCode = in.readInt();
                    break;
                case 0xb1a0:  // OQWShopOpenResponse.errorDescription
                    errorDescription = in.readString();
                    break;
            }
        }
    }

    /**
     * shopOpenMsg becomes a child DPObject under "ShopOpenMsg", or null when absent, which guards
     * the toDPObject call.
     */
    public DPObject toDPObject() {
		DPObject.Editor builder = new DPObject("OQWShopOpenResponse").edit();
		builder.putInt("StatusCode", statusCode);
		builder.putString("ErrorDescription", errorDescription);
		builder.putObject("ShopOpenMsg", shopOpenMsg == null ? null : shopOpenMsg.toDPObject());
        return builder.generate();
    }

    /**
     * JSON carries shopOpenMsg as a nested object with the keys firstOpen and dpOpen.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

}
