/*
 * Describes one queued coupon entry: the user's nickname and tags, VIP level, people count, add
 * time, coupon id and coupon number. It is decoded from the archive format by decode, carried in a
 * Parcel by writeToParcel and the private constructor, and exported by toDPObject and toJson.
 * OQWQueueCouponContent holds arrays of these and relies on this class's DECODER, CREATOR and
 * toDPObjectArray. In both binary forms each field follows its own int tag and is assigned by tag,
 * so the order in which fields are written does not matter to the readers. Fields whose tag is
 * never seen keep their defaults: 0 for numbers and null for strings and arrays.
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

public class OQWQueueCouponDetail implements Parcelable, Decoding {

    /**
     * createInstance yields an empty object only for type 9324 and null for every other type;
     * createArray gives a null-filled array.
     */
    public static final DecodingFactory<OQWQueueCouponDetail> DECODER = new DecodingFactory<OQWQueueCouponDetail>() {
        @Override
        public OQWQueueCouponDetail[] createArray(int size) {
            return (new OQWQueueCouponDetail[size]);
        }

        @Override
        public OQWQueueCouponDetail createInstance(int type) {
            if (type == 9324) {
                return new OQWQueueCouponDetail();
            } else {
                return null;
            }
        }

    };
    /**
     * Reads each element of a typed Parcel array through the private constructor.
     */
    public static final Parcelable.Creator<OQWQueueCouponDetail> CREATOR = new Parcelable.Creator<OQWQueueCouponDetail>() {

        @Override
        public OQWQueueCouponDetail createFromParcel(Parcel in) {
            return new OQWQueueCouponDetail(in);
        }

        @Override
        public OQWQueueCouponDetail[] newArray(int size) {
            return new OQWQueueCouponDetail[size];
        }

    };
    @SerializedName("userTags")
    public String[] userTags;
    @SerializedName("peopleCount")
    public int peopleCount;
    @SerializedName("vipLevel")
    public int vipLevel;
    @SerializedName("addTime")
    public long addTime;
    @SerializedName("couponId")
    public long couponId;
    @SerializedName("couponNo")
    public String couponNo;
    @SerializedName("userNickName")
    public String userNickName;

    /**
     * Loops until a tag of zero or less and maps each tag to one field: 9652 userNickName, 14688
     * couponNo, 14790 couponId as a long, 32812 addTime as a long, 35351 vipLevel, 45472
     * peopleCount and 59740 userTags as a string array. Any other tag has its value skipped with
     * skipAnyObject so that the following tag is read at the right place. The read type must match
     * the archived type for each tag, or the stream goes out of step.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();

            if (memberId <= 0) {
                break;
            }
            if (memberId != 9652) {
                if (memberId != 14688) {
                    if (memberId != 14790) {
                        if (memberId != 32812) {
                            if (memberId != 35351) {
                                if (memberId != 45472) {
                                    if (memberId != 59740) {
                                        decoder.skipAnyObject();
                                    } else {
                                        userTags = decoder.readStringArray();
                                    }
                                } else {
                                    peopleCount = decoder.readInt();
                                }
                            } else {
                                vipLevel = decoder.readInt();
                            }
                        } else {
                            addTime = decoder.readLong();
                        }
                    } else {
                        couponId = decoder.readLong();
                    }
                } else {
                    couponNo = decoder.readString();
                }
            } else {
                userNickName = decoder.readString();
            }
        }
    }

    // 打包成parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes seven tag/value pairs and then the -1 terminator. The longs use writeLong and the
        // ints use writeInt, and the Parcel constructor must read the same width for each tag. A
        // null userTags is written by writeStringArray as length -1.
        out.writeInt(9652);
        out.writeString(userNickName);
        out.writeInt(59740);
        out.writeStringArray(userTags);
        out.writeInt(35351);
        out.writeInt(vipLevel);
        out.writeInt(32812);
        out.writeLong(addTime);
        out.writeInt(45472);
        out.writeInt(peopleCount);
        out.writeInt(14790);
        out.writeLong(couponId);
        out.writeInt(14688);
        out.writeString(couponNo);
        out.writeInt(-1);
    }

    public OQWQueueCouponDetail() {
    }

    /**
     * Reads tags until -1 and assigns by tag. A tag that matches none of the seven is ignored, and
     * the next int is treated as a tag. createStringArray returns null for an array written as
     * null.
     */
    private OQWQueueCouponDetail(Parcel in) {
        while (true) {
            int memberId = in.readInt();
            if (memberId == -1) {
                break;
            }
            if (memberId != 9652) {
                if (memberId != 14688) {
                    if (memberId != 14790) {
                        if (memberId != 32812) {
                            if (memberId != 35351) {
                                if (memberId != 45472) {
                                    if (memberId != 59740) {
                                        continue;
                                    } else {
                                        userTags = in.createStringArray();
                                    }
                                } else {
                                    peopleCount = in.readInt();
                                }
                            } else {
                                vipLevel = in.readInt();
                            }
                        } else {
                            addTime = in.readLong();
                        }
                    } else {
                        couponId = in.readLong();
                    }
                } else {
                    couponNo = in.readString();
                }
            } else {
                userNickName = in.readString();
            }
        }
    }

    /**
     * A null or empty array returns null. Otherwise the result has the same length and null
     * elements stay null, so [d, null, e] gives three entries with the middle one null.
     */
    public static DPObject[] toDPObjectArray(OQWQueueCouponDetail[] array) {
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
     * Puts every field under a capitalised key, keeping int and long types apart: AddTime and
     * CouponId are stored as longs, VipLevel and PeopleCount as ints.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWQueueCouponDetail")
                .edit()
                .putString("UserNickName", userNickName)
                .putStringArray("UserTags", userTags)
                .putInt("VipLevel", vipLevel)
                .putLong("AddTime", addTime)
                .putInt("PeopleCount", peopleCount)
                .putLong("CouponId", couponId)
                .putString("CouponNo", couponNo)
                .generate();
    }

    /**
     * Gson uses the SerializedName keys, writes userTags as a JSON array and omits the static
     * factories.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
