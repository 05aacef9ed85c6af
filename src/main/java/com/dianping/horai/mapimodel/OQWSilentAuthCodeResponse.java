/*
 * Response envelope that carries the statusCode and errorDescription inherited from OQWResponse
 * plus a nested OQWSilentAuthCodeDetail. decode reads the inherited members and the detail in the
 * same tag loop, handing the detail's bytes to OQWSilentAuthCodeDetail.DECODER. The Parcel path
 * writes the detail with writeParcelable and reads it back through a SingleClassLoader built for
 * the detail class. toDPObject and toJson also nest the detail, so a change to the detail's format
 * changes every form of this response.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWSilentAuthCodeResponse extends OQWResponse {

  public static final DecodingFactory<OQWSilentAuthCodeResponse> DECODER = new DecodingFactory<OQWSilentAuthCodeResponse>() {

    public OQWSilentAuthCodeResponse[] createArray(int size) {
        return (new OQWSilentAuthCodeResponse[size]);
    }


    // createInstance returns an object only for type code 20436.
    public OQWSilentAuthCodeResponse createInstance(int type) {
        return (type == 20436) ? new OQWSilentAuthCodeResponse() : null;
    }

  };

  /** 状态响应详情 */
  @SerializedName("content")
  public OQWSilentAuthCodeDetail content;

  public void decode(Unarchiver decoder)
      throws ArchiveException {
    while (true) {
      int index;
      index = decoder.readMemberHash16();
      if (index <= 0) {
        break;
      }
      switch (index) {
        case 22454: {
          // readObject takes the detail's DECODER, whose createInstance accepts only the detail's
          // own type code. The detail's own tag loop then fills its requestCode.
          this.content = decoder.readObject(OQWSilentAuthCodeDetail.DECODER);
          continue;
        }

        case 141: {
          this.statusCode = decoder.readInt();
          continue;
        }

        case 45472: {
          this.errorDescription = decoder.readString();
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
    // Tags 141 and 45472 carry the inherited members. They must match the cases in the Parcel
    // constructor below.
    out.writeInt(141);
    out.writeInt(this.statusCode);
    out.writeInt(45472);
    out.writeString(this.errorDescription);
    out.writeInt(22454);
    // writeParcelable records the detail's class name before its data. A null content is written
    // as a null entry, which readParcelable turns back into null.
    out.writeParcelable(this.content, flags);
    out.writeInt(0xFFFFFFFF);
  }

  public int describeContents() {
    return (0);
  }


  public OQWSilentAuthCodeResponse() {
    super();
  }

  private OQWSilentAuthCodeResponse(Parcel in) {
    super();
    while (true) {
      int index;
      index = in.readInt();
      if (index == 0xFFFFFFFF) {
        break;
      }
      switch (index) {
        case 22454: {
          // readParcelable needs a class loader that can resolve OQWSilentAuthCodeDetail to reach
          // its CREATOR. The cast holds because only that class is ever written under this tag.
          this.content = ((OQWSilentAuthCodeDetail) in.readParcelable(new SingleClassLoader(OQWSilentAuthCodeDetail.class)));
          continue;
        }

        case 141: {
          this.statusCode = in.readInt();
          continue;
        }

        case 45472: {
          this.errorDescription = in.readString();
          continue;
        }

      }

    }
  }

  public static final Parcelable.Creator<OQWSilentAuthCodeResponse> CREATOR = (new Parcelable.Creator<OQWSilentAuthCodeResponse>() {

    public OQWSilentAuthCodeResponse createFromParcel(Parcel in) {
      return (new OQWSilentAuthCodeResponse(in));
    }


    public OQWSilentAuthCodeResponse[] newArray(int size) {
        return (new OQWSilentAuthCodeResponse[size]);
    }

  });

  /**
   * Returns null for a null or empty input. Each null element maps to null at the same index.
   */
  public static DPObject[] toDPObjectArray(OQWSilentAuthCodeResponse[] array) {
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
   * A null content is stored as a null Content entry instead of calling toDPObject on it, which
   * would throw a NullPointerException.
   */
  public DPObject toDPObject()  {
    com.dianping.archive.DPObject.Editor editor = new DPObject(
        "OQWSilentAuthCodeResponse").edit().putInt("StatusCode", this.statusCode)
        .putString("ErrorDescription", this.errorDescription).putObject("Content", (this.content) == null
        ? (null) : this.content.toDPObject());
    return(editor.generate());
  }

  public String toJson() {
    Gson gson = new Gson();
    String json = gson.toJson(this);
    return json;
  }

}
