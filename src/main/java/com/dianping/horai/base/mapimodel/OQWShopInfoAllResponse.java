/*
 * Combines six nested shop records (info, config, promotion, queue version message, POS version
 * and print template) with the inherited status code and error text into one response. decode
 * builds each nested record through that record's own DECODER as its member hash appears in the
 * archive stream. writeToParcel writes every field as a tag/value pair, and the private Parcel
 * constructor reads those pairs back until the -1 marker. toDPObject converts the non-null nested
 * records into child DPObjects, and toJson emits the whole object through Gson.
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

public class OQWShopInfoAllResponse extends OQWResponse {

    public static final DecodingFactory<OQWShopInfoAllResponse> DECODER = new DecodingFactory<OQWShopInfoAllResponse>() {
        public OQWShopInfoAllResponse[] createArray(int size) {
            return (new OQWShopInfoAllResponse[size]);
        }

        public OQWShopInfoAllResponse createInstance(int token) {
            // Only token 27539 yields a new instance for decode to fill; any other token gives
            // null.
            if (token == 27539) {
                return (new OQWShopInfoAllResponse());
            }
            return null;
        }
    };
    public static final Parcelable.Creator<OQWShopInfoAllResponse> CREATOR = new Parcelable.Creator<OQWShopInfoAllResponse>() {
        public OQWShopInfoAllResponse[] newArray(int size) {
            return (new OQWShopInfoAllResponse[size]);
        }

        public OQWShopInfoAllResponse createFromParcel(Parcel source) {
            return (new OQWShopInfoAllResponse(source));
        }
    };
    @SerializedName("oQWShopInfoDetail")
    public OQWShopInfoDetail oQWShopInfoDetail;
    @SerializedName("oQWShopConfigDetail")
    public OQWShopConfigDetail oQWShopConfigDetail;
    @SerializedName("oQWPromotionDetail")
    public OQWPromotionDetail oQWPromotionDetail;
    @SerializedName("oQWQueueVersionMsg")
    public OQWQueueVersionMsg oQWQueueVersionMsg;
    @SerializedName("oQWPosVersion")
    public OQWPosVersion oQWPosVersion;
    @SerializedName("templatePrintDo")
    public OQWQueueTemplatePrint templatePrintDo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Hashes are read until one is zero or below, which ends this object's members.
            int next = decoder.readMemberHash16();
            if (next <= 0) {
                break;
            }
            switch (next) {
                case (59699):
                    // Each nested record is built through its class's own DECODER, so a member
                    // arrives either as a filled object or as whatever that factory and readObject
                    // return.
                    templatePrintDo = decoder.readObject(OQWQueueTemplatePrint.DECODER);
                    break;
                case (2600):
                    oQWPosVersion = decoder.readObject(OQWPosVersion.DECODER);
                    break;
                case (22290):
                    oQWQueueVersionMsg = decoder.readObject(OQWQueueVersionMsg.DECODER);
                    break;
                case (24224):
                    oQWPromotionDetail = decoder.readObject(OQWPromotionDetail.DECODER);
                    break;
                case (37815):
                    oQWShopConfigDetail = decoder.readObject(OQWShopConfigDetail.DECODER);
                    break;
                case (56133):
                    oQWShopInfoDetail = decoder.readObject(OQWShopInfoDetail.DECODER);
                    break;
                case (45472):
                    errorDescription = decoder.readString();
                    break;
                case (141):
                    statusCode = decoder.readInt();
                    break;
                default:
                    // An unrecognised member is skipped as a whole object so that the next hash
                    // lines up.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All eight fields, including the two inherited ones, are written as a tag followed by the
        // value. writeParcelable also records the class name, and a null nested field is written
        // as null and reads back as null.
        dest.writeInt(141);
        dest.writeInt(statusCode);
        dest.writeInt(45472);
        dest.writeString(errorDescription);
        dest.writeInt(59699);
        dest.writeParcelable(templatePrintDo, flags);
        dest.writeInt(2600);
        dest.writeParcelable(oQWPosVersion, flags);
        dest.writeInt(22290);
        dest.writeParcelable(oQWQueueVersionMsg, flags);
        dest.writeInt(24224);
        dest.writeParcelable(oQWPromotionDetail, flags);
        dest.writeInt(37815);
        dest.writeParcelable(oQWShopConfigDetail, flags);
        dest.writeInt(56133);
        dest.writeParcelable(oQWShopInfoDetail, flags);
        // The -1 marker ends the tag loop in the Parcel constructor, and no field tag may equal
        // -1.
        dest.writeInt(-1);
    }

    public OQWShopInfoAllResponse() {
    }

    private OQWShopInfoAllResponse(Parcel source) {
        while (true) {
            // The order of pairs does not matter because each tag picks its field. A tag with no
            // case here consumes no value, so the int after it would be read as the next tag.
            int readInt = source.readInt();
            if (readInt == -1) {
                return;
            }
            switch (readInt) {
                case (59699):
                    // readParcelable needs a class loader to resolve the class name written by
                    // writeParcelable, so a new SingleClassLoader for the expected class is passed
                    // for each nested field.
                    templatePrintDo = ((OQWQueueTemplatePrint) source.readParcelable(new
                            SingleClassLoader(OQWQueueTemplatePrint.class)));
                    break;
                case (2600):
                    oQWPosVersion = ((OQWPosVersion) source.readParcelable(new
                            SingleClassLoader(OQWPosVersion.class)));
                    break;
                case (22290):
                    oQWQueueVersionMsg = ((OQWQueueVersionMsg) source.readParcelable(new
                            SingleClassLoader(OQWQueueVersionMsg.class)));
                    break;
                case (24224):
                    oQWPromotionDetail = ((OQWPromotionDetail) source.readParcelable(new
                            SingleClassLoader(OQWPromotionDetail.class)));
                    break;
                case (37815):
                    oQWShopConfigDetail = ((OQWShopConfigDetail) source.readParcelable(new
                            SingleClassLoader(OQWShopConfigDetail.class)));
                    break;
                case (56133):
                    oQWShopInfoDetail = ((OQWShopInfoDetail) source.readParcelable(new
                            SingleClassLoader(OQWShopInfoDetail.class)));
                    break;
                case (45472):
                    errorDescription = source.readString();
                    break;
                case (141):
                    statusCode = source.readInt();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWShopInfoAllResponse[] array) {
        // Null or empty input returns null, not an empty array. Each null element stays null at
        // the same index.
        if (array != null && array.length > 0) {
            DPObject[] objects = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
            return objects;
        }
        return null;
    }

    @Override
    public DPObject toDPObject() {
        // A nested record is converted only when it is non-null; otherwise null is put. The
        // DPObject keys differ from the @SerializedName names, for example OQWPosVersion here
        // against oQWPosVersion in JSON.
        DPObject.Editor mapperFields = new DPObject("OQWShopInfoAllResponse").edit();
        mapperFields
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("templatePrintDo", templatePrintDo == null ? null : templatePrintDo
                        .toDPObject())
                .putObject("OQWPosVersion", oQWPosVersion == null ? null : oQWPosVersion
                        .toDPObject())
                .putObject("OQWQueueVersionMsg", oQWQueueVersionMsg == null ? null :
                        oQWQueueVersionMsg.toDPObject())
                .putObject("OQWPromotionDetail", oQWPromotionDetail == null ? null :
                        oQWPromotionDetail.toDPObject())
                .putObject("OQWShopConfigDetail", oQWShopConfigDetail == null ? null :
                        oQWShopConfigDetail.toDPObject())
                .putObject("OQWShopInfoDetail", oQWShopInfoDetail == null ? null : oQWShopInfoDetail
                        .toDPObject())
        ;
        return mapperFields.generate();
    }

    public String toJson() {
        // Json format of the object is same as the (this) serialized form.
        return new Gson().toJson(this);
    }
}
