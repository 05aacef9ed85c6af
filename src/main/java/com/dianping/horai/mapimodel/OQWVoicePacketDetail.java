/*
 * Holds a single download URL string and moves it between an archive stream, an Android Parcel, a
 * DPObject and Gson JSON. DECODER creates an instance only for type 45633 before decode fills it.
 * writeToParcel and the private constructor exchange the value as one tag, the string, and a -1
 * end marker.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWVoicePacketDetail implements Parcelable, Decoding {

    public static final DecodingFactory<OQWVoicePacketDetail> DECODER = new DecodingFactory<OQWVoicePacketDetail>() {

        public OQWVoicePacketDetail[] createArray(int size) {
            return new OQWVoicePacketDetail[size];
        }


        public OQWVoicePacketDetail createInstance(int type) {
            // Other type ids return null.
            if (type == 45633) {
                return new OQWVoicePacketDetail();
            }
            return null;
        }
    };

    public static final Creator<OQWVoicePacketDetail> CREATOR = new Creator<OQWVoicePacketDetail>() {
        
        public OQWVoicePacketDetail createFromParcel(Parcel source) {
            return new OQWVoicePacketDetail(source);
        }

        
        public OQWVoicePacketDetail[] newArray(int size) {
            return new OQWVoicePacketDetail[size];
        }
    };

    @SerializedName("downloadUrl")
    public String downloadUrl;

    
    public void decode(Unarchiver arc) throws ArchiveException {
        while (true) {
            int m = arc.readMemberHash16();
            if (m <= 0) {
                return;
            }
            // With only one field, an if takes the place of a switch. Key 58527 reads the URL, any
            // other key is skipped, and a key of zero or less has already ended the loop.
            if (m != 58527) {
                arc.skipAnyObject();
            } else {
                this.downloadUrl = arc.readString();
            }
        }
    }

    
    public void writeToParcel(Parcel dest, int flags) {
        // The tag precedes the string even with a single field, so the reader uses the same tag
        // loop as the other models.
        dest.writeInt(58527);
        dest.writeString(this.downloadUrl);
        dest.writeInt(-1);
    }

   
    public int describeContents() {
        return 0;
    }

    public OQWVoicePacketDetail() {
    }

    private OQWVoicePacketDetail(Parcel in) {
        while (true) {
            int i = in.readInt();
            // Stops at -1. A URL written as null by writeString comes back as null from
            // readString.
            if (i == -1) {
                return;
            }
            if (i == 58527) {
                this.downloadUrl = in.readString();
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWVoicePacketDetail[] vOQWVoicePacketDetail) {
        // A null or empty input gives null. A null element becomes a null slot at the same index.
        if (vOQWVoicePacketDetail == null || vOQWVoicePacketDetail.length <= 0) {
            return null;
        }
        DPObject[] dpObjectArr = new DPObject[vOQWVoicePacketDetail.length];
        for (int i = 0; i < vOQWVoicePacketDetail.length; i++) {
            if (vOQWVoicePacketDetail[i] != null) {
                dpObjectArr[i] = vOQWVoicePacketDetail[i].toDPObject();
            } else {
                dpObjectArr[i] = null;
            }
        }
        return dpObjectArr;
    }


    public DPObject toDPObject() {
        // The DPObject key is DownloadUrl, while the JSON name stays downloadUrl.
        return new DPObject("OQWVoicePacketDetail").edit().putString("DownloadUrl", this.downloadUrl).generate();
    }


    public String toJson() {
        return new Gson().toJson(this);
    }
}
