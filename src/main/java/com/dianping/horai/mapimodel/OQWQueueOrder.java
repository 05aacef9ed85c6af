/*
 * Holds one queue order and moves it between four forms: a keyed archive stream read by decode, an
 * Android Parcel written by writeToParcel and read by the private Parcel constructor, a DPObject
 * built by toDPObject, and a JSON string from Gson. The archive and the Parcel use the same
 * integer member keys, so a given key names the same field and value type in both. DECODER hands
 * decode a blank instance to fill, CREATOR builds one from a Parcel, and OQWQueueOrderResponse
 * reuses both to carry arrays of orders. Fields are public and are copied through each format
 * unchanged.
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
 * 排号订单
 */
public class OQWQueueOrder implements Parcelable, Decoding {

    /**
     * <pre>
     * 是否会员
     * </pre>
     */
    @SerializedName("isMember")
    public int isMember;

    /**
     * <pre>
     * 总时间
     * </pre>
     */
    @SerializedName("totalTime")
    public long totalTime;

    /**
     * <pre>
     * 排队预设情况
     * </pre>
     */
    @SerializedName("queueReserve")
    public int queueReserve;

    /**
     * An int copied unchanged through every format, under member key 28878 in the archive and the
     * Parcel and as NotEat in the DPObject.
     */
    @SerializedName("notEat")
    public int notEat;

    /**
     * <pre>
     * 扫码排队状态
     * </pre>
     */
    @SerializedName("scanCodeStatus")
    public int scanCodeStatus;

    /**
     * Copied as an int under member key 5701 in both the archive and the Parcel, and as QueueIndex
     * in the DPObject.
     */
    @SerializedName("queueIndex")
    public int queueIndex;

    /**
     * <pre>
     * 撤回时间
     * </pre>
     */
    @SerializedName("revokeTime")
    public long revokeTime;

    /**
     * <pre>
     * 打印便条时间
     * </pre>
     */
    @SerializedName("printNoteTime")
    public long printNoteTime;

    /**
     * <pre>
     * 首次叫号时间
     * </pre>
     */
    @SerializedName("firstCallTime")
    public long firstCallTime;

    /**
     * <pre>
     * 二维码uuid
     * </pre>
     */
    @SerializedName("qrCodeUuid")
    public String qrCodeUuid;

    /**
     * <pre>
     * 二维码链接
     * </pre>
     */
    @SerializedName("qrCodeUrl")
    public String qrCodeUrl;

    /**
     * <pre>
     * 打印时间
     * </pre>
     */
    @SerializedName("printTime")
    public long printTime;

    /**
     * <pre>
     * 叫号次数
     * </pre>
     */
    @SerializedName("callNoCount")
    public int callNoCount;

    /**
     * <pre>
     * 排号备注
     * </pre>
     */
    @SerializedName("orderRemark")
    public String orderRemark;

    /**
     * <pre>
     * 手机号码
     * </pre>
     */
    @SerializedName("phoneNo")
    public String phoneNo;

    /**
     * <pre>
     * 打印状态
     * </pre>
     */
    @SerializedName("printStatus")
    public int printStatus;

    /**
     * <pre>
     * 门店id
     * </pre>
     */
    @SerializedName("dpShopId")
    public int dpShopId;

    /**
     * <pre>
     * 桌型
     * </pre>
     */
    @SerializedName("tableType")
    public int tableType;

    /**
     * <pre>
     * 排号id
     * </pre>
     */
    @SerializedName("orderViewId")
    public String orderViewId;

    /**
     * <pre>
     * 用餐人数
     * </pre>
     */
    @SerializedName("peopleCount")
    public int peopleCount;

    /**
     * A String, so unlike the int fields it can be null; toDPObject stores it as Flag, and Gson
     * leaves it out of the JSON when it is null.
     */
    @SerializedName("flag")
    public String flag;

    /**
     * <pre>
     * 排队数字
     * </pre>
     */
    @SerializedName("no")
    public int no;

    /**
     * <pre>
     * 桌型名称
     * </pre>
     */
    @SerializedName("tableTypeName")
    public String tableTypeName;

    /**
     * <pre>
     * 排号渠道
     * </pre>
     */
    @SerializedName("source")
    public int source;

    /**
     * <pre>
     * 排队状态
     * </pre>
     */
    @SerializedName("status")
    public int status;

    /**
     * <pre>
     * 排号时间
     * </pre>
     */
    @SerializedName("addTime")
    public long addTime;

    /**
     * <pre>
     * 就餐时间
     * </pre>
     */
    @SerializedName("mealTime")
    public long mealTime;

    /**
     * <pre>
     * 过号时间
     * </pre>
     */
    @SerializedName("passTime")
    public long passTime;

    /**
     * <pre>
     * 更新时间
     * </pre>
     */
    @SerializedName("updateTime")
    public long updateTime;

    /**
     * Factory the archive reader uses to allocate orders; OQWQueueOrderResponse.decode passes it
     * to readArray to build each element of its content array.
     */
    public static final DecodingFactory<OQWQueueOrder> DECODER = new DecodingFactory<OQWQueueOrder>() {
        public OQWQueueOrder[] createArray(int size) {
            return new OQWQueueOrder[size];
        }

        // Returns a blank order only when the type id is 64138, and null for any other id; decode
        // then sets the blank order's fields.
        public OQWQueueOrder createInstance(int type) {
            if (type == 64138) {
                return new OQWQueueOrder();
            }
            return null;
        }
    };

    /**
     * Reads a member key, then the value for that key, and repeats until a key of zero or below
     * ends the object. Keys may arrive in any order; a key that never arrives leaves its field
     * unchanged, and a repeated key overwrites the earlier value. For example, the pairs 2529 then
     * 45472 set no and then peopleCount, each read as an int.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        // The next key is read only after the current value has been consumed, so each case must
        // read exactly the type the stream holds, or later keys are read from the wrong position.
        for (int key = decoder.readMemberHash16(); key > 0; key = decoder.readMemberHash16()) {
            switch (key) {
                case 27775:
                    // Time fields such as mealTime, revokeTime and updateTime are read as longs,
                    // and counters and codes as ints; the stream must hold that width for each
                    // key.
                    this.mealTime = decoder.readLong();
                    break;
                case 10872:
                    this.updateTime = decoder.readLong();
                    break;
                case 28878:
                    this.notEat = decoder.readInt();
                    break;
                case 5701:
                    this.queueIndex = decoder.readInt();
                    break;
                case 21194:
                    this.passTime = decoder.readLong();
                    break;
                case 2529:
                    this.no = decoder.readInt();
                    break;
                case 45794:
                    this.revokeTime = decoder.readLong();
                    break;
                case 45472:
                    this.peopleCount = decoder.readInt();
                    break;
                case 56950:
                    this.orderViewId = decoder.readString();
                    break;
                case 30380:
                    this.printTime = decoder.readLong();
                    break;
                case 64229:
                    this.queueReserve = decoder.readInt();
                    break;
                case 3043:
                    this.firstCallTime = decoder.readLong();
                    break;
                case 10633:
                    this.qrCodeUrl = decoder.readString();
                    break;
                case 32812:
                    this.addTime = decoder.readLong();
                    break;
                case 61275:
                    this.printStatus = decoder.readInt();
                    break;
                case 1136:
                    this.callNoCount = decoder.readInt();
                    break;
                case 32590:
                    this.phoneNo = decoder.readString();
                    break;
                case 39819:
                    this.isMember = decoder.readInt();
                    break;
                case 9910:
                    this.scanCodeStatus = decoder.readInt();
                    break;
                case 54552:
                    this.totalTime = decoder.readLong();
                    break;
                case 28225:
                    this.orderRemark = decoder.readString();
                    break;
                case 29613:
                    this.flag = decoder.readString();
                    break;
                case 58606:
                    this.tableTypeName = decoder.readString();
                    break;
                case 54653:
                    this.qrCodeUuid = decoder.readString();
                    break;
                case 10057:
                    this.printNoteTime = decoder.readLong();
                    break;
                case 37476:
                    this.dpShopId = decoder.readInt();
                    break;
                case 51150:
                    this.source = decoder.readInt();
                    break;
                case 51427:
                    this.tableType = decoder.readInt();
                    break;
                case 10272:
                    this.status = decoder.readInt();
                    break;
                default:
                    // An unknown key has its whole value skipped, which keeps the stream aligned
                    // on the next key instead of misreading the value as a key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Android calls this to rebuild orders from a Parcel; createFromParcel delegates to the
     * private constructor, which expects the layout writeToParcel produces.
     */
    public static final Parcelable.Creator<OQWQueueOrder> CREATOR = new Parcelable.Creator<OQWQueueOrder>() {
        public OQWQueueOrder[] newArray(int size) {
            return new OQWQueueOrder[size];
        }

        public OQWQueueOrder createFromParcel(Parcel source) {
            return new OQWQueueOrder(source);
        }
    };

    /**
     * Writes each of the 29 fields as an int key followed by its value, then -1 as an end marker.
     * The keys match those in decode. The order of the pairs does not matter to the reader, which
     * dispatches on the key, but each value must use matching write and read methods on both
     * sides. flags is not used, since no field is itself Parcelable.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(39819);
        out.writeInt(this.isMember);
        out.writeInt(54552);
        out.writeLong(this.totalTime);
        out.writeInt(64229);
        out.writeInt(this.queueReserve);
        out.writeInt(28878);
        out.writeInt(this.notEat);
        out.writeInt(9910);
        out.writeInt(this.scanCodeStatus);
        out.writeInt(5701);
        out.writeInt(this.queueIndex);
        out.writeInt(45794);
        out.writeLong(this.revokeTime);
        out.writeInt(10057);
        out.writeLong(this.printNoteTime);
        out.writeInt(3043);
        out.writeLong(this.firstCallTime);
        out.writeInt(54653);
        // writeString accepts null and readString returns null for it, so unset string fields such
        // as qrCodeUuid come back as null after the round trip.
        out.writeString(this.qrCodeUuid);
        out.writeInt(10633);
        out.writeString(this.qrCodeUrl);
        out.writeInt(30380);
        out.writeLong(this.printTime);
        out.writeInt(1136);
        out.writeInt(this.callNoCount);
        out.writeInt(28225);
        out.writeString(this.orderRemark);
        out.writeInt(32590);
        out.writeString(this.phoneNo);
        out.writeInt(61275);
        out.writeInt(this.printStatus);
        out.writeInt(37476);
        out.writeInt(this.dpShopId);
        out.writeInt(51427);
        out.writeInt(this.tableType);
        out.writeInt(56950);
        out.writeString(this.orderViewId);
        out.writeInt(45472);
        out.writeInt(this.peopleCount);
        out.writeInt(29613);
        out.writeString(this.flag);
        out.writeInt(2529);
        out.writeInt(this.no);
        out.writeInt(58606);
        out.writeString(this.tableTypeName);
        out.writeInt(51150);
        out.writeInt(this.source);
        out.writeInt(10272);
        out.writeInt(this.status);
        out.writeInt(32812);
        out.writeLong(this.addTime);
        out.writeInt(27775);
        out.writeLong(this.mealTime);
        out.writeInt(21194);
        out.writeLong(this.passTime);
        out.writeInt(10872);
        out.writeLong(this.updateTime);
        // The reader stops at -1, so no member key may be -1; every key written above is positive.
        out.writeInt(-1);
    }

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every number at 0 and every string null; DECODER returns this instance for decode to
     * fill.
     */
    public OQWQueueOrder() {
    }

    /**
     * Reads key/value pairs until the -1 marker, so the order of fields in the Parcel is free and
     * any field that is absent keeps its default. The switch has no default branch, so every key
     * that writeToParcel emits needs a case here that reads the same type; otherwise its value
     * would be taken as the next key.
     */
    private OQWQueueOrder(Parcel source) {
        int flag;
        for (flag = source.readInt(); flag != -1; flag = source.readInt()) {
            switch (flag) {
                case 10872:
                    this.updateTime = source.readLong();
                    break;
                case 28878:
                    this.notEat = source.readInt();
                    break;
                case 5701:
                    this.queueIndex = source.readInt();
                    break;
                case 21194:
                    this.passTime = source.readLong();
                    break;
                case 2529:
                    this.no = source.readInt();
                    break;
                case 45794:
                    this.revokeTime = source.readLong();
                    break;
                case 45472:
                    this.peopleCount = source.readInt();
                    break;
                case 56950:
                    this.orderViewId = source.readString();
                    break;
                case 30380:
                    this.printTime = source.readLong();
                    break;
                case 64229:
                    this.queueReserve = source.readInt();
                    break;
                case 3043:
                    this.firstCallTime = source.readLong();
                    break;
                case 10633:
                    this.qrCodeUrl = source.readString();
                    break;
                case 32812:
                    this.addTime = source.readLong();
                    break;
                case 61275:
                    this.printStatus = source.readInt();
                    break;
                case 1136:
                    this.callNoCount = source.readInt();
                    break;
                case 32590:
                    this.phoneNo = source.readString();
                    break;
                case 39819:
                    this.isMember = source.readInt();
                    break;
                case 9910:
                    this.scanCodeStatus = source.readInt();
                    break;
                case 54552:
                    this.totalTime = source.readLong();
                    break;
                case 28225:
                    this.orderRemark = source.readString();
                    break;
                case 29613:
                    this.flag = source.readString();
                    break;
                case 58606:
                    this.tableTypeName = source.readString();
                    break;
                case 54653:
                    this.qrCodeUuid = source.readString();
                    break;
                case 10057:
                    this.printNoteTime = source.readLong();
                    break;
                case 37476:
                    this.dpShopId = source.readInt();
                    break;
                case 51150:
                    // Here source names the Parcel parameter, which hides the int field of the
                    // same name, so the field is set through this.
                    this.source = source.readInt();
                    break;
                case 51427:
                    this.tableType = source.readInt();
                    break;
                case 10272:
                    this.status = source.readInt();
                    break;
                case 27775:
                    this.mealTime = source.readLong();
            }
        }
    }

    /**
     * convert OQWQueueOrder[] to DPObject[]
     * param sourceArray[]
     * return DPObject[], null if sourceArray is null or empty
     */
    public static DPObject[] toDPObjectArray(OQWQueueOrder[] sourceArray) {

        DPObject[] destArray = null;
        if (sourceArray != null && sourceArray.length > 0) {
            destArray = new DPObject[sourceArray.length];
            int N = sourceArray.length;
            // Keeps positions and length: an input of {a, null, b} gives {a's DPObject, null, b's
            // DPObject}, and toDPObject converts each non-null element.
            for (int i = 0; i < N; ++i) {
                if (sourceArray[i] != null) {
                    destArray[i] = sourceArray[i].toDPObject();
                } else {
                    destArray[i] = null;
                }
            }
        }
        return destArray;
    }

    /**
     * create an DPObject instance
     */
    public DPObject toDPObject() {

        // Builds a DPObject from the string "OQWQueueOrder" through its editor and finishes it
        // with generate(). Its keys are not the Gson names: most start with a capital letter, as
        // TotalTime and QueueIndex do, but isMember, printNoteTime and phoneNo keep a lower-case
        // first letter, so code reading this DPObject must use these exact spellings.
        return new DPObject("OQWQueueOrder").edit()
                .putInt("isMember", isMember)
                .putLong("TotalTime", totalTime)
                .putInt("QueueReserve", queueReserve)
                .putInt("NotEat", notEat)
                .putInt("ScanCodeStatus", scanCodeStatus)
                .putInt("QueueIndex", queueIndex)
                .putLong("RevokeTime", revokeTime)
                .putLong("printNoteTime", printNoteTime)
                .putLong("FirstCallTime", firstCallTime)
                .putString("QrCodeUuid", qrCodeUuid)
                .putString("QrCodeUrl", qrCodeUrl)
                .putLong("PrintTime", printTime)
                .putInt("CallNoCount", callNoCount)
                .putString("OrderRemark", orderRemark)
                .putString("phoneNo", phoneNo)
                .putInt("PrintStatus", printStatus)
                .putInt("DpShopId", dpShopId)
                .putInt("TableType", tableType)
                .putString("OrderViewId", orderViewId)
                .putInt("PeopleCount", peopleCount)
                .putString("Flag", flag)
                .putInt("No", no)
                .putString("TableTypeName", tableTypeName)
                .putInt("Source", source)
                .putInt("Status", status)
                .putLong("AddTime", addTime)
                .putLong("MealTime", mealTime)
                .putLong("PassTime", passTime)
                .putLong("UpdateTime", updateTime)
                .generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        String jsonClass = gson.toJson(this);
        return jsonClass;
    }
}
