/*
 * Serializable result that carries a code, a data type and a list of MediaInfo objects. The TYPE
 * constants are the values dataType takes: all, network, locally cached, deleted and recycled.
 */
package com.dianping.horai.model;

import com.dianping.horai.base.model.MediaInfo;

import java.io.Serializable;
import java.util.List;

public class TVMedias implements Serializable{
    public final static int TYPE_All = 0;                   //所有类型，本地和网络
    public final static int TYPE_NET_MEDIA = 1;                 //网络上的素材
    public final static int TYPE_TV_LOCAL = 2;          //本地已缓存的素材
    public final static int TYPE_DEL = 3;
    public final static int TYPE_RECYCLE = 4;

    private int dataType;

    private int code;
    private List<MediaInfo> netMediaInfos;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public TVMedias(int code,int dataType, List<MediaInfo> netMediaInfos) {
        this.code = code;
        this.dataType = dataType;
        this.netMediaInfos = netMediaInfos;
    }

    /**
     * Leaves dataType at its default of 0, which equals TYPE_All.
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

    /**
     * Returns the stored list itself, the same one passed to the constructor or setter, so changes
     * made to it elsewhere show up here.
     */
    public List<MediaInfo> getMediaInfos() {
        return netMediaInfos;
    }

    public void setMediaInfos(List<MediaInfo> netMediaInfos) {
        this.netMediaInfos = netMediaInfos;
    }
}
