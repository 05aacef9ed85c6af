/*
 * Holds the online queue-number settings: a limit type, switches for number limiting and for
 * online ticket taking, and an array of NumberLimitDetailDTO entries. decode reads them from a
 * keyed archive. writeToParcel and the private Parcel constructor exchange tag-value pairs ended
 * by -1, with booleans sent as 1 or 0 ints. toDPObject and toJson export the same state. The
 * nested array goes through the DTO's own DECODER, CREATOR and toDPObjectArray in each format.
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

public class OnlineGetQueueOrderConfig implements Parcelable , Decoding {
    public static final DecodingFactory<OnlineGetQueueOrderConfig> DECODER = new DecodingFactory<OnlineGetQueueOrderConfig>() {
        @Override
        public OnlineGetQueueOrderConfig[] createArray(int size) {
            return new OnlineGetQueueOrderConfig[size];
        }

        @Override
        public OnlineGetQueueOrderConfig createInstance(int type) {
            // Returns an instance only for archive type 63426, null otherwise.
            if (type == 63426) {
                return new OnlineGetQueueOrderConfig();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OnlineGetQueueOrderConfig> CREATOR = new Parcelable.Creator<OnlineGetQueueOrderConfig>() {
        @Override
        public OnlineGetQueueOrderConfig createFromParcel(Parcel source) {
            return new OnlineGetQueueOrderConfig(source);
        }

        @Override
        public OnlineGetQueueOrderConfig[] newArray(int size) {
            return new OnlineGetQueueOrderConfig[size];
        }
    };
    
    
    /**
     * 限号类型
     *
     */
    @SerializedName("limitType")
    public int limitType;
    /**
     * 按人数分配
     *
     */
    @SerializedName("numberLimitDetails")
    public NumberLimitDetailDTO[] numberLimitDetails;
    /**
     * 后台是否打开限号配置
     *
     */
    @SerializedName("numberLimitSwitch")
    public boolean numberLimitSwitch;
    /**
     * 是否可线上领号
     *
     */
    @SerializedName("supportOnlineGetOrder")
    public boolean supportOnlineGetOrder;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads keys until one is zero or less. Unrecognized keys are skipped so the next key is
        // read at the right position, and the array key hands the whole nested list to readArray.
        while (true) {
            int k = decoder.readMemberHash16();
            if (k <= 0) {
                return;
            }
            switch (k) {
                default: {
                    decoder.skipAnyObject();
                    break;
                }
                case 40557: {
                    this.limitType = decoder.readInt();
                    break;
                }
                case 53605: {
                    this.numberLimitSwitch = decoder.readBoolean();
                    break;
                }
                case 2643: {
                    this.supportOnlineGetOrder = decoder.readBoolean();
                    break;
                }
                case 27155: 
                    this.numberLimitDetails = decoder.readArray(NumberLimitDetailDTO.DECODER);
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(40557);
        out.writeInt(this.limitType);
        out.writeInt(27155);
        // writeTypedArray writes the length and then each element. A null array is written as
        // length -1, which createTypedArray reads back as null.
        out.writeTypedArray(this.numberLimitDetails, flags);
        out.writeInt(53605);
        // Booleans go out as ints, for example true as 1, matching the flags == 1 checks in the
        // Parcel constructor.
        out.writeInt(this.numberLimitSwitch ? 1 : 0);
        out.writeInt(2643);
        out.writeInt(this.supportOnlineGetOrder ? 1 : 0);
        out.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OnlineGetQueueOrderConfig() {}

    
    private OnlineGetQueueOrderConfig(Parcel in) {
        while(true) {
            int flags = in.readInt();
            if(flags == -1)
                return;
            switch(flags) {
                case 2643:
                    // The tag variable is reused for the boolean's int value. Only 1 means true,
                    // so any other number reads as false.
                    flags = in.readInt();
                    this.supportOnlineGetOrder = flags == 1;
                    break;
                case 27155:
                    // Each element is rebuilt through NumberLimitDetailDTO.CREATOR.
                    this.numberLimitDetails = in.createTypedArray(NumberLimitDetailDTO.CREATOR);
                    break;
                case 40557:
                    this.limitType = in.readInt();
                    break;
                case 53605:
                    flags = in.readInt();
                    this.numberLimitSwitch = flags == 1;
                default:
                    break;
            }
        }
    }

    /**
     * Null or empty input yields null; each null entry stays null at its index.
     */
    public static DPObject[] toDPObjectArray(OnlineGetQueueOrderConfig[] array) {  
        if(array != null && array.length > 0) {  
            DPObject object[] = new DPObject[array.length];
            int i = 0;     
            int len =array.length;
            
            while(i<len){ 
                if (array[i] != null) {
                    object[i] = array[i].toDPObject();
                } else {  
                    object[i] = null; 
                }  
            	i++; 
            }  
            return object;   
        }  
            return null; 
    }
    
    public DPObject toDPObject() {
        DPObject.Editor edit = new DPObject("OnlineGetQueueOrderConfig").edit();  
        // limitType is stored in lower case while the other three keys are capitalized, so readers
        // must use these exact spellings.
        edit.putInt("limitType", this.limitType);
        // The array is converted by the DTO's own toDPObjectArray before being stored.
        edit.putArray("NumberLimitDetails", NumberLimitDetailDTO.toDPObjectArray(this.numberLimitDetails));
        edit.putBoolean("NumberLimitSwitch", this.numberLimitSwitch);
        edit.putBoolean("SupportOnlineGetOrder", this.supportOnlineGetOrder);
        return edit.generate();
    }

    public String toJson() {
        // Gson writes the nested array under numberLimitDetails along with the three other fields;
        // static fields are left out.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
