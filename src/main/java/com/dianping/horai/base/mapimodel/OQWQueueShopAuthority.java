/*
 * Carries a shop authority entry, an int level and a string code, between the archive wire format,
 * Android parcels, DPObject and JSON. decode reads members keyed by 16-bit hashes from an
 * Unarchiver. writeToParcel and the private Parcel constructor exchange key-tagged values that end
 * with -1. The DPObject and JSON forms both use the lowercase field names.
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

public class OQWQueueShopAuthority implements Parcelable, Decoding {

    public static final DecodingFactory<OQWQueueShopAuthority> DECODER = new DecodingFactory<OQWQueueShopAuthority>() {

		public OQWQueueShopAuthority[] createArray(int size) {
			return new OQWQueueShopAuthority[size];
		}

		// Type code 59191 is the only one accepted; every other code gives null.
		public OQWQueueShopAuthority createInstance(int type) {
			switch (type) {
                case 59191:
                    return new OQWQueueShopAuthority();
				default:
					return null;
					
			}
		}
	};

    public static final Parcelable.Creator<OQWQueueShopAuthority> CREATOR = new Parcelable.Creator<OQWQueueShopAuthority>() {
	        public OQWQueueShopAuthority createFromParcel(Parcel parcel) {
	           return new OQWQueueShopAuthority(parcel);
	        }

	        public OQWQueueShopAuthority[] newArray(int size) {
	            return new OQWQueueShopAuthority[size];
	        }

    };
	@SerializedName("authorityLeave")
	public int authorityLeave;
	@SerializedName("authorityCode")
	public String authorityCode;


	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			// A key of zero or less ends the member list. Unknown keys fall to the default branch,
			// which skips their value to keep the stream aligned.
			int memberKey = unarchiver.readMemberHash16();
			if (memberKey <= 0)
				break;
			
			switch (memberKey) {
					
				case 32799:
					this.authorityLeave = unarchiver.readInt();
					break;
				case 27576:
					this.authorityCode = unarchiver.readString();
					break;
				default:
					unarchiver.skipAnyObject();
					break;
			}
		}
	}

	
	public int describeContents() {
		return 0;
	}

	
	/**
	 * The layout is key, value, key, value, -1. The reader below depends on that exact pairing and
	 * on the trailing -1.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(32799);
		parcel.writeInt(this.authorityLeave);
		parcel.writeInt(27576);
		parcel.writeString(this.authorityCode);


		parcel.writeInt(-1);
	}
	
	    
	public OQWQueueShopAuthority() {

	}

	private OQWQueueShopAuthority(Parcel in) {
		while (true) {
			// The switch has no default, so this reader only copes with the two keys writeToParcel
			// emits.
			int memberKey = in.readInt();
			if (memberKey == -1) {
				break;
			}
			
			switch (memberKey) {
					
				case 32799:
					this.authorityLeave = in.readInt();
					break;
                case 27576:
                    this.authorityCode = in.readString();
                    break;
			}
		}
	}

    public static DPObject[] toDPObjectArray(OQWQueueShopAuthority[] array) {
        // A null or zero-length array returns null, not an empty array. Null elements are kept as
        // nulls at their index.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] converted = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                converted[i] = array[i].toDPObject();
            } else {
                converted[i] = null;
            }
        }
        return converted;
    }
	
	public DPObject toDPObject() {
		DPObject.Editor editor = new DPObject("OQWQueueShopAuthority").edit();

        // These DPObject keys match the @SerializedName names exactly, unlike the capitalised keys
        // used by the sibling models.
        editor.putInt("authorityLeave", this.authorityLeave);
        editor.putString("authorityCode", this.authorityCode);


        return editor.generate();
	}
	

    public String toJson() {
        return new Gson().toJson(this);
    }
}
