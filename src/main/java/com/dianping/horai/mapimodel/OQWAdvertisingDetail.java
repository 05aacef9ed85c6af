/*
 * Holds an advertisement's text, link, picture URL and a flag for showing it in the app, and
 * converts it between the archive stream, an Android Parcel, a DPObject and JSON. decode and the
 * Parcel constructor both loop over tag/value pairs until an end marker and set fields by tag, and
 * writeToParcel must emit the tags those readers switch on. OQWAppConfigResponse nests one of
 * these objects and relies on its DECODER, its Parcelable form and toDPObject.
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

public class OQWAdvertisingDetail implements Parcelable, Decoding  {

	/**
	 * Type code 11380 is the only one that creates an instance; any other code gives null.
	 */
	public static final DecodingFactory<OQWAdvertisingDetail> DECODER = new DecodingFactory<OQWAdvertisingDetail>() {

		@Override
		public OQWAdvertisingDetail[] createArray(int size) {
				return new OQWAdvertisingDetail[size];
		}

		@Override
		public OQWAdvertisingDetail createInstance(int type) {
			if (type == 11380) {
				return new OQWAdvertisingDetail();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<OQWAdvertisingDetail> CREATOR = new Parcelable.Creator<OQWAdvertisingDetail>() {

		@Override
		public OQWAdvertisingDetail[] newArray(int size) {
			return new OQWAdvertisingDetail[size];
		}

		@Override
		public OQWAdvertisingDetail createFromParcel(Parcel in) {
			return new OQWAdvertisingDetail(in);
		}
	};

    @SerializedName("picUrl")
    public String picUrl;

    /**
     * 是否在app置入
     */
    @SerializedName("showInApp")
    public boolean showInApp;

    /**
     * 广告语跳转链接
     */
    @SerializedName("adRealUrl")
    public String adRealUrl;

    /**
     * 广告语内容
     */
    @SerializedName("adText")
    public String adText;


    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {
        // Here the flag is read natively with readBoolean, unlike the Parcel path; unknown hashes
        // are skipped with skipAnyObject, and a zero or negative hash ends the object.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0)
                break;
            switch (i) {
                case 11740:
                    picUrl = decoder.readString();
                    break;
                case 21849:
                    showInApp = decoder.readBoolean();
                    break;
                case 40067:
                    adText = decoder.readString();
                    break;
                case 43481:
                    adRealUrl = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
	}

    @Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(21849);
        // The flag is written as int 1 or 0 and the Parcel constructor maps only 1 back to true,
        // so true→1→true and false→0→false.
        out.writeInt(showInApp?1:0);
		out.writeInt(43481);
        out.writeString(adRealUrl);
		out.writeInt(11740);
        out.writeString(picUrl);
		out.writeInt(40067);
        out.writeString(adText);
		out.writeInt(-1);

	}

    @Override
	public int describeContents() {
		return 0;
	}

    public OQWAdvertisingDetail() {
    }

	/**
	 * Reads tag ints until -1; an unrecognised tag reads no value, so the tags written by
	 * writeToParcel and the cases here must stay in step.
	 */
	private OQWAdvertisingDetail(Parcel in) { 
        while (true) {
            int i = in.readInt();
            if (i == -1)
                break;
            switch (i) {
                case 11740:
                    picUrl = in.readString();
                    break;
                case 21849:
                    // Only exactly 1 counts as true; any other int read here leaves the flag
                    // false.
                    showInApp = in.readInt()==1;
                    break;
                case 40067:
                    adText = in.readString();
                    break;
                case 43481:
                    adRealUrl = in.readString();
                    break;
                default:
                    break;
            }
        }
	}


    /**
     * Element-wise toDPObject with null slots kept in place; a null or empty input returns null.
     */
    public static DPObject[] toDPObjectArray(OQWAdvertisingDetail[] array) {
        DPObject[] dpObjects = null;
        if (array != null && array.length > 0) {
            dpObjects = new DPObject[array.length];
            final int N = array.length;
            for (int i = 0; i < N; ++i) {
                if (array[i] != null) {
                    dpObjects[i] = array[i].toDPObject();
                } else {
                    dpObjects[i] = null;
                }
            }
        }
        return dpObjects;
    }
    
    public DPObject toDPObject() {
		// putBoolean keeps the flag typed as a boolean in the DPObject instead of the 1/0 form
		// used in the Parcel.
		return new DPObject("OQWAdvertisingDetail")
				.edit()
				.putBoolean("ShowInApp", showInApp)
                .putString("AdRealUrl", adRealUrl)
                .putString("PicUrl", picUrl)
                .putString("AdText", adText)
				.generate();
	}

	/**
	 * Gson writes showInApp as a JSON boolean and leaves out null strings, so an object with only
	 * showInApp true and adText "x" gives {"showInApp":true,"adText":"x"}.
	 */
	public String toJson(){
		Gson gson = new Gson();
		String jsonStr = gson.toJson(this);
		return jsonStr;
	}

}
