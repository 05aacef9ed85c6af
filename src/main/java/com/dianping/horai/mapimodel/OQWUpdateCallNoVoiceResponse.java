/*
 * Wraps a status code, an error description and an optional OQWUpdateCallNoVoiceDetail as one
 * response, in archive, Parcel, DPObject and JSON forms. statusCode and errorDescription are not
 * declared here and come from OQWResponse; this class fills them in decode and in the Parcel
 * constructor and includes them in its own output. The nested detail is read by handing
 * OQWUpdateCallNoVoiceDetail.DECODER to decode, and through writeParcelable and readParcelable in
 * the Parcel path, so changes to that class's formats carry through here. DECODER yields instances
 * only for type 22403.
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

public class OQWUpdateCallNoVoiceResponse extends OQWResponse {

    public static final DecodingFactory<OQWUpdateCallNoVoiceResponse> DECODER = new DecodingFactory<OQWUpdateCallNoVoiceResponse>() {
        public OQWUpdateCallNoVoiceResponse[] createArray(int size) {
            return new OQWUpdateCallNoVoiceResponse[size];
        }


        public OQWUpdateCallNoVoiceResponse createInstance(int type) {
            switch (type) {
                case 22403:
                    return new OQWUpdateCallNoVoiceResponse();
                default:
                    return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWUpdateCallNoVoiceResponse> CREATOR = new Parcelable.Creator<OQWUpdateCallNoVoiceResponse>() {
        public OQWUpdateCallNoVoiceResponse createFromParcel(Parcel parcel) {
            return new OQWUpdateCallNoVoiceResponse(parcel);
        }


        public OQWUpdateCallNoVoiceResponse[] newArray(int size) {
            return new OQWUpdateCallNoVoiceResponse[size];
        }

    };

    @SerializedName("content")
    public OQWUpdateCallNoVoiceDetail content;


    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads until a tag of zero or below. The three recognised tags fill the inherited
        // statusCode and errorDescription and the nested content, and any other tag goes to
        // skipAnyObject.
        while(true){
            int tag = unarchiver.readMemberHash16();
            if(tag<=0){
                return;
            }
            switch (tag){
                case 0x008d:
                    this.statusCode = unarchiver.readInt();
                    break;
                case 0x57b6:
                    this.content = unarchiver.readObject(OQWUpdateCallNoVoiceDetail.DECODER);
                    break;
                case 0xb1a0:
                    this.errorDescription = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }


    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(0x008d);

        parcel.writeInt(statusCode);

        parcel.writeInt(0xb1a0);

        parcel.writeString(errorDescription);

        parcel.writeInt(0x57b6);

        // writeParcelable records the nested object's class name with its data, and a null content
        // is written so that readParcelable returns null.
        parcel.writeParcelable(content, flags);
        // This -1 must remain after content so the constructor's loop ends here.
        parcel.writeInt(-1);

    }


    public int describeContents() {
        return 0;
    }

    public OQWUpdateCallNoVoiceResponse() {
    }

    private OQWUpdateCallNoVoiceResponse(Parcel parcel) {

        while (true) {
            int token = parcel.readInt();
            if (token == -1) {
                return;
            }

            switch (token) {
                case 0x008d:
                    this.statusCode = parcel.readInt();
                    break;
                case 0xb1a0:
                    this.errorDescription = parcel.readString();
                    break;
                case 0x57b6:
                    // The SingleClassLoader built with OQWUpdateCallNoVoiceDetail.class is given
                    // to readParcelable as the ClassLoader for resolving the class name stored by
                    // writeParcelable.
                    this.content = parcel.readParcelable(new SingleClassLoader(OQWUpdateCallNoVoiceDetail.class));
                    break;
            }
        }
    }


    /**
     * Null or empty input returns null; each non-null element is converted with its own
     * toDPObject, and null entries stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWUpdateCallNoVoiceResponse[] array) {

        DPObject[] dpObjArr;


        if (array != null && array.length > 0) {

            dpObjArr = new DPObject[array.length];

            int len = array.length;

            for (int i = 0; i < len; ++i ) {

                if (array[i] != null) {

                    dpObjArr[i] = array[i].toDPObject();
                } else {

                    dpObjArr[i] = null;

                }

            }

        } else {

            dpObjArr = null;

        }


        return dpObjArr;

    }

    @Override
    public DPObject toDPObject() {
        // A null content becomes a null "Content" value instead of calling toDPObject on null; all
        // three keys are capitalised, unlike the JSON names.
        return new DPObject("OQWUpdateCallNoVoiceResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("Content", this.content == null ? null : this.content.toDPObject()).generate();
    }


    @Override
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
