/*
 * Maps a queue entry to a table, holding an area id, a table id, a table name and an integer table
 * type. The same four fields pass through the key-tagged archive stream in decode and through the
 * key-tagged Parcel that writeToParcel writes and the private constructor reads via CREATOR. They
 * are also exposed as a DPObject keyed by field name and as a Gson JSON string.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class QueueTableMappingInfo implements Parcelable,Decoding {
	
	/**
	 * Creates instances only for archive type 6002; any other type yields null.
	 */
	public static final DecodingFactory<QueueTableMappingInfo> DECODER = new DecodingFactory<QueueTableMappingInfo>() {
    public QueueTableMappingInfo[] createArray(int size) {
      return new QueueTableMappingInfo[size];
    }

    public QueueTableMappingInfo createInstance(int type) {
    if(type == 6002){
		return new QueueTableMappingInfo();
    }
      return null;
    }
  };

  /**
   * Loops over member keys until one is zero or less. Three keys carry strings and 8529 carries
   * the int tableType. A missing key leaves its field null or 0, and unknown keys are skipped so
   * extra members do not shift the read.
   */
  @Override
  public void decode(Unarchiver unarchiver) throws ArchiveException {
    while (true) {
      int i = unarchiver.readMemberHash16();
      if (i <= 0)
        break;
      switch (i) {
        case 16755:
          areaId = unarchiver.readString();
          break;
        case 11001:
          tableId = unarchiver.readString();
          break;
        case 8529:
          tableType = unarchiver.readInt();
          break;
        case 6671:
          tableName = unarchiver.readString();
          break;
        default:
          unarchiver.skipAnyObject();
          break;
      }
    }
  }

  /**
   * Emits key and value pairs and a trailing -1. Parcel writes a null string as null and
   * readString returns null for it, so null fields survive the round trip.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(16755);
    parcel.writeString(areaId);
    parcel.writeInt(6671);
    parcel.writeString(tableName);
    parcel.writeInt(11001);
    parcel.writeString(tableId);
    parcel.writeInt(8529);
    parcel.writeInt(tableType);
    parcel.writeInt(-1);
  }
  
  public QueueTableMappingInfo() {
  }

  /**
   * Stops at -1. The key decides the field, so the order differing from writeToParcel does not
   * matter.
   */
  private QueueTableMappingInfo(android.os.Parcel src) {
    while (true) {
      int i = src.readInt();
      if (i == -1) {
        break;
      } else {
        switch (i) {
          case 16755:
            this.areaId = src.readString();
            break;
          case 11001:
            this.tableId = src.readString();
            break;
          case 8529:
            this.tableType = src.readInt();
            break;
          case 6671:
            this.tableName = src.readString();
        }
      }
    }
  }
  
  public static final Creator<QueueTableMappingInfo> CREATOR = new Creator<QueueTableMappingInfo>(){
  public QueueTableMappingInfo createFromParcel(android.os.Parcel source) {
    return new QueueTableMappingInfo(source);
  }

  public QueueTableMappingInfo[] newArray(int size) {
    return new QueueTableMappingInfo[size];
  }
};

  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Null or empty input gives null; otherwise each element maps to its DPObject at the same index,
   * and nulls are kept.
   */
  public static DPObject[] toDPObjectArray(QueueTableMappingInfo[] array){
		if(array == null || array.length <= 0)
			return null;
		DPObject[] _array = new DPObject[array.length];
		for(int i=0,size=array.length;i<size;i++){
			if(array[i] != null){
				_array[i] = array[i].toDPObject();
			}else{
				_array[i] = null;
			}
		}
		return _array;
	}
	
	/**
	 * Keys match the field names; tableType is stored with putInt and the three other fields with
	 * putString.
	 */
	public DPObject toDPObject(){
		return new DPObject("QueueTableMappingInfo").edit()
				.putString("areaId", areaId)
				.putString("tableName", tableName)
				.putString("tableId", tableId)
				.putInt("tableType", tableType)
				.generate();
	}
	
	public String toJson(){
		Gson _gson = new Gson();
		return _gson.toJson(this);
	}
  
  /**
   * 区域标识
   */
    @SerializedName("areaId")
  public String areaId;
  
  /**
   * 桌台名称
   */
    @SerializedName("tableName")
  public String tableName;
  
  /**
   * 桌台编号
   */
    @SerializedName("tableId")
  public String tableId;
  
  /**
   * 桌台类型
   */
    @SerializedName("tableType")
  public int tableType;
	
}
