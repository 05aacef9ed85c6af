/*
 * Holds one number-limit entry (time period, table type, stock, start and end time, type) and
 * moves it between four forms. It is read from the archive format by decode, written to and read
 * from an Android Parcel, and written out as a DPObject or as Gson JSON. Both decode and the
 * Parcel format key each value by an int tag, so every tag writeToParcel writes must have a
 * matching case in the Parcel constructor.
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

public class NumberLimitDetailDTO implements Parcelable, Decoding {

    /**
     * Builds an instance only for this type's own index and returns null for any other.
     */
    public static final DecodingFactory<NumberLimitDetailDTO> DECODER = new DecodingFactory<NumberLimitDetailDTO>() {
        public NumberLimitDetailDTO[] createArray(int size) {
            return new NumberLimitDetailDTO[size];
        }

        public NumberLimitDetailDTO createInstance(int index) {
            return (index == 38564) ? new NumberLimitDetailDTO() : null;
        }
    };

    public static final Parcelable.Creator<NumberLimitDetailDTO> CREATOR = new  Parcelable.Creator<NumberLimitDetailDTO>() {
		@Override
		public NumberLimitDetailDTO createFromParcel(Parcel source) {
			return new NumberLimitDetailDTO(source);
		}

		@Override
		public NumberLimitDetailDTO[] newArray(int size) {
			return new NumberLimitDetailDTO[size];
		}
    };
    /**
     * 时段
     */
    @SerializedName("timePeriod")
    public OQWTimePeriodConfigItem timePeriod;

    /**
     * tableType
     */
    @SerializedName("tableType")
    public int tableType;

    /**
     * 库存
     */
    @SerializedName("stock")
    public int stock;

    /**
     * 结束时间
     */
    @SerializedName("endTime")
    public String endTime;

    /**
     * 开始时间
     */
    @SerializedName("startTime")
    public String startTime;

    /**
     * 类型
     */
    @SerializedName("type")
    public int type;

    /**
     * Reads a tag and then its value, in any order, until the -1 terminator; a tag with no case
     * consumes no value, so the next int is read as a tag.
     */
    private NumberLimitDetailDTO(Parcel source) {
        while (true) {
            switch (source.readInt()) {
            case -1:
                return;
            case 574:
                this.stock = source.readInt();
                break;

            case 324:
                this.endTime = source.readString();
                break;

            case 36792:
                // Reads the nested item written by writeParcelable in writeToParcel, using a
                // loader tied to OQWTimePeriodConfigItem.
                this.timePeriod =
                        (OQWTimePeriodConfigItem) source.readParcelable(new SingleClassLoader(OQWTimePeriodConfigItem.class));
                break;
            case 8529:
                this.tableType = source.readInt();
                break;
            case 21160:
                this.startTime = source.readString();
                break;
            case 882:
                this.type = source.readInt();
                break;
            }
        }
    }

    public NumberLimitDetailDTO() {
    }

    /**
     * Reads member hashes until a hash of zero or below; unknown members are skipped with
     * skipAnyObject, so extra fields in the data do not break decoding.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
            case 574:
                this.stock = unarchiver.readInt();
                break;
            case 324:
                this.endTime = unarchiver.readString();
                break;

            case 36792:
                // The nested period is decoded through its own DECODER.
                this.timePeriod = unarchiver.readObject(OQWTimePeriodConfigItem.DECODER);
                break;
            case 8529:
                this.tableType = unarchiver.readInt();
                break;
            case 21160:
                this.startTime = unarchiver.readString();
                break;
            case 882:
                this.type = unarchiver.readInt();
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
     * Write order differs from the order of the read cases, which is fine because the reader
     * switches on each tag; the trailing -1 is what ends the constructor's loop.
     */
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(36792);
        parcel.writeParcelable(this.timePeriod, flag);
        parcel.writeInt(8529);
        parcel.writeInt(this.tableType);
        parcel.writeInt(574);
        parcel.writeInt(this.stock);
        parcel.writeInt(324);
        parcel.writeString(this.endTime);
        parcel.writeInt(21160);
        parcel.writeString(this.startTime);
        parcel.writeInt(882);
        parcel.writeInt(this.type);
        parcel.writeInt(-1);
    }

    /**
     * Returns null, not an empty array, for null or empty input; null entries stay null at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(NumberLimitDetailDTO[] array) {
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
        // Keys are written exactly as spelled here, with timePeriod and tableType in lower camel
        // case and the rest capitalised; readers of this DPObject must use the same spelling.
        return new DPObject("NumberLimitDetailDTO").edit()
                .putObject("timePeriod", this.timePeriod == null ? null : this.timePeriod.toDPObject())
                .putInt("tableType", this.tableType)
                .putInt("Stock", this.stock)
                .putString("EndTime", this.endTime)
                .putString("StartTime", this.startTime)
                .putInt("Type", this.type)
                .generate();
    }

    public String toJson() {
        // Gson uses the SerializedName values, so JSON keys differ from the DPObject keys, for
        // example "stock" against "Stock".
        return new Gson().toJson(this);
    }
}
