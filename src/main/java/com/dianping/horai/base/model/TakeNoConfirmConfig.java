/*
 * Holds three boolean confirmation switches and converts them between formats: the archive
 * Unarchiver through decode(), an Android Parcel through writeToParcel() and the private Parcel
 * constructor, a DPObject through toDPObject(), and JSON through Gson. The archive and Parcel
 * forms identify each field by the same numeric tag, and both readers loop over tags until an end
 * marker. Fields start false and stay false when a stream leaves them out.
 */
package com.dianping.horai.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TakeNoConfirmConfig implements Parcelable, Decoding {
    /**
     * Factory for the archive decoder: createInstance returns an empty instance only for the type
     * value 18854 and null for every other value.
     */
    public static final DecodingFactory<TakeNoConfirmConfig> DECODER = new DecodingFactory<TakeNoConfirmConfig>() {
        @Override
        public TakeNoConfirmConfig[] createArray(int size) {
            return new TakeNoConfirmConfig[size];
        }

        @Override
        public TakeNoConfirmConfig createInstance(int what) {
            if (what == 18854) return new TakeNoConfirmConfig();
            return null;
        }
    };

    public static final Creator<TakeNoConfirmConfig> CREATOR = new Creator<TakeNoConfirmConfig>() {
        @Override
        public TakeNoConfirmConfig createFromParcel(Parcel source) {
            return new TakeNoConfirmConfig(source);
        }

        @Override
        public TakeNoConfirmConfig[] newArray(int size) {
            return new TakeNoConfirmConfig[size];
        }
    };


    @SerializedName("offlineConfirmSwitch")
    public boolean offlineConfirmSwitch;
    @SerializedName("onlineConfirmSwitch")
    public boolean onlineConfirmSwitch;
    @SerializedName("confirmSwitch")
    public boolean confirmSwitch;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tag and value pairs until readMemberHash16 returns zero or less. Unknown tags go
        // to skipAnyObject so their values are consumed and the next read lands on a tag.
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 46076:
                    offlineConfirmSwitch = unarchiver.readBoolean();
                    continue;
                case 13807:
                    onlineConfirmSwitch = unarchiver.readBoolean();
                    continue;
                case 29933:
                    confirmSwitch = unarchiver.readBoolean();
                    continue;
                default:
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes each field as an int tag followed by 1 or 0, then -1 as the end marker that the
        // Parcel constructor stops on; these tags must match the ones the constructor switches on.
        out.writeInt(46076);
        out.writeInt(offlineConfirmSwitch ? 1 : 0);
        out.writeInt(13807);
        out.writeInt(onlineConfirmSwitch ? 1 : 0);
        out.writeInt(29933);
        out.writeInt(confirmSwitch ? 1 : 0);
        out.writeInt(-1);
    }

    public TakeNoConfirmConfig() {
    }

    private TakeNoConfirmConfig(Parcel in) {
        // Reads int tags and their values until it meets -1; any stored value other than 1 reads
        // back as false.
        while (true) {
            int member = in.readInt();
            if (member == -1) {
                break;
            }
            switch (member) {
                case 46076:
                    offlineConfirmSwitch = in.readInt() == 1;
                    break;
                case 13807:
                    onlineConfirmSwitch = in.readInt() == 1;
                    break;
                case 29933:
                    confirmSwitch = in.readInt() == 1;
                    break;
            }
        }
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one DPObject per entry and
     * leaves null entries null, so [a, null] gives [a's DPObject, null].
     */
    public static DPObject[] toDPObjectArray(TakeNoConfirmConfig[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpos = new DPObject[array.length];
            for (int i = 0, len = array.length; i < len; i++) {
                if (array[i] != null) {
                    dpos[i] = array[i].toDPObject();
                } else {
                    dpos[i] = null;
                }
            }
            return dpos;
        } else {
            return null;
        }
    }

    public DPObject toDPObject() {
        // The keys match the field names and the SerializedName values, so the DPObject and JSON
        // forms use the same names.
        return new DPObject("TakeNoConfirmConfig").edit()
                .putBoolean("offlineConfirmSwitch", offlineConfirmSwitch)
                .putBoolean("onlineConfirmSwitch", onlineConfirmSwitch)
                .putBoolean("confirmSwitch", confirmSwitch)
                .generate();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toJson() {
        // Gson skips static fields by default, so the output holds only the three switches, for
        // example {"offlineConfirmSwitch":true,"onlineConfirmSwitch":false,"confirmSwitch":false}.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
