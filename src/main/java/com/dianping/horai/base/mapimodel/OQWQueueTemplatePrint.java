/*
 * Holds a print template record: a content string, templates for 80mm and 58mm printers, record
 * and template version strings, and an int template id. It converts between the archive wire
 * format, Android parcels, DPObject and JSON. decode and the Parcel constructor both match values
 * by integer key in a switch, so write order and case order can differ freely. writeToParcel must
 * still end with -1, and the Parcel constructor must know every key it writes. The DPObject form
 * uses the same lowercase names as the JSON form.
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

public class OQWQueueTemplatePrint implements Parcelable, Decoding {

    public static final DecodingFactory<OQWQueueTemplatePrint> DECODER = new DecodingFactory<OQWQueueTemplatePrint>() {

		public OQWQueueTemplatePrint[] createArray(int size) {
			return new OQWQueueTemplatePrint[size];
		}

		// Type code 10792 is the only code that builds an instance; other codes return null.
		public OQWQueueTemplatePrint createInstance(int type) {
			switch (type) {
				case 10792:
					return new OQWQueueTemplatePrint();
				default:
					return null;
					
			}
		}
	};

    public static final Parcelable.Creator<OQWQueueTemplatePrint> CREATOR = new Parcelable.Creator<OQWQueueTemplatePrint>() {
        public OQWQueueTemplatePrint createFromParcel(Parcel parcel) {
           return new OQWQueueTemplatePrint(parcel);
        }

        public OQWQueueTemplatePrint[] newArray(int size) {
            return new OQWQueueTemplatePrint[size];
        }

    };
    	/**
	 * 模板内容
	 */
	@SerializedName("content")
	public String content;
	/**
	 * 80mm 打印机模板
	 */
	@SerializedName("template80")
	public String template80;
	/**
	 * 58mm 打印机模板
	 */
	@SerializedName("template58")
	public String template58;
	/**
	 * 记录版本
	 */
	@SerializedName("recordVersion")
	public String recordVersion;
	/**
	 * 模板版本
	 */
	@SerializedName("templateVersion")
	public String templateVersion;
	/**
	 * 模板id
	 */
	 @SerializedName("templateId")
	 public int templateId;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			// Stops at the first key of zero or less. String members not present stay null, and
			// templateId stays 0.
			int memberKey = unarchiver.readMemberHash16();
			if (memberKey <= 0)
				break;
			
			switch (memberKey) {
					
				case 53579: {
					this.template80 = unarchiver.readString();
					break;
				}
				case 3278:
					this.content = unarchiver.readString();
					break;
				case 53540:
					this.template58 = unarchiver.readString();
					break;
				case 10515:
					this.recordVersion = unarchiver.readString();
					break;
				case 2106:
					this.templateVersion = unarchiver.readString();
					break;
				case 53900:
					this.templateId = unarchiver.readInt();
					break;
				// Keys outside the six known ones are skipped with their values, so unknown
				// members do not break decoding.
				default:
					unarchiver.skipAnyObject();
					break;
			}
		}
	}

	
	public int describeContents() {
		return 0;
	}

	
	/**
	 * Writes content first, then template80, template58, the two versions and templateId. The
	 * reader switches on keys, so this order differs from the case order without harm.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(3278);
		parcel.writeString(this.content);
		parcel.writeInt(53579);
		parcel.writeString(this.template80);
		parcel.writeInt(53540);
		parcel.writeString(this.template58);
		parcel.writeInt(10515);
		parcel.writeString(this.recordVersion);
		parcel.writeInt(2106);
		parcel.writeString(this.templateVersion);
		parcel.writeInt(53900);
		parcel.writeInt(this.templateId);

		// The terminating -1 is required: the constructor's loop has no other exit.
		parcel.writeInt(-1);
	}
	
	    
	public OQWQueueTemplatePrint() {

	}

	private OQWQueueTemplatePrint(Parcel in) {
		while (true) {
			// Each of the six keys written above has a case. A key missing here would leave its
			// value unread and misalign every later read.
			int memberKey = in.readInt();
			if (memberKey == -1) {
				break;
			}
			
			switch (memberKey) {
					
				case 53579: {
					this.template80 = in.readString();
					break;
				}
				case 3278:
					this.content = in.readString();
					break;
				case 53540:
					this.template58 = in.readString();
					break;
				case 10515:
					this.recordVersion = in.readString();
					break;
				case 2106:
					this.templateVersion = in.readString();
					break;
				case 53900:
					this.templateId = in.readInt();
					break;
			}
		}
	}

    public static DPObject[] toDPObjectArray(OQWQueueTemplatePrint[] array) {
        // Returns null for a null or zero-length array. Otherwise each non-null template is
        // converted in place, and nulls stay null.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] converted = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                converted[i] = array[i].toDPObject();
            } else {
                converted[i] = null;
            }
        }
        return converted;
    }
	
	public DPObject toDPObject() {
		DPObject.Editor editor = new DPObject("OQWQueueTemplatePrint").edit();

        // Keys here equal the @SerializedName names, so the DPObject and JSON outputs use the same
        // field names.
        editor.putString("content", this.content);
        editor.putString("template80", this.template80);
        editor.putString("template58", this.template58);
        editor.putString("recordVersion", this.recordVersion);
        editor.putString("templateVersion", this.templateVersion);
        editor.putInt("templateId", this.templateId);


        return editor.generate();
	}
	

    public String toJson() {
        return new Gson().toJson(this);
    }
}
