/*
 * Wraps a single OQWShopInfoDetail as content, together with the statusCode and errorDescription
 * inherited from OQWResponse. It reads from an archive via decode, with content handed to
 * OQWShopInfoDetail.DECODER. It crosses Android parcels as hash / value pairs closed by -1 and
 * exports to DPObject or JSON. The three hashes it uses appear in the parcel reader, the parcel
 * writer and decode alike.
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

public class OQWShopInfoResponse extends OQWResponse
{

  /**
   * Null when the source omits it or wrote null.
   */
  @SerializedName("content")
  public OQWShopInfoDetail content;
  public static final DecodingFactory<OQWShopInfoResponse> DECODER = new DecodingFactory<OQWShopInfoResponse>()
  {
    public OQWShopInfoResponse[] createArray(int length)
    {
      return new OQWShopInfoResponse[length];
    }

    // Builds an instance only for hash 36906 and returns null otherwise.
    public OQWShopInfoResponse createInstance(int hash16)
    {
      if (hash16 == 36906)
        return new OQWShopInfoResponse();
      return null;
    }
  };
  public static final Parcelable.Creator<OQWShopInfoResponse> CREATOR = new Parcelable.Creator<OQWShopInfoResponse>()
  {
    public OQWShopInfoResponse createFromParcel(Parcel in)
    {
      return new OQWShopInfoResponse(in);
    }

    public OQWShopInfoResponse[] newArray(int size)
    {
      return new OQWShopInfoResponse[size];
    }
  };

  public OQWShopInfoResponse()
  {
  }

  // The parcel holds member hash / value pairs, terminated by -1.
  private OQWShopInfoResponse(Parcel in)
  {
    int hash16;
    // The switch handles the three known hashes in any order. Any other hash reads no value, so
    // the writer must emit only these.
    while ((hash16 = in.readInt()) != -1)
    {
      switch (hash16)
      {
      case 141:
        this.statusCode = in.readInt();
        break;
      case 22454:
        // Null when writeToParcel wrote a null content.
        this.content = (OQWShopInfoDetail) in.readParcelable(new SingleClassLoader(OQWShopInfoDetail.class));
        break;
      case 45472:
        this.errorDescription = in.readString();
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
    int hash16;
    do
    {
      // The loop ends on a hash of zero or less, and missing members leave their fields unchanged.
      hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0)
        break;
      switch (hash16)
      {
      case 45472:
        this.errorDescription = unarchiver.readString();
        break;
      case 22454:
        // content is decoded by OQWShopInfoDetail's own factory, which accepts only that type's
        // hash.
        this.content = unarchiver.readObject(OQWShopInfoDetail.DECODER);
        break;
      case 141:
        this.statusCode = unarchiver.readInt();
        break;
      default:
        // Unknown members are skipped so that the members after them are still read correctly.
        unarchiver.skipAnyObject();
      }
    }
    while (true);
  }

  public void writeToParcel(Parcel out, int flags)
  {
    // The closing -1 is what ends the constructor's read loop.
    out.writeInt(141);
    out.writeInt(this.statusCode);
    out.writeInt(45472);
    out.writeString(this.errorDescription);
    out.writeInt(22454);
    out.writeParcelable(this.content, flags);
    out.writeInt(-1);
  }

  /**
   * Returns null for null or empty input, and keeps null entries as null at the same index.
   */
  public static DPObject[] toDPObjectArray(OQWShopInfoResponse[] models)
  {
    DPObject[] objects = null;
    if ((models != null) && (models.length > 0))
    {
      objects = new DPObject[models.length];
      int i = 0;
      int length = models.length;
      while (i < length)
      {
        if (models[i] == null)
        {
          objects[i] = null;
        }
        else
        {
          objects[i] = models[i].toDPObject();
        }
        i++;
      }
    }
    return objects;
  }

  public DPObject toDPObject()
  {
    DPObject.Editor editor = new DPObject("OQWShopInfoResponse").edit();
    editor.putInt("StatusCode", this.statusCode);
    editor.putString("ErrorDescription", this.errorDescription);
    // A null content is stored as null instead of being converted.
    editor.putObject("Content", this.content == null ? null : this.content.toDPObject());
    return editor.generate();
  }

  public String toJson()
  {
    return new Gson().toJson(this);
  }
}
