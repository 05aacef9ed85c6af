/*
 * Carries the result of a coupon verification call: an inherited status code and error description
 * plus a nested OQWVerifyCouponDetail. decode fills it from a keyed archive stream. writeToParcel
 * and the private Parcel constructor flatten and rebuild it as tag-value pairs ended by -1.
 * toDPObject and toJson export the same state as a DPObject or as Gson JSON. The static DECODER
 * and CREATOR are how the archive and parcel code create instances.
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

public class OQWVerifyCouponResponse extends OQWResponse {
    public static final DecodingFactory<OQWVerifyCouponResponse> DECODER = new DecodingFactory<OQWVerifyCouponResponse>() {
        @Override
        public OQWVerifyCouponResponse[] createArray(int size) {
            return new OQWVerifyCouponResponse[size];
        }

        @Override
        public OQWVerifyCouponResponse createInstance(int type) {
            // Only type 15143 yields an instance; any other type returns null.
            if (type == 15143) {
                return new OQWVerifyCouponResponse();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWVerifyCouponResponse> CREATOR = new Parcelable.Creator<OQWVerifyCouponResponse>() {
        @Override
        public OQWVerifyCouponResponse createFromParcel(Parcel source) {
            return new OQWVerifyCouponResponse(source);
        }

        @Override
        public OQWVerifyCouponResponse[] newArray(int size) {
            return new OQWVerifyCouponResponse[size];
        }
    };
    
    
    @SerializedName("content")
    public OQWVerifyCouponDetail content;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads member keys until readMemberHash16 gives zero or less. Unknown keys are skipped
        // with skipAnyObject so the stream stays aligned, and a repeated key keeps its last value.
        while (true) {
            int k = decoder.readMemberHash16();
            if (k <= 0) {
                return;
            }
            switch (k) {
                default: {
                    decoder.skipAnyObject();
                    break;
                }
                case 141: {
                    this.statusCode = decoder.readInt();
                    break;
                }
                case 45472: {
                    this.errorDescription = decoder.readString();
                    break;
                }
                case 22454: 
                    this.content = decoder.readObject(OQWVerifyCouponDetail.DECODER);
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Every value is preceded by the tag the Parcel constructor switches on, and the closing
        // -1 is what stops that constructor's loop.
        out.writeInt(141);
        out.writeInt(this.statusCode);
        out.writeInt(45472);
        out.writeString(this.errorDescription);
        out.writeInt(22454);
        out.writeParcelable(this.content, flags);
        out.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWVerifyCouponResponse() {}

    
    private OQWVerifyCouponResponse(Parcel in) {
        while(true) {
            int flags = in.readInt();
            if(flags == -1)
                return;
            switch(flags) {
                case 22454:
                    // readParcelable uses the given class loader to resolve the class written by
                    // writeParcelable; a null content comes back as null.
                    this.content = (OQWVerifyCouponDetail)in.readParcelable(new SingleClassLoader(OQWVerifyCouponDetail.class));
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;
                case 141:
                    this.statusCode = in.readInt();
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWVerifyCouponResponse[] array) {  
        // Null or empty input gives null. Otherwise null entries stay null at the same index, so
        // [a, null] becomes [a's DPObject, null].
        if(array != null && array.length > 0) {  
            DPObject object[] = new DPObject[array.length];
            int i = 0;     
            int len =array.length;
            
            while(i<len){ 
                if (array[i] != null) {
                    object[i] = array[i].toDPObject();
                } else {  
                    object[i] = null; 
                }  
            	i++; 
            }  
            return object;   
        }  
            return null; 
    }
    
    @Override
    public DPObject toDPObject() {
        // The capitalized keys differ from the decode and parcel tags, so consumers must read
        // these exact strings.
        DPObject.Editor edit = new DPObject("OQWVerifyCouponResponse").edit();  
        edit.putInt("StatusCode", this.statusCode);
        edit.putString("ErrorDescription", this.errorDescription);
        // Content is stored as a nested DPObject, or as null when there is no detail.
        edit.putObject("Content", this.content == null ? null : this.content.toDPObject());
        return edit.generate();
    }

    @Override
    public String toJson() {
        // Gson uses the SerializedName key for content and leaves out the static DECODER and
        // CREATOR.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
