/*
 * Carries an array of OQWMediaDo as mediaList in an OQWResponse subclass and moves it between an
 * archive stream, an Android Parcel, a DPObject and JSON. Parcel and archive data hold only the
 * mediaList member, under one hash, and each OQWMediaDo element goes through that type's own
 * CREATOR, DECODER and toDPObjectArray. The parcel stream ends with -1.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWShopMediaResponse extends OQWResponse
{

    /**
     * Null when absent from the source or written as null.
     */
    @SerializedName("mediaList")
    public OQWMediaDo [] mediaList;

    public static final DecodingFactory<OQWShopMediaResponse> DECODER = new DecodingFactory<OQWShopMediaResponse>()
    {
        public OQWShopMediaResponse[] createArray(int length)
        {
            return new OQWShopMediaResponse[length];
        }

        // Returns an instance only for hash 27352, otherwise null.
        public OQWShopMediaResponse createInstance(int hash16)
        {
            if (hash16 == 27352)
                return new OQWShopMediaResponse();
            return null;
        }
    };
    public static final Parcelable.Creator<OQWShopMediaResponse> CREATOR = new Parcelable.Creator<OQWShopMediaResponse>()
    {
        public OQWShopMediaResponse createFromParcel(Parcel in)
        {
            return new OQWShopMediaResponse(in);
        }

        public OQWShopMediaResponse[] newArray(int size)
        {
            return new OQWShopMediaResponse[size];
        }
    };

    public OQWShopMediaResponse()
    {
    }

    // The parcel holds member hash / value pairs, terminated by -1.
    private OQWShopMediaResponse(Parcel in)
    {
        int hash16;
        // Only the mediaList hash is handled. Any other hash reads no value, so the writer must
        // emit nothing else.
        while ((hash16 = in.readInt()) != -1)
        {
            switch (hash16)
            {
                case 32051:
                    // Mirrors writeTypedArray in writeToParcel, and a null array written there
                    // comes back as null.
                    this.mediaList = in.createTypedArray(OQWMediaDo.CREATOR);
                    break;
                default:
                    break;
            }
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        int hash16 = 0;
        // The loop stops on a hash of zero or less. If mediaList is missing, the field stays as it
        // was.
        while ((hash16 = unarchiver.readMemberHash16()) > 0)
        {
            switch (hash16)
            {
                case 32051:
                    this.mediaList = unarchiver.readArray(OQWMediaDo.DECODER);
                    // continue has the same effect as break here: it goes on to the next member
                    // hash.
                    continue;
                default:
                    // Unknown members, including any others in the stream, are skipped whole.
                    unarchiver.skipAnyObject();
            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // Writes only the mediaList pair and then the -1 terminator that ends the reader's loop.
        out.writeInt(32051);
        out.writeTypedArray(this.mediaList,flags);
        out.writeInt(-1);
    }

    public DPObject toDPObject()
    {
        DPObject.Editor editor = new DPObject("OQWShopMediaResponse").edit();
        // The key is the literal "mediaList". OQWMediaDo.toDPObjectArray handles a null or empty
        // array.
        editor.putArray("mediaList",OQWMediaDo.toDPObjectArray(this.mediaList));
        return editor.generate();
    }

    public String toJson()
    {
        return new Gson().toJson(this);
    }

    /**
     * Null or empty input returns null, and null elements keep their index as null.
     */
    public static DPObject[] toDPObjectArray(OQWShopMediaResponse[] response)
    {
        DPObject[] dpArray = null;
        if ((response != null) && (response.length > 0))
        {
            dpArray = new DPObject[response.length];
            int i = 0;
            int length = response.length;
            while (i < length)
            {
                if (response[i] == null)
                {
                    dpArray[i] = null;
                }
                else
                {
                    dpArray[i] = response[i].toDPObject();
                }
                i++;
            }
        }
        return dpArray;
    }
}
