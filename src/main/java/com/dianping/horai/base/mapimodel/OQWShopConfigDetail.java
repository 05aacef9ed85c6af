/*
 * Stores a shop's settings as int and boolean switches, strings, string and object arrays, and
 * nested model objects, and copies them between four forms. The field sets differ by form. decode
 * reads 30 fields, ending with addMisEnable. writeToParcel and the Parcel constructor carry those
 * 30 plus the six that follow. toDPObject writes the same 30 as decode, under its own key
 * spellings. Both readers dispatch on tags rather than position, so writeToParcel is free to emit
 * fields in a different order than decode lists them.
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
 * Shop configuration payload that can be decoded from the archive format, parceled, and converted
 * to DPObject or JSON. Each field's numeric tag is shared by writeToParcel and the Parcel constructor,
 * and by decode for the fields that the archive carries.
 */
public class OQWShopConfigDetail implements Parcelable, Decoding {

	/**
	 * The int fields here are copied as plain ints with no range checks, so zero is both the Java
	 * default and what a missing archive or Parcel tag leaves behind.
	 */
	@SerializedName("supportonline")
    public int            supportonline;

	@SerializedName("userLimitStatus")
    public int            userLimitStatus;

	@SerializedName("canDelayLimit")
    public int            canDelayLimit;

	/**
	 * The only long field. decode, writeToParcel and the constructor all use long read/write calls
	 * for it, and swapping one of them for an int call would shift every later read in the Parcel
	 * stream.
	 */
	@SerializedName("tvTmplConfigId")
	public long           tvTmplConfigId;

	/**
	 * Placed near the end of writeToParcel but early in decode; the constructor finds it by tag,
	 * so its position in either list doesn't matter.
	 */
	@SerializedName("broadcastSetting")
	public OQWBroadcastSetting   broadcastSetting;

	@SerializedName("orderDetailUrl")
	public String         orderDetailUrl;

	/**
	 * Booleans go through readBoolean in the archive but are parceled as int 1 or 0. The
	 * constructor treats only 1 as true, so any other int reads back as false.
	 */
	@SerializedName("showTableOnline")
	public boolean        showTableOnline;

	@SerializedName("tableZeroSet")
	public int            tableZeroSet;

	/**
	 * Nested objects like this stay null when their tag is absent. toDPObject checks each one for
	 * null before calling its toDPObject.
	 */
	@SerializedName("dpOpenApply")
    public OQWDpOpenApply dpOpenApply;

	@SerializedName("shopFixQrcode")
    public String         shopFixQrcode;

	@SerializedName("shopUrl")
    public String         shopUrl;

	@SerializedName("queueSkipNum")
    public int            queueSkipNum;

    @SerializedName("queueStartNum")
    public int            queueStartNum;

    @SerializedName("isShowPromotion")
    public int            isShowPromotion;

    @SerializedName("queueAppStartAdLink")
    public String         queueAppStartAdLink;

    @SerializedName("queueAppStartAd")
    public String         queueAppStartAd;

    @SerializedName("isMultiLoginOpen")
    public int            isMultiLoginOpen;

    @SerializedName("onlineOrderConfig")
    public OnlineGetQueueOrderConfig onlineOrderConfig;

    @SerializedName("queueShopRecommandInfo")
    public QueueShopRecommandInfo  queueShopRecommandInfo;

    @SerializedName("skipCallNum")
    public int            skipCallNum;

    @SerializedName("queueAutoResetConfig")
    public QueueOrderAutoResetConfig queueAutoResetConfig;

    /**
     * Travels as a string array in every form: readStringArray, writeStringArray and
     * createStringArray, and putStringArray in the DPObject.
     */
    @SerializedName("orderRemarks")
    public String[]       orderRemarks;

    /**
     * Parceled with writeTypedArray and read back with createTypedArray and
     * OQWBroadcastItem.CREATOR. The archive path uses OQWBroadcastItem.DECODER, and the DPObject
     * path uses OQWBroadcastItem.toDPObjectArray.
     */
    @SerializedName("broadcastList")
    public OQWBroadcastItem[] broadcastList;

    @SerializedName("qrCodeSwitchDetail")
    public QrCodeSwitchDetail     qrCodeSwitchDetail;

    @SerializedName("oQWVipShopDetail")
    public OQWVipShopDetail oQWVipShopDetail;

    @SerializedName("useWxPublic")
    public int            useWxPublic;
    @SerializedName("displayWaitingTimeDetail")
    public OQWDisplayWaitingTimeDetail displayWaitingTimeDetail;
    @SerializedName("callNumberTimes")
    public int            callNumberTimes;
    @SerializedName("misId")
    public String misId;
    @SerializedName("addMisEnable")
    public boolean addMisEnable;
    /**
     * This field and the five after it appear only in the Parcel and Gson forms. decode never
     * assigns them and toDPObject omits them, so after an archive decode they hold their defaults.
     */
    @SerializedName("tableSelectGray")
    public boolean tableSelectGray;
    @SerializedName("tableSelect")
    public TableSelect tableSelect;
    @SerializedName("reserveLimit")
    public int reserveLimit;
    @SerializedName("daoZong")
    public boolean daoZong;
    @SerializedName("queueDistance")
    public QueueTakeDistanceConfig queueDistance;
    @SerializedName("tableSelectionPrintTemplate")
    public OQWKuaidianTableInfoTicket tableSelectionPrintTemplate;

    /**
     * createInstance builds an empty instance only for type code 37815 and returns null for other
     * codes; decode then populates it.
     */
    public static final DecodingFactory<OQWShopConfigDetail> DECODER = new DecodingFactory<OQWShopConfigDetail>() {
    	public OQWShopConfigDetail[] createArray(int size) {
    	    return new OQWShopConfigDetail[size];
	    }
    	public OQWShopConfigDetail createInstance(int type) {
    	    if (type == 37815) {
            	return new OQWShopConfigDetail();
            }
            return null;
	    }
	};

	@Override
	public void decode(Unarchiver decoder)
	        throws ArchiveException {
	    // Loops over tag/value pairs until readMemberHash16 returns zero or less. Each case must
	    // read exactly one value of the field's type, or the following tag would be read from the
	    // wrong position.
	    while(true) {
	      int key=decoder.readMemberHash16();
	      if(key<=0) break;
	      switch(key) {
	        case 11209: // supportonline
	          this.supportonline = decoder.readInt();
	          break;

	        case 45949: // userLimitStatus
	          this.userLimitStatus = decoder.readInt();
	          break;

	        case 51007: // canDelayLimit
	          this.canDelayLimit = decoder.readInt();
	          break;

	        case 46625: // tvTmplConfigId
	          this.tvTmplConfigId = decoder.readLong();
	          break;

	        case 61512: // broadcastSetting
	          // Nested objects are read with the nested type's own DECODER.
	          this.broadcastSetting = decoder.readObject(OQWBroadcastSetting.DECODER);
	          break;

	        case 22557: // orderDetailUrl
	          this.orderDetailUrl = decoder.readString();
	          break;

	        case 49799: // showTableOnline
	          this.showTableOnline = decoder.readBoolean();
	          break;

	        case 50001: // tableZeroSet
	          this.tableZeroSet = decoder.readInt();
	          break;

	        case 59252: // dpOpenApply
	          this.dpOpenApply = decoder.readObject(OQWDpOpenApply.DECODER);
	          break;

	        case 26448: // shopFixQrcode
	          this.shopFixQrcode = decoder.readString();
	          break;

	        case 32172: // shopUrl
	          this.shopUrl = decoder.readString();
	          break;

	        case 13832: // queueSkipNum
	          this.queueSkipNum = decoder.readInt();
	          break;

	        case 22237: // queueStartNum
	          this.queueStartNum = decoder.readInt();
	          break;

	        case 36478: // isShowPromotion
	          this.isShowPromotion = decoder.readInt();
	          break;

	        case 11418: // QueueAppStartAdLink
	          this.queueAppStartAdLink = decoder.readString();
	          break;

	        case 24753: // QueueAppStartAd
	          this.queueAppStartAd = decoder.readString();
	          break;

	        case 3948: // IsMultiLoginOpen
	          this.isMultiLoginOpen = decoder.readInt();
	          break;

	        case 24501: // OnlineOrderConfig
	          this.onlineOrderConfig = decoder.readObject(OnlineGetQueueOrderConfig.DECODER);
	          break;

	        case 24784: // QueueShopRecommandInfo
	          this.queueShopRecommandInfo = decoder.readObject(QueueShopRecommandInfo.DECODER);
	          break;

	        case 5872: // SkipCallNum
	          this.skipCallNum = decoder.readInt();
	          break;

	        case 31233: // QueueAutoResetConfig
	          this.queueAutoResetConfig = decoder.readObject(QueueOrderAutoResetConfig.DECODER);
	          break;

	        case 41472: // OrderRemarks
	          this.orderRemarks = decoder.readStringArray();
	          break;

	        case 623: // BroadcastList
	          this.broadcastList = decoder.readArray(OQWBroadcastItem.DECODER);
	          break;

	        case 7541: // QrCodeSwitchDetail
	          this.qrCodeSwitchDetail = decoder.readObject(QrCodeSwitchDetail.DECODER);
	          break;

	        case 44969: // oQWVipShopDetail
	          this.oQWVipShopDetail = decoder.readObject(OQWVipShopDetail.DECODER);
	          break;

	        case 53168: // UseWxPublic
	          this.useWxPublic = decoder.readInt();
	          break;

	        case 12005: // DisplayWaitingTimeDetail
	          this.displayWaitingTimeDetail = decoder.readObject(OQWDisplayWaitingTimeDetail.DECODER);
	          break;

	        case 50796: // CallNumberTimes
	          this.callNumberTimes = decoder.readInt();
	          break;

	        case 33244: // misId
	          this.misId = decoder.readString();
	          break;

	        case 34369: // addMisEnable
	          this.addMisEnable = decoder.readBoolean();
	          break;

	        // Tags with no case here, including any for the six Parcel-only fields, have their
	        // value consumed by skipAnyObject so the loop stays aligned.
	        default: decoder.skipAnyObject(); break;
	      }
	    }
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
    	// Emits every field as a tag followed by its value and closes with -1. The order differs
    	// from decode (broadcastSetting comes after orderRemarks), which is harmless because the
    	// constructor switches on each tag.
    	out.writeInt(11209);
        out.writeInt(this.supportonline);
    	out.writeInt(45949);
        out.writeInt(this.userLimitStatus);
    	out.writeInt(51007);
        out.writeInt(this.canDelayLimit);
    	out.writeInt(46625);
        out.writeLong(this.tvTmplConfigId);
    	out.writeInt(22557);
        out.writeString(this.orderDetailUrl);
    	out.writeInt(49799);
        // Encoded as 1 or 0 to match the constructor's ==1 check.
        out.writeInt(this.showTableOnline?1:0);
    	out.writeInt(50001);
        out.writeInt(this.tableZeroSet);
    	out.writeInt(59252);
        // writeParcelable stores the nested object along with its class name, and a null field is
        // written as a null marker that readParcelable turns back into null.
        out.writeParcelable(this.dpOpenApply, flags);
    	out.writeInt(26448);
        out.writeString(this.shopFixQrcode);
    	out.writeInt(32172);
        out.writeString(this.shopUrl);
    	out.writeInt(13832);
        out.writeInt(this.queueSkipNum);
    	out.writeInt(22237);
        out.writeInt(this.queueStartNum);
    	out.writeInt(36478);
        out.writeInt(this.isShowPromotion);
    	out.writeInt(11418);
        out.writeString(this.queueAppStartAdLink);
    	out.writeInt(24753);
        out.writeString(this.queueAppStartAd);
    	out.writeInt(3948);
        out.writeInt(this.isMultiLoginOpen);
    	out.writeInt(24501);
        out.writeParcelable(this.onlineOrderConfig, flags);
    	out.writeInt(24784);
        out.writeParcelable(this.queueShopRecommandInfo, flags);
    	out.writeInt(5872);
        out.writeInt(this.skipCallNum);
    	out.writeInt(31233);
        out.writeParcelable(this.queueAutoResetConfig, flags);
    	out.writeInt(41472);
        out.writeStringArray(this.orderRemarks);
    	out.writeInt(61512);
        out.writeParcelable(this.broadcastSetting, flags);
    	out.writeInt(7541);
        out.writeParcelable(this.qrCodeSwitchDetail, flags);
    	out.writeInt(44969);
        out.writeParcelable(this.oQWVipShopDetail, flags);
    	out.writeInt(53168);
        out.writeInt(this.useWxPublic);
    	out.writeInt(12005);
        out.writeParcelable(this.displayWaitingTimeDetail, flags);
    	out.writeInt(50796);
        out.writeInt(this.callNumberTimes);
    	out.writeInt(623);
        // Pairs with createTypedArray(OQWBroadcastItem.CREATOR) in the constructor.
        out.writeTypedArray(this.broadcastList, flags);
    	out.writeInt(33244);
        out.writeString(this.misId);
    	out.writeInt(34369);
        out.writeInt(this.addMisEnable?1:0);
    	// The tags from here to the end cover the six fields that only the Parcel form carries;
    	// each needs a matching case in the constructor.
    	out.writeInt(19384);
        out.writeInt(this.tableSelectGray?1:0);
    	out.writeInt(3);
        out.writeParcelable(this.tableSelect, flags);
    	out.writeInt(65089);
        out.writeInt(this.reserveLimit);
    	out.writeInt(8884);
        out.writeInt(this.daoZong?1:0);
    	out.writeInt(27514);
        out.writeParcelable(this.queueDistance, flags);
    	out.writeInt(19309);
        out.writeParcelable(this.tableSelectionPrintTemplate, flags);
        // The -1 terminator is the constructor's only exit, so it must stay the last write.
        out.writeInt(-1);
	}

	public int describeContents() {
	    return 0;
	}

	/**
	 * Only reachable through CREATOR. It reads a tag, assigns the matching field, and repeats
	 * until -1. An unrecognized tag is passed over and the next int is treated as a tag.
	 */
	private OQWShopConfigDetail(Parcel in) {
	    while(true) {
	      switch(in.readInt()) {
	        case 11209: // supportonline
	          this.supportonline = in.readInt();
	          continue;

	        case 45949: // userLimitStatus
	          this.userLimitStatus = in.readInt();
	          continue;

	        case 51007: // canDelayLimit
	          this.canDelayLimit = in.readInt();
	          continue;

	        case 46625: // tvTmplConfigId
	          this.tvTmplConfigId = in.readLong();
	          continue;

	        case 61512: // broadcastSetting
	          // Each nested read passes a SingleClassLoader built for the exact class expected
	          // under that tag.
	          this.broadcastSetting = in.<OQWBroadcastSetting>readParcelable(new SingleClassLoader(OQWBroadcastSetting.class));
	          continue;

	        case 22557: // orderDetailUrl
	          this.orderDetailUrl = in.readString();
	          continue;

	        case 49799: // showTableOnline
	          // Only 1 means true, mirroring the ternary in writeToParcel.
	          this.showTableOnline = in.readInt()==1;
	          continue;

	        case 50001: // tableZeroSet
	          this.tableZeroSet = in.readInt();
	          continue;

	        case 59252: // dpOpenApply
	          this.dpOpenApply = in.<OQWDpOpenApply>readParcelable(new SingleClassLoader(OQWDpOpenApply.class));
	          continue;

	        case 26448: // shopFixQrcode
	          this.shopFixQrcode = in.readString();
	          continue;

	        case 32172: // shopUrl
	          this.shopUrl = in.readString();
	          continue;

	        case 13832: // queueSkipNum
	          this.queueSkipNum = in.readInt();
	          continue;

	        case 22237: // queueStartNum
	          this.queueStartNum = in.readInt();
	          continue;

	        case 36478: // isShowPromotion
	          this.isShowPromotion = in.readInt();
	          continue;

	        case 11418: // QueueAppStartAdLink
	          this.queueAppStartAdLink = in.readString();
	          continue;

	        case 24753: // QueueAppStartAd
	          this.queueAppStartAd = in.readString();
	          continue;

	        case 3948: // IsMultiLoginOpen
	          this.isMultiLoginOpen = in.readInt();
	          continue;

	        case 24501: // OnlineOrderConfig
	          this.onlineOrderConfig = in.<OnlineGetQueueOrderConfig>readParcelable(new SingleClassLoader(OnlineGetQueueOrderConfig.class));
	          continue;

	        case 24784: // QueueShopRecommandInfo
	          this.queueShopRecommandInfo = in.<QueueShopRecommandInfo>readParcelable(new SingleClassLoader(QueueShopRecommandInfo.class));
	          continue;

	        case 5872: // SkipCallNum
	          this.skipCallNum = in.readInt();
	          continue;

	        case 31233: // QueueAutoResetConfig
	          this.queueAutoResetConfig = in.<QueueOrderAutoResetConfig>readParcelable(new SingleClassLoader(QueueOrderAutoResetConfig.class));
	          continue;

	        case 41472: // OrderRemarks
	          this.orderRemarks = in.createStringArray();
	          continue;

	        case 623: // BroadcastList
	          // Uses the element type's CREATOR, matching writeTypedArray on the write side.
	          this.broadcastList = in.createTypedArray(OQWBroadcastItem.CREATOR);
	          continue;

	        case 7541: // QrCodeSwitchDetail
	          this.qrCodeSwitchDetail = in.<QrCodeSwitchDetail>readParcelable(new SingleClassLoader(QrCodeSwitchDetail.class));
	          continue;

	        case 44969: // oQWVipShopDetail
	          this.oQWVipShopDetail = in.<OQWVipShopDetail>readParcelable(new SingleClassLoader(OQWVipShopDetail.class));
	          continue;

	        case 53168: // UseWxPublic
	          this.useWxPublic = in.readInt();
	          continue;

	        case 12005: // DisplayWaitingTimeDetail
	          this.displayWaitingTimeDetail = in.<OQWDisplayWaitingTimeDetail>readParcelable(new SingleClassLoader(OQWDisplayWaitingTimeDetail.class));
	          continue;

	        case 50796: // CallNumberTimes
	          this.callNumberTimes = in.readInt();
	          continue;

	        case 33244: // misId
	          this.misId = in.readString();
	          continue;

	        case 34369: // addMisEnable
	          this.addMisEnable = in.readInt()==1;
	          continue;

	        case 19384: // TableSelectGray
	          this.tableSelectGray = in.readInt()==1;
	          continue;

	        case 3: // TableSelect
	          this.tableSelect = in.<TableSelect>readParcelable(new SingleClassLoader(TableSelect.class));
	          continue;

	        case 65089: // ReserveLimit
	          this.reserveLimit = in.readInt();
	          continue;

	        case 8884: // DaoZong
	          this.daoZong = in.readInt()==1;
	          continue;

	        case 27514: // QueueDistance
	          this.queueDistance = in.<QueueTakeDistanceConfig>readParcelable(new SingleClassLoader(QueueTakeDistanceConfig.class));
	          continue;

	        case 19309: // TableSelectionPrintTemplate
	          this.tableSelectionPrintTemplate = in.<OQWKuaidianTableInfoTicket>readParcelable(new SingleClassLoader(OQWKuaidianTableInfoTicket.class));
	          continue;

	        // The -1 written last by writeToParcel ends construction here.
	        case -1: return;

	        default: continue;
	      }
	    }
	}

	/**
	 * Used by DECODER.createInstance, which then relies on decode to set the fields.
	 */
	public OQWShopConfigDetail() {}

	public static final Creator<OQWShopConfigDetail> CREATOR = new Creator<OQWShopConfigDetail>() {
    	public OQWShopConfigDetail createFromParcel(Parcel in) {
    	    return new OQWShopConfigDetail(in);
	    }

    	public OQWShopConfigDetail[] newArray(int size) {
    	    return new OQWShopConfigDetail[size];
	    }
	};

	/**
	 * A null or zero-length array returns null rather than an empty array. Null elements become
	 * null entries at the same index, so {x, null, y} maps to {x.toDPObject(), null,
	 * y.toDPObject()}.
	 */
	public static DPObject[] toDPObjectArray(OQWShopConfigDetail[] array) {
		if (array == null || array.length <= 0) return null;
		DPObject[] dps = new DPObject[array.length];
		for (int i = 0, size = array.length; i < size; i++) {
			if (array[i] != null) {
				dps[i] = array[i].toDPObject();
			} else {
				dps[i] = null;
			}
		}
		return dps;
	}

	public DPObject toDPObject() {
		// Key spellings are mixed, for example "supportonline" and "shopUrl" next to
		// "QueueAppStartAdLink" and "MisId". Code reading the DPObject must use these exact
		// strings. Each nested object is converted only when non-null; otherwise null is passed to
		// putObject.
		return new DPObject("OQWShopConfigDetail").edit()
			.putInt("supportonline", this.supportonline)
			.putInt("userLimitStatus", this.userLimitStatus)
			.putInt("canDelayLimit", this.canDelayLimit)
			.putLong("tvTmplConfigId", this.tvTmplConfigId)
			.putString("orderDetailUrl", this.orderDetailUrl)
			.putBoolean("showTableOnline", this.showTableOnline)
			.putInt("tableZeroSet", this.tableZeroSet)
			.putObject("dpOpenApply", this.dpOpenApply == null ? null : this.dpOpenApply.toDPObject())
			.putString("shopFixQrcode", this.shopFixQrcode)
			.putString("shopUrl", this.shopUrl)
			.putInt("queueSkipNum", this.queueSkipNum)
			.putInt("queueStartNum", this.queueStartNum)
			.putInt("isShowPromotion", this.isShowPromotion)
			.putString("QueueAppStartAdLink", this.queueAppStartAdLink)
			.putString("QueueAppStartAd", this.queueAppStartAd)
			.putInt("IsMultiLoginOpen", this.isMultiLoginOpen)
			.putObject("OnlineOrderConfig", this.onlineOrderConfig == null ? null : this.onlineOrderConfig.toDPObject())
			.putObject("QueueShopRecommandInfo", this.queueShopRecommandInfo == null ? null : this.queueShopRecommandInfo.toDPObject())
			.putInt("SkipCallNum", this.skipCallNum)
			.putObject("QueueAutoResetConfig", this.queueAutoResetConfig == null ? null : this.queueAutoResetConfig.toDPObject())
			.putStringArray("OrderRemarks", this.orderRemarks)
			.putObject("BroadcastSetting", this.broadcastSetting == null ? null : this.broadcastSetting.toDPObject())
			.putObject("QrCodeSwitchDetail", this.qrCodeSwitchDetail == null ? null : this.qrCodeSwitchDetail.toDPObject())
			.putObject("OQWVipShopDetail", this.oQWVipShopDetail == null ? null : this.oQWVipShopDetail.toDPObject())
			.putInt("UseWxPublic", this.useWxPublic)
			.putObject("DisplayWaitingTimeDetail", this.displayWaitingTimeDetail == null ? null : this.displayWaitingTimeDetail.toDPObject())
			.putInt("CallNumberTimes", this.callNumberTimes)
			.putArray("BroadcastList", OQWBroadcastItem.toDPObjectArray(this.broadcastList))
			.putString("MisId", this.misId)
			.putBoolean("AddMisEnable", this.addMisEnable)
			.generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
