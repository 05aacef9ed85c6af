/*
 * Carries a shop's recommendation data: user reviews, user-recommended dishes and special dishes
 * as OQWReview and OQWDish arrays, plus string arrays of recommended dish names and labels. decode
 * fills the fields from the key-tagged archive stream and hands each nested element to that type's
 * DECODER. writeToParcel and the private constructor form a key-tagged Parcel round trip that
 * rebuilds elements with each type's CREATOR. toDPObject nests the element arrays through their
 * own conversion helpers.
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

public class QueueShopRecommandInfo implements Parcelable,Decoding {
	
	/**
	 * Returns an instance only for archive type 24784.
	 */
	public static final DecodingFactory<QueueShopRecommandInfo> DECODER = new DecodingFactory<QueueShopRecommandInfo>() {
    public QueueShopRecommandInfo[] createArray(int size) {
      return new QueueShopRecommandInfo[size];
    }

    public QueueShopRecommandInfo createInstance(int type) {
    	if(type == 24784){
    		return new QueueShopRecommandInfo();
    	}
      return null;
    }
  };

  /**
   * Keys 23411 and 59799 both read OQWDish arrays, so the key alone decides whether dishes land in
   * userRecommandDishes or shopSpecialDishes. Swapping those keys would mix the two lists without
   * any error. Unknown keys are skipped, and a key of zero or less stops the loop.
   */
  @Override
  public void decode(Unarchiver unarchiver) throws ArchiveException {
    while (true) {
      int i = unarchiver.readMemberHash16();
      if (i <= 0)
        break;
      switch (i) {
        case 52657:
          userReviewList = unarchiver.readArray(OQWReview.DECODER);
          break;
        case 23411:
          userRecommandDishes = unarchiver.readArray(OQWDish.DECODER);
          break;
        case 59799:
          shopSpecialDishes = unarchiver.readArray(OQWDish.DECODER);
          break;
        case 3265:
          shopRecommandDishes = unarchiver.readStringArray();
          break;
        case 50517:
          shopRecommandLables = unarchiver.readStringArray();
          break;
        default:
          unarchiver.skipAnyObject();
          break;
      }
    }
  }

  /**
   * Object arrays go out through writeTypedArray so the reader can rebuild them with
   * createTypedArray and the element CREATOR, and flags are passed on to each element. The stream
   * ends with -1.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(52657);
    parcel.writeTypedArray(userReviewList, flags);
    parcel.writeInt(59799);
    parcel.writeTypedArray(shopSpecialDishes, flags);
    parcel.writeInt(23411);
    parcel.writeTypedArray(userRecommandDishes, flags);
    parcel.writeInt(3265);
    parcel.writeStringArray(shopRecommandDishes);
    parcel.writeInt(50517);
    parcel.writeStringArray(shopRecommandLables);
    parcel.writeInt(-1);
  }
  
  public QueueShopRecommandInfo() {
  }

  /**
   * Each key selects both the target field and the CREATOR used for its elements, matching the
   * pairing in writeToParcel. The two string arrays need no CREATOR.
   */
  private QueueShopRecommandInfo(android.os.Parcel src) {
    while (true) {
      int i = src.readInt();
      if (i == -1) {
        break;
      } else {
        switch (i) {
          case 52657:
            this.userReviewList = src.createTypedArray(OQWReview.CREATOR);
            break;
          case 23411:
            this.userRecommandDishes = src.createTypedArray(OQWDish.CREATOR);
            break;
          case 59799:
            this.shopSpecialDishes = src.createTypedArray(OQWDish.CREATOR);
            break;
          case 3265:
            this.shopRecommandDishes = src.createStringArray();
            break;
          case 50517:
            this.shopRecommandLables = src.createStringArray();
        }
      }
    }
  }
  
  public static final Creator<QueueShopRecommandInfo> CREATOR = new Creator<QueueShopRecommandInfo>(){
  public QueueShopRecommandInfo createFromParcel(android.os.Parcel source) {
    return new QueueShopRecommandInfo(source);
  }

  public QueueShopRecommandInfo[] newArray(int size) {
    return new QueueShopRecommandInfo[size];
  }
};

  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Null or empty input returns null; otherwise each element becomes a DPObject at the same index,
   * and null elements stay null.
   */
  public static DPObject[] toDPObjectArray(QueueShopRecommandInfo[] array){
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
	 * The three object arrays go through OQWReview.toDPObjectArray or OQWDish.toDPObjectArray
	 * before putArray, while the two string arrays are stored directly.
	 */
	public DPObject toDPObject(){
		return new DPObject("QueueShopRecommandInfo").edit()
				.putArray("userReviewList", OQWReview.toDPObjectArray(userReviewList))
				.putArray("shopSpecialDishes", OQWDish.toDPObjectArray(shopSpecialDishes))
				.putArray("userRecommandDishes", OQWDish.toDPObjectArray(userRecommandDishes))
				.putStringArray("shopRecommandDishes", shopRecommandDishes)
				.putStringArray("shopRecommandLables", shopRecommandLables)
				.generate();
	}
	
	public String toJson(){
		Gson _gson = new Gson();
		return _gson.toJson(this);
	}
  
  /**
   * 用户推荐菜列表
   */
    @SerializedName("userRecommandDishes")
  public OQWDish[] userRecommandDishes;
  
  /**
   * 用户评论列表
   */
    @SerializedName("userReviewList")
  public OQWReview[] userReviewList;
  
  /**
   * 商家推荐菜标签
   */
    @SerializedName("shopRecommandLables")
  public String[] shopRecommandLables;
  
  /**
   * 商家推荐菜
   */
    @SerializedName("shopRecommandDishes")
  public String[] shopRecommandDishes;
  
  /**
   * 商家特价菜列表
   **/
    @SerializedName("shopSpecialDishes")
    public OQWDish[] shopSpecialDishes;
	
}
