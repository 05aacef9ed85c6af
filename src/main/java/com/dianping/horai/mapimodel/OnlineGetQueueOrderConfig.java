/*
 * Describes an online queue-order setting made of two boolean switches and an array of
 * NumberLimitDetailDTO entries. decode is reached through DECODER for type 63426 and reads the
 * array by passing NumberLimitDetailDTO.DECODER to readArray, so that class builds each element.
 * In the Parcel form, booleans travel as the ints 1 and 0 and the array as a typed array, all
 * behind tags and ended by -1. toDPObject converts the array through
 * NumberLimitDetailDTO.toDPObjectArray, and toJson serialises the whole object graph with Gson.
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

public class OnlineGetQueueOrderConfig implements Parcelable, Decoding {
    public static final DecodingFactory<OnlineGetQueueOrderConfig> DECODER = new DecodingFactory<OnlineGetQueueOrderConfig>() {

        public OnlineGetQueueOrderConfig[] createArray(int size) {
            return new OnlineGetQueueOrderConfig[size];
        }


        public OnlineGetQueueOrderConfig createInstance(int type) {
            // Other type ids return null.
            if (type == 63426) {
                return new OnlineGetQueueOrderConfig();
            }
            return null;
        }
    };
    public static final Creator<OnlineGetQueueOrderConfig> CREATOR = new Creator<OnlineGetQueueOrderConfig>() {

        public OnlineGetQueueOrderConfig createFromParcel(Parcel source) {
            return new OnlineGetQueueOrderConfig(source);
        }


        public OnlineGetQueueOrderConfig[] newArray(int size) {
            return new OnlineGetQueueOrderConfig[size];
        }
    };

    @SerializedName("numberLimitDetails")
    public NumberLimitDetailDTO[] numberLimitDetails;

    @SerializedName("numberLimitSwitch")
    public boolean numberLimitSwitch;

    @SerializedName("supportOnlineGetOrder")
    public boolean supportOnlineGetOrder;


    public void decode(Unarchiver arc) throws ArchiveException {
        while (true) {
            // A key at or below zero ends the loop. Booleans missing from the stream stay false on
            // a new instance.
            int m = arc.readMemberHash16();
            if (m <= 0) {
                return;
            }
            switch (m) {
                case 2643:
                    this.supportOnlineGetOrder = arc.readBoolean();
                    break;
                case 27155:
                    // NumberLimitDetailDTO's factory creates and decodes each array element.
                    this.numberLimitDetails = arc.readArray(NumberLimitDetailDTO.DECODER);
                    break;
                case 53605:
                    this.numberLimitSwitch = arc.readBoolean();
                    break;
                default:
                    arc.skipAnyObject();
                    break;
            }
        }
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(27155);
        // writeTypedArray writes the length and each element without class names, so the reader
        // must use NumberLimitDetailDTO.CREATOR. A null array is written as length -1 and read
        // back as null.
        dest.writeTypedArray(this.numberLimitDetails, flags);
        dest.writeInt(53605);
        // true is encoded as 1 and false as 0.
        dest.writeInt(this.numberLimitSwitch ? 1 : 0);
        dest.writeInt(2643);
        dest.writeInt(this.supportOnlineGetOrder ? 1 : 0);
        dest.writeInt(-1);
    }


    public int describeContents() {
        return 0;
    }

    public OnlineGetQueueOrderConfig() {
    }

    private OnlineGetQueueOrderConfig(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i != -1) {
                switch (i) {
                    case 2643:
                        // Only 1 reads as true; any other int, such as 0 or 2, gives false.
                        this.supportOnlineGetOrder = in.readInt() == 1;
                        break;
                    case 27155:
                        // createTypedArray must use the same element type that writeTypedArray
                        // wrote.
                        this.numberLimitDetails = in.createTypedArray(NumberLimitDetailDTO.CREATOR);
                        break;
                    case 53605:
                        this.numberLimitSwitch = in.readInt() == 1;
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OnlineGetQueueOrderConfig[] vOnlineGetQueueOrderConfig) {
        // A null or empty input gives null. A null element becomes a null slot at the same index.
        if (vOnlineGetQueueOrderConfig == null || vOnlineGetQueueOrderConfig.length <= 0) {
            return null;
        }
        DPObject[] dpObjectArr = new DPObject[vOnlineGetQueueOrderConfig.length];
        for (int i = 0; i < vOnlineGetQueueOrderConfig.length; i++) {
            if (vOnlineGetQueueOrderConfig[i] != null) {
                dpObjectArr[i] = vOnlineGetQueueOrderConfig[i].toDPObject();
            } else {
                dpObjectArr[i] = null;
            }
        }
        return dpObjectArr;
    }


    public DPObject toDPObject() {
        // The nested array is converted by NumberLimitDetailDTO.toDPObjectArray before it is
        // stored under NumberLimitDetails.
        return new DPObject("OnlineGetQueueOrderConfig").edit().putArray("NumberLimitDetails", NumberLimitDetailDTO.toDPObjectArray(this.numberLimitDetails)).putBoolean("NumberLimitSwitch", this.numberLimitSwitch).putBoolean("SupportOnlineGetOrder", this.supportOnlineGetOrder).generate();
    }


    public String toJson() {
        return new Gson().toJson(this);
    }
}
