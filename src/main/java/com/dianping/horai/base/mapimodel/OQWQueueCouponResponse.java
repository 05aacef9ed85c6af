/*
 * Carries a status code, an error description and a single OQWQueueCouponContent, and converts it
 * between the archive stream read by decode, an Android Parcel, a DPObject and Gson JSON. decode
 * and the Parcel constructor both loop over tagged members with the same keys: 141 for statusCode,
 * 45472 for errorDescription and 22454 for content. Because of that, what writeToParcel emits is
 * read back through CREATOR. statusCode and errorDescription are inherited from OQWResponse, and
 * the nested content goes through its own DECODER, Parcelable support and toDPObject.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWQueueCouponResponse extends OQWResponse {
    /**
     * createInstance answers only the type hash 42345 and returns null for any other hash.
     */
    public static final DecodingFactory<OQWQueueCouponResponse> DECODER = new DecodingFactory<OQWQueueCouponResponse>() {
        public OQWQueueCouponResponse[] createArray(int i) {
            return new OQWQueueCouponResponse[i];
        }

        public OQWQueueCouponResponse createInstance(int i) {
            if (i == 42345) {
                return new OQWQueueCouponResponse();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<OQWQueueCouponResponse> CREATOR = new Parcelable.Creator<OQWQueueCouponResponse>() {
        public OQWQueueCouponResponse createFromParcel(Parcel parcel) {
            return new OQWQueueCouponResponse(parcel);
        }

        public OQWQueueCouponResponse[] newArray(int i) {
            return new OQWQueueCouponResponse[i];
        }
    };
    @SerializedName("content")
    public OQWQueueCouponContent content;

    /**
     * Reads members until readMemberHash16 returns zero or less, so members may come in any order
     * and members never sent keep their current values.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                if (readMemberHash16 != 141) {
                    if (readMemberHash16 != 22454) {
                        if (readMemberHash16 != 45472) {
                            // Unknown members are skipped whole so that the next readMemberHash16
                            // starts at a member boundary.
                            unarchiver.skipAnyObject();
                        } else {
                            this.errorDescription = unarchiver.readString();
                        }
                    } else {
                        this.content = unarchiver.readObject(OQWQueueCouponContent.DECODER);
                    }
                } else {
                    this.statusCode = unarchiver.readInt();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Each field is written as a tag int followed by its value, and the sequence ends with -1; for
     * statusCode 200 the parcel starts with the ints 141, 200.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(22454);
        parcel.writeParcelable(this.content, i);
        parcel.writeInt(-1);
    }

    public OQWQueueCouponResponse() {
    }

    /**
     * Dispatches on each tag until it reads -1, so tags may come in any order provided each tag is
     * directly followed by its value.
     */
    private OQWQueueCouponResponse(Parcel parcel) {
        while (true) {
            int readInt = parcel.readInt();
            if (readInt != -1) {
                if (readInt != 141) {
                    if (readInt != 22454) {
                        if (readInt != 45472) {
                            continue;
                        } else {
                            this.errorDescription = parcel.readString();
                        }
                    } else {
                        this.content = (OQWQueueCouponContent) parcel.readParcelable(new SingleClassLoader(OQWQueueCouponContent.class));
                    }
                } else {
                    this.statusCode = parcel.readInt();
                }
            } else {
                return;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Null or empty input yields null rather than an empty array, and a null element stays null at
     * its index, so {a, null} becomes {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(OQWQueueCouponResponse[] responses) {
        if (responses == null || responses.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[responses.length];
        int length = responses.length;
        int i = 0;
        while (i < length) {
            if (responses[i] != null) {
                objects[i] = responses[i].toDPObject();
            } else {
                objects[i] = null;
            }
            i++;
        }
        return objects;
    }

    public DPObject toDPObject() {
        // A null content is stored as null under "Content" instead of being converted.
        return new DPObject("OQWQueueCouponResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("Content", this.content == null ? null : this.content.toDPObject()).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
