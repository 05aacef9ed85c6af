/*
 * Response that adds to the inherited statusCode and errorDescription an array of OQWTableData
 * entries, a shop name and a print title. The archive path reads the array through readArray with
 * OQWTableData.DECODER. The Parcel path uses writeTypedArray and createTypedArray with
 * OQWTableData.CREATOR, so OQWTableData must supply both the decoder and the Parcel creator.
 * toDPObject converts the array through OQWTableData.toDPObjectArray. As in the other models,
 * decode and the Parcel constructor read tag/value pairs until an end marker, so member order in
 * the input does not matter.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWStatisticalDataResponse extends OQWResponse {

  public static final DecodingFactory<OQWStatisticalDataResponse> DECODER = new DecodingFactory<OQWStatisticalDataResponse>() {

    public OQWStatisticalDataResponse[] createArray(int size) {
        return (new OQWStatisticalDataResponse[size]);
    }


    public OQWStatisticalDataResponse createInstance(int type) {
        // createInstance returns an object only for type code 22118.
        return (type == 22118) ? new OQWStatisticalDataResponse() : null;
    }

  };

  /** 表格列表 */
  @SerializedName("tableDataList")
  public OQWTableData[] tableDataList;

  /** 门店名称 */
  @SerializedName("shopName")
  public String shopName;

  /** 小票标题 */
  @SerializedName("printTitle")
  public String printTitle;

  public void decode(Unarchiver decoder)
      throws ArchiveException {
    while (true) {
      int index;
      index = decoder.readMemberHash16();
      if (index <= 0) {
        break;
      }
      switch (index) {
        case 141: {
          this.statusCode = decoder.readInt();
          continue;
        }

        case 45472: {
          this.errorDescription = decoder.readString();
          continue;
        }

        case 55526: {
          // The whole array arrives as one member under this tag. If the tag appeared twice, the
          // second array would replace the first rather than add to it.
          this.tableDataList = decoder.readArray(OQWTableData.DECODER);
          continue;
        }

        case 46537: {
          this.shopName = decoder.readString();
          continue;
        }

        case 9228: {
          this.printTitle = decoder.readString();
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
    out.writeInt(141);
    out.writeInt(this.statusCode);
    out.writeInt(45472);
    out.writeString(this.errorDescription);
    out.writeInt(55526);
    // writeTypedArray writes the length and then each element without its class name, so the
    // reader must name OQWTableData.CREATOR. A null array is written as length -1 and comes back
    // as null.
    out.writeTypedArray(this.tableDataList, flags);
    out.writeInt(46537);
    out.writeString(this.shopName);
    out.writeInt(9228);
    out.writeString(this.printTitle);
    // The -1 marker must stay last, after the array and both strings.
    out.writeInt(0xFFFFFFFF);
  }

  public int describeContents() {
    return (0);
  }


  public OQWStatisticalDataResponse() {
    super();
  }

  private OQWStatisticalDataResponse(Parcel in) {
    super();
    while (true) {
      int index;
      index = in.readInt();
      if (index == 0xFFFFFFFF) {
        break;
      }
      // The cases follow a different order from writeToParcel. This is harmless because each value
      // is found by its tag.
      switch (index) {
        case 141: {
          this.statusCode = in.readInt();
          continue;
        }

        case 45472: {
          this.errorDescription = in.readString();
          continue;
        }

        case 46537: {
          this.shopName = in.readString();
          continue;
        }

        case 9228: {
          this.printTitle = in.readString();
          continue;
        }

        case 55526: {
          // createTypedArray reads the length written by writeTypedArray and builds each element
          // through OQWTableData.CREATOR.
          this.tableDataList = in.createTypedArray(OQWTableData.CREATOR);
          continue;
        }

      }

    }
  }

  public static final Parcelable.Creator<OQWStatisticalDataResponse> CREATOR = (new Parcelable.Creator<OQWStatisticalDataResponse>() {

    public OQWStatisticalDataResponse createFromParcel(Parcel in) {
      return (new OQWStatisticalDataResponse(in));
    }


    public OQWStatisticalDataResponse[] newArray(int size) {
        return (new OQWStatisticalDataResponse[size]);
    }

  });

  /**
   * Returns null for a null or zero-length input. Otherwise each element is converted, with null
   * kept as null.
   */
  public static DPObject[] toDPObjectArray(OQWStatisticalDataResponse[] array) {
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
   * The keys for the list, shop name and print title start in lower case, while StatusCode and
   * ErrorDescription start in upper case. Code reading this DPObject must use these exact
   * spellings.
   */
  public DPObject toDPObject()  {
    com.dianping.archive.DPObject.Editor editor = new DPObject(
        "OQWStatisticalDataResponse").edit().putInt("StatusCode", this.statusCode)
        .putString("ErrorDescription", this.errorDescription).putArray("tableDataList", OQWTableData.toDPObjectArray(this.tableDataList))
        .putString("shopName", this.shopName).putString("printTitle", this.printTitle);
    return(editor.generate());
  }

  public String toJson() {
    Gson gson = new Gson();
    String json = gson.toJson(this);
    return json;
  }

}
