/*
 * Describes a broadcast announcement: an id, status, type, title, content, a voice URL and repeat
 * settings. It is read from the archive by decode, round-tripped through an Android Parcel by
 * writeToParcel and the private Parcel constructor, and exported as a DPObject or as JSON. These
 * paths share only the eight public fields, and the Parcel writer and reader agree only through
 * matching integer tags and the -1 end marker.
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

public class OQWBroadcastItem implements Parcelable, Decoding  {

	/**
	 * Only type code 39360 creates an instance; other codes yield null.
	 */
	public static final DecodingFactory<OQWBroadcastItem> DECODER = new DecodingFactory<OQWBroadcastItem>() {

		@Override
		public OQWBroadcastItem[] createArray(int size) {
				return new OQWBroadcastItem[size];
		}

		@Override
		public OQWBroadcastItem createInstance(int type) {
			if (type == 39360) {
				return new OQWBroadcastItem();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<OQWBroadcastItem> CREATOR = new Parcelable.Creator<OQWBroadcastItem>() {

		@Override
		public OQWBroadcastItem[] newArray(int size) {
			return new OQWBroadcastItem[size];
		}

		@Override
		public OQWBroadcastItem createFromParcel(Parcel in) {
			return new OQWBroadcastItem(in);
		}
	};

    @SerializedName("type")
    public int type;

    /**
     * 语音URL
     */
    @SerializedName("voiceUrl")
    public String voiceUrl;

    /**
     * 间隔
     */
    @SerializedName("repeatInterval")
    public int repeatInterval;

    @SerializedName("repeat")
    public int repeat;

    /**
     * 公告内容
     */
    @SerializedName("broadcastContent")
    public String broadcastContent;

    /**
     * 公告标题
     */
    @SerializedName("broadcastTitle")
    public String broadcastTitle;

    @SerializedName("status")
    public int status;

    @SerializedName("broadcastId")
    public int broadcastId;


    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {
        // Hashes are matched one at a time in whatever order the stream holds them; unknown ones
        // are skipped with skipAnyObject, and a zero or negative hash ends the object.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0)
                break;
            switch (i) {
                case 882:
                    type = decoder.readInt();
                    break;
                case 1279:
                    repeatInterval = decoder.readInt();
                    break;
                case 5351:
                    broadcastContent = decoder.readString();
                    break;
                case 10272:
                    status = decoder.readInt();
                    break;
                case 18312:
                    broadcastId = decoder.readInt();
                    break;
                case 25786:
                    voiceUrl = decoder.readString();
                    break;
                case 34826:
                    repeat = decoder.readInt();
                    break;
                case 47593:
                    broadcastTitle = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
	}

    @Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order differs from the order of the reader's cases, which works because the
		// reader dispatches on each tag; what must match is the set of tags, all eight followed by
		// -1.
		out.writeInt(25786);
        out.writeString(voiceUrl);
		out.writeInt(882);
        out.writeInt(type);
		out.writeInt(1279);
        out.writeInt(repeatInterval);
		out.writeInt(34826);
        out.writeInt(repeat);
		out.writeInt(5351);
        out.writeString(broadcastContent);
		out.writeInt(47593);
        out.writeString(broadcastTitle);
		out.writeInt(10272);
        out.writeInt(status);
		out.writeInt(18312);
        out.writeInt(broadcastId);
		out.writeInt(-1);

	}

    @Override
	public int describeContents() {
		return 0;
	}

    public OQWBroadcastItem() {
    }

	/**
	 * Fields whose tags never appear keep Java defaults, 0 for the ints and null for the strings;
	 * an unrecognised tag reads no value.
	 */
	private OQWBroadcastItem(Parcel in) { 
        while (true) {
            int i = in.readInt();
            if (i == -1)
                break;
            switch (i) {
                case 882:
                    type = in.readInt();
                    break;
                case 1279:
                    repeatInterval = in.readInt();
                    break;
                case 5351:
                    broadcastContent = in.readString();
                    break;
                case 10272:
                    status = in.readInt();
                    break;
                case 18312:
                    broadcastId = in.readInt();
                    break;
                case 25786:
                    voiceUrl = in.readString();
                    break;
                case 34826:
                    repeat = in.readInt();
                    break;
                case 47593:
                    broadcastTitle = in.readString();
                    break;
                default:
                    break;
            }
        }
	}


    /**
     * For example [a, null, b] gives [a', null, b'], while a null or zero-length array gives null.
     */
    public static DPObject[] toDPObjectArray(OQWBroadcastItem[] array) {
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
		// All eight fields go in under capitalised keys, with string values possibly null.
		return new DPObject("OQWBroadcastItem")
				.edit()
                .putString("VoiceUrl", voiceUrl)
                .putInt("Type", type)
                .putInt("RepeatInterval", repeatInterval)
                .putInt("Repeat", repeat)
                .putString("BroadcastContent", broadcastContent)
                .putString("BroadcastTitle", broadcastTitle)
                .putInt("Status", status)
                .putInt("BroadcastId", broadcastId)
				.generate();
	}


    /**
     * Gson output includes every int field even when it is 0 but omits null strings, so an item
     * with only broadcastId 5 set gives
     * {"type":0,"repeatInterval":0,"repeat":0,"status":0,"broadcastId":5}.
     */
    public String toJson(){
        Gson gson = new Gson();
        String jsonStr = gson.toJson(this);
        return jsonStr;
    }

}
