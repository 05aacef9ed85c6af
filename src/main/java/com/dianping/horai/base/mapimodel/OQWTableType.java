/*
 * Describes one table type: its name, type id, flag, status, the lower and upper bounds on party
 * size, several integer queue settings, and an optional nested time-period template along with
 * that template's id. All eleven fields move between the archive stream, an Android Parcel, a
 * DPObject and JSON. The nested template goes through OQWTimePeriodTemplate's own DECODER, parcel
 * support and toDPObject. Both readers start from an empty instance and fill fields by integer
 * tag, so the order of tags in writeToParcel does not have to match the order of the fields, but
 * each tag must be the same in writeToParcel, readFromParcel and decode.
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

public class OQWTableType implements Parcelable,Decoding{


    public static final DecodingFactory<OQWTableType> DECODER = new DecodingFactory<OQWTableType>() {
        @Override
        public OQWTableType[] createArray(int size) {
                return new OQWTableType[size];
        }

        @Override
        public OQWTableType createInstance(int type) {
            // Only a matching type code yields a fresh instance; any other code returns null, so
            // the archive reader never fills this class from a different record type.
            if(type == 21244){
                return new OQWTableType();
            }else{
                return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWTableType> CREATOR = new Parcelable.Creator<OQWTableType>() {

        @Override
        public OQWTableType createFromParcel(Parcel source) {
            OQWTableType obj = new OQWTableType();
            obj.readFromParcel(source);
            return obj;
        }

        @Override
        public OQWTableType[] newArray(int size) {
            return new OQWTableType[size];
        }

    };

    /** 
     * 所对应的时间模板id
     */
    @SerializedName("periodTemplateId")
    public int periodTemplateId;

    /**
     * May be null. toDPObject checks for that, and writeParcelable and readParcelable carry a null
     * through the parcel as a null value.
     */
    @SerializedName("timePeriodTemplate")
    public OQWTimePeriodTemplate timePeriodTemplate;

    @SerializedName("supportHighPriority")
    public int supportHighPriority;

    @SerializedName("customFlag")
    public int customFlag;

    @SerializedName("queueType")
    public int queueType;

    /** 
     * 状态
     */
    @SerializedName("status")
    public int	status;	

    /** 
     * 桌台类型名称
     */
    @SerializedName("tableName")
    public String	tableName;	

    /** 
     * 人数下限
     */
    @SerializedName("min")
    public int	min;	

    /** 
     * 人数上限
     */
    @SerializedName("max")
    public int	max;	

    /** 
     * 桌台类型Id
     */
    @SerializedName("type")
    public int	type;	

    /** 
     * 桌台类型flag
     */
    @SerializedName("flag")
    public String	flag;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // The tags are not written in declaration order (queueType comes before customFlag). That
        // is harmless because readFromParcel dispatches by tag, but each tag must be followed by
        // exactly the kind of value its case reads.
        dest.writeInt(48157);
        dest.writeInt(this.periodTemplateId);
        dest.writeInt(27021);
        // The nested template is written as a Parcelable, and readFromParcel restores it with
        // readParcelable, using a SingleClassLoader for OQWTimePeriodTemplate.
        dest.writeParcelable(this.timePeriodTemplate,flags);
        dest.writeInt(56523);
        dest.writeInt(this.supportHighPriority);
        dest.writeInt(46009);
        dest.writeInt(this.queueType);
        dest.writeInt(32719);
        dest.writeInt(this.customFlag);
        dest.writeInt(10272);
        dest.writeInt(this.status);
        dest.writeInt(46001);
        dest.writeString(this.tableName);
        dest.writeInt(11827);
        dest.writeInt(this.min);
        dest.writeInt(11589);
        dest.writeInt(this.max);
        dest.writeInt(882);
        dest.writeInt(this.type);
        dest.writeInt(29613);
        dest.writeString(this.flag);
        // The -1 terminator stops the readFromParcel loop and must remain the final write.
        dest.writeInt(-1);
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException{
        while(true) {
            int key = decoder.readMemberHash16();
            // A key of zero or below ends the member list. Keys with no case below are skipped
            // through skipAnyObject, so unknown members do not shift the stream.
            if (key <= 0) {
                break;
            }
            switch (key){
                case 48157:
                    this.periodTemplateId = decoder.readInt();
                    break;
                case 27021:
                    // The nested member is delegated to OQWTimePeriodTemplate.DECODER, so its
                    // contents follow that class's own tags.
                    this.timePeriodTemplate = decoder.readObject(OQWTimePeriodTemplate.DECODER);
                    break;
                case 56523:
                    this.supportHighPriority = decoder.readInt();
                    break;
                case 46009:
                    this.queueType = decoder.readInt();
                    break;
                case 32719:
                    this.customFlag = decoder.readInt();
                    break;
                case 10272:
                    this.status = decoder.readInt();
                    break;
                case 46001:
                    this.tableName = decoder.readString();
                    break;
                case 11827:
                    this.min = decoder.readInt();
                    break;
                case 11589:
                    this.max = decoder.readInt();
                    break;
                case 882:
                    this.type = decoder.readInt();
                    break;
                case 29613:
                    this.flag = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }


    public OQWTableType() {
    }

    // Each field is preceded by its member hash; -1 ends the record.
    private void readFromParcel(Parcel source) {
        while(true) { 
            int key = source.readInt();
            if (key == -1) {
                break;
            }
            switch (key) {
                case 48157:
                    this.periodTemplateId = source.readInt();
                    break;
                case 27021:
                    this.timePeriodTemplate = source.readParcelable(new SingleClassLoader(OQWTimePeriodTemplate.class));
                    break;
                case 56523:
                    this.supportHighPriority = source.readInt();
                    break;
                case 46009:
                    this.queueType = source.readInt();
                    break;
                case 32719:
                    this.customFlag = source.readInt();
                    break;
                case 10272:
                    this.status = source.readInt();
                    break;
                case 46001:
                    this.tableName = source.readString();
                    break;
                case 11827:
                    this.min = source.readInt();
                    break;
                case 11589:
                    this.max = source.readInt();
                    break;
                case 882:
                    this.type = source.readInt();
                    break;
                case 29613:
                    this.flag = source.readString();
                    break;
                // No value is read for an unknown tag, so any tag added to writeToParcel needs a
                // matching case here.
                default:
                    break;
            }
        }
    }


    public static DPObject[] toDPObjectArray(OQWTableType[] array) {
        // A null or empty input gives null rather than an empty array, and null elements stay null
        // at their index, for example [a, null] becomes [A, null].
        if(array != null && array.length > 0) {
            DPObject[] result = new DPObject[array.length];
            int n = result.length;
            for(int i = 0; i < n; ++i) {
                if(array[i] != null){
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public DPObject toDPObject(){
        DPObject.Editor builder = new DPObject("OQWTableType").edit();

        builder.putInt("periodTemplateId", this.periodTemplateId);
        // A null template is stored as a null object instead of calling toDPObject on it.
        builder.putObject("timePeriodTemplate", this.timePeriodTemplate == null ? null : this.timePeriodTemplate.toDPObject());
        builder.putInt("supportHighPriority", this.supportHighPriority);
        builder.putInt("queueType", this.queueType);
        builder.putInt("customFlag", this.customFlag);
        // From here on the keys are capitalised (Status, TableName, Min, Max, Type, Flag) while
        // the earlier ones stay lowercase; consumers of the DPObject must use these exact
        // spellings.
        builder.putInt("Status", this.status);
        builder.putString("TableName", this.tableName);
        builder.putInt("Min", this.min);
        builder.putInt("Max", this.max);
        builder.putInt("Type", this.type);
        builder.putString("Flag", this.flag);
        return builder.generate();
    }

    public String toJson(){
        // Plain Gson writes every field, including the nested template, using the SerializedName
        // names.
        return new Gson().toJson(this);
    }
}
