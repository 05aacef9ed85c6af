/*
 * Holds a single promotion id and converts it between the archive stream, an Android Parcel, a
 * DPObject and a Gson JSON string. decode and the Parcel constructor both pick out only member key
 * 32900, while writeToParcel emits that tag, the id and the -1 end marker.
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

/**
 * 促销设置详情
 */
public class OQWUpdatePromotionDetail implements Parcelable, Decoding {
    /**
     * <p>Fields:</p>
     * <pre>
     * promotionId:int
     * </pre>
     */
    public static final DecodingFactory<OQWUpdatePromotionDetail> DECODER = new DecodingFactory<OQWUpdatePromotionDetail>() {
        public OQWUpdatePromotionDetail[] createArray(int size) {
            return (new OQWUpdatePromotionDetail[size]);
        }

        // Only type code 15407 yields an instance; other codes give null.
        public OQWUpdatePromotionDetail createInstance(int type) {
            switch (type) {
                case 15407:
                    return new OQWUpdatePromotionDetail();

                default:
                    return null;
            }
        }

    };
    public static final Creator<OQWUpdatePromotionDetail> CREATOR = new Creator<OQWUpdatePromotionDetail>() {

        public OQWUpdatePromotionDetail[] newArray(int size) {
            return new OQWUpdatePromotionDetail[size];
        }

        public OQWUpdatePromotionDetail createFromParcel(Parcel source) {
            return new OQWUpdatePromotionDetail(source);
        }

    };
    @SerializedName("promotionId")
    public int promotionId;

    public OQWUpdatePromotionDetail() {
    }

    /**
     * Reads until -1; a Parcel from writeToParcel holds exactly the tag 32900, the id and the
     * terminator.
     */
    private OQWUpdatePromotionDetail(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 32900:
                    this.promotionId = in.readInt();
                    break;

            }
        }
    }

    /**
     * Null or empty input returns null; otherwise each element is converted at the same index, and
     * null stays null.
     */
    public static DPObject[] toDPObjectArray(OQWUpdatePromotionDetail[] array) {
        if ((array == null) || (array.length <= 0)) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    /**
     * An absent promotionId member leaves the field at 0, which cannot be told apart from a real
     * id of 0.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 32900:
                    this.promotionId = unarchiver.readInt();
                    break;
                default:
                    // Any member other than the promotion id is skipped, so the stream stays
                    // aligned until the end key.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Three ints in total: tag 32900, the id, then -1, which ends the constructor's loop.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(32900);
        out.writeInt(this.promotionId);
        out.writeInt(-1);
    }

    public DPObject toDPObject() {
        // Stored under the key PromotionId, while Gson output uses promotionId.
        return new DPObject("OQWUpdatePromotionDetail").edit().putInt("PromotionId", promotionId).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
