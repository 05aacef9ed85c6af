/*
 * Wraps one shop configuration reply: a status code and an error description, inherited from
 * OQWResponse, plus an OQWShopConfigDetail content object. It follows the same pattern as the
 * detail class. decode reads keyed values from an archive stream, writeToParcel and the private
 * constructor exchange tag and value pairs ending in -1, toDPObject rebuilds a DPObject, and
 * toJson uses Gson. Each time, the content object is handled by OQWShopConfigDetail's own methods.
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

/**
 * 门店相关接口>>>获取门店配置信息
 * 
 */
public class OQWShopConfigResponse extends OQWResponse {

    /**
     * Accepts only type code 50859; any other code gives null.
     */
    public static final DecodingFactory<OQWShopConfigResponse> DECODER = new DecodingFactory<OQWShopConfigResponse>() {

        @Override
        public OQWShopConfigResponse[] createArray(int size) {
            return new OQWShopConfigResponse[size];
        }

        @Override
        public OQWShopConfigResponse createInstance(int type) {
            return (type == 50859) ? new OQWShopConfigResponse() : null;
        }

    };

    public static final Parcelable.Creator<OQWShopConfigResponse> CREATOR = new Parcelable.Creator<OQWShopConfigResponse>() {

        @Override
        public OQWShopConfigResponse createFromParcel(Parcel source) {
            return new OQWShopConfigResponse(source);
        }

        @Override
        public OQWShopConfigResponse[] newArray(int size) {
            return new OQWShopConfigResponse[size];
        }

    };

    /**
     * Null if the stream or parcel has no content value; toDPObject then puts null under Content.
     */
    @SerializedName("content")
    public OQWShopConfigDetail content;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int i;
        while ((i = decoder.readMemberHash16()) > 0) {
            switch (i) {
                case 141:
                    // statusCode and errorDescription are declared in OQWResponse but are filled
                    // here by this class's own switch.
                    this.statusCode = decoder.readInt();
                    break;
                case 45472:
                    this.errorDescription = decoder.readString();
                    break;
                case 22454:
                    this.content = decoder.readObject(OQWShopConfigDetail.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);

        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);

        parcel.writeInt(22454);
        // writeParcelable writes the content's class name and then its full tagged record,
        // including that record's own -1, inside this record under tag 22454.
        parcel.writeParcelable(this.content, flags);

        // Ends this record; the constructor stops reading at this value.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWShopConfigResponse() {
    }

    private OQWShopConfigResponse(Parcel parcel) {
        int i;
        // Reads tag and value pairs until -1; the nested content record's own -1 is consumed
        // inside readParcelable, so it does not end this loop.
        while ((i = parcel.readInt()) != -1) {
            switch (i) {
                case 141:
                    this.statusCode = parcel.readInt();
                    break;
                case 45472:
                    this.errorDescription = parcel.readString();
                    break;
                case 22454:
                    // Rebuilds the content through readParcelable, using a SingleClassLoader
                    // constructed for OQWShopConfigDetail as the loader argument; a null marker
                    // gives null.
                    this.content = parcel.readParcelable(new SingleClassLoader(OQWShopConfigDetail.class));
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWShopConfigResponse[] array) {
        // A null or empty input gives null; null elements stay null at their index.
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            dpObjects[i] = (array[i] != null) ? array[i].toDPObject() : null;
        }
        return dpObjects;
    }

    @Override
    public DPObject toDPObject() {
        DPObject.Editor builder = new DPObject("OQWShopConfigResponse").edit();

        builder.putInt("StatusCode", this.statusCode);
        builder.putString("ErrorDescription", this.errorDescription);
        builder.putObject("Content", this.content == null ? null : this.content.toDPObject());

        return builder.generate();
    }

    @Override
    public String toJson(){
        Gson gson = new Gson();
        String json=gson.toJson(this);
        return json;
    }
}
