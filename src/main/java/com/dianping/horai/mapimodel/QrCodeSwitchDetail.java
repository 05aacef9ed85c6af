/*
 * Holds two int switch values, switchEnable starting at 0 and isSwitchOpen starting at 1. It
 * converts them between an archive stream, an Android Parcel, a DPObject and Gson JSON. DECODER
 * builds an instance only for type 7541, and decode then overwrites only the fields whose hashes
 * appear, so the field initialisers act as defaults. The Parcel form writes tag/value pairs ended
 * by -1, and the private constructor reads them back by tag.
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

public class QrCodeSwitchDetail implements Parcelable, Decoding {
    public static final DecodingFactory<QrCodeSwitchDetail> DECODER = new DecodingFactory<QrCodeSwitchDetail>() {

        public QrCodeSwitchDetail[] createArray(int size) {
            return new QrCodeSwitchDetail[size];
        }


        public QrCodeSwitchDetail createInstance(int type) {
            // Other type ids return null.
            if (type == 7541) {
                return new QrCodeSwitchDetail();
            }
            return null;
        }
    };

    public static final Creator<QrCodeSwitchDetail> CREATOR = new Creator<QrCodeSwitchDetail>() {
        
        public QrCodeSwitchDetail createFromParcel(Parcel source) {
            return new QrCodeSwitchDetail(source);
        }

        
        public QrCodeSwitchDetail[] newArray(int size) {
            return new QrCodeSwitchDetail[size];
        }
    };

    /**
     * Starts at 0 and stays 0 after decode if the stream has no member for it.
     */
    @SerializedName("switchEnable")
    public int switchEnable = 0;

    /**
     * Starts at 1, so an instance decoded from a stream carrying only switchEnable still reports
     * isSwitchOpen as 1.
     */
    @SerializedName("isSwitchOpen")
    public int isSwitchOpen = 1;

    
    public void decode(Unarchiver arc) throws ArchiveException {
        while (true) {
            // A key of zero or less ends decoding, and unknown members are skipped.
            int m = arc.readMemberHash16();
            if (m <= 0) {
                return;
            }
            switch (m) {
                case 40963:
                    this.switchEnable = arc.readInt();
                    break;
                case 63709:
                    this.isSwitchOpen = arc.readInt();
                    break;
                default:
                    arc.skipAnyObject();
                    break;
            }
        }
    }

    
    public void writeToParcel(Parcel dest, int flags) {
        // isSwitchOpen is written first and switchEnable second. The order is free because the
        // reader dispatches on each tag.
        dest.writeInt(63709);
        dest.writeInt(this.isSwitchOpen);
        dest.writeInt(40963);
        dest.writeInt(this.switchEnable);
        dest.writeInt(-1);
    }

   
    public int describeContents() {
        return 0;
    }

    public QrCodeSwitchDetail() {
    }

    /**
     * Field initialisers run before this loop, so a tag missing from the parcel leaves the
     * defaults 0 and 1 in place.
     */
    private QrCodeSwitchDetail(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i != -1) {
                switch (i) {
                    case 40963:
                        this.switchEnable = in.readInt();
                        break;
                    case 63709:
                        this.isSwitchOpen = in.readInt();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    public static DPObject[] toDPObjectArray(QrCodeSwitchDetail[] vQrCodeSwitchDetail) {
        // A null or empty input gives null. A null element becomes a null slot at the same index.
        if (vQrCodeSwitchDetail == null || vQrCodeSwitchDetail.length <= 0) {
            return null;
        }
        DPObject[] dpObjectArr = new DPObject[vQrCodeSwitchDetail.length];
        for (int i = 0; i < vQrCodeSwitchDetail.length; i++) {
            if (vQrCodeSwitchDetail[i] != null) {
                dpObjectArr[i] = vQrCodeSwitchDetail[i].toDPObject();
            } else {
                dpObjectArr[i] = null;
            }
        }
        return dpObjectArr;
    }

    
    public DPObject toDPObject() {
        // The keys keep the fields' own lower-case spelling rather than capitalised names.
        return new DPObject("QrCodeSwitchDetail").edit().putInt("isSwitchOpen", this.isSwitchOpen).putInt("switchEnable", this.switchEnable).generate();
    }

   
    public String toJson() {
        return new Gson().toJson(this);
    }
}
