/*
 * Carries one scanned queue order's status and view id between the archive wire format, Android
 * parcels, DPObject and JSON. decode fills the public fields from an Unarchiver that tags each
 * value with a 16-bit member hash. writeToParcel and the private Parcel constructor share their
 * own layout of key/value pairs closed by -1. DECODER and CREATOR are the entry points for those
 * two formats, while toDPObject and toJson only read the fields.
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

public class OQWQueueOrderScanInfo implements Parcelable, Decoding {

    public static final DecodingFactory<OQWQueueOrderScanInfo> DECODER = new DecodingFactory<OQWQueueOrderScanInfo>() {


        public OQWQueueOrderScanInfo[] createArray(int size) {
            return new OQWQueueOrderScanInfo[size];
        }

        // Only type code 51641 yields an instance; any other code returns null, which the caller
        // must handle.
        public OQWQueueOrderScanInfo createInstance(int type) {
            switch (type) {
                case 51641:
                    return new OQWQueueOrderScanInfo();
                default:
                    return null;

            }
        }
    };

    public static final Parcelable.Creator<OQWQueueOrderScanInfo> CREATOR = new Parcelable.Creator<OQWQueueOrderScanInfo>() {
        public OQWQueueOrderScanInfo createFromParcel(Parcel parcel) {
            return new OQWQueueOrderScanInfo(parcel);
        }

        public OQWQueueOrderScanInfo[] newArray(int size) {
            return new OQWQueueOrderScanInfo[size];
        }

    };
    /**
     * 订单状态
     */
    @SerializedName("scanOrderStatus")
    public int scanOrderStatus;
    /**
     * 订单视图id
     */
    @SerializedName("orderViewId")
    public String orderViewId;


    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads key/value pairs until the unarchiver returns a key of zero or less. A field whose
        // key never appears keeps its default of 0 or null.
        while (true) {
            int memberKey = unarchiver.readMemberHash16();
            if (memberKey <= 0)
                break;

            switch (memberKey) {

                case 18294:
                    this.scanOrderStatus = unarchiver.readInt();
                    break;
                case 56950:
                    this.orderViewId = unarchiver.readString();
                    break;
                default:
                    // An unrecognised key still has its value skipped, so extra members in the
                    // stream do not shift how the following keys are read.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }


    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel parcel, int flags) {
        // Writes each value right after its key. For example, status 3 and id "a" produce 18294,
        // 3, 56950, "a", -1.
        parcel.writeInt(18294);
        parcel.writeInt(this.scanOrderStatus);
        parcel.writeInt(56950);
        parcel.writeString(this.orderViewId);

        // The -1 terminator is the only thing that ends the loop in the Parcel constructor.
        parcel.writeInt(-1);
    }


    public OQWQueueOrderScanInfo() {

    }

    private OQWQueueOrderScanInfo(Parcel in) {
        while (true) {
            // Keys are matched by value, not by position, but this set must equal what
            // writeToParcel writes. A key with no case here would leave its value in the parcel,
            // to be read as the next key.
            int memberKey = in.readInt();
            if (memberKey == -1) {
                break;
            }

            switch (memberKey) {

                case 18294:
                    this.scanOrderStatus = in.readInt();
                    break;
                case 56950:
                    this.orderViewId = in.readString();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWQueueOrderScanInfo[] array) {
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
        DPObject.Editor editor = new DPObject("OQWQueueOrderScanInfo").edit();

        // DPObject keys are capitalised and differ from the JSON names, so DPObject readers must
        // use these strings.
        editor.putInt("ScanOrderStatus", this.scanOrderStatus);
        editor.putString("OrderViewId", this.orderViewId);


        return editor.generate();
    }


    public String toJson() {
        return new Gson().toJson(this);
    }

}
