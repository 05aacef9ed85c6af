/*
 * Wraps a single show flag and converts it between the archive stream, an Android Parcel, a
 * DPObject and JSON. decode reads the flag from the Unarchiver by its tag. writeToParcel writes
 * the tag, the flag as 1 or 0 and a -1 end marker, and the private Parcel constructor reads tag
 * and value pairs back until it reaches that marker.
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

public class ShopFeedback implements Parcelable, Decoding {

    @SerializedName("show")
    public boolean show;

    /**
     * A null or empty input returns null instead of an empty array. Otherwise the output keeps the
     * input's length, with null elements left as null.
     */
    public static DPObject[] toDPObjectArray(ShopFeedback[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpobjects = new DPObject[array.length];
            int i = 0;

            for (int j = array.length; i < j; ++i) {
                if (array[i] != null) {
                    dpobjects[i] = array[i].toDPObject();
                } else {
                    dpobjects[i] = null;
                }
            }

            return dpobjects;
        } else {
            return null;
        }
    }

    public static final Creator<ShopFeedback> CREATOR = new Creator<ShopFeedback>() {
        public ShopFeedback createFromParcel(Parcel source) {
            return new ShopFeedback(source);
        }

        public ShopFeedback[] newArray(int size) {
            return new ShopFeedback[size];
        }
    };

    public static final DecodingFactory<ShopFeedback> DECODER = new DecodingFactory<ShopFeedback>() {
        public ShopFeedback[] createArray(int size) {
            return new ShopFeedback[size];
        }

        public ShopFeedback createInstance(int hash) {
            // Any hash other than this value makes the factory return null instead of an instance.
            return hash == 38145 ? new ShopFeedback() : null;
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A hash of zero or less ends decoding; any positive hash other than the show tag is
            // skipped.
            int i = unarchiver.readMemberHash16();
            if (i <= 0) {
                return;
            } else {
                switch (i) {
                    case 56008:
                        show = unarchiver.readBoolean();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(56008);
        // The flag is stored as 1 for true and 0 for false.
        dest.writeInt(this.show ? 1 : 0);

        // End marker: the Parcel constructor stops reading only when it reads -1.
        dest.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ShopFeedback() {
    }

    private ShopFeedback(Parcel dest) {
        while (true) {
            int flag = dest.readInt();
            if (flag == -1) {
                return;
            } else {
                switch (flag) {
                    case 56008:
                        // Only the int 1 restores true; 0 or any other value leaves show false.
                        show = dest.readInt() == 1;
                        break;
                }
            }
        }
    }

    public DPObject toDPObject() {
        DPObject.Editor builder = (new DPObject("ShopFeedback")).edit();
        builder.putBoolean("show", this.show);

        return builder.generate();
    }

    public String toJson() {
        // The JSON holds the single key "show"; the static CREATOR and DECODER fields are skipped
        // by Gson.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
