/*
 * Describes one shop's detail record: ids, name, url, several int switches and timings, tips text
 * and an array of OQWTableType. decode fills it from an archive Unarchiver, and the private Parcel
 * constructor and writeToParcel carry it as member-hash / value pairs ending in -1. toDPObject and
 * toJson export it with their own key names. Each field's hash is shared by the parcel reader, the
 * parcel writer and decode, and tableTypeList relies on OQWTableType's CREATOR, DECODER and
 * toDPObjectArray in the matching path.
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

public class OQWShopInfoDetail
  implements Parcelable, Decoding
{
  @SerializedName("shopId")
  public int shopId;

  @SerializedName("name")
  public String name;

  /**
   * Starts at 1 rather than 0. An archive or parcel that lacks this member therefore leaves open
   * at 1.
   */
  @SerializedName("open")
  public int open = 1;

  @SerializedName("url")
  public String url;

  @SerializedName("heartBeatTime")
  public int heartBeatTime;

  @SerializedName("dpOpen")
  public int dpOpen;

  @SerializedName("takeNoPattern")
  public int takeNoPattern;

  @SerializedName("syncOrderTime")
  public int syncOrderTime;

  @SerializedName("tipsContent")
  public String tipsContent;

  @SerializedName("tipsOpen")
  public int tipsOpen;

  /**
   * May be null: writeTypedArray on null and createTypedArray on that data give null back, and
   * readArray is only called when the member is present.
   */
  @SerializedName("tableTypeList")
  public OQWTableType[] tableTypeList;
  /**
   * createInstance returns an instance only for hash 56133. It is the same hash that
   * OQWShopInfoAllResponse uses for its oQWShopInfoDetail member, so this type is accepted as that
   * nested object.
   */
  public static final DecodingFactory<OQWShopInfoDetail> DECODER = new DecodingFactory<OQWShopInfoDetail>()
  {
    public OQWShopInfoDetail[] createArray(int length)
    {
      return new OQWShopInfoDetail[length];
    }

    public OQWShopInfoDetail createInstance(int hash16)
    {
      if (hash16 == 56133)
        return new OQWShopInfoDetail();
      return null;
    }
  };
  public static final Parcelable.Creator<OQWShopInfoDetail> CREATOR = new Parcelable.Creator<OQWShopInfoDetail>()
  {
    public OQWShopInfoDetail createFromParcel(Parcel in)
    {
      return new OQWShopInfoDetail(in);
    }

    public OQWShopInfoDetail[] newArray(int size)
    {
      return new OQWShopInfoDetail[size];
    }
  };

  public OQWShopInfoDetail()
  {
  }

  // The parcel holds member hash / value pairs, terminated by -1.
  private OQWShopInfoDetail(Parcel in)
  {
    int hash16;
    // Pairs are dispatched by hash in any order. An unlisted hash consumes no value, so this list
    // and writeToParcel must name the same hashes.
    while ((hash16 = in.readInt()) != -1)
    {
      switch (hash16)
      {
      case 5967:
        this.dpOpen = in.readInt();
        break;
      case 8440:
        this.syncOrderTime = in.readInt();
        break;
      case 16026:
        // Read with OQWTableType.CREATOR, which mirrors the writeTypedArray call in writeToParcel.
        this.tableTypeList = in.createTypedArray(OQWTableType.CREATOR);
        break;
      case 16040:
        this.heartBeatTime = in.readInt();
        break;
      case 19790:
        this.url = in.readString();
        break;
      case 30763:
        this.tipsOpen = in.readInt();
        break;
      case 31070:
        this.shopId = in.readInt();
        break;
      case 39503:
        this.open = in.readInt();
        break;
      case 41776:
        this.tipsContent = in.readString();
        break;
      case 55491:
        this.takeNoPattern = in.readInt();
        break;
      case 61071:
        this.name = in.readString();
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
      // A hash of zero or less ends the object. A field whose member is absent keeps its current
      // value, such as open = 1 on a new instance.
      hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0)
        break;
      switch (hash16)
      {
      case 61071:
        this.name = unarchiver.readString();
        break;
      case 39503:
        this.open = unarchiver.readInt();
        break;
      case 19790:
        this.url = unarchiver.readString();
        break;
      case 31070:
        this.shopId = unarchiver.readInt();
        break;
      case 5967:
        this.dpOpen = unarchiver.readInt();
        break;
      case 55491:
        this.takeNoPattern = unarchiver.readInt();
        break;
      case 16040:
        this.heartBeatTime = unarchiver.readInt();
        break;
      case 8440:
        this.syncOrderTime = unarchiver.readInt();
        break;
      case 41776:
        this.tipsContent = unarchiver.readString();
        break;
      case 30763:
        this.tipsOpen = unarchiver.readInt();
        break;
      case 16026:
        this.tableTypeList = unarchiver.readArray(OQWTableType.DECODER);
        break;
      default:
        // Unknown members are skipped whole so that later members still line up.
        unarchiver.skipAnyObject();
      }
    }
    while (true);
  }

  public void writeToParcel(Parcel out, int flags)
  {
    // Pair order here is free, because the reader switches on each hash. The -1 at the end is
    // required to stop the reader's loop.
    out.writeInt(55491);
    out.writeInt(this.takeNoPattern);
    out.writeInt(41776);
    out.writeString(this.tipsContent);
    out.writeInt(30763);
    out.writeInt(this.tipsOpen);
    out.writeInt(5967);
    out.writeInt(this.dpOpen);
    out.writeInt(16040);
    out.writeInt(this.heartBeatTime);
    out.writeInt(8440);
    out.writeInt(this.syncOrderTime);
    out.writeInt(61071);
    out.writeString(this.name);
    out.writeInt(19790);
    out.writeString(this.url);
    out.writeInt(39503);
    out.writeInt(this.open);
    out.writeInt(16026);
    out.writeTypedArray(this.tableTypeList, flags);
    out.writeInt(31070);
    out.writeInt(this.shopId);
    out.writeInt(-1);
  }

  /**
   * Null or empty input gives null. Null elements map to null at the same index.
   */
  public static DPObject[] toDPObjectArray(OQWShopInfoDetail[] models)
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
    // Each key here is a literal read by DPObject consumers, independent of the JSON names.
    // tableTypeList goes through OQWTableType.toDPObjectArray, which handles its null and empty
    // cases.
    DPObject.Editor editor = new DPObject("OQWShopInfoDetail").edit();
    editor.putInt("TakeNoPattern", this.takeNoPattern);
    editor.putString("TipsContent", this.tipsContent);
    editor.putInt("TipsOpen", this.tipsOpen);
    editor.putInt("DpOpen", this.dpOpen);
    editor.putInt("HeartBeatTime", this.heartBeatTime);
    editor.putInt("SyncOrderTime", this.syncOrderTime);
    editor.putString("Name", this.name);
    editor.putString("Url", this.url);
    editor.putInt("Open", this.open);
    editor.putArray("TableTypeList", OQWTableType.toDPObjectArray(this.tableTypeList));
    editor.putInt("ShopId", this.shopId);
    return editor.generate();
  }

  public String toJson()
  {
    // The output uses the @SerializedName names.
    return new Gson().toJson(this);
  }
}
