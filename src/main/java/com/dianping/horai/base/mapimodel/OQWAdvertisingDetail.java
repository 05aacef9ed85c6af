/*
 * Holds one advertisement: its text, picture URL, link and a flag for opening the link inside the
 * app. It is read from the archive format by decode, written to and read from an Android Parcel,
 * and written out as a DPObject or as Gson JSON. The Parcel format pairs an int tag with each
 * value and ends with -1, and the flag travels there as an int.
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

public class OQWAdvertisingDetail implements Parcelable, Decoding {

    /**
     * Builds an instance only for this type's own index and returns null for any other.
     */
    public static final DecodingFactory<OQWAdvertisingDetail> DECODER = new DecodingFactory<OQWAdvertisingDetail>() {
        public OQWAdvertisingDetail[] createArray(int size) {
            return new OQWAdvertisingDetail[size];
        }

        public OQWAdvertisingDetail createInstance(int index) {
            return (index == 11380) ? new OQWAdvertisingDetail() : null;
        }
    };

    /**
     * Hands Parcel reading to the private constructor, which reads tags until -1.
     */
    public static final Parcelable.Creator<OQWAdvertisingDetail> CREATOR = new Parcelable.Creator<OQWAdvertisingDetail>() {
		@Override
		public OQWAdvertisingDetail createFromParcel(Parcel source) {
			return new OQWAdvertisingDetail(source);
		}

		@Override
		public OQWAdvertisingDetail[] newArray(int size) {
			return new OQWAdvertisingDetail[size];
		}
    };
    /**
     * 文字
     */
    @SerializedName("adText")
    public String adText;

    /**
     * 图片
     */
    @SerializedName("picUrl")
    public String picUrl;

    /**
     * 链接
     */
    @SerializedName("adRealUrl")
    public String adRealUrl;

    /**
     * 是否跳转应用内
     */
    @SerializedName("showInApp")
    public boolean showInApp;

    /**
     * Tags may come in any order, since each value is read according to the tag before it; the
     * loop ends only at -1.
     */
    private OQWAdvertisingDetail(Parcel source) {
        while (true) {
            switch (source.readInt()) {
            case -1:
                return;
            case 11740:
                this.picUrl = source.readString();
                break;
            case 21849:
                // The flag is stored as an int, and only 1 reads as true; 0 or any other value
                // gives false.
                this.showInApp = source.readInt() == 1;
                break;
            case 40067:
                this.adText = source.readString();
                break;
            case 43481:
                this.adRealUrl = source.readString();
                break;
            }
        }
    }

    public OQWAdvertisingDetail() {
    }

    /**
     * Reads member hashes until a hash of zero or below; unknown members are skipped so extra
     * fields in the data do not break decoding.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
            case 11740:
                this.picUrl = unarchiver.readString();
                break;
            case 21849:
                // The archive format carries the flag as a boolean directly, unlike the int form
                // used in the Parcel.
                this.showInApp = unarchiver.readBoolean();
                break;
            case 40067:
                this.adText = unarchiver.readString();
                break;
            case 43481:
                this.adRealUrl = unarchiver.readString();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order differs from the read cases, which is fine because the reader dispatches on
     * tags; the trailing -1 is what ends the reading loop.
     */
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(21849);
        // Writes 1 for true and 0 for false, matching the == 1 check when the Parcel is read back.
        parcel.writeInt(this.showInApp == true ? 1 : 0);
        parcel.writeInt(43481);
        parcel.writeString(this.adRealUrl);
        parcel.writeInt(11740);
        parcel.writeString(this.picUrl);
        parcel.writeInt(40067);
        parcel.writeString(this.adText);
        parcel.writeInt(-1);
    }

    /**
     * Returns null, not an empty array, for null or empty input; null entries stay null at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(OQWAdvertisingDetail[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int index = 0; index < length; index++) {
                if (array[index] != null) {
                    dpObjectArray[index] = array[index].toDPObject();
                } else {
                    dpObjectArray[index] = null;
                }
            }
            return dpObjectArray;
        }
        return null;
    }

    public DPObject toDPObject() {
        // DPObject keys are capitalised, for example "PicUrl", while the JSON names from
        // SerializedName stay lower camel case, for example "picUrl".
        return new DPObject("OQWAdvertisingDetail").edit()
                .putBoolean("ShowInApp", this.showInApp)
                .putString("AdRealUrl", this.adRealUrl)
                .putString("PicUrl", this.picUrl)
                .putString("AdText", this.adText)
                .generate();
    }

    public String toJson() {
        // Gson emits all four fields under their SerializedName names, with showInApp as a JSON
        // boolean.
        return new Gson().toJson(this);
    }
}
