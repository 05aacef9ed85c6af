/*
 * Holds four ints, the dining, online and total order counts plus the shop id, and converts them
 * between the keyed archive, an Android Parcel, a DPObject and JSON. decode and the private Parcel
 * constructor both dispatch on the same member keys, and writeToParcel emits each value as a key
 * and a value, ending with -1. Nothing here ties totalOrderCount to the other two counts; each
 * value is copied as received.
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
 * 排队总数
 */
public class OQWQueueStatisticsDetail implements Parcelable, Decoding {

    /**
     * <pre>
     * 堂食订单数量
     * </pre>
     */
    @SerializedName("totalDiningOrderCount")
    public int totalDiningOrderCount;

    /**
     * <pre>
     * 线上订单数量
     * </pre>
     */
    @SerializedName("totalOnlineOrderCount")
    public int totalOnlineOrderCount;

    /**
     * <pre>
     * 总订单数量
     * </pre>
     */
    @SerializedName("totalOrderCount")
    public int totalOrderCount;

    /**
     * <pre>
     * 商户id
     * </pre>
     */
    @SerializedName("shopId")
    public int shopId;

    /**
     * Factory for the archive reader; createInstance returns a blank object only for type id 28310
     * and null for any other id.
     */
    public static final DecodingFactory<OQWQueueStatisticsDetail> DECODER = new DecodingFactory<OQWQueueStatisticsDetail>() {
        public OQWQueueStatisticsDetail[] createArray(int size) {
            return new OQWQueueStatisticsDetail[size];
        }

        public OQWQueueStatisticsDetail createInstance(int type) {
            if (type == 28310) {
                return new OQWQueueStatisticsDetail();
            }
            return null;
        }
    };

    /**
     * Keys 49603, 57949, 48907 and 31070 each read one int into a count or the shop id. Unknown
     * keys are skipped, and a key of zero or below ends the loop. A key that never arrives leaves
     * its field at its current value, 0 on a fresh object.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        for (int key = decoder.readMemberHash16(); key > 0; key = decoder.readMemberHash16()) {
            switch (key) {
                case 49603:
                    this.totalDiningOrderCount = decoder.readInt();
                    break;
                case 57949:
                    this.totalOnlineOrderCount = decoder.readInt();
                    break;
                case 31070:
                    this.shopId = decoder.readInt();
                    break;
                case 48907:
                    this.totalOrderCount = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public static final Parcelable.Creator<OQWQueueStatisticsDetail> CREATOR = new Parcelable.Creator<OQWQueueStatisticsDetail>() {
        public OQWQueueStatisticsDetail[] newArray(int size) {
            return new OQWQueueStatisticsDetail[size];
        }

        public OQWQueueStatisticsDetail createFromParcel(Parcel source) {
            return new OQWQueueStatisticsDetail(source);
        }
    };

    /**
     * Every value is an int, so the Parcel holds eight ints plus the -1 end marker. For example,
     * counts 3, 5 and 8 with shop 42 become 49603, 3, 57949, 5, 48907, 8, 31070, 42, -1.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(49603);
        out.writeInt(this.totalDiningOrderCount);
        out.writeInt(57949);
        out.writeInt(this.totalOnlineOrderCount);
        out.writeInt(48907);
        out.writeInt(this.totalOrderCount);
        out.writeInt(31070);
        out.writeInt(this.shopId);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWQueueStatisticsDetail() {
    }

    /**
     * Reads pairs until -1. With no default case, only the four keys written above may appear, or
     * a value would be read as a key; absent fields stay 0.
     */
    private OQWQueueStatisticsDetail(Parcel source) {
        int flag;
        for (flag = source.readInt(); flag != -1; flag = source.readInt()) {
            switch (flag) {
                case 49603:
                    this.totalDiningOrderCount = source.readInt();
                    break;
                case 57949:
                    this.totalOnlineOrderCount = source.readInt();
                    break;
                case 31070:
                    this.shopId = source.readInt();
                    break;
                case 48907:
                    this.totalOrderCount = source.readInt();
            }
        }
    }

    /**
     * convert OQWQueueStatisticsDetail[] to DPObject[]
     * param sourceArray[]
     * return DPObject[], null if sourceArray is null or empty
     */
    public static DPObject[] toDPObjectArray(OQWQueueStatisticsDetail[] sourceArray) {

        DPObject[] destArray = null;
        if (sourceArray != null && sourceArray.length > 0) {
            destArray = new DPObject[sourceArray.length];
            int N = sourceArray.length;
            // A null element maps to null at the same index, and the output length equals the
            // input length.
            for (int i = 0; i < N; ++i) {
                if (sourceArray[i] != null) {
                    destArray[i] = sourceArray[i].toDPObject();
                } else {
                    destArray[i] = null;
                }
            }
        }
        return destArray;
    }

    /**
     * create an DPObject instance
     */
    public DPObject toDPObject() {

        // The DPObject keys start with a capital letter, TotalDiningOrderCount through ShopId,
        // unlike the Gson names.
        return new DPObject("OQWQueueStatisticsDetail").edit()
                .putInt("TotalDiningOrderCount", totalDiningOrderCount)
                .putInt("TotalOnlineOrderCount", totalOnlineOrderCount)
                .putInt("TotalOrderCount", totalOrderCount)
                .putInt("ShopId", shopId)
                .generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        String jsonClass = gson.toJson(this);
        return jsonClass;
    }
}
