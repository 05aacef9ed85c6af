/*
 * Holds a response code, a data type and a list of MediaInfo, and is Serializable so the whole
 * object can be passed at once; callers read and replace all three values through the getters and
 * setters.
 */
package com.dianping.horai.base.model;

import java.io.Serializable;
import java.util.List;

public class TVMedias implements Serializable {
    /**
     * Constants 0 to 4; the class itself never checks dataType against them, so any int is
     * accepted.
     */
    public static final int TYPE_All = 0;
    public static final int TYPE_NET_MEDIA = 1;
    public static final int TYPE_TV_LOCAL = 2;
    public static final int TYPE_DEL = 3;
    public static final int TYPE_RECYCLE = 4;
    private int code;
    private int dataType;
    private List<MediaInfo> netMediaInfos;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public TVMedias(int code,int type, List<MediaInfo> netMediaInfos) {
        this.code = code;
        this.dataType=type;
        this.netMediaInfos = netMediaInfos;
    }

    /**
     * Leaves dataType at its default 0, the same value as TYPE_All.
     */
    public TVMedias(int code, List<MediaInfo> netMediaInfos) {
        this.code = code;
        this.netMediaInfos = netMediaInfos;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<MediaInfo> getMediaInfos() {
        return netMediaInfos;
    }

    public void setMediaInfos(List<MediaInfo> netMediaInfos) {
        this.netMediaInfos = netMediaInfos;
    }
}
