/*
 * Models a template that groups an array of OQWTimePeriodConfig with a template id, a template
 * name, a display name and an int array of shop ids, and converts it between the archive stream,
 * an Android Parcel, a DPObject and JSON. Every conversion path hands the nested array to the
 * element type: decode uses OQWTimePeriodConfig.DECODER, the Parcel path uses writeTypedArray and
 * OQWTimePeriodConfig.CREATOR, and toDPObject uses OQWTimePeriodConfig.toDPObjectArray. Each field
 * has a single integer key that decode and the Parcel format share, so the three key-handling
 * methods must list the same fields.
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

public class OQWTimePeriodTemplate implements Parcelable, Decoding {
    /**
     * <p> 模版名称 </p>
     */
    @SerializedName("templateName")
    public String                    templateName;

    /**
     * <p> 店铺id （dp）</p>
     */
    @SerializedName("dpShopIdList")
    public int[]                     dpShopIdList;

    /**
     * <p> 模版id </p>
     */
    @SerializedName("templateId")
    public int                       templateId;

    /**
     * <p> 配置 </p>
     */
    @SerializedName("timePeriodConfigList")
    public OQWTimePeriodConfig[]     timePeriodConfigList;

    /**
     * <p> 展示名称 </p>
     */
    @SerializedName("displayName")
    public String                    displayName;

    /**
     * Archive factory whose createInstance answers only type id 0x7505 with an empty template; any
     * other id yields null.
     */
    public static final DecodingFactory<OQWTimePeriodTemplate> DECODER = new DecodingFactory<OQWTimePeriodTemplate>() {

                                                                           @Override
                                                                           public OQWTimePeriodTemplate[] createArray(int size) {
                                                                               return new OQWTimePeriodTemplate[size];
                                                                           }

                                                                           @Override
                                                                           public OQWTimePeriodTemplate createInstance(int type) {
                                                                               if (type == 0x7505) {
                                                                                   return new OQWTimePeriodTemplate();
                                                                               }
                                                                               return null;
                                                                           }

                                                                       };
    /**
     * Parcel entry point that hands the parcel to the private tag-reading constructor.
     */
    public static final Creator<OQWTimePeriodTemplate> CREATOR         = new Creator<OQWTimePeriodTemplate>() {
                                                                           @Override
                                                                           public OQWTimePeriodTemplate createFromParcel(Parcel in) {
                                                                               return new OQWTimePeriodTemplate(in);
                                                                           }

                                                                           @Override
                                                                           public OQWTimePeriodTemplate[] newArray(
                                                                                   int size) {
                                                                               return new OQWTimePeriodTemplate[size];
                                                                           }
                                                                       };

    /**
     * Reads keyed members until readMemberHash16 returns zero or below, skipping the value of any
     * unknown key so that the next read is again a key. templateId stays 0 when its key is absent.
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

                case 0x3e35: {
                    // Reads the nested array element by element through
                    // OQWTimePeriodConfig.DECODER, so each element is decoded by that class
                    // against its own keys.
                    this.timePeriodConfigList = unarchiver.readArray(OQWTimePeriodConfig.DECODER);
                    break;
                }
                case 0x4a38: {
                    this.dpShopIdList = unarchiver.readIntArray();
                    break;
                }
                case 0xb046: {
                    this.displayName = unarchiver.readString();
                    break;
                }
                case 0x2bf5: {
                    this.templateName = unarchiver.readString();
                    break;
                }
                case 0xd28c: {
                    this.templateId = unarchiver.readInt();
                    break;
                }
            }
        }
    }

    /**
     * Writes a tag before each field, then -1 (0xFFFFFFFF) as the end marker. writeTypedArray
     * passes flags on to each element's writeToParcel; a null array is written as length -1 and
     * comes back as null from createTypedArray.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(0x3e35);
        dest.writeTypedArray(this.timePeriodConfigList, flags);
        dest.writeInt(0x4a38);
        dest.writeIntArray(this.dpShopIdList);
        dest.writeInt(0xb046);
        dest.writeString(this.displayName);
        dest.writeInt(0x2bf5);
        dest.writeString(this.templateName);
        dest.writeInt(0xd28c);
        // templateId is an int in this class and is written with writeInt, which matches the
        // readInt in the constructor's 0xd28c case.
        dest.writeInt(this.templateId);
        // write end tag
        dest.writeInt(0xFFFFFFFF);

    }

    /**
     * Loops over tag and value pairs until the -1 end tag and assigns each field as its tag
     * appears. No value is read for unlisted tags, so the parcel must contain only the tags that
     * writeToParcel emits.
     */
    private OQWTimePeriodTemplate(Parcel in) {
        int key;
        while ((key = in.readInt()) != 0xFFFFFFFF) {
            switch (key) {
                default:
                    break;

                case 0x3e35:
                    // The element type's CREATOR must match the type that writeTypedArray wrote,
                    // or the element payloads are read with the wrong layout.
                    this.timePeriodConfigList = in.createTypedArray(OQWTimePeriodConfig.CREATOR);
                    break;

                case 0xd28c:
                    this.templateId = in.readInt();
                    break;

                case 0x4a38:
                    this.dpShopIdList = in.createIntArray();
                    break;

                case 0xb046:
                    this.displayName = in.readString();
                    break;

                case 0x2bf5:
                    this.templateName = in.readString();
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
     * convert <code>OQWTimePeriodTemplate</code> array to <code>DPObject</code> array
     *
     * @param arr array of <code>OQWTimePeriodTemplate</code>
     * @return array of <code>DPObject</code>
     */
    public static DPObject[] toDPObjectArray(OQWTimePeriodTemplate[] arr) {
        // Null or empty input gives null instead of an empty array. Otherwise each non-null
        // element becomes its DPObject at the same index and null elements stay null.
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
     * <p>Convert <code>OQWTimePeriodTemplate</code> to <code>DPObject</code></p>
     *
     * @return <code>OQWTimePeriodTemplate</code> converted <code>DPObject</code>
     */
    public DPObject toDPObject() {
        // Builds a DPObject named after the class. The nested list is converted by
        // OQWTimePeriodConfig.toDPObjectArray before putArray stores it, and every other field is
        // stored under its field name.
        DPObject.Editor dpObject = new DPObject("OQWTimePeriodTemplate").edit();
        dpObject.putArray("timePeriodConfigList",
                OQWTimePeriodConfig.toDPObjectArray(this.timePeriodConfigList));
        dpObject.putIntArray("dpShopIdList", dpShopIdList);
        dpObject.putString("displayName", displayName);
        dpObject.putString("templateName", templateName);
        dpObject.putInt("templateId", templateId);
        return dpObject.generate();
    }

    /**
     * Leaves references null and templateId 0; DECODER uses this constructor before decode runs.
     */
    public OQWTimePeriodTemplate() {

    }

    /**
     * <p>Convert <code>OQWTimePeriodTemplate</code> to <code>Json</code></p>
     *
     * @return <code>OQWTimePeriodTemplate</code> converted <code>Json</code>
     */
    public String toJson() {
        // Makes a new Gson instance per call. Gson serialises the nested OQWTimePeriodConfig array
        // recursively under the @SerializedName keys.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
