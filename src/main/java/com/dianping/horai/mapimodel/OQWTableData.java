/*
 * Holds a table name and an array of content strings, and moves them between the archive stream
 * read by decode, an Android Parcel, and DPObject or JSON output. Both decode and the private
 * Parcel constructor loop over integer tags. They use the same two tags, 0xcce and 0x1a0f, for the
 * same two fields, so the order in which writeToParcel emits fields does not matter to the reader.
 * DECODER creates instances for the archive layer and CREATOR does the same for Parcel.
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

public class OQWTableData implements Parcelable, Decoding {

    public static final DecodingFactory<OQWTableData> DECODER = new DecodingFactory<OQWTableData>() {
        public OQWTableData[] createArray(int size) {
            return new OQWTableData[size];
        }


        public OQWTableData createInstance(int type) {
            switch (type) {
                // Only type 45931 yields an instance; every other type makes createInstance return
                // null.
                case 45931:
                    return new OQWTableData();
                default:
                    return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWTableData> CREATOR = new Parcelable.Creator<OQWTableData>() {
        public OQWTableData createFromParcel(Parcel parcel) {
            return new OQWTableData(parcel);
        }


        public OQWTableData[] newArray(int size) {
            return new OQWTableData[size];
        }

    };

    @SerializedName("content")
    public String[] content;

    @SerializedName("tableName")
    public String tableName;


    /**
     * Writes each field as a tag followed by its value and ends with -1, the sentinel the private
     * Parcel constructor stops on; a null content array or tableName is written in the Parcel's
     * own null form and read back as null.
     */
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(0xcce);

        parcel.writeStringArray(content);

        parcel.writeInt(0x1a0f);

        parcel.writeString(tableName);
        parcel.writeInt(-1);

    }


    public int describeContents() {
        return 0;
    }

    public OQWTableData() {
    }

    /**
     * Reads tag and value pairs until it meets -1. Tags must be ones writeToParcel emits, each
     * followed by the value type its case reads.
     */
    private OQWTableData(Parcel parcel) {

        while (true) {
            int token = parcel.readInt();
            if (token == -1) {
                return;
            }

            switch (token) {
                case 0xcce:
                    this.content = parcel.createStringArray();
                    break;
                case 0x1a0f:
                    this.tableName = parcel.readString();
                    break;
            }
        }
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member tags until one is zero or negative; tags with no field here go to
        // skipAnyObject, and a field whose tag never arrives keeps its default of null.
        while(true){
            int tag = unarchiver.readMemberHash16();
            if(tag<=0){
                return;
            }
            switch (tag){
                case 0xcce:
                    this.content = unarchiver.readStringArray();
                    break;
                case 0x1a0f:
                    this.tableName = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }


    /**
     * Returns null, not an empty array, for a null or zero-length input; otherwise a same-length
     * array where null entries stay null, e.g. [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWTableData[] array) {

        DPObject[] dpObjArr;


        if (array != null && array.length > 0) {

            dpObjArr = new DPObject[array.length];

            int len = array.length;

            for (int i = 0; i < len; ++i ) {

                if (array[i] != null) {

                    dpObjArr[i] = array[i].toDPObject();
                } else {

                    dpObjArr[i] = null;

                }

            }

        } else {

            dpObjArr = null;

        }


        return dpObjArr;

    }

    public DPObject toDPObject() {
        // Keys here are "content" and "tableName" spelled as given, so code reading this DPObject
        // must use this exact casing.
        return new DPObject("OQWTableData").edit().putStringArray("content",this.content).putString("tableName", this.tableName).generate();
    }


    public String toJson(){
        // A new Gson is built on each call, and JSON names come from the @SerializedName
        // annotations on the fields.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
