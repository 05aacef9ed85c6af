/*
 * Wraps one shop configuration detail with a status code and an error text, and converts it
 * between archive, Parcel, DPObject and JSON forms. decode stops at a non-positive key and the
 * Parcel constructor stops at -1, and both dispatch on the numeric tags that writeToParcel emits.
 * The nested detail is handled by OQWShopConfigDetail's own DECODER, Parcel creator path and
 * toDPObject.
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

public class OQWShopConfigResponse extends OQWResponse {

	@SerializedName("content")
    public OQWShopConfigDetail content;

	public static final DecodingFactory<OQWShopConfigResponse> DECODER = new DecodingFactory<OQWShopConfigResponse>() {
    	public OQWShopConfigResponse[] createArray(int size) {
    	    return new OQWShopConfigResponse[size];
	    }
    	public OQWShopConfigResponse createInstance(int type) {
    	    // Only type code 50859 yields an instance; any other code gives null.
    	    if (type == 50859) {
            	return new OQWShopConfigResponse();
            }
            return null;
	    }
	};

	@Override
	public void decode(Unarchiver decoder)
	        throws ArchiveException {
	    while(true) {
	      int key=decoder.readMemberHash16();
	      if(key<=0) break;
	      switch(key) {
	        case 141: // statusCode
	          this.statusCode = decoder.readInt();
	          break;

	        case 45472: // errorDescription
	          this.errorDescription = decoder.readString();
	          break;

	        case 22454: // content
	          // The nested detail goes through its own DECODER; if this tag is absent, content
	          // stays null.
	          this.content = decoder.readObject(OQWShopConfigDetail.DECODER);
	          break;

	        default: decoder.skipAnyObject(); break;
	      }
	    }
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
    	out.writeInt(141);
        out.writeInt(this.statusCode);
    	out.writeInt(45472);
        out.writeString(this.errorDescription);
    	out.writeInt(22454);
        // writeParcelable records content with its class name, and a null content is written as
        // null and read back as null.
        out.writeParcelable(this.content, flags);
        out.writeInt(-1);
	}

	public int describeContents() {
	    return 0;
	}

	private OQWShopConfigResponse(Parcel in) {
	    while(true) {
	      switch(in.readInt()) {
	        case 141: // statusCode
	          this.statusCode = in.readInt();
	          continue;

	        case 45472: // errorDescription
	          this.errorDescription = in.readString();
	          continue;

	        case 22454: // content
	          // Reads with a SingleClassLoader for OQWShopConfigDetail, pairing with the
	          // writeParcelable call above.
	          this.content = in.<OQWShopConfigDetail>readParcelable(new SingleClassLoader(OQWShopConfigDetail.class));
	          continue;

	        case -1: return;

	        default: continue;
	      }
	    }
	}

	public OQWShopConfigResponse() {}

	public static final Parcelable.Creator<OQWShopConfigResponse> CREATOR = new Parcelable.Creator<OQWShopConfigResponse>() {
    	public OQWShopConfigResponse createFromParcel(Parcel in) {
    	    return new OQWShopConfigResponse(in);
	    }

    	public OQWShopConfigResponse[] newArray(int size) {
    	    return new OQWShopConfigResponse[size];
	    }
	};

	/**
	 * A null or empty input returns null; null elements map to null entries at the same index.
	 */
	public static DPObject[] toDPObjectArray(OQWShopConfigResponse[] array) {
		if (array == null || array.length <= 0) return null;
		DPObject[] dps = new DPObject[array.length];
		for (int i = 0, size = array.length; i < size; i++) {
			if (array[i] != null) {
				dps[i] = array[i].toDPObject();
			} else {
				dps[i] = null;
			}
		}
		return dps;
	}

	public DPObject toDPObject() {
		// When content is null, null is passed to putObject under "Content" instead of a converted
		// object.
		return new DPObject("OQWShopConfigResponse").edit()
			.putInt("StatusCode", this.statusCode)
			.putString("ErrorDescription", this.errorDescription)
			.putObject("Content", this.content == null ? null : this.content.toDPObject())
			.generate();
	}

	public String toJson() {
		// Gson walks the nested content too, so the detail's fields appear as an object under
		// "content".
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
