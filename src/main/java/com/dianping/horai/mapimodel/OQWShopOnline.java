/*
 * Holds a shop's online state: two booleans, a shop id and a multi-login switch value. decode
 * fills it from an archive Unarchiver, using readBoolean for the two flags. The private Parcel
 * constructor and writeToParcel carry it as member-hash / value pairs ending in -1, with each
 * boolean stored as an int. toDPObject and toJson export the same four fields under their own key
 * names. Each field's hash is shared by the parcel reader, the parcel writer and decode.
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

public class OQWShopOnline
  implements Parcelable, Decoding
{
  /**
   * Defaults to false when the member is missing from the archive or parcel.
   */
  @SerializedName("online")
  public boolean online;

  @SerializedName("dpShopId")
  public int dpShopId;

  @SerializedName("changeDevice")
  public boolean changeDevice;

  /**
   * Kept as a raw int. This class gives its values no meaning.
   */
  @SerializedName("multiLoginSwitch")
  public int multiLoginSwitch;
  public static final DecodingFactory<OQWShopOnline> DECODER = new DecodingFactory<OQWShopOnline>()
  {
    public OQWShopOnline[] createArray(int length)
    {
      return new OQWShopOnline[length];
    }

    public OQWShopOnline createInstance(int hash16)
    {
      // Builds an instance only for hash 4635 and returns null for any other hash.
      if (hash16 == 4635)
        return new OQWShopOnline();
      return null;
    }
  };
  public static final Parcelable.Creator<OQWShopOnline> CREATOR = new Parcelable.Creator<OQWShopOnline>()
  {
    public OQWShopOnline createFromParcel(Parcel in)
    {
      return new OQWShopOnline(in);
    }

    public OQWShopOnline[] newArray(int size)
    {
      return new OQWShopOnline[size];
    }
  };

  public OQWShopOnline()
  {
  }

  // The parcel holds member hash / value pairs, terminated by -1.
  private OQWShopOnline(Parcel in)
  {
    int hash16;
    // Hash / value pairs are read in any order until -1. A hash not listed reads no value, so this
    // list must match writeToParcel.
    while ((hash16 = in.readInt()) != -1)
    {
      switch (hash16)
      {
      case 12156:
        // A boolean arrives as an int and is true only when the int is exactly 1. Any other value,
        // such as 0 or 2, reads as false.
        this.online = in.readInt() == 1;
        break;
      case 18887:
        this.multiLoginSwitch = in.readInt();
        break;
      case 31283:
        this.changeDevice = in.readInt() == 1;
        break;
      case 37476:
        this.dpShopId = in.readInt();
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
      // A hash of zero or less ends the object. Missing members leave their fields unchanged.
      hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0)
        break;
      switch (hash16)
      {
      case 31283:
        // The archive stores the flags as booleans, unlike the parcel, which stores ints.
        this.changeDevice = unarchiver.readBoolean();
        break;
      case 18887:
        this.multiLoginSwitch = unarchiver.readInt();
        break;
      case 37476:
        this.dpShopId = unarchiver.readInt();
        break;
      case 12156:
        this.online = unarchiver.readBoolean();
        break;
      default:
        // Unknown members are skipped whole so that the following reads stay aligned.
        unarchiver.skipAnyObject();
      }
    }
    while (true);
  }

  public void writeToParcel(Parcel out, int flags)
  {
    out.writeInt(31283);
    // Writes true as 1 and false as 0, which the constructor's == 1 test maps back. The closing -1
    // ends the reader's loop.
    out.writeInt(this.changeDevice?1:0);
    out.writeInt(18887);
    out.writeInt(this.multiLoginSwitch);
    out.writeInt(37476);
    out.writeInt(this.dpShopId);
    out.writeInt(12156);
    out.writeInt(this.online?1:0);
    out.writeInt(-1);
  }

  /**
   * Null or empty input returns null, and null elements stay null at their index.
   */
  public static DPObject[] toDPObjectArray(OQWShopOnline[] models)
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
    DPObject.Editor editor = new DPObject("OQWShopOnline").edit();
    // The keys are fixed literals read by DPObject consumers. "changeDevice" keeps a lowercase
    // first letter while the other keys start with a capital.
    editor.putBoolean("changeDevice", this.changeDevice);
    editor.putInt("MultiLoginSwitch", this.multiLoginSwitch);
    editor.putInt("DpShopId", this.dpShopId);
    editor.putBoolean("Online", this.online);
    return editor.generate();
  }

  public String toJson()
  {
    return new Gson().toJson(this);
  }
}
