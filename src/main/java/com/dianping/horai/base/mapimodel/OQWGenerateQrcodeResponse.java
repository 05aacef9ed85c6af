/*
 * A response that adds an array of OQWQrcode to the status code and error description inherited
 * from OQWResponse. The class reads and writes all three through the archive stream, an Android
 * Parcel, a DPObject and Gson JSON. Nested codes are delegated to OQWQrcode's DECODER, CREATOR and
 * toDPObjectArray, so each element follows that type's own format.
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

public class OQWGenerateQrcodeResponse extends OQWResponse {
  @SerializedName("qrCode")
  public OQWQrcode[] qrCode;

  public static final DecodingFactory<OQWGenerateQrcodeResponse> DECODER = new DecodingFactory<OQWGenerateQrcodeResponse>() {
    public OQWGenerateQrcodeResponse[] createArray(int size) {
      return new OQWGenerateQrcodeResponse[size];
    }

    public OQWGenerateQrcodeResponse createInstance(int hash) {
      // Only the type hash 45517 yields an instance; any other returns null.
      return (hash == 45517) ? new OQWGenerateQrcodeResponse() : null;
    }
  };
  public static final Creator<OQWGenerateQrcodeResponse> CREATOR = new Creator<OQWGenerateQrcodeResponse>() {
    public OQWGenerateQrcodeResponse createFromParcel(Parcel parcel) {
      return new OQWGenerateQrcodeResponse(parcel);
    }

    public OQWGenerateQrcodeResponse[] newArray(int size) {
      return new OQWGenerateQrcodeResponse[size];
    }
  };

  // fields are written as hash/value pairs, terminated by -1
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Keys 141 and 45472 carry the inherited fields and 45905 the array. writeTypedArray pairs
    // with createTypedArray in the Parcel constructor, and a null qrCode comes back as null.
    parcel.writeInt(141);
    parcel.writeInt(this.statusCode);
    parcel.writeInt(45472);
    parcel.writeString(this.errorDescription);
    parcel.writeInt(45905);
    parcel.writeTypedArray(this.qrCode, flags);
    parcel.writeInt(-1);
  }

  public void decode(Unarchiver unarchiver)
          throws ArchiveException
  {
    while (true)
    {
      int hash = unarchiver.readMemberHash16();
      if (hash <= 0)
        return;
      switch (hash) {
        // Listing default first does not change matching, since Java picks the case by value.
        // Unknown keys are still skipped.
        default:
          unarchiver.skipAnyObject();
          break;
        case 45472:
          this.errorDescription = unarchiver.readString();
          break;
        case 141:
          this.statusCode = unarchiver.readInt();
          break;
        case 45905:
          // readArray uses OQWQrcode.DECODER to build each element.
          this.qrCode = unarchiver.readArray(OQWQrcode.DECODER);
      }
    }
  }

  /**
   * Loops until -1. The 45905 case must use OQWQrcode.CREATOR so that the elements are rebuilt as
   * OQWQrcode.
   */
  private OQWGenerateQrcodeResponse(Parcel parcel)
  {
    while (true) {
      int key = parcel.readInt();
      if (key == -1)
        return;
      switch (key) {
        case 45472:
          this.errorDescription = parcel.readString();
          break;
        case 141:
          this.statusCode = parcel.readInt();
          break;
        case 45905:
          this.qrCode = parcel.createTypedArray(OQWQrcode.CREATOR);
      }
    }
  }

  public OQWGenerateQrcodeResponse()
  {
  }

  /**
   * Null or empty input gives null; null entries stay null in place.
   */
  public static DPObject[] toDPObjectArray(OQWGenerateQrcodeResponse[] responses) {
    if ((responses == null) || (responses.length <= 0))
      return null;
    DPObject[] objects = new DPObject[responses.length];
    int length = responses.length;
    for (int i = 0; ; i++) {
      if (i >= length)
        return objects;
      if (responses[i] == null)
        objects[i] = null;
      else
        objects[i] = responses[i].toDPObject();
    }
  }

  public DPObject toDPObject()
  {
    // The DPObject keys are capitalised ("StatusCode", "ErrorDescription", "QrCode"), so readers
    // must use these exact spellings.
    return new DPObject("OQWGenerateQrcodeResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putArray("QrCode", OQWQrcode.toDPObjectArray(this.qrCode)).generate();
  }

  public int describeContents()
  {
    return 0;
  }

  public String toJson() {
    return new Gson().toJson(this);
  }
}
