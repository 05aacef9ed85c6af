/*
 * Wraps a queue-opening result: the inherited statusCode and errorDescription, plus an OQWShopOpen
 * content object. It uses the same member tags for status, error and content as
 * OQWShopOnlineResponse, but the nested type is OQWShopOpen. decode, the Parcel pair and
 * toDPObject each hand the content to the matching member of OQWShopOpen (DECODER, CREATOR or
 * toDPObject). Absent content stays null in every form.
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

public class OQWShopOpenQueueResponse extends OQWResponse {

	/**
	 * Creates an instance only for type id 0x76F8; any other id returns null.
	 */
	public static final DecodingFactory<OQWShopOpenQueueResponse> DECODER = new DecodingFactory<OQWShopOpenQueueResponse>() {
        public OQWShopOpenQueueResponse[] createArray(int size) {
            return new OQWShopOpenQueueResponse[size];
        }

        public OQWShopOpenQueueResponse createInstance(int type) {
            switch (type) {
            case 0x76F8: // OQWShopOpenQueueResponse
                return new OQWShopOpenQueueResponse();
            default:
                return null;
            }
        }
    };

	/**
	 * Returns null for null or empty input. Otherwise the result has one slot per input, and null
	 * inputs give null slots.
	 */
	public static DPObject[] toDPObjectArray(OQWShopOpenQueueResponse[] shopOpenQueueResponses) {
        if (shopOpenQueueResponses == null || shopOpenQueueResponses.length <= 0) {
            return null;
        }

        DPObject[] dpObjects = new DPObject[shopOpenQueueResponses.length];
        for (int i = 0, size = shopOpenQueueResponses.length; i < size; i++) {
            if (shopOpenQueueResponses[i] != null) {
                dpObjects[i] = shopOpenQueueResponses[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @SerializedName("content")
    public OQWShopOpen content;

    /**
     * Reads hashes until zero or less. content is built by OQWShopOpen.DECODER and decodes its own
     * members, the two status fields fill the inherited fields, and unknown hashes are skipped
     * with skipAnyObject.
     */
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int seq = u.readMemberHash16();
            if (seq <= 0) {
                break;
            }
            switch (seq) {
               case 0x57b6:  // OQWShopOpenQueueResponse.content
                    content = u.readObject(OQWShopOpen.DECODER);
                    break;
                case 0x008d:  // OQWShopOpenQueueResponse.statusCode
                    statusCode = u.readInt();
                    break;
                case 0xb1a0:  // OQWShopOpenQueueResponse.errorDescription
                    errorDescription = u.readString();
                    break;
                default:
                    u.skipAnyObject();
            }
        }
    }

    public static final Parcelable.Creator<OQWShopOpenQueueResponse> CREATOR = new Parcelable.Creator<OQWShopOpenQueueResponse>() {

        public OQWShopOpenQueueResponse createFromParcel(Parcel in) {
            return new OQWShopOpenQueueResponse(in);
        }

        public OQWShopOpenQueueResponse[] newArray(int size) {
            return new OQWShopOpenQueueResponse[size];
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
		// 141, 45472 and 22454 are the decimal forms of 0x008d, 0xb1a0 and 0x57b6 in the
		// constructor. writeParcelable records content's class and nested stream, or a null
		// marker, before this object's -1.
		out.writeInt(141);
		out.writeInt(statusCode);
		out.writeInt(45472);
		out.writeString(errorDescription);
		out.writeInt(22454);
		out.writeParcelable(content, flags);
        out.writeInt(-1);
    }

    public OQWShopOpenQueueResponse() {
    }

    /**
     * Fields are matched by tag in any order until -1. Every tag written above needs a case here,
     * because an unmatched tag's value would not be consumed.
     */
    private OQWShopOpenQueueResponse(Parcel in) {
        while (true) {
            int seq = in.readInt();
            if (seq == -1) {
                return;
            }
            switch (seq) {
              case 0x57b6:  // OQWShopOpenQueueResponse.content
                    // The loader for OQWShopOpen lets readParcelable resolve the nested class. Its
                    // CREATOR reads the inner tags through the inner -1, and then this loop
                    // resumes with the next outer tag.
                    content = (OQWShopOpen) in.readParcelable(new SingleClassLoader(OQWShopOpen.class));
                    break;
                case 0x008d:  // OQWShopOpenQueueResponse.statusCode
                    statusCode = in.readInt();
                    break;
                case 0xb1a0:  // OQWShopOpenQueueResponse.errorDescription
                    errorDescription = in.readString();
                    break;
            }
        }
    }

    /**
     * The key "Content" holds OQWShopOpen's own DPObject, or null when content is absent, so a
     * null field never has toDPObject called on it.
     */
    public DPObject toDPObject() {
		DPObject.Editor builder = new DPObject("OQWShopOpenQueueResponse").edit();
		builder.putInt("StatusCode", statusCode);
		builder.putString("ErrorDescription", errorDescription);
		builder.putObject("Content", content == null ? null : content.toDPObject());
        return builder.generate();
    }

    /**
     * content is nested in the JSON under "content" with OQWShopOpen's keys.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

}
