/*
 * Wraps a statistics detail in a response that also carries statusCode and errorDescription,
 * fields declared on OQWResponse. The nested content is handed to OQWQueueStatisticsDetail's own
 * DECODER, CREATOR and toDPObject, so each format recurses into the detail object. Like the other
 * models, the parcel form is key/value pairs ended by -1, and the archive form ends at a
 * non-positive member key.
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

public class OQWQueueStatisticsResponse extends OQWResponse {

    public static final DecodingFactory<OQWQueueStatisticsResponse> DECODER = new DecodingFactory<OQWQueueStatisticsResponse>() {

		public OQWQueueStatisticsResponse[] createArray(int size) {
			return new OQWQueueStatisticsResponse[size];
		}

		// Only type code 6404 creates a response; other codes return null.
		public OQWQueueStatisticsResponse createInstance(int type) {
			switch (type) {
                case 6404:
                    return new OQWQueueStatisticsResponse();
				default:
					return null;
					
			}
		}
	};

    public static final Parcelable.Creator<OQWQueueStatisticsResponse> CREATOR = new Parcelable.Creator<OQWQueueStatisticsResponse>() {
	        public OQWQueueStatisticsResponse createFromParcel(Parcel parcel) {
	           return new OQWQueueStatisticsResponse(parcel);
	        }

	        public OQWQueueStatisticsResponse[] newArray(int size) {
	            return new OQWQueueStatisticsResponse[size];
	        }

    };
    	@SerializedName("content")
	public OQWQueueStatisticsDetail content;


	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			int memberKey = unarchiver.readMemberHash16();
			if (memberKey <= 0)
				break;
			
			switch (memberKey) {
					
				case 141:
					// statusCode and errorDescription are inherited fields, filled here from the
					// same member stream as content.
					this.statusCode = unarchiver.readInt();
					break;
				case 45472:
					this.errorDescription = unarchiver.readString();
					break;
				case 22454:
					// The nested object is decoded by the detail class's DECODER, so its own
					// members and end marker are consumed there before this loop reads the next
					// key.
					this.content = unarchiver.readObject(OQWQueueStatisticsDetail.DECODER);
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

	
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(141);
		parcel.writeInt(this.statusCode);
		parcel.writeInt(45472);
		parcel.writeString(this.errorDescription);
		parcel.writeInt(22454);
		// writeParcelable records the detail's class, then calls the detail's own writeToParcel,
		// whose -1 ends only the nested object. A null content is written as a null marker.
		parcel.writeParcelable(this.content, flags);
        
		// This -1 ends the response's own key list, after the nested object's terminator.
		parcel.writeInt(-1);
	}
	
	    
	public OQWQueueStatisticsResponse() {

	}

	private OQWQueueStatisticsResponse(Parcel in) {
		while (true) {
			int memberKey = in.readInt();
			if (memberKey == -1) {
				break;
			}
			
			switch (memberKey) {
					
				case 141:
					this.statusCode = in.readInt();
					break;
				case 45472:
					this.errorDescription = in.readString();
					break;
				case 22454:
					// The class loader is used to resolve the detail's CREATOR when the nested
					// parcel is read back. A null marker gives null content.
					this.content = (OQWQueueStatisticsDetail)in.readParcelable(new SingleClassLoader(OQWQueueStatisticsDetail.class));
					break;
			}
		}
	}

    public static DPObject[] toDPObjectArray(OQWQueueStatisticsResponse[] array) {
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
		DPObject.Editor editor = new DPObject("OQWQueueStatisticsResponse").edit();

        editor.putInt("StatusCode", this.statusCode);
        editor.putString("ErrorDescription", this.errorDescription);
        // A null content is stored as a null object rather than being converted, so toDPObject
        // never dereferences a missing detail.
        editor.putObject("Content", this.content == null ? null : this.content.toDPObject());


        return editor.generate();
	}
	

    public String toJson() {
        return new Gson().toJson(this);
    }
}
