/*
 * Holds one time-period configuration entry (begin and end dates, begin and end times, an
 * extension time and an int array of weekday values) and converts it between four forms: the
 * archive stream read by decode, an Android Parcel, a DPObject and a JSON string. decode and the
 * private Parcel constructor both dispatch on integer keys, one per field, and the same key
 * constant marks the same field in both formats. writeToParcel, the Parcel constructor and decode
 * therefore have to be changed together whenever a field is added or retyped. DECODER and CREATOR
 * are the entry points that array readers call to make instances.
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

public class OQWTimePeriodConfigItem implements Parcelable, Decoding {
    /**
     * <p> 开始日期 </p>
     */
    @SerializedName("dateBegin")
    public String      dateBegin;

    /**
     * <p> 开始时间 </p>
     */
    @SerializedName("timeBegin")
    public String      timeBegin;

    /**
     * <p> 延长时间 </p>
     */
    @SerializedName("extTime")
    public String      extTime;

    /**
     * <p> 结束时间 </p>
     */
    @SerializedName("timeEnd")
    public String      timeEnd;

    /**
     * <p> 结束日期 </p>
     */
    @SerializedName("dateEnd")
    public String      dateEnd;

    /**
     * <p> 星期 </p>
     */
    @SerializedName("weekdayBits")
    public int[]       weekdayBits;

    /**
     * Archive factory whose createInstance builds an empty item only for type id 0xd41 and returns
     * null for any other id; the fields of the new item stay unset until decode runs on it.
     */
    public static final DecodingFactory<OQWTimePeriodConfigItem> DECODER = new DecodingFactory<OQWTimePeriodConfigItem>() {

                                                                             @Override
                                                                             public OQWTimePeriodConfigItem[] createArray(int size) {
                                                                                 return new OQWTimePeriodConfigItem[size];
                                                                             }

                                                                             @Override
                                                                             public OQWTimePeriodConfigItem createInstance(int type) {
                                                                                 if (type == 0xd41) {
                                                                                     return new OQWTimePeriodConfigItem();
                                                                                 }
                                                                                 return null;
                                                                             }

                                                                         };
    /**
     * Parcel entry point; createFromParcel hands the parcel to the private constructor, which
     * reads the tagged stream that writeToParcel produced.
     */
    public static final Creator<OQWTimePeriodConfigItem> CREATOR         = new Creator<OQWTimePeriodConfigItem>() {
                                                                             @Override
                                                                             public OQWTimePeriodConfigItem createFromParcel(Parcel in) {
                                                                                 return new OQWTimePeriodConfigItem(in);
                                                                             }

                                                                             @Override
                                                                             public OQWTimePeriodConfigItem[] newArray(int size) {
                                                                                 return new OQWTimePeriodConfigItem[size];
                                                                             }
                                                                         };

    /**
     * Sets only the weekday array and the begin and end times, so dateBegin, dateEnd and extTime
     * stay null. The array reference is stored as given, so later changes to it by the caller show
     * through this object.
     */
    public OQWTimePeriodConfigItem(int []weekdayBits, String startTimeStr, String endTimeStr){
        this.weekdayBits = weekdayBits;
        this.timeBegin = startTimeStr;
        this.timeEnd   = endTimeStr;
    }

    /**
     * Reads key and value pairs until readMemberHash16 returns zero or a negative number. A key
     * seen twice overwrites the earlier value, and a field whose key never appears keeps whatever
     * value it already had.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int key;
        while ((key = unarchiver.readMemberHash16()) > 0) {
            switch (key) {
                default: {
                    // An unknown member still has a value in the stream; skipping it keeps the
                    // reader aligned, so the next read is a key and not part of that value.
                    unarchiver.skipAnyObject();
                    break;
                }
                case 0xda10: {
                    this.dateBegin = unarchiver.readString();
                    break;
                }
                case 0xed53: {
                    this.timeBegin = unarchiver.readString();
                    break;
                }
                case 0xeaab: {
                    this.extTime = unarchiver.readString();
                    break;
                }
                case 0x1f60: {
                    this.timeEnd = unarchiver.readString();
                    break;
                }
                case 0x8c4b: {
                    this.dateEnd = unarchiver.readString();
                    break;
                }
                case 0xe3ea: {
                    // weekdayBits is the only non-string field here and is read with readIntArray,
                    // matching writeIntArray and createIntArray on the Parcel path.
                    this.weekdayBits = unarchiver.readIntArray();
                    break;
                }
            }
        }
    }

    /**
     * Writes each field as an int tag followed by its value, then 0xFFFFFFFF, which is -1 as a
     * Java int, as the end marker. For example, dateEnd goes out as 0x8c4b and then the string.
     * The write order need not match the reader, which dispatches on tags, but each tag and value
     * type must match a case in the Parcel constructor. Null strings and a null array go out in
     * Parcel's null form and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(0x8c4b);
        dest.writeString(this.dateEnd);
        dest.writeInt(0xda10);
        dest.writeString(this.dateBegin);
        dest.writeInt(0xeaab);
        dest.writeString(this.extTime);
        dest.writeInt(0x1f60);
        dest.writeString(this.timeEnd);
        dest.writeInt(0xed53);
        dest.writeString(this.timeBegin);
        dest.writeInt(0xe3ea);
        dest.writeIntArray(this.weekdayBits);
        // write end tag
        dest.writeInt(0xFFFFFFFF);

    }

    /**
     * Reads tag and value pairs until the -1 end tag and assigns each field as its tag arrives, so
     * field order inside the parcel does not matter. The default branch reads no value, so the
     * parcel must hold only the tags listed here.
     */
    private OQWTimePeriodConfigItem(Parcel in) {
        int key;
        while ((key = in.readInt()) != 0xFFFFFFFF) {
            switch (key) {
                default:
                    break;

                case 0x8c4b:
                    this.dateEnd = in.readString();
                    break;

                case 0xda10:
                    this.dateBegin = in.readString();
                    break;

                case 0xeaab:
                    this.extTime = in.readString();
                    break;

                case 0x1f60:
                    this.timeEnd = in.readString();
                    break;

                case 0xed53:
                    this.timeBegin = in.readString();
                    break;

                case 0xe3ea:
                    this.weekdayBits = in.createIntArray();
                    break;

            }
        }
    }

    /**
     * Returns 0 because nothing in the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * convert <code>OQWTimePeriodConfigItem</code> array to <code>DPObject</code> array
     *
     * @param arr array of <code>OQWTimePeriodConfigItem</code>
     * @return array of <code>DPObject</code>
     */
    public static DPObject[] toDPObjectArray(OQWTimePeriodConfigItem[] arr) {
        // Null or empty input returns null rather than an empty array. Otherwise the result has
        // the same length and keeps null elements at their index; for example, [a, null] becomes
        // [a.toDPObject(), null].
        if (arr != null && arr.length > 0) {
            DPObject[] dos = new DPObject[arr.length];
            for (int i = 0, length = arr.length; i < length; i++) {
                if (arr[i] != null) {
                    dos[i] = arr[i].toDPObject();
                } else {
                    dos[i] = null;
                }
            }
            return dos;
        }
        return null;
    }

    /**
     * <p>Convert <code>OQWTimePeriodConfigItem</code> to <code>DPObject</code></p>
     *
     * @return <code>OQWTimePeriodConfigItem</code> converted <code>DPObject</code>
     */
    public DPObject toDPObject() {
        // Builds a DPObject named after the class through its Editor, storing each field under its
        // field name; generate() then returns the finished object.
        DPObject.Editor dpObject = new DPObject("OQWTimePeriodConfigItem").edit();
        dpObject.putString("dateEnd", dateEnd);
        dpObject.putString("dateBegin", dateBegin);
        dpObject.putString("extTime", extTime);
        dpObject.putString("timeEnd", timeEnd);
        dpObject.putString("timeBegin", timeBegin);
        dpObject.putIntArray("weekdayBits", weekdayBits);
        return dpObject.generate();
    }

    /**
     * Leaves every field at its default, with strings and the array null; DECODER uses this
     * constructor before decode fills the fields.
     */
    public OQWTimePeriodConfigItem() {

    }

    /**
     * <p>Convert <code>OQWTimePeriodConfigItem</code> to <code>Json</code></p>
     *
     * @return <code>OQWTimePeriodConfigItem</code> converted <code>Json</code>
     */
    public String toJson() {
        // Makes a new Gson instance on each call. JSON keys come from the @SerializedName
        // annotations, which here equal the field names, so the JSON keys match the DPObject keys.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
