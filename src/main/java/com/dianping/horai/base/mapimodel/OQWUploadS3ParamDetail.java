/*
 * Holds six string fields and converts them among an Unarchiver stream, Android parcels, a
 * DPObject and Gson JSON. Each field has one integer tag shared by the parcel and archive paths.
 * Readers dispatch on the tag, so the order writeToParcel uses (filePath first, policy last) need
 * not match the order of the switch cases. Every field is a String, so each one is read and
 * written with readString and writeString.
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

public class OQWUploadS3ParamDetail implements Parcelable, Decoding {
    @SerializedName("filePath")
    public String filePath;
    @SerializedName("host")
    public String host;
    @SerializedName("uploadDir")
    public String uploadDir;
    @SerializedName("aWSAccessKeyId")
    public String aWSAccessKeyId;
    @SerializedName("signature")
    public String signature;
    @SerializedName("policy")
    public String policy;

    public static final DecodingFactory<OQWUploadS3ParamDetail> DECODER = new DecodingFactory<OQWUploadS3ParamDetail>() {


        public OQWUploadS3ParamDetail[] createArray(int size) {
                    return new OQWUploadS3ParamDetail[size]; 
        }


        public OQWUploadS3ParamDetail createInstance(int type) {
            // Only type 0x2302 creates an instance; any other type returns null.
            if (type == 0x2302) {
                return new OQWUploadS3ParamDetail();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWUploadS3ParamDetail> CREATOR = new Parcelable.Creator<OQWUploadS3ParamDetail>() {


        public OQWUploadS3ParamDetail createFromParcel(Parcel in) {
            return new OQWUploadS3ParamDetail(in);
        }


        public OQWUploadS3ParamDetail[] newArray(int size) {
            return new OQWUploadS3ParamDetail[size];
        }

    };



    public OQWUploadS3ParamDetail() { 
    }

    /**
     * Reads tag/value pairs until the -1 marker. A field whose tag never appears keeps its default
     * of null.
     */
    private OQWUploadS3ParamDetail(Parcel in) {

        while (true) {
            int flag = in.readInt();
            switch (flag) {

                case 0x0ff7:
                    signature = in.readString();
                    break;

                case 0x13e0:
                    uploadDir = in.readString();
                    break;

                case 0x5a89:
                    aWSAccessKeyId = in.readString();
                    break;

                case 0x69ea:
                    host = in.readString();
                    break;

                case 0x1f80:
                    policy = in.readString();
                    break;

                case 0xcbe0:
                    filePath = in.readString();
                    break;

                // As an int this is -1, the terminator written last by writeToParcel.
                case 0xFFFFFFFF:
                    return;

                default : 
                    break;
            }
        }

    }





    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int flag = in.readMemberHash16();
            // Zero or a negative hash ends the member list.
            if (flag <= 0)
                break;

            switch (flag) {

                case 0x0ff7:
                    signature = in.readString();
                    break;
                case 0x13e0:
                    uploadDir = in.readString();
                    break;
                case 0x1f80:
                    policy = in.readString();
                    break;
                case 0x5a89:
                    aWSAccessKeyId = in.readString();
                    break;
                case 0x69ea:
                    host = in.readString();
                    break;
                case 0xcbe0:
                    filePath = in.readString();
                    break;
                default :
                    // Any member other than the six known tags is skipped whole, which leaves the
                    // stream positioned at the next hash.
                    in.skipAnyObject();
                    break;
            }
        }
    }




    public static DPObject[] toDPObjectArray(OQWUploadS3ParamDetail[] array) {
        // Returns null for a null or empty array. Otherwise it maps each element and keeps null
        // entries null, so a two-element array holding one null yields one DPObject and one null.
        if (array != null && array.length > 0) {
            DPObject array2[] = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    array2[i] = array[i].toDPObject();
                } else {
                    array2[i] = null;
                }
            }
            return array2;
        }
        return null;
    }

    public DPObject toDPObject() {
        // Keys start with a capital letter; for example, aWSAccessKeyId is stored under
        // AWSAccessKeyId.
        return new DPObject("OQWUploadS3ParamDetail").edit()
                .putString("FilePath", filePath)
                .putString("Host", host)
                .putString("UploadDir", uploadDir)
                .putString("AWSAccessKeyId", aWSAccessKeyId)
                .putString("Signature", signature)
                .putString("Policy", policy)
                .generate();
    }


    public String toJson() {
        // Gson uses the @SerializedName names, so the JSON keys match the field names exactly.
        return new Gson().toJson(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the tag and then the value for each of the six fields, then -1. Each tag must
        // stay identical to the one the Parcel constructor switches on.
        dest.writeInt(0xcbe0);
        dest.writeString(filePath);

        dest.writeInt(0x69ea);
        dest.writeString(host);

        dest.writeInt(0x13e0);
        dest.writeString(uploadDir);

        dest.writeInt(0x5a89);
        dest.writeString(aWSAccessKeyId);

        dest.writeInt(0x0ff7);
        dest.writeString(signature);

        dest.writeInt(0x1f80);
        dest.writeString(policy);

        dest.writeInt(-1);

    }

}
