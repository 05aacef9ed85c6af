/*
 * Extends OQWResponse with four strings, poiName, poiId, tenantId and merchantNo. It moves these,
 * together with the inherited statusCode and errorDescription, between the archive stream, an
 * Android Parcel, a DPObject and JSON. toDPObject and toJson override the parent's versions, and
 * their bodies cover all six fields. DECODER or CREATOR creates an empty instance, which decode or
 * readFromParcel fills tag by tag. writeToParcel produces the tagged layout that readFromParcel
 * expects, ending in -1.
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

public class OQWThirdPartyShopResponse extends OQWResponse{


    public static final DecodingFactory<OQWThirdPartyShopResponse> DECODER = new DecodingFactory<OQWThirdPartyShopResponse>() {
        @Override
        public OQWThirdPartyShopResponse[] createArray(int size) {
                return new OQWThirdPartyShopResponse[size];
        }

        @Override
        public OQWThirdPartyShopResponse createInstance(int type) {
            // The archive reader supplies the record's type code; only this class's own code
            // creates an instance, and any other code returns null.
            if(type == 35600){
                return new OQWThirdPartyShopResponse();
            }else{
                return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWThirdPartyShopResponse> CREATOR = new Parcelable.Creator<OQWThirdPartyShopResponse>() {

        @Override
        public OQWThirdPartyShopResponse createFromParcel(Parcel source) {
            OQWThirdPartyShopResponse obj = new OQWThirdPartyShopResponse();
            obj.readFromParcel(source);
            return obj;
        }

        @Override
        public OQWThirdPartyShopResponse[] newArray(int size) {
            return new OQWThirdPartyShopResponse[size];
        }

    };

    @SerializedName("poiName")
    public String	poiName;

    @SerializedName("poiId")
    public String	poiId;

    @SerializedName("tenantId")
    public String	tenantId;

    @SerializedName("merchantNo")
    public String	merchantNo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // The two inherited fields are written first, under tags 141 and 45472, followed by the
        // four shop fields; all six tags must reappear in readFromParcel and decode for the values
        // to come back.
        dest.writeInt(141);
        dest.writeInt(this.statusCode);
        dest.writeInt(45472);
        dest.writeString(this.errorDescription);
        dest.writeInt(33765);
        dest.writeString(this.poiName);
        dest.writeInt(22363);
        dest.writeString(this.poiId);
        dest.writeInt(56696);
        dest.writeString(this.tenantId);
        dest.writeInt(28991);
        dest.writeString(this.merchantNo);
        // Ends the record; readFromParcel keeps reading tags until it meets this -1.
        dest.writeInt(-1);
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException{
        while(true) {
            int key = decoder.readMemberHash16();
            // A key of zero or below ends the member list. Unknown keys go to skipAnyObject, so
            // members this class does not know are stepped over.
            if (key <= 0) {
                break;
            }
            switch (key){
                case 141:
                    // The inherited fields are assigned directly here, so decoding this subclass
                    // fills them without any parent decoding step.
                    this.statusCode = decoder.readInt();
                    break;
                case 45472:
                    this.errorDescription = decoder.readString();
                    break;
                case 33765:
                    this.poiName = decoder.readString();
                    break;
                case 22363:
                    this.poiId = decoder.readString();
                    break;
                case 56696:
                    this.tenantId = decoder.readString();
                    break;
                case 28991:
                    this.merchantNo = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }


    public OQWThirdPartyShopResponse() {
    }

    // Each field is preceded by its member hash; -1 ends the record.
    private void readFromParcel(Parcel source) {
        while(true) { 
            int key = source.readInt();
            if (key == -1) {
                break;
            }
            switch (key) {
                case 141:
                    this.statusCode = source.readInt();
                    break;
                case 45472:
                    this.errorDescription = source.readString();
                    break;
                case 33765:
                    this.poiName = source.readString();
                    break;
                case 22363:
                    this.poiId = source.readString();
                    break;
                case 56696:
                    this.tenantId = source.readString();
                    break;
                case 28991:
                    this.merchantNo = source.readString();
                    break;
                // No value is consumed for an unknown tag, so every tag emitted by writeToParcel
                // needs a case above.
                default:
                    break;
            }
        }
    }


    public static DPObject[] toDPObjectArray(OQWThirdPartyShopResponse[] array) {
        // A null or empty input gives null, not an empty array; null entries are kept as null at
        // the same position.
        if(array != null && array.length > 0) {
            DPObject[] result = new DPObject[array.length];
            int n = result.length;
            for(int i = 0; i < n; ++i) {
                if(array[i] != null){
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
            return result;
        } else {
            return null;
        }
    }

    @Override
    public DPObject toDPObject(){
        DPObject.Editor builder = new DPObject("OQWThirdPartyShopResponse").edit();

        // The inherited fields use the capitalised keys StatusCode and ErrorDescription, while the
        // shop fields keep their lowercase names.
        builder.putInt("StatusCode", this.statusCode);
        builder.putString("ErrorDescription", this.errorDescription);
        builder.putString("poiName", this.poiName);
        builder.putString("poiId", this.poiId);
        builder.putString("tenantId", this.tenantId);
        builder.putString("merchantNo", this.merchantNo);
        return builder.generate();
    }

    @Override
    public String toJson(){
        // Gson includes inherited fields along with this class's own, naming each by its
        // SerializedName annotation where one is present.
        return new Gson().toJson(this);
    }
}
