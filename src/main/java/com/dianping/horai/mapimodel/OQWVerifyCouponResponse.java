/*
 * Wraps a status code, an error description and an optional OQWVerifyCouponDetail; statusCode and
 * errorDescription are inherited from OQWResponse. decode is reached through DECODER for type
 * 15143. It reads the nested content by passing OQWVerifyCouponDetail.DECODER to the stream, so
 * the detail's own decode runs inside this one. The Parcel form uses the same tag-then-value
 * layout ended by -1, with the detail stored as a nested Parcelable. toDPObject and toJson convert
 * the current fields, including the nested detail.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWVerifyCouponResponse extends OQWResponse {

    public static final DecodingFactory<OQWVerifyCouponResponse> DECODER = new DecodingFactory<OQWVerifyCouponResponse>() {
        
        public OQWVerifyCouponResponse[] createArray(int size) {
            return new OQWVerifyCouponResponse[size];
        }

        
        public OQWVerifyCouponResponse createInstance(int type) {
            // Other type ids return null.
            if (type == 15143) {
                return new OQWVerifyCouponResponse();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWVerifyCouponResponse> CREATOR = new Parcelable.Creator<OQWVerifyCouponResponse>() {
       
        public OQWVerifyCouponResponse createFromParcel(Parcel source) {
            return new OQWVerifyCouponResponse(source);
        }
 
        public OQWVerifyCouponResponse[] newArray(int size) {
            return new OQWVerifyCouponResponse[size];
        }
    };

    @SerializedName("content")
    public OQWVerifyCouponDetail content;


    @Override
    public void decode(Unarchiver arc) throws ArchiveException {
        while (true) {
            // A key of zero or less ends the member list. Keys not listed fall through to
            // skipAnyObject, which keeps the stream aligned.
            int m = arc.readMemberHash16();
            if (m <= 0) {
                return;
            }
            switch (m) {
                case 141:
                    this.statusCode = arc.readInt();
                    break;
                case 22454:
                    // The nested object is decoded by the detail's factory, so its member hashes
                    // are resolved in OQWVerifyCouponDetail.decode, not here.
                    this.content = arc.readObject(OQWVerifyCouponDetail.DECODER);
                    break;
                case 45472:
                    this.errorDescription = arc.readString();
                    break;
                default:
                    arc.skipAnyObject();
                    break;
            }
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(141);
        dest.writeInt(this.statusCode);
        dest.writeInt(45472);
        dest.writeString(this.errorDescription);
        dest.writeInt(22454);
        // writeParcelable records the class name ahead of the detail's own tag stream, which is
        // why the reader needs a class loader that can find OQWVerifyCouponDetail. A null content
        // is written as a null parcelable and read back as null.
        dest.writeParcelable(this.content, flags);
        dest.writeInt(-1);
    }


    public int describeContents() {
        return 0;
    }

    public OQWVerifyCouponResponse() {
    }

    private OQWVerifyCouponResponse(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i != -1) {
                switch (i) {
                    case 141:
                        this.statusCode = in.readInt();
                        break;
                    case 22454:
                        // The supplied loader is what readParcelable uses to look up the class
                        // named in the parcel. The cast matches the value writeToParcel stored
                        // under tag 22454.
                        this.content = (OQWVerifyCouponDetail) in.readParcelable(new SingleClassLoader(OQWVerifyCouponDetail.class));
                        break;
                    case 45472:
                        this.errorDescription = in.readString();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWVerifyCouponResponse[] vOQWVerifyCouponResponse) {
        // A null or empty input gives null. A null element becomes a null slot at the same index.
        if (vOQWVerifyCouponResponse == null || vOQWVerifyCouponResponse.length <= 0) {
            return null;
        }
        DPObject[] dpObjectArr = new DPObject[vOQWVerifyCouponResponse.length];
        for (int i = 0; i < vOQWVerifyCouponResponse.length; i++) {
            if (vOQWVerifyCouponResponse[i] != null) {
                dpObjectArr[i] = vOQWVerifyCouponResponse[i].toDPObject();
            } else {
                dpObjectArr[i] = null;
            }
        }
        return dpObjectArr;
    }

    
    public DPObject toDPObject() {
        // A null content is stored as a null Content entry, so toDPObject is never called on a
        // missing detail.
        return new DPObject("OQWVerifyCouponResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("Content", this.content == null ? null : this.content.toDPObject()).generate();
    }


    public String toJson() {
        return new Gson().toJson(this);
    }
}
