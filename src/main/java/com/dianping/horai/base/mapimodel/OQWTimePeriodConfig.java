/*
 * Holds a date range as begin and end strings, an integer allTime, and an array of
 * OQWTimePeriodConfigItem periods. It converts these between the archive stream, an Android
 * Parcel, a DPObject and JSON. The nested periods are handed to OQWTimePeriodConfigItem's DECODER,
 * CREATOR and toDPObjectArray, so this class only handles the array as a whole. An empty instance
 * is filled by matching integer tags, and writeToParcel and readFromParcel must agree on the tags
 * and on the -1 terminator.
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

public class OQWTimePeriodConfig implements Parcelable,Decoding{


    public static final DecodingFactory<OQWTimePeriodConfig> DECODER = new DecodingFactory<OQWTimePeriodConfig>() {
        @Override
        public OQWTimePeriodConfig[] createArray(int size) {
                return new OQWTimePeriodConfig[size];
        }

        @Override
        public OQWTimePeriodConfig createInstance(int type) {
            // Only this class's type code produces an instance; any other code returns null, so
            // the archive reader skips creating it for other record types.
            if(type == 15240){
                return new OQWTimePeriodConfig();
            }else{
                return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWTimePeriodConfig> CREATOR = new Parcelable.Creator<OQWTimePeriodConfig>() {

        @Override
        public OQWTimePeriodConfig createFromParcel(Parcel source) {
            OQWTimePeriodConfig obj = new OQWTimePeriodConfig();
            obj.readFromParcel(source);
            return obj;
        }

        @Override
        public OQWTimePeriodConfig[] newArray(int size) {
            return new OQWTimePeriodConfig[size];
        }

    };

    @SerializedName("periods")
    public OQWTimePeriodConfigItem[]	periods;

    @SerializedName("dateEnd")
    public String	dateEnd;	

    @SerializedName("allTime")
    public int	allTime;	

    @SerializedName("dateBegin")
    public String	dateBegin;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeInt(35915);
        dest.writeString(this.dateEnd);
        dest.writeInt(55824);
        dest.writeString(this.dateBegin);
        dest.writeInt(16815);
        dest.writeInt(this.allTime);
        dest.writeInt(38233);
        // writeTypedArray writes the length, or -1 for a null array, followed by each item.
        // createTypedArray in readFromParcel reads the same shape back with
        // OQWTimePeriodConfigItem.CREATOR, so the two calls must stay paired.
        dest.writeTypedArray(this.periods, flags );
        // The -1 written after the array is the record terminator that ends the readFromParcel
        // loop.
        dest.writeInt(-1);
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException{
        while(true) {
            int key = decoder.readMemberHash16();
            // A key of zero or below ends the members. Unlisted keys are skipped with
            // skipAnyObject instead of being read into a field.
            if (key <= 0) {
                break;
            }
            switch (key){
                case 35915:
                    this.dateEnd = decoder.readString();
                    break;
                case 55824:
                    this.dateBegin = decoder.readString();
                    break;
                case 16815:
                    this.allTime = decoder.readInt();
                    break;
                case 38233:
                    // Each element of the array is built through OQWTimePeriodConfigItem.DECODER.
                    this.periods = decoder.readArray(OQWTimePeriodConfigItem.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }


    public OQWTimePeriodConfig() {
    }

    // Each field is preceded by its member hash; -1 ends the record.
    private void readFromParcel(Parcel source) {
        while(true) { 
            int key = source.readInt();
            if (key == -1) {
                break;
            }
            switch (key) {
                case 35915:
                    this.dateEnd = source.readString();
                    break;
                case 55824:
                    this.dateBegin = source.readString();
                    break;
                case 16815:
                    this.allTime = source.readInt();
                    break;
                case 38233:
                    this.periods = source.createTypedArray(OQWTimePeriodConfigItem.CREATOR);
                    break;
                // An unknown tag consumes no value, so new tags need cases here in step with
                // writeToParcel.
                default:
                    break;
            }
        }
    }


    public static DPObject[] toDPObjectArray(OQWTimePeriodConfig[] array) {
        // A null or empty input gives null rather than an empty array, and null elements remain
        // null in place.
        if(array != null && array.length > 0) {
            DPObject[] result = new DPObject[array.length];
            int n = result.length;
            for(int i = 0; i < n; ++i) {
                if(array[i] != null){
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public DPObject toDPObject(){
        DPObject.Editor builder = new DPObject("OQWTimePeriodConfig").edit();

        builder.putString("dateEnd", this.dateEnd);
        builder.putString("dateBegin", this.dateBegin);
        builder.putInt("allTime", this.allTime);
        // The periods array is converted with OQWTimePeriodConfigItem.toDPObjectArray before it is
        // stored under the lowercase key periods.
        builder.putArray("periods", OQWTimePeriodConfigItem.toDPObjectArray(this.periods));
        return builder.generate();
    }

    public String toJson(){
        // Plain Gson serialises the strings, allTime and the nested periods array under their
        // SerializedName names.
        return new Gson().toJson(this);
    }
}
