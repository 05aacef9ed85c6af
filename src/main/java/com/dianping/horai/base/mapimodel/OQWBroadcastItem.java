/*
 * Describes one broadcast entry: title, content text, voice URL, volume, repeat count and
 * interval, type, status, id, and an optional time-period configuration. The same ten fields
 * travel through four paths. decode reads them from a tagged archive stream, writeToParcel and the
 * private Parcel constructor exchange them as tag/value pairs, toDPObject builds a keyed DPObject,
 * and toJson emits Gson JSON. The timePeriod member is delegated to OQWTimePeriodConfig on every
 * path. When a field is missing, strings and timePeriod stay null and ints stay 0.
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

public class OQWBroadcastItem implements Parcelable, Decoding {

    /**
     * createInstance yields a new item only for this class's own type code. Any other code gets
     * null, so callers must not assume a non-null result.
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
            }
            return null;
        }
    };

    /**
     * Parcel factory; createFromParcel runs the private tag-reading constructor.
     */
    public static final Parcelable.Creator<OQWBroadcastItem> CREATOR = new Parcelable.Creator<OQWBroadcastItem>() {
        @Override
        public OQWBroadcastItem createFromParcel(Parcel in) {
            return new OQWBroadcastItem(in);
        }

        @Override
        public OQWBroadcastItem[] newArray(int size) {
            return new OQWBroadcastItem[size];
        }
    };

    @SerializedName("volume")
    public int volume;

    @SerializedName("timePeriod")
    public OQWTimePeriodConfig timePeriod;

    @SerializedName("voiceUrl")
    public String voiceUrl;

    @SerializedName("type")
    public int type;

    @SerializedName("repeatInterval")
    public int repeatInterval;

    @SerializedName("repeat")
    public int repeat;

    @SerializedName("broadcastContent")
    public String broadcastContent;

    @SerializedName("broadcastTitle")
    public String broadcastTitle;

    @SerializedName("status")
    public int status;

    @SerializedName("broadcastId")
    public int broadcastId;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Consumes tag/value pairs until a non-positive tag ends the object. Each tag chooses both
        // the field and the reader its value needs: readInt, readString, or readObject for the
        // nested period. A tag that appears twice keeps the later value.
        while (true) {
            int index = unarchiver.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
                case 10416: {
                    volume = unarchiver.readInt();
                    break;
                }
                case 36792: {
                    // Nested object whose decoding is delegated to OQWTimePeriodConfig.DECODER.
                    timePeriod = unarchiver.readObject(OQWTimePeriodConfig.DECODER);
                    break;
                }
                case 10272: {
                    status = unarchiver.readInt();
                    break;
                }
                case 882: {
                    type = unarchiver.readInt();
                    break;
                }
                case 1279: {
                    repeatInterval = unarchiver.readInt();
                    break;
                }
                case 34826: {
                    repeat = unarchiver.readInt();
                    break;
                }
                case 47593: {
                    broadcastTitle = unarchiver.readString();
                    break;
                }
                case 5351: {
                    broadcastContent = unarchiver.readString();
                    break;
                }
                case 25786: {
                    voiceUrl = unarchiver.readString();
                    break;
                }
                case 18312: {
                    broadcastId = unarchiver.readInt();
                    break;
                }
                default: {
                    // Unrecognized tags are handed to skipAnyObject rather than treated as errors.
                    unarchiver.skipAnyObject();
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes ten tag/value pairs and a closing -1, and the constructor below matches each tag
        // to a field. A new field therefore needs a tag here, a case in the constructor, and the
        // same tag in decode. For example, volume 80 is written as 10416 followed by 80.
        out.writeInt(10416);
        out.writeInt(volume);
        out.writeInt(36792);
        // writeParcelable accepts a null timePeriod, and readParcelable returns it as null.
        out.writeParcelable(timePeriod, flags);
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
        // The -1 terminator is the only exit of the constructor's loop; without it the reader
        // would keep taking ints past this object's data.
        out.writeInt(-1);
    }

    @SuppressWarnings("unchecked")
    private OQWBroadcastItem(Parcel in) {
        // Reads each tag and then that field's value until -1 appears. The case order differs from
        // the write order, which is harmless because every value is located by its tag.
        while (true) {
            int index = in.readInt();
            switch (index) {
                case -1: {
                    return;
                }
                case 10416: {
                    this.volume = in.readInt();
                    break;
                }
                case 36792: {
                    this.timePeriod = in.readParcelable(new SingleClassLoader(OQWTimePeriodConfig.class));
                    break;
                }
                case 10272: {
                    this.status = in.readInt();
                    break;
                }
                case 882: {
                    this.type = in.readInt();
                    break;
                }
                case 1279: {
                    this.repeatInterval = in.readInt();
                    break;
                }
                case 34826: {
                    this.repeat = in.readInt();
                    break;
                }
                case 47593: {
                    this.broadcastTitle = in.readString();
                    break;
                }
                case 5351: {
                    this.broadcastContent = in.readString();
                    break;
                }
                case 25786: {
                    this.voiceUrl = in.readString();
                    break;
                }
                case 18312: {
                    this.broadcastId = in.readInt();
                    break;
                }
            }
        }
    }

    public OQWBroadcastItem() {
    }


    /**
     * Null or empty input yields null rather than an empty array. Each non-null item is converted
     * by its own toDPObject, and null slots are kept at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWBroadcastItem[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpos = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null) {
                dpos[i] = array[i].toDPObject();
            } else {
                dpos[i] = null;
            }
        }
        return dpos;
    }

    public DPObject toDPObject() {
        // Most keys are capitalized, but volume and timePeriod are stored under lower-case keys.
        // Readers of this DPObject must use exactly these spellings.
        DPObject.Editor builder = new DPObject("OQWBroadcastItem").edit();
        builder.putInt("volume", volume);
        builder.putObject("timePeriod", timePeriod == null ? null : timePeriod.toDPObject());
        builder.putString("VoiceUrl", voiceUrl);
        builder.putInt("Type", type);
        builder.putInt("RepeatInterval", repeatInterval);
        builder.putInt("Repeat", repeat);
        builder.putString("BroadcastContent", broadcastContent);
        builder.putString("BroadcastTitle", broadcastTitle);
        builder.putInt("Status", status);
        builder.putInt("BroadcastId", broadcastId);
        return builder.generate();
    }

    public String toJson() {
        // Builds a new Gson each call and names each field by its @SerializedName value.
        return new Gson().toJson(this);
    }

}
