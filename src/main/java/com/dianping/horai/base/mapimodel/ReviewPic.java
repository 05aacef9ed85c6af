/*
 * Describes one media item of a review: ids in int and long form, a review id, a media type, an
 * image url and a video url. decode reads these from the key-tagged archive stream and skips
 * unknown keys. writeToParcel and the private constructor used by CREATOR make the matching
 * key-tagged Parcel round trip ending at -1. toDPObject and toJson expose the same six fields
 * under their declared names.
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

public class ReviewPic implements Parcelable,Decoding {
	
	/**
	 * Only archive type 38439 produces an instance; other types give null.
	 */
	public static final DecodingFactory<ReviewPic> DECODER = new DecodingFactory<ReviewPic>() {
    public ReviewPic[] createArray(int size) {
      return new ReviewPic[size];
    }

    public ReviewPic createInstance(int type) {
    if(type == 38439){
		return new ReviewPic();
    }
      return null;
    }
  };

  /**
   * Key 24813 reads picIdLong with readLong and 34334 reads picId with readInt, so the two ids are
   * kept in separate fields and neither is derived from the other. Any key outside the six is
   * skipped.
   */
  @Override
  public void decode(Unarchiver unarchiver) throws ArchiveException {
    while (true) {
      int i = unarchiver.readMemberHash16();
      if (i <= 0)
        break;
      switch (i) {
        case 58964:
          videoUrl = unarchiver.readString();
          break;
        case 40618:
          mediaType = unarchiver.readInt();
          break;
        case 50542:
          url = unarchiver.readString();
          break;
        case 31485:
          reviewId = unarchiver.readInt();
          break;
        case 24813:
          picIdLong = unarchiver.readLong();
          break;
        case 34334:
          picId = unarchiver.readInt();
          break;
        default:
          unarchiver.skipAnyObject();
          break;
      }
    }
  }

  /**
   * Every field is preceded by its key, and the list ends with -1. picIdLong is written with
   * writeLong, so the reader must use readLong for it. Reading it with readInt would consume only
   * half of the value and misalign every later key.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(24813);
    parcel.writeLong(picIdLong);
    parcel.writeInt(40618);
    parcel.writeInt(mediaType);
    parcel.writeInt(58964);
    parcel.writeString(videoUrl);
    parcel.writeInt(50542);
    parcel.writeString(url);
    parcel.writeInt(34334);
    parcel.writeInt(picId);
    parcel.writeInt(31485);
    parcel.writeInt(reviewId);
    parcel.writeInt(-1);
  }
  
  public ReviewPic() {
  }

  /**
   * Mirrors the keys in writeToParcel. A key absent from the parcel leaves its field at 0 or null.
   */
  private ReviewPic(android.os.Parcel src) {
    while (true) {
      int i = src.readInt();
      if (i == -1) {
        break;
      } else {
        switch (i) {
          case 58964:
            this.videoUrl = src.readString();
            break;
          case 40618:
            this.mediaType = src.readInt();
            break;
          case 50542:
            this.url = src.readString();
            break;
          case 31485:
            this.reviewId = src.readInt();
            break;
          case 24813:
            this.picIdLong = src.readLong();
            break;
          case 34334:
            this.picId = src.readInt();
        }
      }
    }
  }
  
  public static final Creator<ReviewPic> CREATOR = new Creator<ReviewPic>(){
  public ReviewPic createFromParcel(android.os.Parcel source) {
    return new ReviewPic(source);
  }

  public ReviewPic[] newArray(int size) {
    return new ReviewPic[size];
  }
};

  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Null or empty input returns null; otherwise elements convert one by one at the same index,
   * with nulls kept.
   */
  public static DPObject[] toDPObjectArray(ReviewPic[] array){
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
	 * Keys equal the field names. picIdLong is stored with putLong so its full 64-bit range is
	 * kept, and the other ids are stored with putInt.
	 */
	public DPObject toDPObject(){
		return new DPObject("ReviewPic").edit()
				.putLong("picIdLong", picIdLong)
				.putInt("mediaType", mediaType)
				.putString("videoUrl", videoUrl)
				.putString("url", url)
				.putInt("picId", picId)
				.putInt("reviewId", reviewId)
				.generate();
	}
	
	public String toJson(){
		Gson _gson = new Gson();
		return _gson.toJson(this);
	}
  
  /**
   * 图片id
   */
  @SerializedName("picIdLong")
  public long picIdLong;
  
  /**
   * 媒体类型
   */
  @SerializedName("mediaType")
  public int mediaType;
  
  /**
   * 视频Url
   */
  @SerializedName("videoUrl")
  public String videoUrl;
  
  /**
   * 图片Url
   */
  @SerializedName("url")
  public String url;
  
  /**
   * 图片id
   */
  @SerializedName("picId")
  public int picId;
  
  /**
   * 点评id
   */
  @SerializedName("reviewId")
  public int reviewId;
	
}
