/*
 * Wraps an OQWShopOpenMsg together with an inherited status code and error description, and
 * converts the response between an Unarchiver stream, an Android Parcel, a DPObject and JSON. Both
 * readers match members by key and stop at a terminator, so member order is free. The nested
 * message is handled through OQWShopOpenMsg's DECODER, Parcel methods and toDPObject. Its member
 * key, 26872, differs from the content key 22454 used by the sibling response classes.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWShopOpenResponse extends OQWResponse {
    /**
     * createInstance returns a new object only for type code 1699, and null otherwise.
     */
    public static final DecodingFactory<OQWShopOpenResponse> DECODER = new DecodingFactory<OQWShopOpenResponse>() {
        public OQWShopOpenResponse[] createArray(int size) {
            return new OQWShopOpenResponse[size];
        }

        public OQWShopOpenResponse createInstance(int type) {
            return (type == 1699) ? new OQWShopOpenResponse() : null;
        }
    };
    public static final Parcelable.Creator<OQWShopOpenResponse> CREATOR = new Parcelable.Creator<OQWShopOpenResponse>() {
        public OQWShopOpenResponse createFromParcel(Parcel in) {

            return new OQWShopOpenResponse(in);
        }

        public OQWShopOpenResponse[] newArray(int size) {
            return new OQWShopOpenResponse[size];
        }

    };

    @SerializedName("shopOpenMsg")
    public OQWShopOpenMsg shopOpenMsg;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        // Reads keys until one is zero or negative; any key other than the three handled is
        // skipped rather than treated as an error.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {

                    case 141:
                        this.statusCode = decoder.readInt();
                        break;
                    case 45472:
                        this.errorDescription = decoder.readString();
                        break;
                    case 26872:
                        // OQWShopOpenMsg.DECODER decodes the nested message; a type mismatch there
                        // leaves shopOpenMsg null.
                        this.shopOpenMsg = decoder.readObject(OQWShopOpenMsg.DECODER);
                        break;
                    default:
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {


        out.writeInt(141);
        out.writeInt(this.statusCode);

        out.writeInt(45472);
        out.writeString(this.errorDescription);

        out.writeInt(26872);
        // A null shopOpenMsg is written as a null Parcelable and read back as null by
        // readParcelable.
        out.writeParcelable(shopOpenMsg, flags);
        // The closing -1 tells the Parcel constructor that no more keys follow.
        out.writeInt(-1);


    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWShopOpenResponse() {
    }

    private OQWShopOpenResponse(Parcel in) {

        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 141:
                        statusCode = in.readInt();
                        break;
                    case 26872:
                        // SingleClassLoader lets readParcelable rebuild an OQWShopOpenMsg,
                        // matching the cast.
                        shopOpenMsg = (OQWShopOpenMsg) in.readParcelable(new SingleClassLoader(OQWShopOpenMsg.class));
                        break;
                    case 45472:
                        errorDescription = in.readString();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }

    }

    public static DPObject[] toDPObjectArray(OQWShopOpenResponse[] array) {

        // A null or empty input produces null; otherwise the output has the same length, with null
        // entries left as null.
        if (array != null && array.length > 0) {
            DPObject[] dpobjectArray = new DPObject[array.length];
            for (int i = 0, len = array.length; i < len; i++) {
                if (array[i] != null) {

                    dpobjectArray[i] = array[i].toDPObject();

                } else {
                    dpobjectArray[i] = null;
                }
            }
            return dpobjectArray;

        }
        return null;

    }

    public DPObject toDPObject() {

        // The nested message is stored under ShopOpenMsg, either as its own DPObject or as null
        // when absent.
        return new DPObject("OQWShopOpenResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("ShopOpenMsg", shopOpenMsg == null ? null : shopOpenMsg.toDPObject())
                .generate();

    }

    public String toJson() {

        // Gson includes the inherited status fields and serializes the nested shopOpenMsg as an
        // embedded JSON object.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;

    }
}
