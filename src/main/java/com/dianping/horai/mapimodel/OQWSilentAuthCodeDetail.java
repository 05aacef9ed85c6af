/*
 * Wraps a single request-code string and converts it among the archive stream, an Android Parcel,
 * a DPObject and JSON. decode and the private Parcel constructor read tag/value pairs in a loop
 * until an end marker, so they accept members in any order. To stay readable, writeToParcel must
 * keep writing the matching tag before the value and the 0xFFFFFFFF marker last.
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

public class OQWSilentAuthCodeDetail implements Parcelable, Decoding {

  /**
   * createInstance answers only for type code 9926 and returns null otherwise.
   */
  public static final DecodingFactory<OQWSilentAuthCodeDetail> DECODER = new DecodingFactory<OQWSilentAuthCodeDetail>() {

    public OQWSilentAuthCodeDetail[] createArray(int size) {
        return (new OQWSilentAuthCodeDetail[size]);
    }


    public OQWSilentAuthCodeDetail createInstance(int type) {
        return (type == 9926) ? new OQWSilentAuthCodeDetail() : null;
    }

  };

  /** 申请静默登录认证码 */
  @SerializedName("requestCode")
  public String requestCode;

  public void decode(Unarchiver decoder)
      throws ArchiveException {
    while (true) {
      int index;
      index = decoder.readMemberHash16();
      // The loop stops on a non-positive tag. Any tag other than the one for requestCode is
      // skipped rather than stored.
      if (index <= 0) {
        break;
      }
      switch (index) {
        case 31506: {
          this.requestCode = decoder.readString();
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
    out.writeInt(31506);
    out.writeString(this.requestCode);
    // Without this -1 marker the Parcel constructor would keep reading into whatever follows in
    // the parcel.
    out.writeInt(0xFFFFFFFF);
  }

  public int describeContents() {
    return (0);
  }


  public OQWSilentAuthCodeDetail() {
    super();
  }

  private OQWSilentAuthCodeDetail(Parcel in) {
    super();
    while (true) {
      int index;
      index = in.readInt();
      if (index == 0xFFFFFFFF) {
        break;
      }
      switch (index) {
        case 31506: {
          this.requestCode = in.readString();
          continue;
        }

      }

    }
  }

  public static final Parcelable.Creator<OQWSilentAuthCodeDetail> CREATOR = (new Parcelable.Creator<OQWSilentAuthCodeDetail>() {

    public OQWSilentAuthCodeDetail createFromParcel(Parcel in) {
      return (new OQWSilentAuthCodeDetail(in));
    }


    public OQWSilentAuthCodeDetail[] newArray(int size) {
        return (new OQWSilentAuthCodeDetail[size]);
    }

  });

  /**
   * A null or zero-length input gives null. Otherwise the result has the same length, with null
   * kept where the input had null.
   */
  public static DPObject[] toDPObjectArray(OQWSilentAuthCodeDetail[] array) {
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

  /**
   * The DPObject key is RequestCode, while toJson uses requestCode.
   */
  public DPObject toDPObject()  {
    com.dianping.archive.DPObject.Editor editor = new DPObject(
        "OQWSilentAuthCodeDetail").edit().putString("RequestCode", this.requestCode);
    return(editor.generate());
  }

  public String toJson() {
    Gson gson = new Gson();
    String json = gson.toJson(this);
    return json;
  }

}
