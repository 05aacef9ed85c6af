/*
 * Carries an integer status together with a url string and a key string, and converts them between
 * the archive stream, an Android Parcel, a DPObject and JSON. Both readers start from an empty
 * object made by DECODER or CREATOR and assign a field only when its integer tag appears, so a
 * missing tag leaves status at 0 and the strings null. writeToParcel and readFromParcel share the
 * tags 10272, 19790 and 9790 and the -1 terminator; changing one side without the other loses
 * fields on the way back.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.google.gson.annotations.SerializedName;

public class OQWTableNoVoiceDetail implements Parcelable,Decoding{


    public static final DecodingFactory<OQWTableNoVoiceDetail> DECODER = new DecodingFactory<OQWTableNoVoiceDetail>() {
        @Override
        public OQWTableNoVoiceDetail[] createArray(int size) {
                return new OQWTableNoVoiceDetail[size];
        }

        @Override
        public OQWTableNoVoiceDetail createInstance(int type) {
            // The archive reader passes in the record's type code, and a mismatch returns null
            // instead of an instance, so decode only runs on records of this class.
            if(type == 46805){
                return new OQWTableNoVoiceDetail();
            }else{
                return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWTableNoVoiceDetail> CREATOR = new Parcelable.Creator<OQWTableNoVoiceDetail>() {

        @Override
        public OQWTableNoVoiceDetail createFromParcel(Parcel source) {
            OQWTableNoVoiceDetail obj = new OQWTableNoVoiceDetail();
            obj.readFromParcel(source);
            return obj;
        }

        @Override
        public OQWTableNoVoiceDetail[] newArray(int size) {
            return new OQWTableNoVoiceDetail[size];
        }

    };

    /** 
     * 状态
     */
    @SerializedName("status")
    public int	status;	

    @SerializedName("url")
    public String	url;	

    @SerializedName("key")
    public String	key;	


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeInt(10272);
        dest.writeInt(this.status);
        dest.writeInt(19790);
        dest.writeString(this.url);
        dest.writeInt(9790);
        dest.writeString(this.key);
        // readFromParcel loops until it sees -1, so without this sentinel the reader would go on
        // consuming whatever follows in the parcel.
        dest.writeInt(-1);
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException{
        while(true) {
            // Members may arrive in any order. Each key picks a field, keys not listed are skipped
            // with skipAnyObject, and a key of zero or less ends the loop.
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key){
                case 10272:
                    this.status = decoder.readInt();
                    break;
                case 19790:
                    this.url = decoder.readString();
                    break;
                case 9790:
                    this.key = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }


    public OQWTableNoVoiceDetail() {
    }

    // Each field is preceded by its member hash; -1 ends the record.
    private void readFromParcel(Parcel source) {
        while(true) { 
            int key = source.readInt();
            if (key == -1) {
                break;
            }
            switch (key) {
                case 10272:
                    this.status = source.readInt();
                    break;
                case 19790:
                    this.url = source.readString();
                    break;
                case 9790:
                    this.key = source.readString();
                    break;
                // This branch reads no value for an unrecognised tag, so every tag that
                // writeToParcel emits needs its own case above.
                default:
                    break;
            }
        }
    }


    public static DPObject[] toDPObjectArray(OQWTableNoVoiceDetail[] array) {
        // A null or empty input gives null, not an empty array; null elements stay null at the
        // same index.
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

    public DPObject toDPObject(){
        DPObject.Editor builder = new DPObject("OQWTableNoVoiceDetail").edit();

        // The DPObject keys are capitalised (Status, Url, Key), unlike the lowercase JSON names,
        // so readers of the DPObject must use these spellings.
        builder.putInt("Status", this.status);
        builder.putString("Url", this.url);
        builder.putString("Key", this.key);
        return builder.generate();
    }

    public String toJson(){
        // Serialises with the Gson instance returned by CommonUtilsKt.myGson(), and takes the JSON
        // member names from the SerializedName annotations.
        return CommonUtilsKt.myGson().toJson(this);
    }
}
