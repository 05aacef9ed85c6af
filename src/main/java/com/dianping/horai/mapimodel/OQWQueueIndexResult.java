/*
 * Carries a status code and an order view id, and converts them between an Unarchiver stream, an
 * Android Parcel, a DPObject and JSON. decode and the Parcel constructor both loop over integer
 * tags and assign the matching field. writeToParcel emits each field behind its tag, followed by
 * -1. The DECODER and CREATOR factories let array readers and nested readers create instances.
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

public class OQWQueueIndexResult implements Parcelable, Decoding {

    @SerializedName("status")
    public int status;
    @SerializedName("orderViewId")
    public String orderViewId;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        // Ends on a key of zero or less. Unrecognised keys are skipped with skipAnyObject, so only
        // status and orderViewId are kept.
        while (true) {
            int _key = u.readMemberHash16();
            if (_key <= 0) {
                break;
            }
            switch (_key) {
                case 10272:
                    status = u.readInt();
                    break;
                case 56950:
                    orderViewId = u.readString();
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    public static final DecodingFactory<OQWQueueIndexResult> DECODER = new DecodingFactory<OQWQueueIndexResult>() {
        public OQWQueueIndexResult[] createArray(int size) {
            return new OQWQueueIndexResult[size];
        }

        public OQWQueueIndexResult createInstance(int hash) {
            // Only this one hash yields an instance; any other returns null.
            if (hash == 0x92C7) {
                return new OQWQueueIndexResult();
            }
            return null;
        }

    };

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(10272);
        p.writeInt(this.status);
        p.writeInt(56950);
        p.writeString(this.orderViewId);
        // The -1 ends the field list; the Parcel constructor loops until it reads it.
        p.writeInt(-1);
    }

    public static final Creator<OQWQueueIndexResult> CREATOR = new Creator<OQWQueueIndexResult>() {
        @Override
        public OQWQueueIndexResult createFromParcel(Parcel source) {
            return new OQWQueueIndexResult(source);
        }

        @Override
        public OQWQueueIndexResult[] newArray(int size) {
            return new OQWQueueIndexResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWQueueIndexResult() {
    }

    private OQWQueueIndexResult(Parcel in) {
        while (true) {
            // A tag that never appears leaves its field at the default: 0 for status and null for
            // orderViewId.
            int _key = in.readInt();
            if (_key == -1) {
                break;
            }
            switch (_key) {
                case 10272:
                    status = in.readInt();
                    break;
                case 56950:
                    orderViewId = in.readString();
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWQueueIndexResult[] array) {
        // Null or zero-length input returns null. A null element maps to a null DPObject at the
        // same index.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject converted[] = new DPObject[array.length];
        for (int i = 0; i < converted.length; i++) {
            if (array[i] == null) {
                converted[i] = null;
            } else {
                converted[i] = array[i].toDPObject();
            }
        }
        return converted;
    }

    public DPObject toDPObject() {
        DPObject.Editor edit = new DPObject("OQWQueueIndexResult").edit();
        // DPObject keys are capitalized, while toJson uses the lower-case @SerializedName names.
        edit.putInt("Status", this.status);
        edit.putString("OrderViewId", this.orderViewId);
        return edit.generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
