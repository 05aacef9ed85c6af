/*
 * Carries the outcome of a scan as two values, an int status and a String order view id. It
 * converts them between the keyed archive read by decode, an Android Parcel written by
 * writeToParcel and read by the private constructor, a DPObject and JSON. The archive and the
 * Parcel use the same two member keys, 18294 for the status and 56950 for the id.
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
 * 二维码扫描返回信息
 */
public class OQWQueueOrderScanInfo implements Parcelable, Decoding {

    /**
     * <pre>
     * 二维码扫描订单状态
     * </pre>
     */
    @SerializedName("scanOrderStatus")
    public int scanOrderStatus;

    /**
     * <pre>
     * 二维码扫描订单id
     * </pre>
     */
    @SerializedName("orderViewId")
    public String orderViewId;

    /**
     * Factory for the archive reader; createInstance gives a blank object only for type id 51641
     * and returns null for any other id.
     */
    public static final DecodingFactory<OQWQueueOrderScanInfo> DECODER = new DecodingFactory<OQWQueueOrderScanInfo>() {
        public OQWQueueOrderScanInfo[] createArray(int size) {
            return new OQWQueueOrderScanInfo[size];
        }

        public OQWQueueOrderScanInfo createInstance(int type) {
            if (type == 51641) {
                return new OQWQueueOrderScanInfo();
            }
            return null;
        }
    };

    /**
     * Reads key/value pairs until a key of zero or below. Key 56950 is the same one OQWQueueOrder
     * uses for its orderViewId, and any other unknown key is skipped whole so the stream stays
     * aligned.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        for (int key = decoder.readMemberHash16(); key > 0; key = decoder.readMemberHash16()) {
            switch (key) {
                case 18294:
                    this.scanOrderStatus = decoder.readInt();
                    break;
                case 56950:
                    this.orderViewId = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public static final Parcelable.Creator<OQWQueueOrderScanInfo> CREATOR = new Parcelable.Creator<OQWQueueOrderScanInfo>() {
        public OQWQueueOrderScanInfo[] newArray(int size) {
            return new OQWQueueOrderScanInfo[size];
        }

        public OQWQueueOrderScanInfo createFromParcel(Parcel source) {
            return new OQWQueueOrderScanInfo(source);
        }
    };

    /**
     * Writes the status and then the id, each behind its key, and ends with -1; a null orderViewId
     * comes back as null through readString.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(18294);
        out.writeInt(this.scanOrderStatus);
        out.writeInt(56950);
        out.writeString(this.orderViewId);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWQueueOrderScanInfo() {
    }

    /**
     * Reads until -1 with no default case, so only the two keys written by writeToParcel may
     * appear; any other key's value would be read as the next key.
     */
    private OQWQueueOrderScanInfo(Parcel source) {
        int flag;
        for (flag = source.readInt(); flag != -1; flag = source.readInt()) {
            switch (flag) {
                case 18294:
                    this.scanOrderStatus = source.readInt();
                    break;
                case 56950:
                    this.orderViewId = source.readString();
            }
        }
    }

    /**
     * convert OQWQueueOrderScanInfo[] to DPObject[]
     * param sourceArray[]
     * return DPObject[], null if sourceArray is null or empty
     */
    public static DPObject[] toDPObjectArray(OQWQueueOrderScanInfo[] sourceArray) {

        DPObject[] destArray = null;
        if (sourceArray != null && sourceArray.length > 0) {
            destArray = new DPObject[sourceArray.length];
            int N = sourceArray.length;
            // The output has the same length as the input, and a null element stays null at the
            // same index.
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

        // The DPObject keys are ScanOrderStatus and OrderViewId, capitalised unlike the Gson
        // names.
        return new DPObject("OQWQueueOrderScanInfo").edit()
                .putInt("ScanOrderStatus", scanOrderStatus)
                .putString("OrderViewId", orderViewId)
                .generate();
    }

    /**
     * Gson always writes scanOrderStatus, but writes orderViewId only when it is not null.
     */
    public String toJson() {
        Gson gson = new Gson();
        String jsonClass = gson.toJson(this);
        return jsonClass;
    }
}
