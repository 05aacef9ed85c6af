/*
 * Describes one configuration entry for a template (config id, template id, a name, a preview
 * image address, a template type and a creation time) and converts it between the archive stream,
 * an Android Parcel, a DPObject and JSON. decode and the private Parcel constructor dispatch on
 * the same per-field integer keys. OQWTvTmplConfigDetail reuses these keys for its matching
 * fields. Key 0xd28c also marks templateId in OQWTimePeriodTemplate, where it is read as an int
 * rather than a long, so a key does not fix a value type and each class reads it according to its
 * own field.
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

public class OQWTvTmplConfig implements Parcelable, Decoding {

    /**
     * <p> 配置ID </p>
     */
    @SerializedName("configId")
    public long   configId;

    /**
     * <p> 模板ID </p>
     */
    @SerializedName("templateId")
    public long   templateId;

    /**
     * <p> 配置名 </p>
     */
    @SerializedName("configName")
    public String configName;

    /**
     * <p> 模板预览地址 </p>
     */
    @SerializedName("previewImageUrl")
    public String   previewImageUrl;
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
     * Archive factory whose createInstance builds an empty config only for type id 0x8ed; any
     * other id returns null.
     */
    public static final DecodingFactory<OQWTvTmplConfig> DECODER = new DecodingFactory<OQWTvTmplConfig>() {

                                                                     @Override
                                                                     public OQWTvTmplConfig[] createArray(int size) {
                                                                         return new OQWTvTmplConfig[size];
                                                                     }

                                                                     @Override
                                                                     public OQWTvTmplConfig createInstance(int type) {
                                                                         if (type == 0x8ed) {
                                                                             return new OQWTvTmplConfig();
                                                                         }
                                                                         return null;
                                                                     }

                                                                 };
    /**
     * Parcel entry point that hands the parcel to the private tag-reading constructor.
     */
    public static final Creator<OQWTvTmplConfig> CREATOR         = new Creator<OQWTvTmplConfig>() {
                                                                     @Override
                                                                     public OQWTvTmplConfig createFromParcel(Parcel in) {
                                                                         return new OQWTvTmplConfig(in);
                                                                     }

                                                                     @Override
                                                                     public OQWTvTmplConfig[] newArray(int size) {
                                                                         return new OQWTvTmplConfig[size];
                                                                     }
                                                                 };

    /**
     * Reads keyed members until readMemberHash16 returns zero or a negative value. Unknown keys
     * have their values skipped with skipAnyObject, and fields whose keys never appear keep their
     * defaults (0 or null).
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
                    // configId, templateId and createTime are read with readLong and templateType
                    // with readInt; each read must match the width that the stream carries for
                    // that key.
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
     * Writes each field after its tag and ends with -1 (0xFFFFFFFF). The long fields use writeLong
     * to match readLong in the constructor, since writing an int on one side would shift every
     * later read in the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(0xc700);
        dest.writeInt(this.templateType);
        dest.writeInt(0xd876);
        dest.writeString(this.previewImageUrl);
        dest.writeInt(0xd28c);
        dest.writeLong(this.templateId);
        dest.writeInt(0x3160);
        dest.writeString(this.configName);
        dest.writeInt(0x1e96);
        dest.writeLong(this.configId);
        dest.writeInt(0xd875);
        dest.writeLong(this.createTime);
        // write end tag
        dest.writeInt(0xFFFFFFFF);

    }

    /**
     * Reads tag and value pairs until the -1 end tag, in whatever order writeToParcel used.
     * Unlisted tags read no value, so the parcel must hold only the tags written above.
     */
    private OQWTvTmplConfig(Parcel in) {
        int key;
        while ((key = in.readInt()) != 0xFFFFFFFF) {
            switch (key) {
                default:
                    break;

                case 0x1e96:
                    this.configId = in.readLong();
                    break;

                case 0xd28c:
                    this.templateId = in.readLong();
                    break;

                case 0x3160:
                    this.configName = in.readString();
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
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * convert <code>OQWTvTmplConfig</code> array to <code>DPObject</code> array
     *
     * @param arr array of <code>OQWTvTmplConfig</code>
     * @return array of <code>DPObject</code>
     */
    public static DPObject[] toDPObjectArray(OQWTvTmplConfig[] arr) {
        // Null or empty input yields null. Otherwise the result matches the input length, with
        // null elements left null at the same index.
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
     * <p>Convert <code>OQWTvTmplConfig</code> to <code>DPObject</code></p>
     *
     * @return <code>OQWTvTmplConfig</code> converted <code>DPObject</code>
     */
    public DPObject toDPObject() {
        // Builds a DPObject named after the class and stores each field under its field name,
        // using putLong for the three long fields and putInt for templateType.
        DPObject.Editor dpObject = new DPObject("OQWTvTmplConfig").edit();
        dpObject.putInt("templateType", templateType);
        dpObject.putString("previewImageUrl", previewImageUrl);
        dpObject.putLong("templateId", templateId);
        dpObject.putString("configName", configName);
        dpObject.putLong("configId", configId);
        dpObject.putLong("createTime", createTime);
        return dpObject.generate();
    }

    /**
     * Leaves numbers at 0 and strings null; DECODER uses this constructor before decode fills the
     * fields.
     */
    public OQWTvTmplConfig() {

    }

    /**
     * <p>Convert <code>OQWTvTmplConfig</code> to <code>Json</code></p>
     *
     * @return <code>OQWTvTmplConfig</code> converted <code>Json</code>
     */
    public String toJson() {
        // Makes a new Gson instance per call. Keys follow the @SerializedName annotations, which
        // equal the field names.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
