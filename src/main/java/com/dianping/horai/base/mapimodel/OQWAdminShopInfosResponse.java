/*
 * Holds a list of shop entries together with the status code and error text inherited from
 * OQWResponse. It is read from the archive format by decode, written to and read from an Android
 * Parcel, and written out as a DPObject or as Gson JSON. The content array is handled element by
 * element through OQWShopOpen's own DECODER, CREATOR and toDPObjectArray. The Parcel format pairs
 * an int tag with each value and ends with -1.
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

public class OQWAdminShopInfosResponse extends OQWResponse {

    /**
     * Builds an instance only for this type's own index and returns null for any other.
     */
    public static final DecodingFactory<OQWAdminShopInfosResponse> DECODER = new DecodingFactory<OQWAdminShopInfosResponse>() {
        public OQWAdminShopInfosResponse[] createArray(int size) {
            return new OQWAdminShopInfosResponse[size];
        }

        public OQWAdminShopInfosResponse createInstance(int index) {
            return (index == 10481) ? new OQWAdminShopInfosResponse() : null;
        }
    };

    public static final Parcelable.Creator<OQWAdminShopInfosResponse> CREATOR = new Parcelable.Creator<OQWAdminShopInfosResponse>() {
		@Override
		public OQWAdminShopInfosResponse createFromParcel(Parcel source) {
			return new OQWAdminShopInfosResponse(source);
		}

		@Override
		public OQWAdminShopInfosResponse[] newArray(int size) {
			return new OQWAdminShopInfosResponse[size];
		}
    };
    /**
     * 门店信息
     */
    @SerializedName("content")
    public OQWShopOpen[] content;

    /**
     * Loops over tag and value pairs until -1; the inherited status fields are filled here as well
     * as content.
     */
    private OQWAdminShopInfosResponse(Parcel source) {
        while (true) {
            switch (source.readInt()) {
            case -1:
                return;
            case 141:
                this.statusCode = source.readInt();
                break;
            case 45472:
                this.errorDescription = source.readString();
                break;
            case 22454:
                // Reads the array written by writeTypedArray, with each element rebuilt by
                // OQWShopOpen.CREATOR; a null array comes back as null.
                this.content = source.createTypedArray(OQWShopOpen.CREATOR);
                break;
            }
        }
    }

    public OQWAdminShopInfosResponse() {
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            // A hash of zero or below ends decoding; unknown hashes fall to skipAnyObject.
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
            case 141:
                this.statusCode = unarchiver.readInt();
                break;
            case 45472:
                this.errorDescription = unarchiver.readString();
                break;
            case 22454:
                // Each shop element is decoded through OQWShopOpen.DECODER.
                this.content = unarchiver.readArray(OQWShopOpen.DECODER);
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Every field is preceded by its tag, and the final -1 is required, or the Parcel constructor
     * keeps reading past this object.
     */
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(22454);
        parcel.writeTypedArray(this.content, flag);
        parcel.writeInt(-1);
    }

    /**
     * Returns null, not an empty array, for null or empty input; null entries stay null at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(OQWAdminShopInfosResponse[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int index = 0; index < length; index++) {
                if (array[index] != null) {
                    dpObjectArray[index] = array[index].toDPObject();
                } else {
                    dpObjectArray[index] = null;
                }
            }
            return dpObjectArray;
        }
        return null;
    }

    /**
     * The inherited status fields go out under capitalised keys, and the Content entry comes from
     * OQWShopOpen.toDPObjectArray applied to the content array.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWAdminShopInfosResponse").edit()
                .putInt("StatusCode", this.statusCode)
                .putString("ErrorDescription", this.errorDescription)

                .putArray("Content", OQWShopOpen.toDPObjectArray(this.content))
                .generate();
    }

    public String toJson() {
        // Gson writes content under the "content" name from SerializedName, unlike the "Content"
        // DPObject key.
        return new Gson().toJson(this);
    }
}
