/*
 * Carries a stock count, start and end time strings and an integer type, and converts them between
 * four forms: the archive stream read by decode, an Android Parcel, a DPObject and a Gson JSON
 * string. decode and the private Parcel constructor both read tag/value pairs in a loop and assign
 * fields by tag, so the order of fields on the wire does not matter. writeToParcel emits each
 * field behind the same tag numbers the Parcel constructor switches on and closes with -1, so the
 * writer and that reader must change together.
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

public class NumberLimitDetailDTO implements Parcelable, Decoding  {

	/**
	 * Archive factory: createInstance yields an empty object only for type code 38564 and null for
	 * every other code, and createArray supplies typed arrays of the requested size.
	 */
	public static final DecodingFactory<NumberLimitDetailDTO> DECODER = new DecodingFactory<NumberLimitDetailDTO>() {

		@Override
		public NumberLimitDetailDTO[] createArray(int size) {
				return new NumberLimitDetailDTO[size];
		}

		@Override
		public NumberLimitDetailDTO createInstance(int type) {
			if (type == 38564) {
				return new NumberLimitDetailDTO();
			} else {
				return null;
			}
		}
	};

	/**
	 * createFromParcel delegates to the private Parcel constructor, which expects the tagged
	 * layout produced by writeToParcel.
	 */
	public static final Parcelable.Creator<NumberLimitDetailDTO> CREATOR = new Parcelable.Creator<NumberLimitDetailDTO>() {

		@Override
		public NumberLimitDetailDTO[] newArray(int size) {
			return new NumberLimitDetailDTO[size];
		}

		@Override
		public NumberLimitDetailDTO createFromParcel(Parcel in) {
			return new NumberLimitDetailDTO(in);
		}
	};

    @SerializedName("endTime")
    public String endTime;

    /**
     * 可用点菜号
     */
    @SerializedName("stock")
    public int stock;

    @SerializedName("startTime")
    public String startTime;

    @SerializedName("type")
    public int type;


    @Override
	public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads 16-bit member hashes until one is zero or negative; each known hash picks the
        // field whose value is read next, and any other hash has its value consumed with
        // skipAnyObject so the stream stays aligned on the next hash.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0)
                break;
            switch (i) {
                case 324:
                    endTime = decoder.readString();
                    break;
                case 574:
                    stock = decoder.readInt();
                    break;
                case 21160:
                    startTime = decoder.readString();
                    break;
                case 882:
                    type = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
	}

    @Override
	public void writeToParcel(Parcel out, int flags) {
		// Each field goes out as a tag int followed by its value, then -1 as the end marker; unset
		// fields are still written, with a null string carried as the Parcel's null string.
		out.writeInt(574);
        out.writeInt(stock);
		out.writeInt(324);
        out.writeString(endTime);
		out.writeInt(21160);
        out.writeString(startTime);
		out.writeInt(882);
        out.writeInt(type);
		out.writeInt(-1);

	}

    @Override
	public int describeContents() {
		return 0;
	}

    public NumberLimitDetailDTO() {
    }

	private NumberLimitDetailDTO(Parcel in) { 
        // Reads tag ints until -1, and each tag decides which field the next value fills; the
        // default case reads no value, so this reader relies on writeToParcel using only the four
        // tags handled here.
        while (true) {
            int i = in.readInt();
            if (i == -1)
                break;
            switch (i) {
                case 324:
                    endTime = in.readString();
                    break;
                case 574:
                    stock = in.readInt();
                    break;
                case 21160:
                    startTime = in.readString();
                    break;
                case 882:
                    type = in.readInt();
                    break;
                default:
                    break;
            }
        }
	}


    /**
     * Maps each element through toDPObject and keeps null slots as null at the same index; a null
     * or zero-length input returns null rather than an empty array.
     */
    public static DPObject[] toDPObjectArray(NumberLimitDetailDTO[] array) {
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
		// The DPObject uses capitalised field names as keys, a shape separate from the archive
		// hashes and the Parcel tags.
		return new DPObject("NumberLimitDetailDTO")
				.edit()
                .putInt("Stock", stock)
                .putString("EndTime", endTime)
                .putString("StartTime", startTime)
                .putInt("Type", type)
				.generate();
	}


    public String toJson(){
        Gson gson = new Gson();
        String jsonStr = gson.toJson(this);
        return jsonStr;
    }

}
