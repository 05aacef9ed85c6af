/*
 * Carries a waiting time to display and the time of the next display, and converts them between
 * the archive stream, an Android Parcel, a DPObject and JSON. decode reads the members from an
 * Unarchiver by hash. writeToParcel and the private Parcel constructor share a tag/value layout
 * ended by -1. toDPObject and toJson export whatever the fields currently hold, and a member
 * missing from the input leaves its field at 0.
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

/**
 * 排队等待时间展示结构
 *
 */
public class OQWDisplayWaitingTimeDetail implements Parcelable, Decoding {
    public static final DecodingFactory<OQWDisplayWaitingTimeDetail> DECODER = new DecodingFactory<OQWDisplayWaitingTimeDetail>() {
        @Override
        public OQWDisplayWaitingTimeDetail[] createArray(int size) {
            return new OQWDisplayWaitingTimeDetail[size];
        }

        @Override
        public OQWDisplayWaitingTimeDetail createInstance(int type) {
            // Only type 61728 creates an instance; for any other type the factory returns null.
            return type == 61728 ? new OQWDisplayWaitingTimeDetail() : null;
        }
    };

    /**
     * 下次展示时间
     *
     */
    @SerializedName("nextDisplayTime")
    public long nextDisplayTime;

    /**
     * 展示的等待时间
     *
     */
    @SerializedName("displayWaitingTime")
    public int displayWaitingTime;

    @SuppressWarnings("unused")
    public static final Creator<OQWDisplayWaitingTimeDetail> CREATOR = new Creator<OQWDisplayWaitingTimeDetail>() {
        @Override
        public OQWDisplayWaitingTimeDetail createFromParcel(Parcel in) {
            return new OQWDisplayWaitingTimeDetail(in);
        }

        @Override
        public OQWDisplayWaitingTimeDetail[] newArray(int i) {
            return new OQWDisplayWaitingTimeDetail[i];
        }
    };

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        int member;
        // A hash of 0 or below ends the member list. nextDisplayTime has to be read with readLong,
        // because reading it as an int would leave the stream misaligned for the members that
        // follow.
        while ((member = u.readMemberHash16()) > 0) {
            switch (member) {
                case 18934:
                    nextDisplayTime = u.readLong();
                    break;
                case 7776:
                    displayWaitingTime = u.readInt();
                    break;
                default:
                    // Skipping an unknown member whole keeps the reader aligned, so a known member
                    // after it is still found.
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // nextDisplayTime is written as a long while the tags and displayWaitingTime are ints; the
        // constructor must read tag 18934 with readLong to stay in step.
        parcel.writeInt(18934);
        parcel.writeLong(nextDisplayTime);
        parcel.writeInt(7776);
        parcel.writeInt(displayWaitingTime);
        // The end marker that the constructor's loop waits for.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWDisplayWaitingTimeDetail() {
    }

    private OQWDisplayWaitingTimeDetail(Parcel in) {
        int member;

        // Dispatches on the tag, so the two fields may arrive in either order; reading stops at
        // -1.
        while ((member = in.readInt()) != -1) {
            switch (member) {
                case 18934:
                    nextDisplayTime = in.readLong();
                    break;
                case 7776:
                    displayWaitingTime = in.readInt();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWDisplayWaitingTimeDetail[] array) {
        // Returns null for null or empty input; otherwise an array of the same length, with null
        // elements kept as null.
        if (array == null || array.length <= 0)
            return null;
        DPObject[] result = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null)
                result[i] = array[i].toDPObject();
            else
                result[i] = null;
        }
        return result;
    }

    public DPObject toDPObject() {
        // The keys are the same as the JSON names, and nextDisplayTime is stored as a long value.
        return new DPObject("OQWDisplayWaitingTimeDetail").edit()
                .putLong("nextDisplayTime", nextDisplayTime)
                .putInt("displayWaitingTime", displayWaitingTime)
                .generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
