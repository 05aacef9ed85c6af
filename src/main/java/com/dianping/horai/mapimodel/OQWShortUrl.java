/*
 * Holds a short link and an identity string and moves them between four forms: the archive stream
 * read by decode, an Android Parcel, a DPObject and a JSON string. decode and the private Parcel
 * constructor both loop over tagged members, reading a tag and then its value until an end marker,
 * so the order of members in the input does not matter. writeToParcel must write each tag just
 * before its value, using the same tags the Parcel constructor switches on, and must write
 * 0xFFFFFFFF last.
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

public class OQWShortUrl implements Parcelable, Decoding {

  /**
   * createInstance builds an object only for archive type code 10665 and returns null for any
   * other code.
   */
  public static final DecodingFactory<OQWShortUrl> DECODER = new DecodingFactory<OQWShortUrl>() {

    public OQWShortUrl[] createArray(int size) {
        return (new OQWShortUrl[size]);
    }


    public OQWShortUrl createInstance(int type) {
        return (type == 10665) ? new OQWShortUrl() : null;
    }

  };

  /** 短链接 */
  @SerializedName("url")
  public String url;

  /** 身份信息 */
  @SerializedName("viewId")
  public String viewId;

  public void decode(Unarchiver decoder)
      throws ArchiveException {
    while (true) {
      int index;
      index = decoder.readMemberHash16();
      // A tag of zero or below ends the member list. The default branch skips the value of any
      // unknown tag, so later members are still read from the right place.
      if (index <= 0) {
        break;
      }
      switch (index) {
        case 33400: {
          this.viewId = decoder.readString();
          continue;
        }

        case 19790: {
          this.url = decoder.readString();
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
    // Each value follows its tag so the Parcel constructor can match it. The closing 0xFFFFFFFF,
    // which is -1 as an int, stops that constructor's loop.
    out.writeInt(19790);
    out.writeString(this.url);
    out.writeInt(33400);
    out.writeString(this.viewId);
    out.writeInt(0xFFFFFFFF);
  }

  public int describeContents() {
    return (0);
  }


  public OQWShortUrl() {
    super();
  }

  private OQWShortUrl(Parcel in) {
    super();
    while (true) {
      int index;
      index = in.readInt();
      if (index == 0xFFFFFFFF) {
        break;
      }
      switch (index) {
        case 33400: {
          this.viewId = in.readString();
          continue;
        }

        case 19790: {
          this.url = in.readString();
          continue;
        }

      }

    }
  }

  public static final Parcelable.Creator<OQWShortUrl> CREATOR = (new Parcelable.Creator<OQWShortUrl>() {

    public OQWShortUrl createFromParcel(Parcel in) {
      return (new OQWShortUrl(in));
    }


    public OQWShortUrl[] newArray(int size) {
        return (new OQWShortUrl[size]);
    }

  });

  /**
   * Returns null, not an empty array, when the input is null or has length zero. Null elements
   * stay null at the same index, so an input of {a, null, b} gives {a's DPObject, null, b's
   * DPObject}.
   */
  public static DPObject[] toDPObjectArray(OQWShortUrl[] array) {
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
        "OQWShortUrl").edit().putString("Url", this.url)
        .putString("ViewId", this.viewId);
    return(editor.generate());
  }

  public String toJson() {
    Gson gson = new Gson();
    String json = gson.toJson(this);
    return json;
  }

}
