/*
 * Holds broadcast settings (chosen item ids, interval and repeat count) and moves them between
 * four forms. The archive decoder fills the fields from a member stream. writeToParcel and the
 * private constructor round-trip them as tag/value pairs ended by -1. toDPObject and toJson export
 * them. All four paths share the same public fields, so a new field needs a case in each, with the
 * same tag in both Parcel methods.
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

/**
 * OQW播报设置
 */
public class OQWBroadcastSetting implements Parcelable, Decoding {

	public static final DecodingFactory<OQWBroadcastSetting> DECODER = new DecodingFactory<OQWBroadcastSetting>() {

		@Override
		public OQWBroadcastSetting[] createArray(int size) {
			return new OQWBroadcastSetting[size];
		}

		@Override
		public OQWBroadcastSetting createInstance(int type) {
			// Only this type code yields an instance; any other code returns null.
			if (type == 50874) {
				return new OQWBroadcastSetting();
			} else {
				return null;
			}
		}

	};

	public static final Parcelable.Creator<OQWBroadcastSetting> CREATOR = new Parcelable.Creator<OQWBroadcastSetting>() {

		@Override
		public OQWBroadcastSetting createFromParcel(Parcel in) {
			return new OQWBroadcastSetting(in);
		}

		@Override
		public OQWBroadcastSetting[] newArray(int size) {
			return new OQWBroadcastSetting[size];
		}

	};

	/**
	 * 轮播内容
	 */
	@SerializedName("chosenItemIds")
	public int[] chosenItemIds;

	/**
	 * 播报间隔
	 */
	@SerializedName("repeatInterval")
	public int repeatInterval = 5;

	/**
	 * 播报次数
	 */
	@SerializedName("repeat")
	public int repeat = 1;

	public OQWBroadcastSetting() {
	}

	/**
	 * Field initializers run before this loop, so a parcel without a given tag keeps the default:
	 * repeatInterval stays 5 and repeat stays 1.
	 */
	private OQWBroadcastSetting(Parcel in) {
		while (true) {
			int m = in.readInt();
			if (m == -1) {
				break;
			}

			switch (m) {
			case 34826:
				this.repeat = in.readInt();
				break;
			case 1279:
				this.repeatInterval = in.readInt();
				break;
			case 40202:
				this.chosenItemIds = in.createIntArray();
				break;
			default:
			}
		}
	}

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int m = decoder.readMemberHash16();
			// A key of zero or less ends the members; unknown keys go to skipAnyObject, which
			// consumes their values so the next key lines up.
			if (m <= 0) {
				break;
			}
			switch (m) {
			case 34826:
				this.repeat = decoder.readInt();
				break;
			case 1279:
				this.repeatInterval = decoder.readInt();
				break;
			case 40202:
				this.chosenItemIds = decoder.readIntArray();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Each value follows the tag the private constructor switches on; writeIntArray accepts a
		// null array and createIntArray returns null for it.
		out.writeInt(40202);
		out.writeIntArray(this.chosenItemIds);

		out.writeInt(1279);
		out.writeInt(this.repeatInterval);

		out.writeInt(34826);
		out.writeInt(this.repeat);

		out.writeInt(-1);
	}

	public static DPObject[] toDPObjectArray(OQWBroadcastSetting[] array) {
		DPObject[] dpArray = null;
		// Null or empty input gives null, not an empty array; null elements stay null at their
		// index, e.g. [a, null] becomes [a.toDPObject(), null].
		if (array != null && array.length > 0) {
			dpArray = new DPObject[array.length];
			for (int i = 0, n = array.length; i < n; i++) {
				if (array[i] != null) {
					dpArray[i] = array[i].toDPObject();
				} else {
					dpArray[i] = null;
				}
			}
		}

		return dpArray;
	}

	public DPObject toDPObject() {
		// DPObject keys are capitalised and differ from the camel-case names Gson uses in toJson.
		return new DPObject("OQWBroadcastSetting").edit().putIntArray("ChosenItemIds", this.chosenItemIds).putInt("RepeatInterval", this.repeatInterval).putInt("Repeat", this.repeat).generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
