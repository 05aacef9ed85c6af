/*
 * Wraps a response that carries a status code, an error description and an array of
 * OQWTimePeriodTemplate, and converts it between the archive stream, an Android Parcel, a DPObject
 * and JSON. statusCode and errorDescription are inherited from OQWResponse rather than declared
 * here, yet this class reads and writes them itself in decode and the Parcel path. It also
 * overrides toDPObject and toJson. Template elements go through OQWTimePeriodTemplate's DECODER,
 * CREATOR and toDPObjectArray, which in turn reach OQWTimePeriodConfig, so a full response is
 * handled as a three-level tree.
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

public class OQWTimePeriodTemplateResponse extends OQWResponse {

    /**
     * The only field declared here. It is null when its key is missing from the archive stream or
     * when the parcel held a null array.
     */
    @SerializedName("templateList")
    public OQWTimePeriodTemplate[]     templateList;

    /**
     * Archive factory whose createInstance returns an empty response only for type id 0x787b and
     * null for any other id.
     */
    public static final DecodingFactory<OQWTimePeriodTemplateResponse> DECODER = new DecodingFactory<OQWTimePeriodTemplateResponse>() {

                                                                                   @Override
                                                                                   public OQWTimePeriodTemplateResponse[] createArray(
                                                                                           int size) {
                                                                                       return new OQWTimePeriodTemplateResponse[size];
                                                                                   }

                                                                                   @Override
                                                                                   public OQWTimePeriodTemplateResponse createInstance(
                                                                                           int type) {
                                                                                       if (type == 0x787b) {
                                                                                           return new OQWTimePeriodTemplateResponse();
                                                                                       }
                                                                                       return null;
                                                                                   }

                                                                               };
    /**
     * Parcel entry point that hands the parcel to the private tag-reading constructor.
     */
    public static final Parcelable.Creator<OQWTimePeriodTemplateResponse> CREATOR         = new Parcelable.Creator<OQWTimePeriodTemplateResponse>() {
                                                                                   @Override
                                                                                   public OQWTimePeriodTemplateResponse createFromParcel(
                                                                                           Parcel in) {
                                                                                       return new OQWTimePeriodTemplateResponse(in);
                                                                                   }

                                                                                   @Override
                                                                                   public OQWTimePeriodTemplateResponse[] newArray(
                                                                                           int size) {
                                                                                       return new OQWTimePeriodTemplateResponse[size];
                                                                                   }
                                                                               };

    /**
     * Reads keyed members until readMemberHash16 returns zero or less, and sets the inherited
     * status and error fields along with templateList. Any unknown key has its value skipped so
     * that the stream stays aligned.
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

                case 0xe1e8: {
                    this.templateList = unarchiver.readArray(OQWTimePeriodTemplate.DECODER);
                    break;
                }
                case 0xb1a0: {
                    this.errorDescription = unarchiver.readString();
                    break;
                }
                // Key 0x8d is 141, which is small but still above zero, so the loop condition key
                // > 0 lets it through to this case.
                case 0x8d: {
                    this.statusCode = unarchiver.readInt();
                    break;
                }
            }
        }
    }

    /**
     * Writes statusCode, errorDescription and then the template array, each after its tag, and
     * ends with -1 (0xFFFFFFFF). A null templateList is written as length -1 by writeTypedArray.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(0x8d);
        dest.writeInt(this.statusCode);
        dest.writeInt(0xb1a0);
        dest.writeString(this.errorDescription);
        dest.writeInt(0xe1e8);
        dest.writeTypedArray(this.templateList, flags);
        // write end tag
        dest.writeInt(0xFFFFFFFF);

    }

    /**
     * Reads tag and value pairs until the -1 end tag. Tags not listed here have no value read, so
     * the parcel must hold only what writeToParcel wrote.
     */
    private OQWTimePeriodTemplateResponse(Parcel in) {
        int key;
        while ((key = in.readInt()) != 0xFFFFFFFF) {
            switch (key) {
                default:
                    break;

                case 0xe1e8:
                    // Each template element is rebuilt by OQWTimePeriodTemplate.CREATOR, which
                    // reads that template's own tags and end marker.
                    this.templateList = in.createTypedArray(OQWTimePeriodTemplate.CREATOR);
                    break;

                case 0x8d:
                    this.statusCode = in.readInt();
                    break;

                case 0xb1a0:
                    this.errorDescription = in.readString();
                    break;

            }
        }
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * convert <code>OQWTimePeriodTemplateResponse</code> array to <code>DPObject</code> array
     *
     * @param arr array of <code>OQWTimePeriodTemplateResponse</code>
     * @return array of <code>DPObject</code>
     */
    public static DPObject[] toDPObjectArray(OQWTimePeriodTemplateResponse[] arr) {
        // Null or empty input returns null. Otherwise the result has one slot per element, and a
        // null element stays null at its index.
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
     * <p>Convert <code>OQWTimePeriodTemplateResponse</code> to <code>DPObject</code></p>
     *
     * @return <code>OQWTimePeriodTemplateResponse</code> converted <code>DPObject</code>
     */
    @Override
    public DPObject toDPObject() {
        // Stores the inherited fields under the keys StatusCode and ErrorDescription, which are
        // capitalised unlike the field names, while templateList keeps its field name. Code that
        // reads this DPObject must use exactly these keys.
        DPObject.Editor dpObject = new DPObject("OQWTimePeriodTemplateResponse").edit();
        dpObject.putInt("StatusCode", statusCode);
        dpObject.putString("ErrorDescription", errorDescription);
        dpObject.putArray("templateList",
                OQWTimePeriodTemplate.toDPObjectArray(this.templateList));
        return dpObject.generate();
    }

    /**
     * Leaves templateList null; DECODER uses this constructor before decode fills it.
     */
    public OQWTimePeriodTemplateResponse() {

    }

    /**
     * <p>Convert <code>OQWTimePeriodTemplateResponse</code> to <code>Json</code></p>
     *
     * @return <code>OQWTimePeriodTemplateResponse</code> converted <code>Json</code>
     */
    @Override
    public String toJson() {
        // Makes a new Gson instance per call. Gson also walks superclass fields, so the inherited
        // status and error fields appear in the JSON alongside templateList.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
