/*
 * Describes one shop table: its area id and name, seat count, status, table id and table name.
 * decode fills it from an Unarchiver stream by member tag, writeToParcel and the private Parcel
 * constructor round-trip all six fields as tag-value pairs ending in -1, toDPObject builds a
 * DPObject and toJson uses Gson. OQWShopTableInfoResponse and OQWShopTableStatusResponse read
 * arrays of this type through DECODER and CREATOR, so both factories must keep producing this
 * class.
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

public class OQWShopTableInfo implements Parcelable, Decoding {
    public static final Parcelable.Creator<OQWShopTableInfo> CREATOR = new Parcelable.Creator<OQWShopTableInfo>() {
        public OQWShopTableInfo createFromParcel(Parcel in) {
            return new OQWShopTableInfo(in);
        }

        public OQWShopTableInfo[] newArray(int size) {
            return new OQWShopTableInfo[size];
        }
    };
    public static final DecodingFactory<OQWShopTableInfo> DECODER = new DecodingFactory<OQWShopTableInfo>() {
        public OQWShopTableInfo[] createArray(int size) {
            return new OQWShopTableInfo[size];
        }

        // Only archive type 13110 yields an instance; every other type gives null.
        public OQWShopTableInfo createInstance(int type) {
            if (type == 13110) {
                return new OQWShopTableInfo();
            }
            return null;
        }
    };
    @SerializedName("areaId")
    public String areaId;
    @SerializedName("areaName")
    public String areaName;
    @SerializedName("seats")
    public int seats;
    @SerializedName("status")
    public int status;
    @SerializedName("tableId")
    public String tableId;
    @SerializedName("tableName")
    public String tableName;

    /**
     * Loops until readMemberHash16 returns zero or less. Each recognized tag reads a value of its
     * field's type, int for status and seats and string for the other four; any other tag is
     * skipped with skipAnyObject so later members still line up. Tags may come in any order and a
     * repeat overwrites the earlier value.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int n = decoder.readMemberHash16();
            if (n > 0) {
                if (n == 1343) {
                    this.status = decoder.readInt();
                } else if (n != 6671) {
                    if (n == 11001) {
                        this.tableId = decoder.readString();
                    } else if (n != 11285) {
                        if (n != 16755) {
                            if (n != 62861) {
                                decoder.skipAnyObject();
                            } else {
                                this.seats = decoder.readInt();
                            }
                        } else {
                            this.areaId = decoder.readString();
                        }
                    } else {
                        this.areaName = decoder.readString();
                    }
                } else {
                    this.tableName = decoder.readString();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes status, seats, areaName, areaId, tableName and tableId, each after its tag, then -1.
     * The order is free because the reader dispatches on tags, but the value type written after a
     * tag must match what the constructor reads for that tag.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(1343);
        out.writeInt(this.status);
        out.writeInt(62861);
        out.writeInt(this.seats);
        out.writeInt(11285);
        out.writeString(this.areaName);
        out.writeInt(16755);
        out.writeString(this.areaId);
        out.writeInt(6671);
        out.writeString(this.tableName);
        out.writeInt(11001);
        out.writeString(this.tableId);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWShopTableInfo() {
    }

    /**
     * Stops at the -1 marker; a missing tag leaves its field at null or 0. The branches map 1343
     * to status, 6671 to tableName, 11001 to tableId, 11285 to areaName, 16755 to areaId and 62861
     * to seats, the same pairing decode uses.
     */
    private OQWShopTableInfo(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                return;
            }
            if (m == 1343) {
                this.status = in.readInt();
            } else if (m != 6671) {
                if (m == 11001) {
                    this.tableId = in.readString();
                } else if (m != 11285) {
                    if (m != 16755) {
                        if (m == 62861) {
                            this.seats = in.readInt();
                        }
                    } else {
                        this.areaId = in.readString();
                    }
                } else {
                    this.areaName = in.readString();
                }
            } else {
                this.tableName = in.readString();
            }
        }
    }

    /**
     * Null or empty input gives null, not an empty array; null elements map to null at the same
     * index.
     */
    public static DPObject[] toDPObjectArray(OQWShopTableInfo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpArray = new DPObject[array.length];
        for (int i = 0; i < dpArray.length; i++) {
            if (array[i] != null) {
                dpArray[i] = array[i].toDPObject();
            } else {
                dpArray[i] = null;
            }
        }
        return dpArray;
    }

    /**
     * Keys here are lower camel case and match the Gson names, unlike the capitalized keys used by
     * OQWShopQrCodeUrlResponse.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWShopTableInfo").edit()
                .putInt("status", this.status)
                .putInt("seats", this.seats)
                .putString("areaName", this.areaName)
                .putString("areaId", this.areaId)
                .putString("tableName", this.tableName)
                .putString("tableId", this.tableId)
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
