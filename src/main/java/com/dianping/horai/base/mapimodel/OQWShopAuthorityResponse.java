/*
 * Carries a status code, an error text and an array of queue shop authority entries, and moves
 * them between four forms. decode fills the fields from an archive stream, writeToParcel and the
 * private Parcel constructor round-trip them through a Parcel, toDPObject builds a DPObject, and
 * toJson produces Gson output. The archive and Parcel paths give each field the same numeric tag,
 * and the Parcel stream ends with -1, so a new field needs a matching case in decode,
 * writeToParcel and the constructor.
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

public class OQWShopAuthorityResponse extends OQWResponse {

	@SerializedName("queueShopAuthorityList")
    public OQWQueueShopAuthority[] queueShopAuthorityList;

	/**
	 * createInstance returns a fresh, empty instance only for type code 12413 and null for any
	 * other code; decode then fills it.
	 */
	public static final DecodingFactory<OQWShopAuthorityResponse> DECODER = new DecodingFactory<OQWShopAuthorityResponse>() {
    	public OQWShopAuthorityResponse[] createArray(int size) {
    	    return new OQWShopAuthorityResponse[size];
	    }
    	public OQWShopAuthorityResponse createInstance(int type) {
    	    if (type == 12413) {
            	return new OQWShopAuthorityResponse();
            }
            return null;
	    }
	};

	@Override
	public void decode(Unarchiver decoder)
	        throws ArchiveException {
	    // Reads tag/value pairs until readMemberHash16 yields zero or less. skipAnyObject consumes
	    // an unrecognized tag's value so the next read lands on a tag. Fields whose tag never
	    // appears keep their defaults.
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

	        case 1496: // queueShopAuthorityList
	          this.queueShopAuthorityList = decoder.readArray(OQWQueueShopAuthority.DECODER);
	          break;

	        default: decoder.skipAnyObject(); break;
	      }
	    }
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
    	// Each value follows its tag, and the trailing -1 is what ends the constructor's read
    	// loop.
    	out.writeInt(141);
        out.writeInt(this.statusCode);
    	out.writeInt(45472);
        out.writeString(this.errorDescription);
    	out.writeInt(1496);
        out.writeTypedArray(this.queueShopAuthorityList, flags);
        out.writeInt(-1);
	}

	public int describeContents() {
	    return 0;
	}

	private OQWShopAuthorityResponse(Parcel in) {
	    // Dispatches on each tag, so field order in the Parcel doesn't matter; an unrecognized tag
	    // is passed over and the next int is read as a tag.
	    while(true) {
	      switch(in.readInt()) {
	        case 141: // statusCode
	          this.statusCode = in.readInt();
	          continue;

	        case 45472: // errorDescription
	          this.errorDescription = in.readString();
	          continue;

	        case 1496: // queueShopAuthorityList
	          this.queueShopAuthorityList = in.createTypedArray(OQWQueueShopAuthority.CREATOR);
	          continue;

	        case -1: return;

	        default: continue;
	      }
	    }
	}

	public OQWShopAuthorityResponse() {}

	public static final Parcelable.Creator<OQWShopAuthorityResponse> CREATOR = new Parcelable.Creator<OQWShopAuthorityResponse>() {
    	public OQWShopAuthorityResponse createFromParcel(Parcel in) {
    	    return new OQWShopAuthorityResponse(in);
	    }

    	public OQWShopAuthorityResponse[] newArray(int size) {
    	    return new OQWShopAuthorityResponse[size];
	    }
	};

	/**
	 * A null or empty input gives null rather than an empty array. Null elements stay null at
	 * their index, so {a, null} becomes {a.toDPObject(), null}.
	 */
	public static DPObject[] toDPObjectArray(OQWShopAuthorityResponse[] array) {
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
		return new DPObject("OQWShopAuthorityResponse").edit()
			.putInt("StatusCode", this.statusCode)
			.putString("ErrorDescription", this.errorDescription)
			.putArray("queueShopAuthorityList", OQWQueueShopAuthority.toDPObjectArray(this.queueShopAuthorityList))
			.generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
