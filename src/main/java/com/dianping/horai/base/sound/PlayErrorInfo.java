/*
 * Describes one playback failure as an error type code and a detail text, for the playback
 * callbacks to pass on. It implements Parcelable so it can be written to and rebuilt from an
 * Android Parcel; writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.dianping.horai.base.sound;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class PlayErrorInfo implements Parcelable{

    /**
     * 权限不足
     */
    public static final int TYPE_PERMISSION_ERROR = 0;

    /**
     * 初始化失败
     */
    public static final int TYPE_INIT_ERROR = 1;

    /**
     * 播放参数错误
     */
    public static final int TYPE_PARAM_ERROR = 2;

    /**
     * 播放失败
     */
    public static final int TYPE_PLAY_ERROR = 3;

    /**
     * 错误类型 0权限不足 1初始化失败 2参数错误 3播放失败
     */
    private int errorType;

    /**
     * 错误类型详情
     */
    private String errorInfo;

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public PlayErrorInfo(int errorType, String errorInfo) {
        this.errorType = errorType;
        this.errorInfo = errorInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the type before the text; the Parcel constructor reads them back in exactly this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorType);
        dest.writeString(this.errorInfo);
    }

    protected PlayErrorInfo(Parcel in) {
        this.errorType = in.readInt();
        this.errorInfo = in.readString();
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild instances and typed
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<PlayErrorInfo> CREATOR = new Parcelable.Creator<PlayErrorInfo>() {
        @Override
        public PlayErrorInfo createFromParcel(Parcel source) {
            return new PlayErrorInfo(source);
        }

        @Override
        public PlayErrorInfo[] newArray(int size) {
            return new PlayErrorInfo[size];
        }
    };
}
