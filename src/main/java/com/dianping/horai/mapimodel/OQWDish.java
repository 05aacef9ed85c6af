/*
 * Holds one dish record with its name, id, price, picture URL, label, recommendation count and
 * shop id, and moves it between four forms: the archive stream, an Android Parcel, a DPObject and
 * a JSON string. DECODER lets an Unarchiver create instances, and decode then fills the fields by
 * member hash. writeToParcel and the private Parcel constructor share one format of tag/value
 * pairs ended by -1, so each must track the other. Fields are public and unchecked, and any member
 * missing from the input keeps its Java default (0, 0.0 or null).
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
 * 菜品信息
 *
 */
public class OQWDish implements Parcelable, Decoding {
    /**
     * The archive library calls this factory to build arrays and instances; createInstance returns
     * an object only when the type equals 46016, and null for any other type.
     */
    public static final DecodingFactory<OQWDish> DECODER = new DecodingFactory<OQWDish>() {
        @Override
        public OQWDish[] createArray(int size) {
            return new OQWDish[size];
        }

        @Override
        public OQWDish createInstance(int type) {
            return type == 46016 ? new OQWDish() : null;
        }
    };

    /**
     * 推荐数
     *
     */
    @SerializedName("recommendCount")
    public int recommendCount;

    /**
     * 菜品价格
     *
     */
    @SerializedName("price")
    public double price;

    /**
     * 图片url
     *
     */
    @SerializedName("picUrl")
    public String picUrl;

    /**
     * 标签
     *
     */
    @SerializedName("showLabel")
    public String showLabel;

    /**
     * 菜品名
     *
     */
    @SerializedName("dishName")
    public String dishName;

    /**
     * 商户id
     *
     */
    @SerializedName("dpShopId")
    public int dpShopId;

    /**
     * 菜品id
     *
     */
    @SerializedName("dishId")
    public int dishId;

    @SuppressWarnings("unused")
    public static final Creator<OQWDish> CREATOR = new Creator<OQWDish>() {
        @Override
        public OQWDish createFromParcel(Parcel in) {
            return new OQWDish(in);
        }

        @Override
        public OQWDish[] newArray(int i) {
            return new OQWDish[i];
        }
    };

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        int member;
        // Reads member hashes until a value of 0 or below ends the object. Each known hash picks
        // both the field and the read call, and the value has to be consumed with the matching
        // type or every later member is read out of step.
        while ((member = u.readMemberHash16()) > 0) {
            switch (member) {
                case 36666:
                    dishName = u.readString();
                    break;
                case 42164:
                    recommendCount = u.readInt();
                    break;
                case 4706:
                    dpShopId = u.readInt();
                    break;
                case 29329:
                    picUrl = u.readString();
                    break;
                case 46870:
                    price = u.readDouble();
                    break;
                case 33934:
                    showLabel = u.readString();
                    break;
                case 43255:
                    dishId = u.readInt();
                    break;
                // Skipping a member this class does not know leaves the stream at the next member
                // hash, so the known fields after it are still decoded.
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field goes out as an int tag and then its value. The Parcel constructor dispatches
        // on these same tags, so a tag or a value type changed here must also change there; the
        // write order itself does not matter to the reader.
        parcel.writeInt(42164);
        parcel.writeInt(recommendCount);
        parcel.writeInt(46870);
        parcel.writeDouble(price);
        parcel.writeInt(29329);
        parcel.writeString(picUrl);
        parcel.writeInt(33934);
        parcel.writeString(showLabel);
        parcel.writeInt(36666);
        parcel.writeString(dishName);
        parcel.writeInt(4706);
        parcel.writeInt(dpShopId);
        parcel.writeInt(43255);
        parcel.writeInt(dishId);
        // -1 is the end marker that stops the Parcel constructor's loop.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWDish() {
    }

    private OQWDish(Parcel in) {
        int member;

        // Reads pairs in any order until -1; for example, tag 46870 followed by a double sets
        // price wherever it appears.
        while ((member = in.readInt()) != -1) {
            switch (member) {
                case 36666:
                    dishName = in.readString();
                    break;
                case 42164:
                    recommendCount = in.readInt();
                    break;
                case 4706:
                    dpShopId = in.readInt();
                    break;
                case 29329:
                    picUrl = in.readString();
                    break;
                case 46870:
                    price = in.readDouble();
                    break;
                case 33934:
                    showLabel = in.readString();
                    break;
                case 43255:
                    dishId = in.readInt();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWDish[] array) {
        // Null or zero-length input gives null rather than an empty array; a null element stays
        // null at the same index.
        if (array == null || array.length <= 0)
            return null;
        DPObject[] result = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null)
                result[i] = array[i].toDPObject();
            else
                result[i] = null;
        }
        return result;
    }

    public DPObject toDPObject() {
        // The DPObject keys are the same as the JSON names, so it carries all seven fields under
        // those names.
        return new DPObject("OQWDish").edit()
                .putInt("recommendCount", recommendCount)
                .putDouble("price", price)
                .putString("picUrl", picUrl)
                .putString("showLabel", showLabel)
                .putString("dishName", dishName)
                .putInt("dpShopId", dpShopId)
                .putInt("dishId", dishId)
                .generate();
    }

    public String toJson() {
        // Each call builds a new Gson; the output keys come from the @SerializedName annotations.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
