/*
 * Carries the same six fields as OQWTvTmplConfig, under the same keys, plus two strings for
 * template data and configuration data and an update time. It converts this record between the
 * archive stream, an Android Parcel, a DPObject and JSON. decode and the private Parcel
 * constructor dispatch on per-field integer keys, and writeToParcel must emit a tag and value type
 * that match a case in the constructor. Keys shared with OQWTvTmplConfig keep the same value types
 * here, so a field added to one class should be checked against the other.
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

public class OQWTvTmplConfigDetail implements Parcelable, Decoding {
    /**
     * <p> 配置ID </p>
     */
    @SerializedName("configId")
    public long   configId;

    /**
     * <p> 配置名 </p>
     */
    @SerializedName("configName")
    public String configName;

    /**
     * <p> 模板预览地址 </p>
     */
    @SerializedName("previewImageUrl")
    public String previewImageUrl;

    /**
     * <p> 模板数据 </p>
     */
    @SerializedName("templateData")
    public String templateData;

    /**
     * <p> 模板ID </p>
     */
    @SerializedName("templateId")
    public long   templateId;

    /**
     * <p> 配置数据 </p>
     */
    @SerializedName("configData")
    public String configData;

    /**
     * <p> 模板类型 </p>
     */
    @SerializedName("templateType")
    public int    templateType;

    /**
     * <p> 创建时间 </p>
     */
    @SerializedName("createTime")
    public long   createTime;

    /**
     * <p> 更新时间 </p>
     */
    @SerializedName("updateTime")
    public long   updateTime;

    /**
     * Archive factory whose createInstance returns an empty detail only for type id 0x4566 and
     * null for any other id.
     */
    public static final DecodingFactory<OQWTvTmplConfigDetail> DECODER = new DecodingFactory<OQWTvTmplConfigDetail>() {

                                                                           @Override
                                                                           public OQWTvTmplConfigDetail[] createArray(int size) {
                                                                               return new OQWTvTmplConfigDetail[size];
                                                                           }

                                                                           @Override
                                                                           public OQWTvTmplConfigDetail createInstance(int type) {
                                                                               if (type == 0x4566) {
                                                                                   return new OQWTvTmplConfigDetail();
                                                                               }
                                                                               return null;
                                                                           }

                                                                       };
    /**
     * Parcel entry point that hands the parcel to the private tag-reading constructor.
     */
    public static final Creator<OQWTvTmplConfigDetail> CREATOR         = new Creator<OQWTvTmplConfigDetail>() {
                                                                           @Override
                                                                           public OQWTvTmplConfigDetail createFromParcel(Parcel in) {
                                                                               return new OQWTvTmplConfigDetail(in);
                                                                           }

                                                                           @Override
                                                                           public OQWTvTmplConfigDetail[] newArray(
                                                                                   int size) {
                                                                               return new OQWTvTmplConfigDetail[size];
                                                                           }
                                                                       };

    /**
     * Reads keyed members until readMemberHash16 returns zero or below. Each known key reads its
     * field's type, and any other key has its value skipped so that the next read is again a key.
     * A repeated key overwrites the earlier value.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int key;
        while ((key = unarchiver.readMemberHash16()) > 0) {
            switch (key) {
                default: {
                    unarchiver.skipAnyObject();
                    break;
                }

                case 0x1e96: {
                    this.configId = unarchiver.readLong();
                    break;
                }
                case 0xd28c: {
                    this.templateId = unarchiver.readLong();
                    break;
                }
                case 0x3160: {
                    this.configName = unarchiver.readString();
                    break;
                }
                // templateData and configData are read as plain strings; any structure inside them
                // is not parsed here.
                case 0xa688: {
                    this.templateData = unarchiver.readString();
                    break;
                }
                case 0x9d6a: {
                    this.updateTime = unarchiver.readLong();
                    break;
                }
                case 0x4784: {
                    this.configData = unarchiver.readString();
                    break;
                }
                // Keys 0xd875 and 0xd876 differ by one but carry a long (createTime) and a string
                // (previewImageUrl), so mixing them up would read the wrong type from the stream.
                case 0xd875: {
                    this.createTime = unarchiver.readLong();
                    break;
                }
                case 0xd876: {
                    this.previewImageUrl = unarchiver.readString();
                    break;
                }
                case 0xc700: {
                    this.templateType = unarchiver.readInt();
                    break;
                }
            }
        }
    }

    /**
     * Writes all nine fields, each after its tag, and ends with 0xFFFFFFFF, which is -1 as a Java
     * int. The writing order differs from decode's case order, which is harmless because both
     * readers dispatch on tags. Null strings are written in Parcel's null form and read back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(0x9d6a);
        dest.writeLong(this.updateTime);
        dest.writeInt(0xa688);
        dest.writeString(this.templateData);
        dest.writeInt(0x4784);
        dest.writeString(this.configData);
        dest.writeInt(0x1e96);
        dest.writeLong(this.configId);
        dest.writeInt(0x3160);
        dest.writeString(this.configName);
        dest.writeInt(0xd28c);
        dest.writeLong(this.templateId);
        dest.writeInt(0xd875);
        dest.writeLong(this.createTime);
        dest.writeInt(0xd876);
        dest.writeString(this.previewImageUrl);
        dest.writeInt(0xc700);
        // templateType is the only int field, written with writeInt to match readInt in the 0xc700
        // case.
        dest.writeInt(this.templateType);
        // write end tag
        dest.writeInt(0xFFFFFFFF);

    }

    /**
     * Reads tag and value pairs until the -1 end tag and sets each field as its tag appears. Tags
     * not listed here read no value, so the parcel must hold only the tags that writeToParcel
     * emits.
     */
    private OQWTvTmplConfigDetail(Parcel in) {
        int key;
        while ((key = in.readInt()) != 0xFFFFFFFF) {
            switch (key) {
                default:
                    break;

                case 0x9d6a:
                    // updateTime, configId, templateId and createTime are longs and must be read
                    // with readLong to stay aligned with writeLong.
                    this.updateTime = in.readLong();
                    break;

                case 0xa688:
                    this.templateData = in.readString();
                    break;

                case 0x4784:
                    this.configData = in.readString();
                    break;

                case 0x1e96:
                    this.configId = in.readLong();
                    break;

                case 0x3160:
                    this.configName = in.readString();
                    break;

                case 0xd28c:
                    this.templateId = in.readLong();
                    break;

                case 0xd875:
                    this.createTime = in.readLong();
                    break;

                case 0xd876:
                    this.previewImageUrl = in.readString();
                    break;

                case 0xc700:
                    this.templateType = in.readInt();
                    break;

            }
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * convert <code>OQWTvTmplConfigDetail</code> array to <code>DPObject</code> array
     *
     * @param arr array of <code>OQWTvTmplConfigDetail</code>
     * @return array of <code>DPObject</code>
     */
    public static DPObject[] toDPObjectArray(OQWTvTmplConfigDetail[] arr) {
        // Null or empty input gives null instead of an empty array. Otherwise each non-null
        // element becomes a DPObject at its own index and null elements stay null; for example,
        // [a, null, b] gives [a.toDPObject(), null, b.toDPObject()].
        if (arr != null && arr.length > 0) {
            DPObject[] dos = new DPObject[arr.length];
            for (int i = 0, length = arr.length; i < length; i++) {
                if (arr[i] != null) {
                    dos[i] = arr[i].toDPObject();
                } else {
                    dos[i] = null;
                }
            }
            return dos;
        }
        return null;
    }

    /**
     * <p>Convert <code>OQWTvTmplConfigDetail</code> to <code>DPObject</code></p>
     *
     * @return <code>OQWTvTmplConfigDetail</code> converted <code>DPObject</code>
     */
    public DPObject toDPObject() {
        // Builds a DPObject named after the class and stores every field under its field name,
        // using putLong for the four long fields, putInt for templateType and putString for the
        // rest.
        DPObject.Editor dpObject = new DPObject("OQWTvTmplConfigDetail").edit();
        dpObject.putLong("updateTime", updateTime);
        dpObject.putString("templateData", templateData);
        dpObject.putString("configData", configData);
        dpObject.putLong("configId", configId);
        dpObject.putString("configName", configName);
        dpObject.putLong("templateId", templateId);
        dpObject.putLong("createTime", createTime);
        dpObject.putString("previewImageUrl", previewImageUrl);
        dpObject.putInt("templateType", templateType);
        return dpObject.generate();
    }

    /**
     * Leaves numeric fields at 0 and strings null; DECODER uses this constructor before decode
     * fills the fields.
     */
    public OQWTvTmplConfigDetail() {

    }

    /**
     * <p>Convert <code>OQWTvTmplConfigDetail</code> to <code>Json</code></p>
     *
     * @return <code>OQWTvTmplConfigDetail</code> converted <code>Json</code>
     */
    public String toJson() {
        // Makes a new Gson instance per call. JSON keys follow the @SerializedName annotations,
        // which equal the field names, and templateData and configData are emitted as string
        // values, not as nested JSON.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
