/*
 * Wraps a shop-online result: the statusCode and errorDescription it inherits from OQWResponse,
 * plus an OQWShopOnline content object. decode reads the three members by hash and hands the
 * content member to OQWShopOnline.DECODER, so the nested object decodes itself. The Parcel pair
 * and toDPObject likewise delegate to OQWShopOnline's writeToParcel, CREATOR and toDPObject. When
 * content is absent it remains null along every path.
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

public class OQWShopOnlineResponse extends OQWResponse {

	/**
	 * Creates an instance only for type id 0x60A7; any other id gives null.
	 */
	public static final DecodingFactory<OQWShopOnlineResponse> DECODER = new DecodingFactory<OQWShopOnlineResponse>() {
        public OQWShopOnlineResponse[] createArray(int size) {
            return new OQWShopOnlineResponse[size];
        }

        public OQWShopOnlineResponse createInstance(int type) {
            switch (type) {
            case 0x60A7: // OQWShopOnlineResponse
                return new OQWShopOnlineResponse();
            default:
                return null;
            }
        }
    };

	/**
	 * Null or empty input yields null. A null entry converts to null at the same index, so the
	 * output length always equals the input length.
	 */
	public static DPObject[] toDPObjectArray(OQWShopOnlineResponse[] shopOnlineResponses) {
        if (shopOnlineResponses == null || shopOnlineResponses.length <= 0) {
            return null;
        }

        DPObject[] dpObjects = new DPObject[shopOnlineResponses.length];
        for (int i = 0, size = shopOnlineResponses.length; i < size; i++) {
            if (shopOnlineResponses[i] != null) {
                dpObjects[i] = shopOnlineResponses[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @SerializedName("content")
    public OQWShopOnline content;

    /**
     * The loop stops on a hash of zero or less. Content is read as a nested object built and
     * filled by OQWShopOnline.DECODER. statusCode and errorDescription fill the inherited fields.
     * Any unknown hash is skipped so that later members still decode.
     */
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int seq = u.readMemberHash16();
            if (seq <= 0) {
                break;
            }
            switch (seq) {
               case 0x57b6:  // OQWShopOnlineResponse.content
                    content = u.readObject(OQWShopOnline.DECODER);
                    break;
                case 0x008d:  // OQWShopOnlineResponse.statusCode
                    statusCode = u.readInt();
                    break;
                case 0xb1a0:  // OQWShopOnlineResponse.errorDescription
                    errorDescription = u.readString();
                    break;
                default:
                    u.skipAnyObject();
            }
        }
    }

    public static final Parcelable.Creator<OQWShopOnlineResponse> CREATOR = new Parcelable.Creator<OQWShopOnlineResponse>() {

        public OQWShopOnlineResponse createFromParcel(Parcel in) {
            return new OQWShopOnlineResponse(in);
        }

        public OQWShopOnlineResponse[] newArray(int size) {
            return new OQWShopOnlineResponse[size];
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
		// The tags 141, 45472 and 22454 are the decimal forms of the constructor's 0x008d, 0xb1a0
		// and 0x57b6. Content goes last through writeParcelable, which writes the nested object's
		// class and its own tag stream before this object's closing -1.
		out.writeInt(141);
		out.writeInt(statusCode);
		out.writeInt(45472);
		out.writeString(errorDescription);
		out.writeInt(22454);
		out.writeParcelable(content, flags);
        out.writeInt(-1);
    }

    public OQWShopOnlineResponse() {
    }

    /**
     * Each field is matched by tag, so the order does not matter, and the loop returns at -1. An
     * unlisted tag has no case to consume its value.
     */
    private OQWShopOnlineResponse(Parcel in) {
        while (true) {
            int seq = in.readInt();
            if (seq == -1) {
                return;
            }
            switch (seq) {
              case 0x57b6:  // OQWShopOnlineResponse.content
                    // The SingleClassLoader made for OQWShopOnline is the loader readParcelable
                    // uses to resolve the nested class. That class's CREATOR reads content's own
                    // tags up to its -1 before this loop continues.
                    content = (OQWShopOnline) in.readParcelable(new SingleClassLoader(OQWShopOnline.class));
                    break;
                case 0x008d:  // OQWShopOnlineResponse.statusCode
                    statusCode = in.readInt();
                    break;
                case 0xb1a0:  // OQWShopOnlineResponse.errorDescription
                    errorDescription = in.readString();
                    break;
            }
        }
    }

    /**
     * Content becomes a child DPObject under "Content" through OQWShopOnline.toDPObject, or null
     * when absent, which avoids calling a method on a null field.
     */
    public DPObject toDPObject() {
		DPObject.Editor builder = new DPObject("OQWShopOnlineResponse").edit();
		builder.putInt("StatusCode", statusCode);
		builder.putString("ErrorDescription", errorDescription);
		builder.putObject("Content", content == null ? null : content.toDPObject());
        return builder.generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
