/*
 * Wraps a status code, an error description and an optional coupon content object, and converts
 * them between an Unarchiver stream, an Android Parcel, a DPObject and JSON. statusCode and
 * errorDescription are not declared here but are set by this class's readers, so they come from
 * OQWResponse; decode, toDPObject and toJson override that class's versions. The nested content is
 * handed to OQWQueueCouponContent: to its DECODER when decoding, to its Parcelable form when
 * parcelling, and to its toDPObject when exporting.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWQueueCouponResponse extends OQWResponse {

    @SerializedName("content")
    public OQWQueueCouponContent content;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        // Stops at a key of zero or less. content stays null if its key never appears, and unknown
        // keys are skipped with skipAnyObject.
        while (true) {
            int _key = u.readMemberHash16();
            if (_key <= 0) {
                break;
            }
            switch (_key) {
                case 141:
                    statusCode = u.readInt();
                    break;
                case 22454:
                    // readObject is given OQWQueueCouponContent.DECODER, so the nested member is
                    // created and filled by that class.
                    content = u.readObject(OQWQueueCouponContent.DECODER);
                    break;
                case 45472:
                    errorDescription = u.readString();
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    public static final DecodingFactory<OQWQueueCouponResponse> DECODER = new DecodingFactory<OQWQueueCouponResponse>() {
        public OQWQueueCouponResponse[] createArray(int size) {
            return new OQWQueueCouponResponse[size];
        }

        public OQWQueueCouponResponse createInstance(int hash) {
            // One hash yields a new response; every other hash yields null.
            if (hash == 42345) {
                return new OQWQueueCouponResponse();
            }
            return null;
        }

    };

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(141);
        p.writeInt(this.statusCode);
        p.writeInt(45472);
        p.writeString(this.errorDescription);
        p.writeInt(22454);
        // writeParcelable stores the class name before the object's own fields, or a null marker
        // when content is null. The reader therefore needs a class loader that can resolve
        // OQWQueueCouponContent.
        p.writeParcelable(this.content, flags);
        p.writeInt(-1);
    }

    public static final Creator<OQWQueueCouponResponse> CREATOR = new Creator<OQWQueueCouponResponse>() {
        @Override
        public OQWQueueCouponResponse createFromParcel(Parcel source) {
            return new OQWQueueCouponResponse(source);
        }

        @Override
        public OQWQueueCouponResponse[] newArray(int size) {
            return new OQWQueueCouponResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWQueueCouponResponse() {
    }

    /**
     * The loop ends at the -1 written last by writeToParcel. Each tag is followed by the value
     * type that writeToParcel put after it.
     */
    private OQWQueueCouponResponse(Parcel in) {
        while (true) {
            int _key = in.readInt();
            if (_key == -1) {
                break;
            }
            switch (_key) {
                case 141:
                    statusCode = in.readInt();
                    break;
                case 22454:
                    // The loader passed here is built from OQWQueueCouponContent.class, the class
                    // that writeToParcel stored for this member.
                    content = in.readParcelable(new SingleClassLoader(OQWQueueCouponContent.class));
                    break;
                case 45472:
                    errorDescription = in.readString();
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWQueueCouponResponse[] array) {
        // Null or empty input gives null. Null elements are kept as null at their index.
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

    @Override
    public DPObject toDPObject() {
        DPObject.Editor edit = new DPObject("OQWQueueCouponResponse").edit();
        edit.putInt("StatusCode", this.statusCode);
        edit.putString("ErrorDescription", this.errorDescription);
        // The null check means toDPObject is never called on a missing content; null is stored
        // under Content instead.
        edit.putObject("Content", this.content == null ? null : this.content.toDPObject());
        return edit.generate();
    }

    @Override
    public String toJson() {
        // Gson includes the fields inherited from OQWResponse along with content, written under
        // their @SerializedName names where those are present.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
