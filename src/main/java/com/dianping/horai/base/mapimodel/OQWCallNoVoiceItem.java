/*
 * Describes one voice packet (status, id, name and a nested OQWCallNoVoiceContent) and converts it
 * between an archive stream, an Android Parcel, a DPObject and JSON. decode and the private Parcel
 * constructor both dispatch on the same integer tags that writeToParcel emits, and the nested
 * content is handed to OQWCallNoVoiceContent's DECODER, Parcelable support and toDPObject.
 * OQWCallNoVoiceDetail reads arrays of this type through DECODER and CREATOR, so changing a tag or
 * a value type here changes what those arrays decode.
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

public class OQWCallNoVoiceItem implements Parcelable, Decoding {
    public static final DecodingFactory<OQWCallNoVoiceItem> DECODER = new DecodingFactory<OQWCallNoVoiceItem>() {
        @Override
        public OQWCallNoVoiceItem[] createArray(int size) {
            return new OQWCallNoVoiceItem[size];
        }

        @Override
        public OQWCallNoVoiceItem createInstance(int type) {
            // Only this type code yields an instance; for any other code the factory returns null.
            if (type == 65226) {
                return new OQWCallNoVoiceItem();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWCallNoVoiceItem> CREATOR = new Parcelable.Creator<OQWCallNoVoiceItem>() {
        @Override
        public OQWCallNoVoiceItem createFromParcel(Parcel parcel) {
            return new OQWCallNoVoiceItem(parcel);
        }
        @Override
        public OQWCallNoVoiceItem[] newArray(int size) {
            return new OQWCallNoVoiceItem[size];
        }
    };

    /**
     * <p>int:status</p>
     */
    @SerializedName("status")
    public int status;

    /**
     * <p>object:voicePacketContent</p>
     */
    @SerializedName("voicePacketContent")
    public OQWCallNoVoiceContent voicePacketContent;

    /**
     * <p>string:voicePacketName</p>
     */
    @SerializedName("voicePacketName")
    public String voicePacketName;

    /**
     * <p>int:voicePacketId</p>
     */
    @SerializedName("voicePacketId")
    public int voicePacketId;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        int hash;
        // Members are read until a tag of zero or less. The four known tags may come in any order,
        // and a missing member leaves its field at the Java default.
        while ((hash = u.readMemberHash16()) > 0) {
           switch (hash) {
                case 10272: {
                    status = u.readInt();
                    break;
                }
                case 20971: {
                    // The nested object is read by OQWCallNoVoiceContent.DECODER, which sets which
                    // type codes it accepts.
                    voicePacketContent = u.readObject(OQWCallNoVoiceContent.DECODER);
                    break;
                }
                case 65401: {
                    voicePacketName = u.readString();
                    break;
                }
                case 55593: {
                    voicePacketId = u.readInt();
                    break;
                }
                default: {
                    // Skipping an unknown member's value keeps the stream aligned on the next tag.
                    u.skipAnyObject();
                    break;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The fields are written in a fixed order as tag, value pairs and closed with -1. The
        // reader matches on tags, so it does not rely on this order, but it does rely on each
        // value's type.
        out.writeInt(10272);
        out.writeInt(status);
        out.writeInt(20971);
        // writeParcelable stores the content's class along with its data, which is why the reader
        // passes a class loader to readParcelable.
        out.writeParcelable(voicePacketContent, flags);
        out.writeInt(65401);
        out.writeString(voicePacketName);
        out.writeInt(55593);
        out.writeInt(voicePacketId);
        out.writeInt(-1);
    }

    public OQWCallNoVoiceItem() {
    }

    private OQWCallNoVoiceItem(Parcel in) {
        while (true) {
            // The loop stops only at the -1 written last by writeToParcel.
            int m = in.readInt();
            if (m == -1) {
                break;
            }
            switch (m) {
                case 10272: {
                    status = in.readInt();
                    break;
                }
                case 20971: {
                    // A SingleClassLoader built for OQWCallNoVoiceContent is the loader
                    // readParcelable uses to resolve the class recorded by writeParcelable.
                    voicePacketContent = in.readParcelable(new SingleClassLoader(OQWCallNoVoiceContent.class));
                    break;
                }
                case 65401: {
                    voicePacketName = in.readString();
                    break;
                }
                case 55593: {
                    voicePacketId = in.readInt();
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static DPObject[] toDPObjectArray(OQWCallNoVoiceItem[] array) {
        // An empty or null input yields null, not a zero-length array, and null entries map to
        // null at the same index.
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] rv = new DPObject[array.length];
        int i = 0;
        for (int len = array.length; i < len; ++i) {
            rv[i] = array[i] != null ? array[i].toDPObject() : null;
        }
        return rv;
    }

    public DPObject toDPObject() {
        return new DPObject("OQWCallNoVoiceItem").edit()
                .putInt("Status", status)
                .putObject("VoicePacketContent", voicePacketContent == null ? null : voicePacketContent.toDPObject())
                .putString("VoicePacketName", voicePacketName)
                .putInt("VoicePacketId", voicePacketId)
                .generate();
    }

    public String toJson() {
        // Gson writes the fields under their @SerializedName keys, including the nested content
        // object.
        return new Gson().toJson(this);
    }
}
