/*
 * Carries a single string, the download URL of a voice packet, and moves it between a keyed
 * archive, Android parcels, a DPObject and Gson JSON. decode and the Parcel constructor each loop
 * over keyed entries until a terminator. writeToParcel writes the one tag-value pair that the
 * constructor expects.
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

public class OQWVoicePacketDetail implements Parcelable , Decoding {
    public static final DecodingFactory<OQWVoicePacketDetail> DECODER = new DecodingFactory<OQWVoicePacketDetail>() {
        @Override
        public OQWVoicePacketDetail[] createArray(int size) {
            return new OQWVoicePacketDetail[size];
        }

        @Override
        public OQWVoicePacketDetail createInstance(int type) {
            // Only archive type 45633 gives an instance; anything else gives null.
            if (type == 45633) {
                return new OQWVoicePacketDetail();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWVoicePacketDetail> CREATOR = new Parcelable.Creator<OQWVoicePacketDetail>() {
        @Override
        public OQWVoicePacketDetail createFromParcel(Parcel source) {
            return new OQWVoicePacketDetail(source);
        }

        @Override
        public OQWVoicePacketDetail[] newArray(int size) {
            return new OQWVoicePacketDetail[size];
        }
    };
    
    
    /**
     * 下载url
     *
     */
    @SerializedName("downloadUrl")
    public String downloadUrl;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Only key 58527 is kept and every other key is skipped. A key of zero or less ends the
        // read, leaving downloadUrl null if it never appeared.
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
                case 58527: {
                    this.downloadUrl = decoder.readString();
                    break;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null, so a missing URL round-trips as null through the Parcel
        // constructor.
        out.writeInt(58527);
        out.writeString(this.downloadUrl);
        out.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWVoicePacketDetail() {}

    
    private OQWVoicePacketDetail(Parcel in) {
        // Stops at the -1 written by writeToParcel; the only tag it reads is 58527.
        while(true) {
            int flags = in.readInt();
            if(flags == -1)
                return;
            switch(flags) {
                case 58527:
                    this.downloadUrl = in.readString();
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWVoicePacketDetail[] array) {  
        // Returns null for null or empty input; null slots stay null at the same index.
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
    
    public DPObject toDPObject() {
        DPObject.Editor edit = new DPObject("OQWVoicePacketDetail").edit();  
        // Stored under the capitalized key DownloadUrl, which differs from the JSON name
        // downloadUrl used by toJson.
        edit.putString("DownloadUrl", this.downloadUrl);
        return edit.generate();
    }

    public String toJson() {
        // Only downloadUrl is serialized, and Gson's default settings omit it when it is null.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
