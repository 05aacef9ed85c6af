/*
 * Holds a combined shop-info response, the inherited statusCode and errorDescription plus six
 * nested model objects, and converts it between an archive stream, an Android Parcel, a DPObject
 * and JSON. decode fills the fields from an Unarchiver and reads each nested object through that
 * type's own DECODER. The private Parcel constructor and writeToParcel move it across parcels as
 * member-hash / value pairs. Each field uses the same hash in the parcel reader, the parcel writer
 * and decode, so a hash has to change in all three places at once.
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

public class OQWShopInfoAllResponse extends OQWResponse
{
  /**
   * Each nested part may be null, because an archive or parcel can leave it out or carry a null.
   */
  @SerializedName("oQWShopConfigDetail")
  public OQWShopConfigDetail oQWShopConfigDetail;
  @SerializedName("oQWPosVersion")
  public OQWPosVersion oQWPosVersion;
  @SerializedName("oQWQueueVersionMsg")
  public OQWQueueVersionMsg oQWQueueVersionMsg;
  @SerializedName("templatePrintDo")
  public OQWQueueTemplatePrint templatePrintDo;
  @SerializedName("oQWPromotionDetail")
  public OQWPromotionDetail oQWPromotionDetail;
  @SerializedName("oQWShopInfoDetail")
  public OQWShopInfoDetail oQWShopInfoDetail;
  /**
   * createInstance returns a new empty response only for hash 27539 and returns null for any other
   * hash, so only the matching type is built by the archive reader.
   */
  public static final DecodingFactory<OQWShopInfoAllResponse> DECODER = new DecodingFactory<OQWShopInfoAllResponse>()
  {
    public OQWShopInfoAllResponse[] createArray(int length)
    {
      return new OQWShopInfoAllResponse[length];
    }

    public OQWShopInfoAllResponse createInstance(int hash16)
    {
      if (hash16 == 27539)
        return new OQWShopInfoAllResponse();
      return null;
    }
  };
  /**
   * Parcel entry point that hands off to the private hash-driven constructor.
   */
  public static final Parcelable.Creator<OQWShopInfoAllResponse> CREATOR = new Parcelable.Creator<OQWShopInfoAllResponse>()
  {
    public OQWShopInfoAllResponse createFromParcel(Parcel in)
    {
      return new OQWShopInfoAllResponse(in);
    }

    public OQWShopInfoAllResponse[] newArray(int size)
    {
      return new OQWShopInfoAllResponse[size];
    }
  };

  /**
   * Used by DECODER: every field stays null or 0 until decode assigns it.
   */
  public OQWShopInfoAllResponse()
  {
  }

  // The parcel holds member hash / value pairs, terminated by -1.
  private OQWShopInfoAllResponse(Parcel in)
  {
    int hash16;
    // The switch handles pairs in any order. A hash it does not list reads no value, so the next
    // int would be taken as a hash. The writer must therefore emit only hashes listed here.
    while ((hash16 = in.readInt()) != -1)
    {
      switch (hash16)
      {
      case 141:
        this.statusCode = in.readInt();
        break;
      case 2600:
        // Android's readParcelable gives null when writeToParcel wrote a null nested object, so a
        // null survives the round trip.
        this.oQWPosVersion = (OQWPosVersion) in.readParcelable(new SingleClassLoader(OQWPosVersion.class));
        break;
      case 22290:
        this.oQWQueueVersionMsg = (OQWQueueVersionMsg) in.readParcelable(new SingleClassLoader(OQWQueueVersionMsg.class));
        break;
      case 24224:
        this.oQWPromotionDetail = (OQWPromotionDetail) in.readParcelable(new SingleClassLoader(OQWPromotionDetail.class));
        break;
      case 37815:
        this.oQWShopConfigDetail = (OQWShopConfigDetail) in.readParcelable(new SingleClassLoader(OQWShopConfigDetail.class));
        break;
      case 45472:
        this.errorDescription = in.readString();
        break;
      case 56133:
        this.oQWShopInfoDetail = (OQWShopInfoDetail) in.readParcelable(new SingleClassLoader(OQWShopInfoDetail.class));
        break;
      case 59699:
        this.templatePrintDo = (OQWQueueTemplatePrint) in.readParcelable(new SingleClassLoader(OQWQueueTemplatePrint.class));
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
      // A hash of zero or less ends the object. Members can arrive in any order or be missing, and
      // a missing member leaves its field as it was.
      hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0)
        break;
      switch (hash16)
      {
      case 45472:
        this.errorDescription = unarchiver.readString();
        break;
      case 37815:
        // Nested objects are rebuilt by their own DECODER, which also checks the nested type's
        // hash.
        this.oQWShopConfigDetail = unarchiver.readObject(OQWShopConfigDetail.DECODER);
        break;
      case 2600:
        this.oQWPosVersion = unarchiver.readObject(OQWPosVersion.DECODER);
        break;
      case 22290:
        this.oQWQueueVersionMsg = unarchiver.readObject(OQWQueueVersionMsg.DECODER);
        break;
      case 59699:
        this.templatePrintDo = unarchiver.readObject(OQWQueueTemplatePrint.DECODER);
        break;
      case 24224:
        this.oQWPromotionDetail = unarchiver.readObject(OQWPromotionDetail.DECODER);
        break;
      case 56133:
        this.oQWShopInfoDetail = unarchiver.readObject(OQWShopInfoDetail.DECODER);
        break;
      case 141:
        this.statusCode = unarchiver.readInt();
        break;
      default:
        // Unknown members are skipped whole, so extra fields in the stream do not throw off the
        // reads after them.
        unarchiver.skipAnyObject();
      }
    }
    while (true);
  }

  public void writeToParcel(Parcel out, int flags)
  {
    // The write order differs from decode and from the constructor. Only the hash-before-value
    // pairing matters, and the closing -1 is what stops the constructor's loop.
    out.writeInt(141);
    out.writeInt(this.statusCode);
    out.writeInt(45472);
    out.writeString(this.errorDescription);
    out.writeInt(59699);
    out.writeParcelable(this.templatePrintDo, flags);
    out.writeInt(2600);
    out.writeParcelable(this.oQWPosVersion, flags);
    out.writeInt(22290);
    out.writeParcelable(this.oQWQueueVersionMsg, flags);
    out.writeInt(24224);
    out.writeParcelable(this.oQWPromotionDetail, flags);
    out.writeInt(37815);
    out.writeParcelable(this.oQWShopConfigDetail, flags);
    out.writeInt(56133);
    out.writeParcelable(this.oQWShopInfoDetail, flags);
    out.writeInt(-1);
  }

  /**
   * Null or zero-length input returns null, not an empty array. A null element stays null at the
   * same index, so {a, null} becomes {a.toDPObject(), null}.
   */
  public static DPObject[] toDPObjectArray(OQWShopInfoAllResponse[] models)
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
    // The DPObject keys are fixed strings, separate from the @SerializedName JSON names. Consumers
    // read these keys, so renaming one breaks them. A null nested part is stored as null.
    DPObject.Editor editor = new DPObject("OQWShopInfoAllResponse").edit();
    editor.putInt("StatusCode", this.statusCode);
    editor.putString("ErrorDescription", this.errorDescription);
    editor.putObject("templatePrintDo", this.templatePrintDo == null ? null : this.templatePrintDo.toDPObject());
    editor.putObject("OQWPosVersion", this.oQWPosVersion == null ? null : this.oQWPosVersion.toDPObject());
    editor.putObject("OQWQueueVersionMsg", this.oQWQueueVersionMsg == null ? null : this.oQWQueueVersionMsg.toDPObject());
    editor.putObject("OQWPromotionDetail", this.oQWPromotionDetail == null ? null : this.oQWPromotionDetail.toDPObject());
    editor.putObject("OQWShopConfigDetail", this.oQWShopConfigDetail == null ? null : this.oQWShopConfigDetail.toDPObject());
    editor.putObject("OQWShopInfoDetail", this.oQWShopInfoDetail == null ? null : this.oQWShopInfoDetail.toDPObject());
    return editor.generate();
  }

  public String toJson()
  {
    // Gson writes the @SerializedName names, including fields inherited from OQWResponse.
    return new Gson().toJson(this);
  }
}
