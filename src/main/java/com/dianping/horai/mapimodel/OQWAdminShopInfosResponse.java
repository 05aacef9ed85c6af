/*
 * Response wrapper holding an array of OQWShopOpen entries beside the statusCode and
 * errorDescription fields it inherits from OQWResponse. decode reads archive member hashes,
 * writeToParcel writes tag/value pairs closed by -1, and the private Parcel constructor reads
 * those pairs back. Nested entries are handled through OQWShopOpen's DECODER, CREATOR and
 * toDPObjectArray, so each conversion of this response drives the matching conversion of every
 * element.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWAdminShopInfosResponse extends OQWResponse {

	/**
	 * Only type code 10481 produces an instance; every other code gives null.
	 */
	public static final DecodingFactory<OQWAdminShopInfosResponse> DECODER = new DecodingFactory<OQWAdminShopInfosResponse>() {

		@Override
		public OQWAdminShopInfosResponse[] createArray(int size) {
				return new OQWAdminShopInfosResponse[size];
		}

		@Override
		public OQWAdminShopInfosResponse createInstance(int type) {
			if (type == 10481) {
				return new OQWAdminShopInfosResponse();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<OQWAdminShopInfosResponse> CREATOR = new Parcelable.Creator<OQWAdminShopInfosResponse>() {

		@Override
		public OQWAdminShopInfosResponse[] newArray(int size) {
			return new OQWAdminShopInfosResponse[size];
		}

		@Override
		public OQWAdminShopInfosResponse createFromParcel(Parcel in) {
			return new OQWAdminShopInfosResponse(in);
		}
	};

    /**
     * Stays null until decode or the Parcel constructor fills it.
     */
    @SerializedName("content")
    public OQWShopOpen[] content;


    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {
        // The inherited status and error fields are filled in this loop as well, and hash 22454
        // reads the whole array in one call through OQWShopOpen.DECODER; unknown hashes are
        // skipped with skipAnyObject.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0)
                break;
            switch (i) {
                case 141:
                    statusCode = decoder.readInt();
                    break;
                case 22454:
                    content = decoder.readArray(OQWShopOpen.DECODER);
                    break;
                case 45472:
                    errorDescription = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
	}

    @Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(141);
        out.writeInt(statusCode);
		out.writeInt(45472);
        out.writeString(errorDescription);
		out.writeInt(22454);
        // writeTypedArray records the array length, or a null marker, ahead of the elements, which
        // createTypedArray in the Parcel constructor reads back with OQWShopOpen.CREATOR.
        out.writeTypedArray(content, flags);
		out.writeInt(-1);

	}

    @Override
	public int describeContents() {
		return 0;
	}

    public OQWAdminShopInfosResponse() {
    }

	private OQWAdminShopInfosResponse(Parcel in) { 
        while (true) {
            // Stops at the -1 marker; tags other than these three read no value, so the tag set
            // here must match writeToParcel.
            int i = in.readInt();
            if (i == -1)
                break;
            switch (i) {
                case 141:
                    statusCode = in.readInt();
                    break;
                case 22454:
                    content = in.createTypedArray(OQWShopOpen.CREATOR);
                    break;
                case 45472:
                    errorDescription = in.readString();
                    break;
                default:
                    break;
            }
        }
	}


    /**
     * Same null-preserving element mapping as the other models: [a, null] becomes [a', null], and
     * a null or empty input gives null.
     */
    public static DPObject[] toDPObjectArray(OQWAdminShopInfosResponse[] array) {
        DPObject[] dpObjects = null;
        if (array != null && array.length > 0) {
            dpObjects = new DPObject[array.length];
            final int N = array.length;
            for (int i = 0; i < N; ++i) {
                if (array[i] != null) {
                    dpObjects[i] = array[i].toDPObject();
                } else {
                    dpObjects[i] = null;
                }
            }
        }
        return dpObjects;
    }
    
    @Override
    public DPObject toDPObject() {
		// The inherited status and error are exported next to the converted content array.
		return new DPObject("OQWAdminShopInfosResponse")
				.edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putArray("Content", OQWShopOpen.toDPObjectArray(content))
				.generate();
	}

	@Override
	public String toJson() {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(this);
		return jsonStr;
	}

}
