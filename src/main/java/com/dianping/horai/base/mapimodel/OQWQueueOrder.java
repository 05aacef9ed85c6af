/*
 * Represents one queue order as thirty public fields of int, long and String type, and converts it
 * between the archive stream, an Android Parcel, a DPObject and Gson JSON. decode and the Parcel
 * constructor use one switch over the same integer member keys, with each key bound to one field
 * and one value type. writeToParcel emits those keys with their values in its own order and ends
 * with -1. Because both readers dispatch on keys, the write order need not match the switch order.
 * toDPObjectArray lets OQWQueueOrderResponse convert whole arrays of orders.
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

public class OQWQueueOrder implements Parcelable, Decoding {
    /**
     * createInstance returns a new empty order only for the type hash 64138, and null for any
     * other hash.
     */
    public static final DecodingFactory<OQWQueueOrder> DECODER = new DecodingFactory<OQWQueueOrder>() {
        public OQWQueueOrder[] createArray(int i) {
            return new OQWQueueOrder[i];
        }

        public OQWQueueOrder createInstance(int i) {
            if (i == 64138) {
                return new OQWQueueOrder();
            }
            return null;
        }
    };
    /**
     * createFromParcel hands the Parcel to the private tag-reading constructor; newArray only
     * allocates a null-filled array of the given size.
     */
    public static final Creator<OQWQueueOrder> CREATOR = new Creator<OQWQueueOrder>() {
        public OQWQueueOrder createFromParcel(Parcel parcel) {
            return new OQWQueueOrder(parcel);
        }

        public OQWQueueOrder[] newArray(int i) {
            return new OQWQueueOrder[i];
        }
    };
    @SerializedName("queueReserve")
    public int queueReserve;
    @SerializedName("printStatus")
    public int printStatus;
    /**
     * String fields go through readString and writeString, and a null String written to a Parcel
     * reads back as null.
     */
    @SerializedName("tableTypeName")
    public String tableTypeName;
    @SerializedName("orderViewId")
    public String orderViewId;
    @SerializedName("qrCodeUuid")
    public String qrCodeUuid;
    /**
     * This and the other long fields use readLong and writeLong in both directions. Turning one
     * into an int means changing decode, the Parcel constructor, writeToParcel and toDPObject
     * together. Otherwise a Parcel reader would take four bytes of an eight-byte value and lose
     * alignment for every later tag.
     */
    @SerializedName("totalTime")
    public long totalTime;
    @SerializedName("tableType")
    public int tableType;
    @SerializedName("source")
    public int source;
    @SerializedName("revokeTime")
    public long revokeTime;
    @SerializedName("peopleCount")
    public int peopleCount;
    @SerializedName("isMember")
    public int isMember;
    @SerializedName("dpShopId")
    public int dpShopId;
    @SerializedName("highPriority")
    public int highPriority;
    @SerializedName("addTime")
    public long addTime;
    @SerializedName("phoneNo")
    public String phoneNo;
    @SerializedName("printTime")
    public long printTime;
    @SerializedName("flag")
    public String flag;
    @SerializedName("notEat")
    public int notEat;
    @SerializedName("orderRemark")
    public String orderRemark;
    @SerializedName("mealTime")
    public long mealTime;
    @SerializedName("passTime")
    public long passTime;
    @SerializedName("updateTime")
    public long updateTime;
    @SerializedName("qrCodeUrl")
    public String qrCodeUrl;
    /**
     * The same key 10272 also carries status in OQWQueueIndexResult.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("printNoteTime")
    public long printNoteTime;
    @SerializedName("scanCodeStatus")
    public int scanCodeStatus;
    @SerializedName("queueIndex")
    public int queueIndex;
    @SerializedName("firstCallTime")
    public long firstCallTime;
    @SerializedName("no")
    public int no;
    @SerializedName("callNoCount")
    public int callNoCount;

    /**
     * Reads members until readMemberHash16 returns zero or less and maps each key through the
     * switch below; if a key appears twice, the later value overwrites the earlier one.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                // Case order has no effect on matching, so new keys can go anywhere. Key 45472
                // means peopleCount here, while OQWQueueCouponResponse and OQWQueueOrderResponse
                // use it for errorDescription, so a key only has meaning within one class's
                // decode.
                switch (readMemberHash16) {
                    case 1136:
                        this.callNoCount = unarchiver.readInt();
                        break;
                    case 2529:
                        this.no = unarchiver.readInt();
                        break;
                    case 3043:
                        this.firstCallTime = unarchiver.readLong();
                        break;
                    case 5701:
                        this.queueIndex = unarchiver.readInt();
                        break;
                    case 9910:
                        this.scanCodeStatus = unarchiver.readInt();
                        break;
                    case 10057:
                        this.printNoteTime = unarchiver.readLong();
                        break;
                    case 10272:
                        this.status = unarchiver.readInt();
                        break;
                    case 10633:
                        this.qrCodeUrl = unarchiver.readString();
                        break;
                    case 10872:
                        this.updateTime = unarchiver.readLong();
                        break;
                    case 21194:
                        this.passTime = unarchiver.readLong();
                        break;
                    case 27775:
                        this.mealTime = unarchiver.readLong();
                        break;
                    case 28225:
                        this.orderRemark = unarchiver.readString();
                        break;
                    case 28878:
                        this.notEat = unarchiver.readInt();
                        break;
                    case 29613:
                        this.flag = unarchiver.readString();
                        break;
                    case 30380:
                        this.printTime = unarchiver.readLong();
                        break;
                    case 32590:
                        this.phoneNo = unarchiver.readString();
                        break;
                    case 32812:
                        this.addTime = unarchiver.readLong();
                        break;
                    case 36050:
                        this.highPriority = unarchiver.readInt();
                        break;
                    case 37476:
                        this.dpShopId = unarchiver.readInt();
                        break;
                    case 39819:
                        this.isMember = unarchiver.readInt();
                        break;
                    case 45472:
                        this.peopleCount = unarchiver.readInt();
                        break;
                    case 45794:
                        this.revokeTime = unarchiver.readLong();
                        break;
                    case 51150:
                        this.source = unarchiver.readInt();
                        break;
                    case 51427:
                        this.tableType = unarchiver.readInt();
                        break;
                    case 54552:
                        this.totalTime = unarchiver.readLong();
                        break;
                    case 54653:
                        this.qrCodeUuid = unarchiver.readString();
                        break;
                    case 56950:
                        this.orderViewId = unarchiver.readString();
                        break;
                    case 58606:
                        this.tableTypeName = unarchiver.readString();
                        break;
                    case 61275:
                        this.printStatus = unarchiver.readInt();
                        break;
                    case 64229:
                        this.queueReserve = unarchiver.readInt();
                        break;
                    default:
                        // Unrecognised keys are skipped as a whole object so that decoding
                        // continues at the next member.
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes 30 tag-value pairs and a closing -1, in an order that differs from the switch because
     * the readers dispatch by tag. For peopleCount 4 the pair is the ints 45472, 4, while the tag
     * 54552 is followed by the eight-byte long totalTime.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(36050);
        parcel.writeInt(this.highPriority);
        parcel.writeInt(39819);
        parcel.writeInt(this.isMember);
        parcel.writeInt(54552);
        parcel.writeLong(this.totalTime);
        parcel.writeInt(64229);
        parcel.writeInt(this.queueReserve);
        parcel.writeInt(28878);
        parcel.writeInt(this.notEat);
        parcel.writeInt(9910);
        parcel.writeInt(this.scanCodeStatus);
        parcel.writeInt(5701);
        parcel.writeInt(this.queueIndex);
        parcel.writeInt(45794);
        parcel.writeLong(this.revokeTime);
        parcel.writeInt(10057);
        parcel.writeLong(this.printNoteTime);
        parcel.writeInt(3043);
        parcel.writeLong(this.firstCallTime);
        parcel.writeInt(54653);
        parcel.writeString(this.qrCodeUuid);
        parcel.writeInt(10633);
        parcel.writeString(this.qrCodeUrl);
        parcel.writeInt(30380);
        parcel.writeLong(this.printTime);
        parcel.writeInt(1136);
        parcel.writeInt(this.callNoCount);
        parcel.writeInt(28225);
        parcel.writeString(this.orderRemark);
        parcel.writeInt(32590);
        parcel.writeString(this.phoneNo);
        parcel.writeInt(61275);
        parcel.writeInt(this.printStatus);
        parcel.writeInt(37476);
        parcel.writeInt(this.dpShopId);
        parcel.writeInt(51427);
        parcel.writeInt(this.tableType);
        parcel.writeInt(56950);
        parcel.writeString(this.orderViewId);
        parcel.writeInt(45472);
        parcel.writeInt(this.peopleCount);
        parcel.writeInt(29613);
        parcel.writeString(this.flag);
        parcel.writeInt(2529);
        parcel.writeInt(this.no);
        parcel.writeInt(58606);
        parcel.writeString(this.tableTypeName);
        parcel.writeInt(51150);
        parcel.writeInt(this.source);
        parcel.writeInt(10272);
        parcel.writeInt(this.status);
        parcel.writeInt(32812);
        parcel.writeLong(this.addTime);
        parcel.writeInt(27775);
        parcel.writeLong(this.mealTime);
        parcel.writeInt(21194);
        parcel.writeLong(this.passTime);
        parcel.writeInt(10872);
        parcel.writeLong(this.updateTime);
        // The -1 must be the last write, because the reading constructor returns only when it
        // reads -1.
        parcel.writeInt(-1);
    }

    public OQWQueueOrder() {
    }

    /**
     * Mirrors decode over a Parcel: it reads a tag, then reads the value with the type that
     * matches that tag, until the tag is -1.
     */
    private OQWQueueOrder(Parcel parcel) {
        while (true) {
            int readInt = parcel.readInt();
            if (readInt != -1) {
                // Each case reads exactly the type that writeToParcel wrote after the same tag,
                // readLong for long fields and readString for Strings; a mismatch would shift
                // every later read.
                switch (readInt) {
                    case 1136:
                        this.callNoCount = parcel.readInt();
                        break;
                    case 2529:
                        this.no = parcel.readInt();
                        break;
                    case 3043:
                        this.firstCallTime = parcel.readLong();
                        break;
                    case 5701:
                        this.queueIndex = parcel.readInt();
                        break;
                    case 9910:
                        this.scanCodeStatus = parcel.readInt();
                        break;
                    case 10057:
                        this.printNoteTime = parcel.readLong();
                        break;
                    case 10272:
                        this.status = parcel.readInt();
                        break;
                    case 10633:
                        this.qrCodeUrl = parcel.readString();
                        break;
                    case 10872:
                        this.updateTime = parcel.readLong();
                        break;
                    case 21194:
                        this.passTime = parcel.readLong();
                        break;
                    case 27775:
                        this.mealTime = parcel.readLong();
                        break;
                    case 28225:
                        this.orderRemark = parcel.readString();
                        break;
                    case 28878:
                        this.notEat = parcel.readInt();
                        break;
                    case 29613:
                        this.flag = parcel.readString();
                        break;
                    case 30380:
                        this.printTime = parcel.readLong();
                        break;
                    case 32590:
                        this.phoneNo = parcel.readString();
                        break;
                    case 32812:
                        this.addTime = parcel.readLong();
                        break;
                    case 36050:
                        this.highPriority = parcel.readInt();
                        break;
                    case 37476:
                        this.dpShopId = parcel.readInt();
                        break;
                    case 39819:
                        this.isMember = parcel.readInt();
                        break;
                    case 45472:
                        this.peopleCount = parcel.readInt();
                        break;
                    case 45794:
                        this.revokeTime = parcel.readLong();
                        break;
                    case 51150:
                        this.source = parcel.readInt();
                        break;
                    case 51427:
                        this.tableType = parcel.readInt();
                        break;
                    case 54552:
                        this.totalTime = parcel.readLong();
                        break;
                    case 54653:
                        this.qrCodeUuid = parcel.readString();
                        break;
                    case 56950:
                        this.orderViewId = parcel.readString();
                        break;
                    case 58606:
                        this.tableTypeName = parcel.readString();
                        break;
                    case 61275:
                        this.printStatus = parcel.readInt();
                        break;
                    case 64229:
                        this.queueReserve = parcel.readInt();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Returns 0 since every field is an int, long or String and none holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Gives null for a null or empty array and null at each index whose order is null;
     * OQWQueueOrderResponse.toDPObject builds its "Content" array through this.
     */
    public static DPObject[] toDPObjectArray(OQWQueueOrder[] orders) {
        if (orders == null || orders.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[orders.length];
        int length = orders.length;
        int i = 0;
        while (i < length) {
            if (orders[i] != null) {
                objects[i] = orders[i].toDPObject();
            } else {
                objects[i] = null;
            }
            i++;
        }
        return objects;
    }

    public DPObject toDPObject() {
        // Keys are spelled exactly as written: most are capitalised, but highPriority, isMember,
        // printNoteTime and phoneNo start lowercase, so readers of the DPObject must use these
        // exact keys. Longs go through putLong and ints through putInt, which keeps each field's
        // width.
        return new DPObject("OQWQueueOrder").edit().putInt("highPriority", this.highPriority).putInt("isMember", this.isMember).putLong("TotalTime", this.totalTime).putInt("QueueReserve", this.queueReserve).putInt("NotEat", this.notEat).putInt("ScanCodeStatus", this.scanCodeStatus).putInt("QueueIndex", this.queueIndex).putLong("RevokeTime", this.revokeTime).putLong("printNoteTime", this.printNoteTime).putLong("FirstCallTime", this.firstCallTime).putString("QrCodeUuid", this.qrCodeUuid).putString("QrCodeUrl", this.qrCodeUrl).putLong("PrintTime", this.printTime).putInt("CallNoCount", this.callNoCount).putString("OrderRemark", this.orderRemark).putString("phoneNo", this.phoneNo).putInt("PrintStatus", this.printStatus).putInt("DpShopId", this.dpShopId).putInt("TableType", this.tableType).putString("OrderViewId", this.orderViewId).putInt("PeopleCount", this.peopleCount).putString("Flag", this.flag).putInt("No", this.no).putString("TableTypeName", this.tableTypeName).putInt("Source", this.source).putInt("Status", this.status).putLong("AddTime", this.addTime).putLong("MealTime", this.mealTime).putLong("PassTime", this.passTime).putLong("UpdateTime", this.updateTime).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
