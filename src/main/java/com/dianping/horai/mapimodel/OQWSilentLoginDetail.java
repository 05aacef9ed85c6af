/*
 * Carries the result of a silent login: a token string, its expiry as a long, a first-use flag and
 * a shop id as ints. It converts these among the archive stream, an Android Parcel, a DPObject and
 * JSON. decode and the private Parcel constructor both read tag/value pairs until an end marker,
 * so writeToParcel's order, with the expiry first, need not match the switch order. What must
 * match for every member is the tag and the width of the read and write calls.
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

public class OQWSilentLoginDetail implements Parcelable, Decoding {

  /**
   * createInstance builds an object only for type code 14303 and returns null otherwise.
   */
  public static final DecodingFactory<OQWSilentLoginDetail> DECODER = new DecodingFactory<OQWSilentLoginDetail>() {

    public OQWSilentLoginDetail[] createArray(int size) {
        return (new OQWSilentLoginDetail[size]);
    }


    public OQWSilentLoginDetail createInstance(int type) {
        return (type == 14303) ? new OQWSilentLoginDetail() : null;
    }

  };

  /** 静默登录Token */
  @SerializedName("silentLoginToken")
  public String silentLoginToken;

  /** 静默登录token的过期时间 */
  @SerializedName("tokenExpireTime")
  public long tokenExpireTime;

  /** 是否第一次使用 */
  @SerializedName("firstUse")
  public int firstUse;

  /** 点评门店id */
  @SerializedName("dpShopId")
  public int dpShopId;

  public void decode(Unarchiver decoder)
      throws ArchiveException {
    // Members absent from the stream keep their Java defaults: null for the token and 0 for the
    // expiry, the first-use flag and the shop id.
    while (true) {
      int index;
      index = decoder.readMemberHash16();
      if (index <= 0) {
        break;
      }
      switch (index) {
        case 5865: {
          this.silentLoginToken = decoder.readString();
          continue;
        }

        case 17348: {
          this.firstUse = decoder.readInt();
          continue;
        }

        case 25372: {
          // tokenExpireTime is the only member read with readLong. Every other member here is a
          // string or an int.
          this.tokenExpireTime = decoder.readLong();
          continue;
        }

        case 37476: {
          this.dpShopId = decoder.readInt();
          continue;
        }

        default: {
          decoder.skipAnyObject();
          continue;
        }

      }

    }
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(25372);
    // writeLong pairs with readLong in the Parcel constructor. If one side used readInt or
    // writeInt instead, every later tag would be read from the wrong offset.
    out.writeLong(this.tokenExpireTime);
    out.writeInt(5865);
    out.writeString(this.silentLoginToken);
    out.writeInt(17348);
    out.writeInt(this.firstUse);
    out.writeInt(37476);
    out.writeInt(this.dpShopId);
    // The -1 marker ends the member list for the Parcel constructor.
    out.writeInt(0xFFFFFFFF);
  }

  public int describeContents() {
    return (0);
  }


  public OQWSilentLoginDetail() {
    super();
  }

  private OQWSilentLoginDetail(Parcel in) {
    super();
    while (true) {
      int index;
      index = in.readInt();
      if (index == 0xFFFFFFFF) {
        break;
      }
      // The case order differs from the write order, which is harmless because each value is
      // located by the tag that precedes it.
      switch (index) {
        case 5865: {
          this.silentLoginToken = in.readString();
          continue;
        }

        case 17348: {
          this.firstUse = in.readInt();
          continue;
        }

        case 25372: {
          this.tokenExpireTime = in.readLong();
          continue;
        }

        case 37476: {
          this.dpShopId = in.readInt();
          continue;
        }

      }

    }
  }

  public static final Parcelable.Creator<OQWSilentLoginDetail> CREATOR = (new Parcelable.Creator<OQWSilentLoginDetail>() {

    public OQWSilentLoginDetail createFromParcel(Parcel in) {
      return (new OQWSilentLoginDetail(in));
    }


    public OQWSilentLoginDetail[] newArray(int size) {
        return (new OQWSilentLoginDetail[size]);
    }

  });

  /**
   * Returns null for a null or zero-length input. Otherwise it converts element by element,
   * keeping null elements as null.
   */
  public static DPObject[] toDPObjectArray(OQWSilentLoginDetail[] array) {
      DPObject[] arr=null;
    if ((array) != null && (array.length) > 0) {
      arr = new DPObject[array.length];
      int i=0;
      for (int len = array.length; i < len;  i ++) {
        if (((array[i]) != null)) {
          arr[i] = array[i].toDPObject();
        }
        else {
          arr[i] = null;
        }
      }
    }
    return (arr);
  }

  public DPObject toDPObject()  {
    com.dianping.archive.DPObject.Editor editor = new DPObject(
        "OQWSilentLoginDetail").edit().putLong("TokenExpireTime", this.tokenExpireTime)
        .putString("SilentLoginToken", this.silentLoginToken).putInt("FirstUse", this.firstUse)
        .putInt("DpShopId", this.dpShopId);
    return(editor.generate());
  }

  public String toJson() {
    Gson gson = new Gson();
    String json = gson.toJson(this);
    return json;
  }

}
