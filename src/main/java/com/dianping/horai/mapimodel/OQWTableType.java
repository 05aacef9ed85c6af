/*
 * Describes a table type with seven fields (customFlag, status, tableName, min, max, type, flag)
 * and converts it between the archive stream, an Android Parcel, a DPObject and JSON. decode and
 * the private Parcel constructor each loop over integer tags and switch on them. The Parcel reuses
 * the archive tags, so a field's tag is the same in both paths. writeToParcel emits all seven tag
 * and value pairs and a closing -1, which the constructor reads in any order. DECODER returns a
 * new instance only for type 21244.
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

public class OQWTableType implements Parcelable, Decoding {

    public static final DecodingFactory<OQWTableType> DECODER = new DecodingFactory<OQWTableType>() {
        public OQWTableType[] createArray(int size) {
            return new OQWTableType[size];
        }


        public OQWTableType createInstance(int type) {
            switch (type) {
                case 21244:
                    return new OQWTableType();
                default:
                    return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWTableType> CREATOR = new Parcelable.Creator<OQWTableType>() {
        public OQWTableType createFromParcel(Parcel parcel) {
            return new OQWTableType(parcel);
        }


        public OQWTableType[] newArray(int size) {
            return new OQWTableType[size];
        }

    };

    @SerializedName("customFlag")
    public int customFlag;

    @SerializedName("status")
    public int status;

    @SerializedName("tableName")
    public String tableName;

    @SerializedName("min")
    public int min;

    @SerializedName("max")
    public int max;

    @SerializedName("type")
    public int type;

    @SerializedName("flag")
    public String flag;


    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Runs until readMemberHash16 yields zero or less. Each case picks readInt or readString
        // to match the field's Java type, so changing a field's type means changing its read call
        // here and in the Parcel constructor.
        while(true){
            int tag = unarchiver.readMemberHash16();
            if(tag<=0){
                return;
            }
            switch (tag){
                case 0x372:
                    this.type = unarchiver.readInt();
                    break;
                case 0x2820:
                    this.status = unarchiver.readInt();
                    break;
                case 0x2D45:
                    this.max = unarchiver.readInt();
                    break;
                case 0x2E33:
                    this.min = unarchiver.readInt();
                    break;
                case 0x73ad:
                    this.flag = unarchiver.readString();
                    break;
                case 0x7FCF:
                    this.customFlag = unarchiver.readInt();
                    break;
                case 0xb3b1:
                    this.tableName = unarchiver.readString();
                    break;
                default:
                    // Any tag without a case goes to skipAnyObject before the next tag is read,
                    // and fields whose tags never arrive keep 0 or null.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }


    /**
     * The write order here differs from decode's switch order, which is harmless because both
     * readers look fields up by tag. Ints are written with writeInt and strings with writeString,
     * and the reader must use the same kind of call for each tag.
     */
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(0x7FCF);

        parcel.writeInt(customFlag);

        parcel.writeInt(0x2820);

        parcel.writeInt(status);

        parcel.writeInt(0xb3b1);

        parcel.writeString(tableName);

        parcel.writeInt(0x2E33);
        parcel.writeInt(min);

        parcel.writeInt(0x2D45);
        parcel.writeInt(max);

        parcel.writeInt(0x372);
        parcel.writeInt(type);

        parcel.writeInt(0x73ad);
        parcel.writeString(flag);
        // The -1 terminator must stay last; the private constructor returns only when it reads it.
        parcel.writeInt(-1);

    }


    public int describeContents() {
        return 0;
    }

    public OQWTableType() {
    }

    /**
     * Fills fields from tag and value pairs until -1. A tag without a case has its value left
     * unread, so every tag written by writeToParcel needs a case here.
     */
    private OQWTableType(Parcel parcel) {

        while (true) {
            int token = parcel.readInt();
            if (token == -1) {
                return;
            }

            switch (token) {
                case 0x7FCF:
                    this.customFlag = parcel.readInt();
                    break;
                case 0x2820:
                    this.status = parcel.readInt();
                    break;
                case 0xb3b1:
                    this.tableName = parcel.readString();
                    break;
                case 0x2E33:
                    this.min = parcel.readInt();
                    break;
                case 0x2D45:
                    this.max = parcel.readInt();
                    break;
                case 0x372:
                    this.type = parcel.readInt();
                    break;
                case 0x73ad:
                    this.flag = parcel.readString();
                    break;

            }
        }
    }


    /**
     * Null or empty input yields null. Otherwise each non-null element becomes its DPObject and
     * null elements stay null at the same index, so [t1, null, t3] gives [t1.toDPObject(), null,
     * t3.toDPObject()].
     */
    public static DPObject[] toDPObjectArray(OQWTableType[] array) {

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
        // Key casing is mixed: "customFlag" is lower camel case while the other six keys start
        // with a capital, so consumers must use the keys exactly as written.
        return new DPObject("OQWTableType").edit().putInt("customFlag", this.customFlag).putInt("Status", this.status).putString("TableName", this.tableName).putInt("Min", this.min).putInt("Max", this.max).putInt("Type", this.type).putString("Flag", this.flag).generate();
    }


    public String toJson(){
        // Uses a new default Gson on each call; field names in the JSON come from the
        // @SerializedName annotations.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
