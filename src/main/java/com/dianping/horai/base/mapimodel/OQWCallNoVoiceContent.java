/*
 * Groups an int tableNoVoiceStatus, an array of OQWTableNoVoiceDetail entries and a nested
 * OQWCallNoInstructDetail. decode, the Parcel constructor with writeToParcel, toDPObject and
 * toJson each move all three. The array and the nested object are handed to their own types'
 * decoders, parcel creators or loaders, and toDPObject methods, so those types must keep each form
 * in step with this one.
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

public class OQWCallNoVoiceContent implements Parcelable, Decoding {

    /**
     * Returns a new instance only for this class's type code and null for any other code.
     */
    public static final DecodingFactory<OQWCallNoVoiceContent> DECODER = new DecodingFactory<OQWCallNoVoiceContent>() {
        @Override
        public OQWCallNoVoiceContent[] createArray(int size) {
            return new OQWCallNoVoiceContent[size];
        }

        @Override
        public OQWCallNoVoiceContent createInstance(int type) {
            if (type == 1111) {
                return new OQWCallNoVoiceContent();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWCallNoVoiceContent> CREATOR = new Parcelable.Creator<OQWCallNoVoiceContent>() {
        @Override
        public OQWCallNoVoiceContent createFromParcel(Parcel in) {
            return new OQWCallNoVoiceContent(in);
        }

        @Override
        public OQWCallNoVoiceContent[] newArray(int size) {
            return new OQWCallNoVoiceContent[size];
        }
    };

    @SerializedName("callNoInstruct")
    public OQWCallNoInstructDetail callNoInstruct;

    @SerializedName("tableNoVoice")
    public OQWTableNoVoiceDetail[] tableNoVoice;

    @SerializedName("tableNoVoiceStatus")
    public int tableNoVoiceStatus;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Consumes tag/value pairs until a non-positive tag. The status is an int, the array is
        // read whole through the element type's DECODER, and the nested detail comes through
        // OQWCallNoInstructDetail.DECODER.
        while (true) {
            int index = unarchiver.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
                case 46789: {
                    tableNoVoiceStatus = unarchiver.readInt();
                    break;
                }
                case 7719: {
                    tableNoVoice = unarchiver.readArray(OQWTableNoVoiceDetail.DECODER);
                    break;
                }
                case 42522: {
                    callNoInstruct = unarchiver.readObject(OQWCallNoInstructDetail.DECODER);
                    break;
                }
                default: {
                    // Unhandled tags are skipped with skipAnyObject.
                    unarchiver.skipAnyObject();
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each value is written after its tag, and the list ends with -1. The constructor relies
        // on that terminator to stop reading.
        out.writeInt(46789);
        out.writeInt(tableNoVoiceStatus);
        out.writeInt(7719);
        // writeTypedArray records the length, or -1 for a null array, then each element through
        // its own writeToParcel. createTypedArray in the constructor reverses this with
        // OQWTableNoVoiceDetail.CREATOR, so a null array comes back as null.
        out.writeTypedArray(tableNoVoice, flags);
        out.writeInt(42522);
        out.writeParcelable(callNoInstruct, flags);
        out.writeInt(-1);
    }

    @SuppressWarnings("unchecked")
    private OQWCallNoVoiceContent(Parcel in) {
        // Reads tags and their values until -1. Values are matched by tag, so they need not arrive
        // in the order the cases are listed.
        while (true) {
            int index = in.readInt();
            switch (index) {
                case -1: {
                    return;
                }
                case 46789: {
                    this.tableNoVoiceStatus = in.readInt();
                    break;
                }
                case 7719: {
                    this.tableNoVoice = in.createTypedArray(OQWTableNoVoiceDetail.CREATOR);
                    break;
                }
                case 42522: {
                    this.callNoInstruct = in.readParcelable(new SingleClassLoader(OQWCallNoInstructDetail.class));
                    break;
                }
            }
        }
    }

    public OQWCallNoVoiceContent() {
    }


    /**
     * Null or empty input yields null. Null elements become null slots in the result.
     */
    public static DPObject[] toDPObjectArray(OQWCallNoVoiceContent[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpos = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null) {
                dpos[i] = array[i].toDPObject();
            } else {
                dpos[i] = null;
            }
        }
        return dpos;
    }

    public DPObject toDPObject() {
        // The array is converted by OQWTableNoVoiceDetail.toDPObjectArray and the nested detail by
        // its own toDPObject. A null detail is stored as null.
        return new DPObject("OQWCallNoVoiceContent")
                .edit()
                .putInt("TableNoVoiceStatus", tableNoVoiceStatus)
                .putArray("TableNoVoice", OQWTableNoVoiceDetail.toDPObjectArray(tableNoVoice))
                .putObject("CallNoInstruct", callNoInstruct == null ? null : callNoInstruct.toDPObject())
                .generate();
    }

    public String toJson() {
        // A fresh Gson serializes all three fields, nesting the array and the detail object under
        // their @SerializedName keys.
        return new Gson().toJson(this);
    }

}
