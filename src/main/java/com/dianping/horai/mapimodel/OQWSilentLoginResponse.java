/*
 * Response envelope for the silent-login call that pairs the inherited statusCode and
 * errorDescription with a nested OQWSilentLoginDetail. decode reads all three through one tag loop
 * and hands the nested member to OQWSilentLoginDetail.DECODER. The Parcel path writes the detail
 * with writeParcelable and reads it back through a SingleClassLoader for the detail class.
 * toDPObject and toJson nest the detail's own conversions inside this object's output.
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

public class OQWSilentLoginResponse extends OQWResponse {

  public static final DecodingFactory<OQWSilentLoginResponse> DECODER = new DecodingFactory<OQWSilentLoginResponse>() {

    public OQWSilentLoginResponse[] createArray(int size) {
        return (new OQWSilentLoginResponse[size]);
    }


    public OQWSilentLoginResponse createInstance(int type) {
        // createInstance returns an object only for type code 34627.
        return (type == 34627) ? new OQWSilentLoginResponse() : null;
    }

  };

  /** 状态响应详情 */
  @SerializedName("content")
  public OQWSilentLoginDetail content;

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
          // The tag for content is 22454, the same tag used for content in
          // OQWSilentAuthCodeResponse. Only the decoder passed here decides which detail class is
          // built.
          this.content = decoder.readObject(OQWSilentLoginDetail.DECODER);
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
    // Tags 141 and 45472 for the inherited members are the same in every response class in this
    // package that is shown here.
    out.writeInt(141);
    out.writeInt(this.statusCode);
    out.writeInt(45472);
    out.writeString(this.errorDescription);
    out.writeInt(22454);
    // A null content is written as a null entry and comes back from readParcelable as null.
    out.writeParcelable(this.content, flags);
    out.writeInt(0xFFFFFFFF);
  }

  public int describeContents() {
    return (0);
  }


  public OQWSilentLoginResponse() {
    super();
  }

  private OQWSilentLoginResponse(Parcel in) {
    super();
    while (true) {
      int index;
      index = in.readInt();
      if (index == 0xFFFFFFFF) {
        break;
      }
      switch (index) {
        case 22454: {
          // The loader must be able to resolve OQWSilentLoginDetail, whose CREATOR then runs the
          // detail's own tag loop.
          this.content = ((OQWSilentLoginDetail) in.readParcelable(new SingleClassLoader(OQWSilentLoginDetail.class)));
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

  public static final Parcelable.Creator<OQWSilentLoginResponse> CREATOR = (new Parcelable.Creator<OQWSilentLoginResponse>() {

    public OQWSilentLoginResponse createFromParcel(Parcel in) {
      return (new OQWSilentLoginResponse(in));
    }


    public OQWSilentLoginResponse[] newArray(int size) {
        return (new OQWSilentLoginResponse[size]);
    }

  });

  /**
   * Gives null for a null or empty input. Null elements are kept as null at the same index.
   */
  public static DPObject[] toDPObjectArray(OQWSilentLoginResponse[] array) {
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
   * A null content becomes a null Content entry, which avoids calling toDPObject on null.
   */
  public DPObject toDPObject()  {
    com.dianping.archive.DPObject.Editor editor = new DPObject(
        "OQWSilentLoginResponse").edit().putInt("StatusCode", this.statusCode)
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
