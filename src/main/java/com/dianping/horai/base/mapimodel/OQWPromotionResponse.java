/*
 * Holds a promotion response: the inherited statusCode and errorDescription plus one
 * OQWPromotionDetail in content. Values arrive from the archive format through DECODER and decode,
 * move between Android components as a Parcel through writeToParcel and CREATOR, and leave as a
 * DPObject or Gson JSON. The archive and parcel forms both put an int tag before each field and
 * dispatch on that tag, so field order does not matter. The parcel form ends at -1, while the
 * archive form ends at any tag of zero or less.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 获取活动信息
 */
public class OQWPromotionResponse extends OQWResponse {

    /**
     * Factory the archive reader uses. createInstance builds an empty object only for type 57656
     * and returns null for any other type, and createArray gives a null-filled array of the
     * requested size.
     */
    public static final DecodingFactory<OQWPromotionResponse> DECODER = new DecodingFactory<OQWPromotionResponse>() {
        @Override
        public OQWPromotionResponse[] createArray(int size) {
            return (new OQWPromotionResponse[size]);
        }

        @Override
        public OQWPromotionResponse createInstance(int type) {
            if (type == 57656) {
                return new OQWPromotionResponse();
            } else {
                return null;
            }
        }

    };
    /**
     * Rebuilds instances through the private Parcel constructor, which must read the tag layout
     * that writeToParcel produces.
     */
    public static final Parcelable.Creator<OQWPromotionResponse> CREATOR = new Parcelable.Creator<OQWPromotionResponse>() {

        @Override
        public OQWPromotionResponse createFromParcel(Parcel in) {
            return new OQWPromotionResponse(in);
        }

        @Override
        public OQWPromotionResponse[] newArray(int size) {
            return new OQWPromotionResponse[size];
        }

    };
    @SerializedName("content")
    public OQWPromotionDetail content;

    /**
     * Reads tagged members until a tag is zero or negative: 141 fills statusCode, 45472
     * errorDescription and 22454 content, the last through the nested DECODER. Any other tag has
     * its value skipped with skipAnyObject so that the next tag read lines up. A field whose tag
     * never appears keeps its current value.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                break;
            }
            if (memberId != 22454) {
                if (memberId != 45472) {
                    if (memberId != 141) {
                        decoder.skipAnyObject();
                    } else {
                        statusCode = decoder.readInt();
                    }
                } else {
                    errorDescription = decoder.readString();
                }
            } else {
                content = decoder.readObject(OQWPromotionDetail.DECODER);
            }
        }
    }

    // 打包成parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each field is written as a tag int followed by its value, then -1 as the end marker the
        // Parcel constructor stops on. writeParcelable accepts a null content, and readParcelable
        // gives it back as null.
        out.writeInt(141);
        out.writeInt(statusCode);
        out.writeInt(45472);
        out.writeString(errorDescription);
        out.writeInt(22454);
        out.writeParcelable(content, flags);
        out.writeInt(-1);
    }

    public OQWPromotionResponse() {
    }

    /**
     * Reads tag ints until -1 and assigns by tag. Any tag not listed here is dropped, and the next
     * int is read as a tag.
     */
    private OQWPromotionResponse(Parcel in) {
        while (true) {
            int memberId = in.readInt();
            if (memberId == -1) {
                break;
            }
            if (memberId != 22454) {
                if (memberId != 45472) {
                    if (memberId != 141) {
                        continue;
                    } else {
                        statusCode = in.readInt();
                    }
                } else {
                    errorDescription = in.readString();
                }
            } else {
                // readParcelable needs a class loader to resolve the written class name, and the
                // result is cast to OQWPromotionDetail.
                content = (OQWPromotionDetail) in.readParcelable(new SingleClassLoader(OQWPromotionDetail.class));
            }
        }
    }

    /**
     * Converts element by element and keeps null entries as null. A null or zero-length input
     * returns null, not an empty array; for example, [r, null] gives [r.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWPromotionResponse[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            int i = 0;
            int length = array.length;
            while (i < length) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
                ++i;
            }
            return dpArray;
        }
        return null;
    }

    /**
     * Uses capitalised keys. A null content is stored as a null object, so toDPObject is never
     * called on null.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("OQWPromotionResponse")
                .edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("Content", content == null ? null : content.toDPObject())
                .generate();
    }

    /**
     * Gson writes the public fields under their SerializedName keys, including inherited fields,
     * and skips the static DECODER and CREATOR.
     */
    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
