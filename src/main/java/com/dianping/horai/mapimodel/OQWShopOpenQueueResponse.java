/*
 * Wraps an OQWShopOpen payload together with an inherited status code and error description, and
 * converts the whole response between an Unarchiver stream, an Android Parcel, a DPObject and
 * JSON. Decoding and Parcel reading both loop over keyed members until a terminator, so order is
 * free. The nested payload is delegated to OQWShopOpen's own DECODER, Parcel methods and
 * toDPObject, so this class only frames it.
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

public class OQWShopOpenQueueResponse extends OQWResponse {
    /**
     * Only type code 30456 yields an instance; other codes return null.
     */
    public static final DecodingFactory<OQWShopOpenQueueResponse> DECODER = new DecodingFactory<OQWShopOpenQueueResponse>() {
        public OQWShopOpenQueueResponse[] createArray(int size) {
            return new OQWShopOpenQueueResponse[size];
        }

        public OQWShopOpenQueueResponse createInstance(int type) {
            return (type == 30456) ? new OQWShopOpenQueueResponse() : null;
        }
    };
    public static final Parcelable.Creator<OQWShopOpenQueueResponse> CREATOR = new Parcelable.Creator<OQWShopOpenQueueResponse>() {
        public OQWShopOpenQueueResponse createFromParcel(Parcel in) {

            return new OQWShopOpenQueueResponse(in);
        }

        public OQWShopOpenQueueResponse[] newArray(int size) {
            return new OQWShopOpenQueueResponse[size];
        }

    };

    @SerializedName("content")
    public OQWShopOpen content;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        // A key of zero or below ends the loop; keys not listed are skipped so the stream stays
        // aligned.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {

                    case 22454:
                        // Delegates to OQWShopOpen.DECODER, which returns null for a mismatched
                        // embedded type, leaving content null.
                        this.content = decoder.readObject(OQWShopOpen.DECODER);
                        break;
                    case 141:
                        this.statusCode = decoder.readInt();
                        break;
                    case 45472:
                        this.errorDescription = decoder.readString();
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


        // The key/value pairs are written in this order, but the reader matches by key, so
        // reordering them here would still parse.
        out.writeInt(141);
        out.writeInt(this.statusCode);

        out.writeInt(45472);
        out.writeString(this.errorDescription);

        out.writeInt(22454);
        // writeParcelable records the nested object's class, and OQWShopOpen.writeToParcel
        // supplies its body with its own -1 terminator.
        out.writeParcelable(content, flags);
        // This -1 ends the outer record, separate from the one the nested OQWShopOpen writes.
        out.writeInt(-1);


    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWShopOpenQueueResponse() {
    }

    private OQWShopOpenQueueResponse(Parcel in) {

        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 22454:
                        // The cast is to OQWShopOpen, because SingleClassLoader is built for that
                        // class.
                        content = (OQWShopOpen) in.readParcelable(new SingleClassLoader(OQWShopOpen.class));
                        break;
                    case 141:
                        statusCode = in.readInt();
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

    public static DPObject[] toDPObjectArray(OQWShopOpenQueueResponse[] array) {

        // Returns null for null or empty input; each non-null response is converted, and nulls are
        // copied as null slots.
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

        // Content is nested as its own DPObject, or null when absent, under the key Content.
        return new DPObject("OQWShopOpenQueueResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("Content", content == null ? null : content.toDPObject())
                .generate();

    }

    public String toJson() {

        // Gson walks the nested OQWShopOpen as well, so the JSON contains content as an embedded
        // object.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;

    }
}
