/*
 * Holds a table-type name and an array of table status strings, and moves that pair between four
 * forms: the archive stream read by decode, an Android Parcel, a DPObject and JSON. DECODER
 * supplies an empty instance that decode then fills member by member. CREATOR does the same for
 * parcels through readFromParcel, which expects the tagged layout that writeToParcel produces.
 * Each field travels behind a fixed integer key, so the keys in writeToParcel, readFromParcel and
 * decode must stay identical for a round trip to restore both fields.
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

public class OQWTableData implements Parcelable,Decoding{


    public static final DecodingFactory<OQWTableData> DECODER = new DecodingFactory<OQWTableData>() {
        @Override
        public OQWTableData[] createArray(int size) {
                return new OQWTableData[size];
        }

        @Override
        public OQWTableData createInstance(int type) {
            // The archive reader passes in the record's type code; any code other than this
            // class's own returns null, so a record of another type never becomes an instance of
            // this class.
            if(type == 45931){
                return new OQWTableData();
            }else{
                return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWTableData> CREATOR = new Parcelable.Creator<OQWTableData>() {

        @Override
        public OQWTableData createFromParcel(Parcel source) {
            OQWTableData obj = new OQWTableData();
            obj.readFromParcel(source);
            return obj;
        }

        @Override
        public OQWTableData[] newArray(int size) {
            return new OQWTableData[size];
        }

    };

    /** 
     * 桌台状况
     */
    @SerializedName("content")
    public String[]	content;	

    /** 
     * 桌台类型名称
     */
    @SerializedName("tableName")
    public String	tableName;	


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // The parcel layout alternates key and value and ends with a terminator: here it is 3278,
        // content, 6671, tableName, -1.
        dest.writeInt(3278);
        dest.writeStringArray(this.content);
        dest.writeInt(6671);
        dest.writeString(this.tableName);
        // readFromParcel loops until it reads -1, so this terminator must stay the last value
        // written.
        dest.writeInt(-1);
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException{
        while(true) {
            int key = decoder.readMemberHash16();
            // A key of zero or below ends this object's members. Unknown positive keys go to
            // skipAnyObject, so extra members in the stream are passed over instead of misread.
            if (key <= 0) {
                break;
            }
            switch (key){
                case 3278:
                    this.content = decoder.readStringArray();
                    break;
                case 6671:
                    this.tableName = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }


    public OQWTableData() {
    }

    // Each field is preceded by its member hash; -1 ends the record.
    private void readFromParcel(Parcel source) {
        while(true) { 
            int key = source.readInt();
            if (key == -1) {
                break;
            }
            switch (key) {
                case 3278:
                    this.content = source.createStringArray();
                    break;
                case 6671:
                    this.tableName = source.readString();
                    break;
                default:
                    break;
            }
        }
    }


    public static DPObject[] toDPObjectArray(OQWTableData[] array) {
        // A null or empty input gives null rather than an empty array, while null elements keep
        // their index, so [a, null, b] becomes [A, null, B].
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
        // The DPObject is named after the class and uses the same lowercase keys as the JSON
        // names.
        DPObject.Editor builder = new DPObject("OQWTableData").edit();

        builder.putStringArray("content", this.content);
        builder.putString("tableName", this.tableName);
        return builder.generate();
    }

    public String toJson(){
        return new Gson().toJson(this);
    }
}
