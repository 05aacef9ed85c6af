/*
 * Holds the queue-number auto reset setting, a flag plus a list of reset time strings, and moves
 * it between four forms. The first is the archive stream that decode reads. The second is an
 * Android Parcel that writeToParcel writes and the private Parcel constructor reads back through
 * CREATOR. The last two are a DPObject and a Gson JSON string, both built from the public fields.
 * Both stream formats are key-tagged: each value follows an int key and a marker ends the list, so
 * readers match keys rather than positions. The nested response class repeats the same pattern for
 * a status code, an error description and an address string.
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

public class QueueOrderAutoResetConfig implements Parcelable, Decoding {

    /**
     * 开启自动重置，值为true或false
     */
    @SerializedName("autoReset")
    public boolean autoReset;

    /**
     * 重置时间点
     */
    @SerializedName("resetTimes")
    public String[] resetTimes;

    /**
     * Factory the archive reader uses: createInstance returns a fresh object only for type 22184
     * and null for any other type, and createArray sizes typed arrays when a list of these configs
     * is read.
     */
    public static final DecodingFactory<QueueOrderAutoResetConfig> DECODER = new DecodingFactory<QueueOrderAutoResetConfig>() {
        public QueueOrderAutoResetConfig[] createArray(int size) {
            return new QueueOrderAutoResetConfig[size];
        }

        public QueueOrderAutoResetConfig createInstance(int type) {
            if (type == 22184) {
                return new QueueOrderAutoResetConfig();
            }
            return null;
        }
    };

    /**
     * Reads key and value pairs until the reader returns a key of zero or less. Key 59047 fills
     * autoReset and 26692 fills resetTimes. The value under any other key is skipped, so extra
     * members in the data do not shift the read. A field whose key never appears keeps its
     * default, false or null.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            if (i <= 0)
                break;
            switch (i) {
                case 59047:
                    this.autoReset = unarchiver.readBoolean();
                    break;
                case 26692:
                    this.resetTimes = unarchiver.readStringArray();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Writes each field as an int key followed by its value, then -1 as the end marker the Parcel
     * constructor stops on. The boolean goes out as an int, so true becomes the pair 59047, 1 and
     * false becomes 59047, 0. The key order here need not match the reader's switch, because
     * reading is driven by keys.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(59047);
        parcel.writeInt(autoReset ? 1 : 0);
        parcel.writeInt(26692);
        parcel.writeStringArray(resetTimes);
        parcel.writeInt(-1);
    }

    public QueueOrderAutoResetConfig() {
    }

    /**
     * Reads keys until it meets -1, and only a stored value of exactly 1 counts as true. Only the
     * two keys writeToParcel emits are recognised, so the parcel must hold exactly what
     * writeToParcel wrote.
     */
    private QueueOrderAutoResetConfig(android.os.Parcel src) {
        while (true) {
            int i = src.readInt();
            if (i == -1) {
                break;
            } else {
                switch (i) {
                    case 59047:
                        this.autoReset = src.readInt() == 1;
                        break;
                    case 26692:
                        this.resetTimes = src.createStringArray();
                        break;
                }
            }
        }
    }

    /**
     * Entry point Android calls to rebuild the object from a Parcel; it delegates to the private
     * constructor, so all parcel reading lives in one place.
     */
    public static final Creator<QueueOrderAutoResetConfig> CREATOR =
            new Creator<QueueOrderAutoResetConfig>() {
                public QueueOrderAutoResetConfig createFromParcel(android.os.Parcel source) {
                    return new QueueOrderAutoResetConfig(source);
                }

                public QueueOrderAutoResetConfig[] newArray(int size) {
                    return new QueueOrderAutoResetConfig[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Converts element by element and keeps positions, so a null element stays null at the same
     * index. A null or empty input returns null rather than an empty array, so callers must handle
     * null.
     */
    public static DPObject[] toDPObjectArray(QueueOrderAutoResetConfig[] array) {
        if (array == null || array.length <= 0)
            return null;
        DPObject[] _array = new DPObject[array.length];
        for (int i = 0, size = array.length; i < size; i++) {
            if (array[i] != null) {
                _array[i] = array[i].toDPObject();
            } else {
                _array[i] = null;
            }
        }
        return _array;
    }

    public DPObject toDPObject() {
        return new DPObject("QueueOrderAutoResetConfig").edit()
                .putBoolean("autoReset", autoReset)
                .putStringArray("resetTimes", resetTimes)
                .generate();
    }

    public String toJson() {
        Gson _gson = new Gson();
        return _gson.toJson(this);
    }


    /**
     * Response for the multi-login configuration request: it adds masterIp to the statusCode and
     * errorDescription inherited from OQWResponse and uses the same key-tagged formats as the
     * outer class. Because it is a static nested class, it holds no reference to an outer
     * instance.
     */
    public static class OQWMultiLoginCfgReponse extends OQWResponse {

        /**
         * Creates instances only for archive type 28318; every other type yields null.
         */
        public static final DecodingFactory<OQWMultiLoginCfgReponse> DECODER = new DecodingFactory<OQWMultiLoginCfgReponse>() {
            public OQWMultiLoginCfgReponse[] createArray(int size) {
                return new OQWMultiLoginCfgReponse[size];
            }

            public OQWMultiLoginCfgReponse createInstance(int type) {
                if (type == 28318) {
                    return new OQWMultiLoginCfgReponse();
                }
                return null;
            }
        };

        /**
         * Key 141 fills the inherited statusCode, 37775 fills masterIp and 45472 fills
         * errorDescription. Unknown keys are skipped, and a key of zero or less ends the read.
         */
        @Override
        public void decode(Unarchiver unarchiver) throws ArchiveException {
            while (true) {
                int i = unarchiver.readMemberHash16();
                if (i <= 0)
                    break;
                switch (i) {
                    case 141:
                        this.statusCode = unarchiver.readInt();
                        break;
                    case 37775:
                        this.masterIp = unarchiver.readString();
                        break;
                    case 45472:
                        this.errorDescription = unarchiver.readString();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            }
        }

        /**
         * Writes the same three keys as decode and ends with -1. The write order differs from the
         * read switch, and reading handles that because it matches keys.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(141);
            parcel.writeInt(statusCode);
            parcel.writeInt(45472);
            parcel.writeString(errorDescription);
            parcel.writeInt(37775);
            parcel.writeString(masterIp);
            parcel.writeInt(-1);
        }

        public OQWMultiLoginCfgReponse() {
        }

        /**
         * Stops at -1. Each key selects both the field and whether an int or a string is read
         * next, matching the type writeToParcel wrote.
         */
        private OQWMultiLoginCfgReponse(android.os.Parcel src) {
            while (true) {
                int i = src.readInt();
                if (i == -1) {
                    break;
                } else {
                    switch (i) {
                        case 141:
                            this.statusCode = src.readInt();
                            break;
                        case 37775:
                            this.masterIp = src.readString();
                            break;
                        case 45472:
                            this.errorDescription = src.readString();
                            break;
                    }
                }
            }
        }

        public static final Creator<OQWMultiLoginCfgReponse> CREATOR =
                new Creator<OQWMultiLoginCfgReponse>() {
                    public OQWMultiLoginCfgReponse createFromParcel(android.os.Parcel source) {
                        return new OQWMultiLoginCfgReponse(source);
                    }

                    public OQWMultiLoginCfgReponse[] newArray(int size) {
                        return new OQWMultiLoginCfgReponse[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        public static DPObject[] toDPObjectArray(OQWMultiLoginCfgReponse[] array) {
            if (array == null || array.length <= 0)
                return null;
            DPObject[] _array = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; i++) {
                if (array[i] != null) {
                    _array[i] = array[i].toDPObject();
                } else {
                    _array[i] = null;
                }
            }
            return _array;
        }

        /**
         * The DPObject keys here are capitalised as StatusCode, ErrorDescription and MasterIp,
         * unlike the JSON name masterIp, so code that reads this DPObject must use these
         * spellings.
         */
        @Override
        public DPObject toDPObject() {
            return new DPObject("OQWMultiLoginCfgReponse").edit()
                    .putInt("StatusCode", statusCode)
                    .putString("ErrorDescription", errorDescription)
                    .putString("MasterIp", masterIp)
                    .generate();
        }

        /**
         * Gson by default also writes the non-transient fields declared in OQWResponse, so the
         * JSON carries the status fields along with masterIp.
         */
        @Override
        public String toJson() {
            Gson _gson = new Gson();
            return _gson.toJson(this);
        }

        /**
         * 多登IP
         */
        @SerializedName("masterIp")
        public String masterIp;
    }

}
