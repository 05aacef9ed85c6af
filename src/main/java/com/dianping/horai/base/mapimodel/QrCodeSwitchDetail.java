/*
 * Holds two int flags for a QR code feature: whether the switch is open and whether it may be
 * edited. The field initializers give defaults of 1 and 0. These defaults survive any decode or
 * parcel read that lacks the field, since both readers only overwrite what they find. decode reads
 * a keyed archive, and writeToParcel pairs with the private Parcel constructor through tags ended
 * by -1. toDPObject and toJson export the values.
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

public class QrCodeSwitchDetail implements Parcelable, Decoding {
    public static final DecodingFactory<QrCodeSwitchDetail> DECODER = new DecodingFactory<QrCodeSwitchDetail>() {
        @Override
        public QrCodeSwitchDetail[] createArray(int size) {
            return new QrCodeSwitchDetail[size];
        }

        @Override
        public QrCodeSwitchDetail createInstance(int type) {
            // Only archive type 7541 creates an instance; other types give null.
            if (type == 7541) {
                return new QrCodeSwitchDetail();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<QrCodeSwitchDetail> CREATOR = new Parcelable.Creator<QrCodeSwitchDetail>() {
        @Override
        public QrCodeSwitchDetail createFromParcel(Parcel source) {
            return new QrCodeSwitchDetail(source);
        }

        @Override
        public QrCodeSwitchDetail[] newArray(int size) {
            return new QrCodeSwitchDetail[size];
        }
    };
    
    
    /**
     * 返回内容是否开启还是关闭图标
     *
     */
    @SerializedName("isSwitchOpen")
    public int isSwitchOpen = 1;
    /**
     * 功能开关是否可以编辑
     *
     */
    @SerializedName("switchEnable")
    public int switchEnable = 0;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Keys of zero or less end the object and unknown keys are skipped. For example, a stream
        // with only switchEnable = 1 leaves isSwitchOpen at its default of 1.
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
                case 63709: {
                    this.isSwitchOpen = decoder.readInt();
                    break;
                }
                case 40963: {
                    this.switchEnable = decoder.readInt();
                    break;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both flags are always written with their tags, so the parcel copy carries the current
        // values rather than relying on the defaults.
        out.writeInt(63709);
        out.writeInt(this.isSwitchOpen);
        out.writeInt(40963);
        out.writeInt(this.switchEnable);
        out.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QrCodeSwitchDetail() {}

    private QrCodeSwitchDetail(Parcel in) {
        while(true) {
            int flags = in.readInt();
            if(flags == -1)
                return;
            // The default branch sits between the cases but only matches tags other than 40963 and
            // 63709, so case order does not change the result.
            switch(flags) {
                case 40963:
                    this.switchEnable = in.readInt();
                    break;
                default:
                    break;
                case 63709:
                    this.isSwitchOpen = in.readInt();
                    break;
            }
        }
    }

    /**
     * Null or empty input gives null; null slots stay null.
     */
    public static DPObject[] toDPObjectArray(QrCodeSwitchDetail[] array) {  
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
        // Keys keep the lower-case field names used by the JSON form.
        DPObject.Editor edit = new DPObject("QrCodeSwitchDetail").edit();  
        edit.putInt("isSwitchOpen", this.isSwitchOpen);
        edit.putInt("switchEnable", this.switchEnable);
        return edit.generate();
    }

    public String toJson() {
        // Gson serializes both ints, including default values, under their SerializedName keys.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
